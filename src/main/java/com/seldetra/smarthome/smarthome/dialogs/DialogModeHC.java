/*
 * Runs as a dialog-styled activity that lets the user choose cool or heat and reports the choice
 * to the activity that started it. Each of the three buttons sets a result and finishes the
 * activity. Cool and heat return RESULT_OK with an int "result" extra, and cancel returns
 * RESULT_CANCELED with no data.
 */
package com.seldetra.smarthome.smarthome.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldetra.smarthome.smarthome.R;

import androidx.appcompat.app.AppCompatActivity;

public class DialogModeHC extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mode_hc);
        // Touches outside the dialog do not close it, so the buttons are the intended way to end
        // it and set a result.
        this.setFinishOnTouchOutside(false);

        final TextView cancel = (TextView) findViewById(R.id.dialog_subscribe_cancel);
        final TextView cool = (TextView) findViewById(R.id.dialog_cool);
        final TextView heat = (TextView) findViewById(R.id.dialog_heat);

        cool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Cool sends 2 and heat sends 3 under the "result" key, so callers must check for
                // these exact values.
                returnIntent.putExtra("result", 2);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        heat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", 3);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No Intent is attached here, so a caller must check the result code before
                // reading "result".
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}
