/*
 * Shows a screen with no title bar that displays the text from the launching intent's "message"
 * extra, and closes itself when its single button is pressed.
 */
package com.android.SOM_PDA.notificacionsPush;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.SOM_PDA.R;

public class AlertDialogue extends AppCompatActivity {
    TextView textDialog;
    Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the no-title feature has to come before setContentView, because window
        // features can't be requested once the content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alert_dialogue);
        String message = getIntent().getStringExtra("message");

        textDialog = (TextView)(findViewById(R.id.text_dialog));
        textDialog.setText(message);

        btnOk = (Button)(findViewById(R.id.button_dialog));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogue.this.finish();
            }
        });
    }
}
