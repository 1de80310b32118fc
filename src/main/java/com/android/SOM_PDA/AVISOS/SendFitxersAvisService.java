package com.android.SOM_PDA.AVISOS;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import com.SessionSingleton;
import com.android.SOM_PDA.Chat.FitxerSend;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.WSCalls;
import com.google.gson.Gson;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started service that uploads the files queued in messagesAvis/outAvis one at a time. Each
 * "wsAvisSendFile" reply records the previous file and sends the next one, and the service stops
 * itself once that folder is empty. Chat.SendFitxersChatService runs the same chain for the chat
 * by overriding the folders, the web-service call and its answer (the protected methods below).
 */
public class SendFitxersAvisService extends Service {

    private java.io.File pathjMessages;
    private String instCurt = "";

    public static boolean isRunning = false;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the subscription so a destroyed service no longer reacts to upload replies.
        observable.dispose();
        isRunning = false;
    }

    /** Folder under getArrelApp() that holds the queue folder and the sent files. */
    protected String getCarpeta() {
        return "messagesAvis/";
    }

    /** Queue folder inside getCarpeta(). */
    protected String getCarpetaSortida() {
        return "outAvis/";
    }

    /** Event that WSCalls.mObservable emits for the upload answer. */
    protected String getEventResposta() {
        return "wsAvisSendFile";
    }

    /** The stored upload answer, JSON {Id, NomFitxer, Errorfitxer}. */
    protected String getResposta() {
        return SingletonWsRespostes.getInstance().getWsAvisSendFile();
    }

    /** Id of the message (here the notice) the files belong to. */
    protected String getMessId() {
        return SingletonWsRespostes.getInstance().getWsAvisSendFileMessId();
    }

    /** Records a file the server accepted. */
    protected void desaFitxer(AvisosDataBaseConsultas dataBaseConsultas, Avisos.Fitxer fitxer) {
        dataBaseConsultas.setAvisFile(fitxer);
    }

    /** Folder a sent file is moved into: messagesAvis/<notice id>/. */
    protected String getCarpetaEnviats(String mes, FitxerSend resposta) {
        return this.pathjMessages + "/" + mes + "/";
    }

    /** Uploads one file; the answer comes back as getEventResposta(). */
    protected void enviaFitxer(String mes, String nomFitxer, String fitxerBase64) {
        new WSCalls().WsAvisSendFile(mes, nomFitxer, fitxerBase64);
    }

    private Disposable observable;
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        isRunning = true;
        this.instCurt = SingletonInstitucion.getInstance().getInstitucio().getCodInstit();

        pathjMessages = new java.io.File(SessionSingleton.getInstance().getSession().getArrelApp() + getCarpeta());

        // A new start replaces the previous subscription, so each reply is handled once.
        if (observable != null && !observable.isDisposed()) observable.dispose();
        // Only getEventResposta() events ("wsAvisSendFile" here) are handled.
        observable =  WSCalls.mObservable.subscribe(s -> {
            if (s.equals(getEventResposta())) {
                {
                    Log.d("wsAvisSendFile", s);
                    try {
                        AvisosDataBaseConsultas dataBaseConsultas = new AvisosDataBaseConsultas(this);
                        Avisos.Fitxer fitxer = new Avisos.Fitxer();
                        // This message id is both the aviso the file belongs to and the name of
                        // the messagesAvis/<id>/ folder that sent files are moved into.
                        String mes = getMessId();
                        String response = getResposta();

                        FitxerSend avisResponse = null;
                        try  {
                            Gson gson = new Gson();
                            avisResponse = gson.fromJson(response, FitxerSend.class);

                            fitxer.nomFitxer = avisResponse.NomFitxer;
                            fitxer.id_fitxer = avisResponse.Id;
                            fitxer.id_avis = mes;
                        }catch (Exception e) {}

                        // A null reply, or one Gson cannot parse, ends this event without sending
                        // another file.
                        if(avisResponse == null) return;

                        String outPath = this.pathjMessages+"/"+getCarpetaSortida();
                        // A non-empty Errorfitxer means the file was rejected. It is taken out of
                        // the queue, so it is not sent again, and zero-length files there are
                        // deleted.
                        if(avisResponse.Errorfitxer != null && avisResponse.Errorfitxer.length()>0) {


                            Utilities.escriureLogAvisos(avisResponse.Errorfitxer, SessionSingleton.getInstance().getSession());
                            java.io.File rebutjat = new java.io.File(outPath + avisResponse.NomFitxer);
                            if (avisResponse.NomFitxer != null && isInsideDir(new java.io.File(outPath), rebutjat)) rebutjat.delete();

                            java.io.File dirI = new java.io.File(outPath);
                            if(dirI.listFiles().length>0){
                                for(java.io.File arxiu : dirI.listFiles()){
                                    if(arxiu.length() == 0){
                                        arxiu.delete();
                                    }
                                }
                            }
                        }else {
                            // Record the file first. The move then takes it out of outAvis, so it
                            // is not picked again below and the queue can empty.
                            desaFitxer(dataBaseConsultas, fitxer);
                            String inPath = getCarpetaEnviats(mes, avisResponse);
                            //mou fitxer de no enviat a enviat
                            moveFile(outPath,avisResponse.NomFitxer,inPath);
                        }

                        // The order of listFiles is not fixed, so which pending file goes next is
                        // not defined.
                        java.io.File dir = new java.io.File(outPath);
                        if(dir.listFiles().length>0) {
                            java.io.File fit = new java.io.File(dir.listFiles()[0].getAbsolutePath());
                            String fitxerStr = getStringFile(fit);
                            // The reply to this upload arrives as another "wsAvisSendFile" event,
                            // which drives the next step.
                            enviaFitxer(mes, fit.getName(), fitxerStr);
                        }else {
                            stopSelf();
                        }

                    } catch (Exception e) {
                        Utilities.escriureLogAvisos("Error send file save to sql"+e, SessionSingleton.getInstance().getSession());
                    }
                }
            }
        });
        return Service.START_STICKY;

    }

    /**
     * Reads the whole file into memory as Base64.DEFAULT text, which includes line breaks. The
     * text is about 4/3 of the input, so 3,000 bytes give 4,000 characters plus breaks. Returns ""
     * when the file cannot be read.
     */
    public String getStringFile(java.io.File f) {
        InputStream inputStream = null;

        String encodeString = "";

        try {
            inputStream = new FileInputStream(f.getAbsolutePath());
            byte[] buffer = new byte[10240];//specify the size to allow
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            android.util.Base64OutputStream output64 = new android.util.Base64OutputStream(output, Base64.DEFAULT);

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output64.write(buffer, 0, bytesRead);
            }
            // Closing writes the final partial group and padding; reading output before this would
            // lose the encoding of the last bytes.
            output64.close();
            encodeString = output.toString();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException ignored) {}
            }
        }

        return encodeString;
    }

    /**
     * Copies the file, then deletes the source, also when the copy fails after the source was
     * opened. Paths are joined by concatenation, so both directories must end with a separator.
     */
    private void moveFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;

        try {

            java.io.File source = new java.io.File(inputPath + inputFile);
            java.io.File target = new java.io.File(outputPath + inputFile);
            // The name comes from the server reply. Names that resolve outside either folder, such
            // as "../x", are refused.
            if (!isInsideDir(new java.io.File(inputPath), source)
                    || !isInsideDir(new java.io.File(outputPath), target)) {
                Log.e("tag", "Invalid file name: " + inputFile);
                return;
            }

            //create output directory if it doesn't exist
            java.io.File dir = new java.io.File (outputPath);
            if (!dir.exists())
            {
                dir.mkdirs();
            }


            in = new FileInputStream(source);
            out = new FileOutputStream(target);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            // delete the original file
            source.delete();
        }

        catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        }
        catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        finally {
            if (in != null) {
                try { in.close(); } catch (IOException ignored) {}
            }
            if (out != null) {
                try { out.close(); } catch (IOException ignored) {}
            }
            // The copy failed once the file was open. The server has the file and it is recorded,
            // so it still leaves the queue; else it would be sent and recorded again.
            if (in != null || out != null) {
                new java.io.File(inputPath + inputFile).delete();
            }
        }

    }


    /**
     * The trailing separator keeps a sibling such as ".../outAvis2/f" from matching base
     * ".../outAvis". Canonical paths resolve ".." first.
     */
    private static boolean isInsideDir(java.io.File base, java.io.File file) throws IOException {
        String basePath = base.getCanonicalPath() + java.io.File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class WsSendFileResponseModel {
        String NomFitxer;
        String IdFitxer;
        String IdMessage;
    }
}
