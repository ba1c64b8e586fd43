/*
 * Runs as a dialog-styled activity that lets the user pick a temperature on a NumberPicker. The
 * caller sets the range and the starting value through the int extras "min_temp", "max_temp" and
 * "current_temp". Submit returns the picked number as the int "result" extra with RESULT_OK, and
 * cancel returns RESULT_CANCELED with no data.
 */
package com.seldetra.smarthome.smarthome.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.seldetra.smarthome.smarthome.R;

import androidx.appcompat.app.AppCompatActivity;

public class DialogModeTemp extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mode_temp);
        this.setFinishOnTouchOutside(false);

        final TextView cancel = (TextView) findViewById(R.id.dialog_subscribe_cancel);
        final NumberPicker tempSelector = (NumberPicker) findViewById(R.id.tempSelector);

        // Each getIntExtra constant is used only when the caller leaves out that extra, so callers
        // pass all three.
        tempSelector.setMinValue(getIntent().getIntExtra("min_temp", 25));
        tempSelector.setMaxValue(getIntent().getIntExtra("max_temp", 5));
        // The start value is set after both bounds, so it is checked against the range just set,
        // not the picker's defaults.
        tempSelector.setValue(getIntent().getIntExtra("current_temp", 60));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        TextView button = (TextView) findViewById(R.id.dialog_subscribe_submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // getValue returns the chosen number itself, not an index, so the caller gets a
                // value between min_temp and max_temp.
                returnIntent.putExtra("result", tempSelector.getValue());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
