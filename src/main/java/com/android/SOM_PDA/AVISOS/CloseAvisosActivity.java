/*
 * Shows a confirmation that the notice with the subject held in SingletonAvisos was sent or, when
 * started with an "error" extra, the stored web-service error text, and then closes itself after
 * four seconds. onCreate reads the subject into the text, the task posted in onResume clears
 * SingletonAvisos and finishes, and onPause cancels that task.
 */
package com.android.SOM_PDA.AVISOS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonWsRespostes;

public class CloseAvisosActivity extends Activity {
    private TextView tv_close_activity_txt;
    private Boolean bError=false;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_avisos);

        Intent intent = getIntent();

        tv_close_activity_txt = (TextView) findViewById(R.id.tv_close_activity_txt);

        // Builds three lines: the notice label, the current subject from SingletonAvisos and the
        // "sent" message, joined by the platform's line separator.
        String str_tv_close_activity_txt = getResources().getString(R.string.str_avisos_aviso);
        str_tv_close_activity_txt +=System.getProperty("line.separator");
        str_tv_close_activity_txt += SingletonAvisos.getInstance().getAsunto();
        str_tv_close_activity_txt +=System.getProperty("line.separator");
        str_tv_close_activity_txt += getResources().getString(R.string.str_avisos_enviado);

        // Any "error" extra, whatever its value, replaces the whole success text with a fixed
        // heading plus the error text recorded in SingletonWsRespostes; DadesAvisActivity sets it
        // to "communication" when a send fails.
        if(intent.hasExtra("error")){
            str_tv_close_activity_txt ="Error server communication"+ System.getProperty("line.separator");
            str_tv_close_activity_txt +=SingletonWsRespostes.getInstance().getErrorWSCalls();
            tv_close_activity_txt.setText(str_tv_close_activity_txt);
        }else{
            tv_close_activity_txt.setText(str_tv_close_activity_txt);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is posted again on every resume and is removed on pause. The subject is reset only
        // after onCreate has read it into the text.
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                SingletonAvisos.getInstance().reset();
                finish();
            }
        }, 4000 );

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending callback and message on this handler, so the close
        // task cannot run while the activity is paused.
        handler.removeCallbacksAndMessages(null);
        // Leaving before the 4 s are up still clears the sent notice's subject.
        if (isFinishing()) SingletonAvisos.getInstance().reset();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
