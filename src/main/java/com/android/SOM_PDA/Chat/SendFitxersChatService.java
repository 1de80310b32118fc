package com.android.SOM_PDA.Chat;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SessionSingleton;
import com.android.SOM_PDA.AVISOS.AvisosDataBaseConsultas;
import com.android.SOM_PDA.AVISOS.Avisos;
import com.android.SOM_PDA.AVISOS.SendFitxersAvisService;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.WSCalls;

import java.io.File;

/**
 * Uploads the files staged in messages/out/ for the chat message whose id comes in the extra
 * EXTRA_ID_MESSAGE, one at a time, with the notices' upload chain (SendFitxersAvisService): each
 * "wsSendFile" answer moves the sent file to messages/<file id>/, where GetFitxersChatService
 * looks for it, and sends the next one. It sends the first file itself, and when it stops it
 * tells MainChat (local broadcasts INIT_EDIT_BOX and STOP_PROGRESS).
 */
public class SendFitxersChatService extends SendFitxersAvisService {

    public static final String EXTRA_ID_MESSAGE = "IdMessage";

    /**
     * True from the start of an upload until the service is destroyed.
     */
    public static boolean isRunning = false;

    private String idMessage = "";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart has no message id to upload for.
        if (intent == null || intent.getStringExtra(EXTRA_ID_MESSAGE) == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        isRunning = true;
        idMessage = intent.getStringExtra(EXTRA_ID_MESSAGE);
        int result = super.onStartCommand(intent, flags, startId);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ChatConstants.Broadcast.START_PROGRESS));
        File outFolder = new File(SessionSingleton.getInstance().getSession().getArrelApp() + getCarpeta() + getCarpetaSortida());
        File[] files = outFolder.listFiles();
        if (files != null && files.length > 0) {
            enviaFitxer(idMessage, files[0].getName(), getStringFile(files[0]));
        } else {
            stopSelf();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ChatConstants.Broadcast.INIT_EDIT_BOX));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ChatConstants.Broadcast.STOP_PROGRESS));
    }

    @Override
    protected String getCarpeta() {
        return "messages/";
    }

    @Override
    protected String getCarpetaSortida() {
        return "out/";
    }

    @Override
    protected String getEventResposta() {
        return "wsSendFile";
    }

    @Override
    protected String getResposta() {
        return SingletonWsRespostes.getInstance().getWsSendFile();
    }

    @Override
    protected String getMessId() {
        return idMessage;
    }

    /**
     * Chat files are not recorded in the notices database.
     */
    @Override
    protected void desaFitxer(AvisosDataBaseConsultas dataBaseConsultas, Avisos.Fitxer fitxer) {
    }

    /**
     * messages/<file id>/, the folder GetFitxersChatService would download the file to.
     */
    @Override
    protected String getCarpetaEnviats(String mes, FitxerSend resposta) {
        return SessionSingleton.getInstance().getSession().getArrelApp() + getCarpeta() + (resposta.Id != null ? resposta.Id : mes) + "/";
    }

    @Override
    protected void enviaFitxer(String mes, String nomFitxer, String fitxerBase64) {
        new WSCalls().SendFileChat(mes, nomFitxer, fitxerBase64, SingletonInstitucion.getInstance().getInstitucio().getCodInstit());
    }
}
