/*
 * Polls the web service for new DeltaCar tasks in the background and merges them into
 * SingletonTasquesDeltaCar and the local database. The runnable asks WSCalls for tasks after the
 * last known id, first after 5 seconds and then every 15 or 30 seconds. A receiver for the local
 * broadcast "tascs" reads the JSON held in SingletonWsRespostes, parses it into tasks and stores
 * them.
 */
package com.android.SOM_PDA.DeltaCar;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SessionSingleton;
import com.UtlGravBut;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.WSCalls;
import com.beans.Institucio;
import com.beans.TascaDeltaCar;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class NovesTasquesDeltaCarService extends Service {

    /**
     * Static, so the runnable posted here is the one onDestroy removes from the handler.
     */
    public static Runnable runnable;
    public Context context = this;
    public Handler handler = null;
    private BroadcastReceiver bReceiver;
    private Institucio institucio;
    Disposable observable;
    private UtlGravBut gb;
    public NovesTasquesDeltaCarService() {
    }

    @Override
    public void onCreate() {
        institucio = SingletonInstitucion.getInstance().getInstitucio();
        // Creates the database helper when none is open.
        if(gb==null || UtlGravBut.db_gravbut == null || !UtlGravBut.db_gravbut.isOpen()) {
            gb = new UtlGravBut(this, SessionSingleton.getInstance().getSession());
        }
        bReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String str = SingletonWsRespostes.getInstance().getWsStrJsonDeltaCarTasks();
                ArrayList<TascaDeltaCar> listTasques = new TasquesDeltaCar(str).getListTasques();
                if (listTasques.size() > 0 ){
                    // Tasks are written to the database only when the singleton reports it
                    // accepted them.
                    if (SingletonTasquesDeltaCar.getInstance().addTasquesDeltaCar(listTasques)) {
                        gb.addTasquesDc(listTasques);
                    }
                }else SingletonTasquesDeltaCar.getInstance().setIntCountWsTasks(0);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(bReceiver,new IntentFilter("tascs"));

        handler =new Handler();
        runnable = new Runnable() {
            @Override
            // Requests the new tasks from the web service and schedules the next request
            public void run() {
                //Nomes executa el runnable si l'institució permet rebre propostes des de l'App
                if (!institucio.isAcceptedPropostes()) {
                    // Returns without rescheduling, so polling stops for the rest of the service's
                    // life.
                    return;
                }
                WSCalls wsCalls = new WSCalls();
                String IDPROPOSTA = SingletonTasquesDeltaCar.getInstance().getLastSomId();
                wsCalls.wsGetDeltaCarTasks(Long.parseLong(IDPROPOSTA), getApplicationContext());
                // More than 8 tasks in the last response gives a 15 s interval, otherwise 30 s: a
                // count of 9 gives 15 s and 8 gives 30 s.
                if (SingletonTasquesDeltaCar.getInstance().getCountUltimasTasquesFromWs() > 8) handler.postDelayed(runnable, 15000);
                else {
                    handler.postDelayed(runnable, 30000);
                }

            }
        };
        // First poll 5 seconds after creation.
        handler.postDelayed(runnable, 5000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound.
        return null;
    }

    @Override
    public void onDestroy () {
        // Unregisters the receiver, removes any pending poll, then closes the shared database.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bReceiver);
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if(observable != null){
            observable.isDisposed();
        }
        UtlGravBut.db_gravbut.close();
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    private void startOservable(){
    }



}
