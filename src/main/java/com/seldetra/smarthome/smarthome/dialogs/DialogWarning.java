/*
 * Runs as a dialog-styled activity that shows a message taken from the "key" string extra. When
 * the "type" extra equals "info", it swaps the header icon, title and colour-title text for their
 * information versions. Otherwise the layout's own warning look stays. The OK button only closes
 * the dialog and sets no result.
 */
package com.seldetra.smarthome.smarthome.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.seldetra.smarthome.smarthome.R;

import androidx.appcompat.app.AppCompatActivity;

public class DialogWarning extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warning);
        this.setFinishOnTouchOutside(false);
        Intent intent = getIntent();
        String message = intent.getStringExtra("key");
        String type = intent.getStringExtra("type");
        // The null check runs before equals, so a missing "type" keeps the warning look. Any value
        // other than "info" does the same.
        if (type != null && type.equals("info")) {
            AppCompatTextView image = (AppCompatTextView) findViewById(R.id.linearLayout);
            image.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_info_header, 0, 0, 0);
            TextView header = (TextView) findViewById(R.id.textView6);
            header.setText(R.string.dialog_information_title);
            TextView color = (TextView) findViewById(R.id.dialog_info_color_title);
            color.setText(R.string.dialog_information_color_title);
        }

        // When "key" is absent, the text view keeps whatever text the layout gives it.
        if (message != null) {
            TextView textView = (TextView) findViewById(R.id.dialog_info_text);
            textView.setText(message);
        }


        TextView button = (TextView) findViewById(R.id.dialog_warning_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish without setResult, so a caller that started this for a result receives
                // RESULT_CANCELED.
                finish();
            }
        });
    }
}
