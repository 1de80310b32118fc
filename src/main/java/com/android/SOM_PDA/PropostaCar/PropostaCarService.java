/*
 * Background service that polls for new vehicle proposals and merges them into
 * PropostaCarSingleton. A Runnable posted on a Handler first runs after 5 s, then repeats every 15
 * or 30 s, and each run asks WSCalls for tasks after the highest known id. The answer does not
 * come back from that call. A local broadcast named "propostesCar" later triggers the receiver,
 * which reads the JSON stored in SingletonWsRespostes. The receiver parses it and merges it into
 * the singleton, and when new ids appear it saves them through UtlGravBut and emits UPDATE_LIST on
 * the static PublishSubject.
 */
package com.android.SOM_PDA.PropostaCar;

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
import com.android.SOM_PDA.DeltaCar.PropostesCar;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.WSCalls;
import com.beans.Institucio;
import com.beans.PropostaCar.PropostaCar;
import com.beans.PropostaCar.TipoPropostaCar;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

public class PropostaCarService extends Service {

    /**
     * A PublishSubject does not replay, so only subscribers attached at that moment see an update.
     */
    public static PublishSubject<String> propostaCarServiceObservable = PublishSubject.create(); // Call: propostaCarServiceObservable.onNext("OK");

    private UtlGravBut gravbutUtilities;
    public static final String UPDATE_LIST      = "OK";
    private BroadcastReceiver    bReceiver;
    public static Runnable       runnable;
    private Institucio           institucio;
    /**
     * With more than 8 counted proposals the next poll is scheduled after 15 s instead of 30 s.
     */
    final int                    TRIGGER_PETICIO_NUM_PROPOSTES = 8; // Quantitat de propostes que si te més canvia el temps

    public Context context = this;
    public Handler handler = null;


    @Override public IBinder onBind(Intent intent) {
        return null;
    }
    Disposable observable;

    @Override
    public void onCreate() {

        institucio = SingletonInstitucion.getInstance().getInstitucio();
        initializeGravbutUtilities();

        bReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String propostesJson = SingletonWsRespostes.getInstance().getPropostesCarJsonResponse();

                PropostesCar dc = new PropostesCar(propostesJson);

                ArrayList<PropostaCar> propostesCar = dc.getPropostesList();
                if (propostesCar.size() > 0) {
                    // This returns true only when at least one incoming id was not already held,
                    // so the database write and the notification happen only for real additions.
                    boolean hayCambios = PropostaCarSingleton.getInstance().addPropostesCar(propostesCar);
                    if (hayCambios == true) {
                        gravbutUtilities.addPropostesCar(propostesCar); // save to DB
                        propostaCarServiceObservable.onNext(UPDATE_LIST); // Warn Activity that new propostes arrived
                    }
                } else {
                    // An empty response resets the count to 0, so the next poll uses the 30 s
                    // interval.
                    PropostaCarSingleton.getInstance().setNumPropostes(0);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(bReceiver, new IntentFilter("propostesCar"));

        // Request de tasques cada x segons
        handler = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {

                // This returns without posting again, so once proposals are not accepted the
                // polling stops for the rest of this service's life.
                if (institucio.isAcceptedPropostes() == false)
                    return;

                WSCalls wsCalls = new WSCalls();
                // The id must be an integer string, because Long.parseLong throws
                // NumberFormatException on anything else.
                String id = PropostaCarSingleton.getInstance().getLastSomId();
                wsCalls.wsGetDeltaCarTasksV2(TipoPropostaCar.POL.value, Long.parseLong(id), getApplicationContext());

                // The interval depends on numPropostes as the last processed response left it, not
                // on the response to the request just sent.
                if (PropostaCarSingleton.getInstance().getNumPropostes() > TRIGGER_PETICIO_NUM_PROPOSTES)
                    handler.postDelayed(runnable, 15000); // Temps d'actualitzacio si hi ha moltes propostes
                else
                    handler.postDelayed(runnable, 30000); // Temps d'actualitzacio si hi ha poques propostes
            }
        };
        handler.postDelayed(runnable, 5000);
    }

    @Override
    public void onDestroy() {
        // Removing the pending callbacks and unregistering the receiver stops both further polls
        // and late responses from touching the singleton.
        handler.removeCallbacks(runnable);
        runnable = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bReceiver);
        if (observable != null)
            observable.isDisposed();

        // This closes the static database shared through UtlGravBut.db_gravbut, and
        // initializeGravbutUtilities reopens it on the next onCreate.
        UtlGravBut.db_gravbut.close(); // tanquem la db
    }

    private void initializeGravbutUtilities() {

        // if does not yet exist a gravbut utilities global variable, let's generate one
        if (gravbutUtilities == null || UtlGravBut.db_gravbut == null || UtlGravBut.db_gravbut.isOpen() == false) {
            gravbutUtilities = new UtlGravBut(this, SessionSingleton.getInstance().getSession());
        }
    }
}
