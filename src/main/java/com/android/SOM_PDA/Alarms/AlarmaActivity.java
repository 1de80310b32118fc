/*
 * The alarm tab. onCreate builds a message handler when the institution's alarm option is "1",
 * then starts AlarmService. Each onResume subscribes to the service's "enviat" event and asks the
 * user to confirm the alarm. A "Si" answer checks that GPS is on and emits "StartAlarm" on
 * aObservable, which AlarmService handles. onPause undoes both steps so the next onResume can
 * repeat them.
 */
package com.android.SOM_PDA.Alarms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TabHost;

import com.SessionSingleton;
import com.android.SOM_PDA.AppBaseTabActivity;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.R;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class AlarmaActivity extends Activity {

    ///region Variables

    private Handler alarmHandlerTab;
    /**
     * This static subject is shared with AlarmService. As a PublishSubject it replays nothing, so
     * a "StartAlarm" emitted before the service subscribes is never delivered.
     */
    public static Subject<String> aObservable = PublishSubject.create();
    private Disposable alarmaEnviada;
    private AlertDialog confirmDialog;

    ///endregion
    //region OVERRIDE METHODS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Any exception here, such as a missing institution or option, is swallowed.
            // alarmHandlerTab then stays null and the service is still started below.
            if (IniciBBDD.institucio.getOpcAlarm().equals("1")) {

                alarmHandlerTab = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        final TabHost tabHost;

                        switch (msg.what){
                            // 998 shows the GPS error dialog. 999 marks the alarm tab and switches
                            // tabs in the same way as the "enviat" event.
                            case 998:
                                alertAlarmError();
                                break;
                            case 999:
                                // This assumes the activity runs as a tab inside an
                                // AppBaseTabActivity, which getParent returns. It sets tab 0's
                                // icon to the alarma drawable and then selects the tab tagged
                                // "zonablava".
                                tabHost = ((AppBaseTabActivity)getParent()).getTabHost();
                                tabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tabIcon).setBackgroundResource(R.drawable.alarma);
                                tabHost.setCurrentTabByTag("zonablava");

                                break;

                        }

                        super.handleMessage(msg);
                    }

                };
            }//fi == "1"
        } catch (Exception w) {
        }

        // startService runs AlarmService.onStartCommand each time. This intent has no "StartAhora"
        // extra, so the service sends nothing until it receives "StartAlarm".
        startService(new Intent(getApplicationContext(), AlarmService.class));

    }

    //check if gps is enabled or not and then request user to enable it
    public Boolean statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // When the GPS provider is off, this opens the location settings and returns false. Coming
        // back from settings runs onResume, which shows the confirm dialog again.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Utilities.escriureLogAlarmPda("Check GPS_PROVIDER OFF go to settings", SessionSingleton.getInstance().getSession());
            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return false;
        }
        Utilities.escriureLogAlarmPda("Check GPS_PROVIDER ON", SessionSingleton.getInstance().getSession());

        return true;
    }

    private void alertAlarmError() {

        // The error dialog cannot be cancelled with back, so only Ok closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
            builder.setMessage(getString(R.string.gps_error_alarma))
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //region observer
        alarmaEnviada = AlarmService.asObservable.subscribe(nom -> {
            Log.d("#@%@%", "subscribe alarm " + nom);
            switch (nom) {
                case "enviat":
                    TabHost tabHost = ((AppBaseTabActivity)getParent()).getTabHost();
                    tabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tabIcon).setBackgroundResource(R.drawable.alarma);
                    tabHost.setCurrentTabByTag("zonablava");
                    break;

            }
        });
        //endregion

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        // The dialog cannot be cancelled, so the user must answer Si or No.
        builder.setMessage(getString(R.string.gps_activar_alarma))
                .setCancelable(false)
                .setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // "StartAlarm" is emitted only when GPS is on. If GPS is off, only
                                // a log line is written.
                                if (statusCheck()) {
                                    Utilities.escriureLogAlarmPda("statusCheck Ok", SessionSingleton.getInstance().getSession());
                                    // AlarmService's subscription (made in its onCreate) receives
                                    // this event, clears isEnviat and starts the send.
                                    aObservable.onNext("StartAlarm");
                                } else {
                                    Utilities.escriureLogAlarmPda("statusCheck mal", SessionSingleton.getInstance().getSession());
                                }

                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        // The dialog is kept in a field so onPause can dismiss it.
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume subscribes again, so a subscription is not added on each resume.
        if (alarmaEnviada != null) alarmaEnviada.dispose();
        // onResume shows the confirm dialog again.
        if (confirmDialog != null) confirmDialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    //endregion
}
