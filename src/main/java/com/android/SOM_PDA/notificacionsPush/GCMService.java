package com.android.SOM_PDA.notificacionsPush;

import android.content.Context;
import android.util.Log;

import com.SessionSingleton;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.WSCalls;
import com.beans.Institucio;
import com.beans.Session;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Firebase messaging entry point. It logs incoming messages and schedules GCMJobService for data
 * payloads.
 */
public class GCMService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    private String token = "";
    private Context context;
    /**
     * Both fields are taken from the singletons when the service object is created.
     */
    private Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
    private Session session = SessionSingleton.getInstance().getSession();

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        this.context = context;
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (institucio.getOpcNotificacions().equals("2")) {
            WSCalls wsCalls = new WSCalls();
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Any non-empty data map schedules a job. Notification-only messages are just logged.
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // For long-running tasks (10 seconds or more) use Firebase Job Dispatcher.
            scheduleJob();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    // [START on_new_token]
    /**
     * There are two scenarios when onNewToken is called:
     * 1) When a new token is generated on initial app startup
     * 2) Whenever an existing token is changed
     * Under #2, there are three scenarios when the existing token is changed:
     * A) App is restored to a new device
     * B) User uninstalls/reinstalls the app
     * C) User clears app data
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // Every refreshed token goes through the checks in sendRegistrationToServer.
        sendRegistrationToServer(token);
    }
    // [END on_new_token]
    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // [START dispatch_job]
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        // Jobs are built with the fixed tag "my-job-tag".
        Job myJob = dispatcher.newJobBuilder()
                .setService(GCMJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
        // [END dispatch_job]
    }

    /**
     * Handle time allotted to BroadcastReceivers.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String strToken) {
        // A new token becomes the terminal's Google id and is registered with the server
        // (TareaRegistroGCM sends institucio.getId_google()).
        if(strToken != null && !strToken.isEmpty() && institucio != null){
            this.setToken(strToken);
            institucio.setId_google(strToken);
            TareaRegistroGCM regTask=new TareaRegistroGCM(getApplicationContext());
            regTask.execute();
        }
    }

}
