/*
 * Background service that downloads a message's attached files one at a time. onStartCommand
 * subscribes to WSCalls.mObservable and asks for the first file that is missing on disk. Each
 * "wsGetFileChat" event triggers the next check, and "wsGetFileChatResulNull" stops the service.
 * When no file is missing, it broadcasts STOP_PROGRESS and stops itself; onDestroy disposes the
 * subscription and clears isRunning.
 */
package com.android.SOM_PDA.Chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SessionSingleton;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.WSCalls;

import io.reactivex.disposables.Disposable;

import java.io.File;

public class GetFitxersChatService extends Service {
    private Disposable observable;
    private File pathjMessages;

    /**
     * Set when the service starts and cleared when it is destroyed.
     */
    public static boolean isRunning = false;
    /**
     * The institution code is read on each start and sent with every file request.
     */
    private String instCurt = "";

    public GetFitxersChatService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        observable.dispose();
        isRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        instCurt = SingletonInstitucion.getInstance().getInstitucio().getCodInstit();
        pathjMessages = new File(SessionSingleton.getInstance().getSession().getArrelApp() + "messages/");

        // The subscription must be in place before the first request, so the service sees the
        // event that triggers the next file.
        observable = WSCalls.mObservable.subscribe(s -> {
            switch (s) {
                case "wsGetFileChat":
                    getFileToSend();
                    break;
                case "wsGetFileChatResulNull":
                    this.stopSelf();
                    break;
            }
        });

        getFileToSend();

        // START_STICKY lets the system restart the service after it has been killed.
        return START_STICKY;

    }

    // Requests the first file not yet downloaded; stops once all are present
    private void getFileToSend() {
        boolean startIntent = false;

        if (!pathjMessages.exists()) {
            pathjMessages.mkdirs();
        }
        // The loop stops at the first missing file, so each pass sends at most one request.
        for (Messages.Fitxers fitxers : SingletonChat.getInstance().getMessageToUpdateFiles().Fitxers) {
            // Uses the same messages/<id>/<name> layout that guardaFileForChat writes to, so a
            // saved file counts as present on the next pass.
            File file = new File(pathjMessages.getAbsolutePath() + "/" + fitxers.getId() + "/" + fitxers.getNomFitxer());
            if (!file.exists()) {
                WSCalls wsCalls = new WSCalls();
                wsCalls.GetFileChat(String.valueOf(fitxers.getId()), fitxers.getNomFitxer(), instCurt);
                startIntent = true;
                break;
            }
        }

        // Reached only when every listed file already exists, which includes the case of an empty
        // list.
        if (!startIntent) {
            Intent intentstartProgress = new Intent(ChatConstants.Broadcast.STOP_PROGRESS);
            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intentstartProgress);
            this.stopSelf();
        }
    }
}
