/*
 * Shows one notification thread held in SingletonNotMessage, lets the user send a text reply and
 * attach a file, and opens received or sent files. onResume rebuilds the question/answer list and
 * both file lists from the singleton's current notification. It also subscribes to
 * WSCalls.mObservable so an "OK" reply response closes the screen, and it starts an FTP upload
 * once a file path has been picked. Picking a file goes through showChooser and onActivityResult,
 * which store the name and path in the singleton before onResume runs again. The upload copies the
 * file locally, sends it by FTP, appends its name to the reply's files and posts 1144 to hide the
 * progress bar.
 */
package com.android.SOM_PDA.notificacionsPush;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.SessionSingleton;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.WSCalls;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContestarNotificacioPush extends Activity {
    private TextView tvPreguntaHistory;
    private TextView tvRespostaHistory;
    private LinearLayout llPreguntaResposta;
    private EditText etMessage;
    private Button btnAddArxiu;

    private ListView listMessages;
    private ListView listFilesIn;
    private ListView listFilesOut;

    private TextView txtRespostaFile;
    private ProgressBar progressBar_notification;

    /**
     * SOM id sent with the reply; set from the singleton on each send, falling back to "0" when
     * the singleton's id is empty.
     */
    private String somId = "";
    /**
     * Subscription to WSCalls.mObservable, made in onResume and disposed in onPause.
     */
    private Disposable notSubscribe;

    /**
     * Request code matched in onActivityResult for the file chooser result.
     */
    private static final int PICKFILE_RESULT_CODE = 323;
    private static final int CHOOSE_FILE_REQUESTCODE = 6562;
    private List<Notificacions.Notificacio.Message> convertedObject;

    /**
     * Static and replaced on every onResume; uploadFile posts 1144 to whichever handler is current
     * when the transfer ends.
     */
    private static Handler handler = new Handler();
    private Button btnEnviar;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contestar_notificacio_push);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        btnEnviar = (Button)findViewById(R.id.btnEnviar);
        btnAddArxiu = (Button)findViewById(R.id.btnAddArxiu);
        progressBar_notification = (ProgressBar) findViewById(R.id.progressBarNotif);
        llPreguntaResposta = (LinearLayout)findViewById(R.id.llPreguntaResposta);
        listMessages = (ListView)findViewById(R.id.listPreguntasRespostas);
        listFilesIn = (ListView)findViewById(R.id.listFilesIn);
        listFilesOut = (ListView)findViewById(R.id.listFilesOut);
        etMessage = (EditText)findViewById(R.id.txtResposta);

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send runs on its own thread, and its return value is ignored; the screen
                // reacts to the "wsRespostaNotificacioPushV2" event on mObservable instead.
                Thread thread = new Thread() {
                    public void run() {
                        try{
                            WSCalls wsCalls = new WSCalls();
                            somId = "0";

                            if(SingletonNotMessage.getInstance().getSomId().length()>0){
                                somId = SingletonNotMessage.getInstance().getSomId();
                            }
                            String json = "";
                            try {
                                // Non-empty text is appended to the current notification's reply
                                // texts, then the whole reply object, texts and file names, is
                                // serialized with Gson.
                                if (!etMessage.getText().toString().equals("")) {
                                    SingletonNotMessage.getInstance().getNotificacio().getResposta().texts.add(etMessage.getText().toString());
                                }
                                json = (new Gson().toJson(SingletonNotMessage.getInstance().getNotificacio().getResposta()));
                            } catch (Exception ex) {
                                // If the notification or its reply is missing, a JSON holding only
                                // the typed text and no files is built by hand; "hola" gives
                                // {"respostes":["hola"],"files":[]}.
                                String respuesta = etMessage.getText().toString();
                                json = "{\"respostes\":[\"" + respuesta + "\"],\"files\":[]}";
                            }
                            wsCalls.wsRespostaNotificacioPushV2(somId, json);
                        }catch (Exception ex){
                            Log.d("Error parse json", ex.toString());
                        }

                    }
                };
                thread.start();
            }
        });

        btnAddArxiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showChooser is started from a worker thread, and the picked file comes back
                // through onActivityResult.
                Thread thread = new Thread() {
                    public void run() {
                        try{
                            showChooser();

                        }catch (Exception ex){

                        }

                    }
                };
                thread.start();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Assumes onResume has already created the subscription.
        if (!notSubscribe.isDisposed()) {
            notSubscribe.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Question texts go into the conversation list typed 0 and reply texts typed 1.
        List<RespostesPreguntes> llista = new ArrayList<>();
        // Requires the caller to have put a notification in SingletonNotMessage; its message and
        // resposta objects are read without null checks.
        Notificacions.Notificacio notificacio = SingletonNotMessage.getInstance().getNotificacio();
        for (String s : notificacio.message.texts) {
            llista.add(new RespostesPreguntes(s, 0));
        }
        List<String> respostes = notificacio.resposta.texts;

        // Reverses the notification's own reply list in place, not a copy, so its stored order
        // changes on each resume.
        Collections.reverse(respostes);

        for (String r : respostes) {
            llista.add(new RespostesPreguntes(r, 1));
        }

        PreguntesRespostesPushList adapter = new PreguntesRespostesPushList(ContestarNotificacioPush.this, llista);
        listMessages.setAdapter(adapter);

        // Received file names get origin 0, which showFile maps to the local "in" folder; sent
        // ones below get 1, mapped to "out".
        if(notificacio.message.files.size()>0) {
            //convert List<String> to List<MessageFile>
            List<MessageFile> fileList = new ArrayList<MessageFile>();

            for (String s : notificacio.message.files) {
                MessageFile file = new MessageFile();
                file.fileName = s;
                file.fileOrigen = 0;
                fileList.add(file);
            }

            FilesListAdapter adapterFilesIn = new FilesListAdapter(ContestarNotificacioPush.this, fileList);
            listFilesIn.setAdapter(adapterFilesIn);
        }

        if(notificacio.resposta.files.size()>0) {
            //convert List<String> to List<MessageFile>
            List<MessageFile> fileList = new ArrayList<MessageFile>();

            for (String s : notificacio.resposta.files) {
                MessageFile file = new MessageFile();
                file.fileName = s;
                file.fileOrigen = 1;
                fileList.add(file);
            }

            FilesListAdapter adapterFilesOut = new FilesListAdapter(ContestarNotificacioPush.this, fileList);
            listFilesOut.setAdapter(adapterFilesOut);
        }


        if(SingletonNotMessage.getInstance().getNotificacio()!=null && SingletonNotMessage.getInstance().getNotificacio().getResposta()!=null && !SingletonNotMessage.getInstance().getNotificacio().getResposta().equals("null")) {
            List<String> resposta = new ArrayList<String>();
        }

        // Only the "wsRespostaNotificacioPushV2" event is acted on, and its stored response
        // decides whether the screen closes.
        notSubscribe = WSCalls.mObservable.subscribe(
                action -> {
                    switch (action) {
                        case "wsRespostaNotificacioPushV2":
                            ajustarRespostaNotificacioPush(SingletonWsRespostes.getInstance().getRespostaNotificacioPushV2());
                            break;
                    }
                });

        // Message 1144, posted by uploadFile when a transfer ends, hides the progress bar and
        // re-enables the reply controls.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case 1144:
                        dismissProgress();
                        break;
                }
            }
        };
        try{
            txtRespostaFile.setText("");
            txtRespostaFile.setVisibility(View.VISIBLE);

        }catch (Exception ex){

        }

        // A non-empty path means a file was picked in onActivityResult, which runs before this
        // onResume; FtpUploadTask then uploads it while the controls are disabled.
        if(SingletonNotMessage.getInstance().getStrPathToSend().length()>0){
            String path = SingletonNotMessage.getInstance().getStrFileName();
            String nameFileSO = path.substring(path.lastIndexOf("/") + 1);
            showProgress();
            new FtpUploadTask().execute();
        }
        dismissProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result without data, including a cancelled pick, is ignored.
        if (data == null)
            return;
        switch (requestCode) {
            case PICKFILE_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    // Stores the last path segment as the file name, so "/document/image:42" gives
                    // "image:42". It then replaces that with the file path looked up through
                    // MediaStore when the lookup works.
                    String path = data.getData().getPath();

                    if(path.lastIndexOf("/") < path.length()) {
                        String nameFileSO = path.substring(path.lastIndexOf("/") + 1);
                        SingletonNotMessage.getInstance().setStrFileName(nameFileSO);
                    }
                    SingletonNotMessage.getInstance().setStrPathToSend(path);
                    try {
                        Uri myUri = Uri.parse(path);
                        String realUri = getRealPathFromURI(getApplicationContext(), myUri);
                        SingletonNotMessage.getInstance().setStrFileName(realUri);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }
    
    /**
     * Show a chooser dialog for the user to pick a file to upload.
     */
    public void showChooser() {
        showChooser("*/*");
    }

    /**
     * Show a chooser dialog for the user to pick a specific type of file to upload.
     *
     * @param mimeType  The MIME type for file types to show in the file chooser.
     */
    public void showChooser(String mimeType) {

        // Implicitly allow the user to select a particular kind of data
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The MIME data type filter
        intent.setType(mimeType);
        // Only return URIs that can be opened with ContentResolver
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        String launcherTitle = "Open file";

        Intent destIntent = null;

        // Samsung Device Compatibility
        Intent sIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        sIntent.putExtra("CONTENT_TYPE", mimeType);
        sIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The vendor picker is used only if some activity resolves it, with the standard
        // GET_CONTENT intent offered beside it; otherwise the chooser wraps GET_CONTENT alone.
        if (getPackageManager().resolveActivity(sIntent, 0) != null) {
            destIntent = Intent.createChooser(sIntent, launcherTitle);
            destIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ intent });
        }
        if (destIntent == null) {
            destIntent = Intent.createChooser(intent, launcherTitle);
        }

        try {
            startActivityForResult(destIntent, PICKFILE_RESULT_CODE);
        } catch (ActivityNotFoundException ex) {
            // When no picker app exists the user only sees a toast, and nothing is stored.
            Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the local folder for the given SOM id through a chooser, using the type
     * "resource/folder".
     */
    private void showChooserFileSaved(String idSOM) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/SOMINTEC/messages/" + idSOM + "/");
        Log.d("showChooserFileSaved", uri.toString());
        intent.setDataAndType(uri, "resource/folder");

        startActivity(Intent.createChooser(intent, "Open folder"));
    }

    /**
     * Takes the second colon-separated piece of the URI as a MediaStore image id and returns that
     * image's DATA column, its file path. For "/document/image:42" the id is "42". Only images are
     * looked up, and a URI without a colon throws ArrayIndexOutOfBoundsException, which the caller
     * catches.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        String[] proj = { MediaStore.Images.Media.DATA };

        String uriString = contentUri.toString();
        String[] uriStringList = uriString.split(":");
        String id = uriStringList[1];

        cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.ImageColumns._ID+"=?", new String[]{id}, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Copies the file at the path stored in the singleton into the app's messages/out folder; the
     * fileName argument only supplies the stored name. It then uploads that copy by FTP into
     * messages/<idSom>/ on the server. Runs on FtpUploadTask's background thread, and the transfer
     * listener posts 1144 when the transfer ends.
     */
    public void uploadFile(File fileName, String idSom) {

        String strFileName = SingletonNotMessage.getInstance().getStrFileName();
        String theFile = fileName.getAbsoluteFile().toString();
        if(theFile.contains("/")){
            theFile = theFile.substring(theFile.lastIndexOf("/")+1);
        }
        // File to upload
        FTPClient client = new FTPClient();
        try {

            // Connects and logs in to the FTP server, then switches to binary mode so the file
            // bytes aren't altered in transfer.
            client.connect("203.0.113.10", 21);
            client.login("FTP_USER", "FTP_PASSWORD");
            client.setType(FTPClient.TYPE_BINARY);

            // Creating the folder fails if it already exists, and that error is ignored. The
            // directory change below decides where the file goes, falling back to messages/ if
            // messages/<idSom>/ can't be entered.
            try{
                client.createDirectory(client.currentDirectory() + "/messages/" + idSom + "/");
            }catch (Exception ex){

            }
            String currentDirectory="";
            try{
                currentDirectory = client.currentDirectory() + "/messages/" + idSom + "/";
                client.changeDirectory(currentDirectory);
            }catch (Exception ex){
                ex.getMessage();
                currentDirectory = client.currentDirectory() + "/messages/";
                client.changeDirectory(currentDirectory);
            }

            // Local copies go under the session's app root in messages/out/, created when missing.
            File destDir = new File(SessionSingleton.getInstance().getSession().getArrelApp() + "messages/");
            if(!destDir.exists()){
                destDir.mkdirs();
            }

            File sourceFile = new File (strFileName);

            File fileDest = new File(destDir + "/out/");
            if(!fileDest.exists()){
                fileDest.mkdirs();
            }

            String nameFile = fileDest.toString() + "/" + theFile;

            File fileOut = new File(nameFile);
            // On a name clash, aumentadorNomFitxe looks for a free name and leaves it in the
            // singleton's new file name.
            if(fileOut.exists()){
                aumentadorNomFitxe(nameFile, fileDest, 0);
                fileOut = new File(SingletonNotMessage.getInstance().getNewFileName());
            }
            fileOut.createNewFile();

            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(sourceFile);
                out = new FileOutputStream(fileOut);

                // Copies in 4 KB chunks until read returns -1 at end of file.
                byte[] buffer = new byte[4096];
                int count = 0;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                in.close();
                out.close();

                String fname = theFile;
                // The completed, aborted and failed callbacks all post 1144 so the progress bar is
                // hidden. Only completed records the name in the reply's files, so the next send
                // includes it.
                client.upload(fileOut, new FTPDataTransferListener() {

                    public void started() {
                        // Transfer started
                    }

                    public void transferred(int length) {
                        // Yet other length bytes has been transferred since the last time this
                        // method was called
                    }

                    public void completed() {
                        try{
                            SingletonNotMessage.getInstance().getNotificacio().getResposta().files.add(fname);
                        }catch (Exception ex){

                        }
                        handler.sendEmptyMessage(1144);
                    }

                    public void aborted() {
                        // Transfer aborted
                        handler.sendEmptyMessage(1144);
                    }

                    public void failed() {
                        // Transfer failed
                        handler.sendEmptyMessage(1144);
                    }

                });
                client.disconnect(true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch(Exception ex){
            // Connection, login or directory errors end here, and the client is disconnected with
            // any error from that only printed.
            ex.printStackTrace();
            try{
                client.disconnect(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Looks for a free name by adding the counter vegades, with 0 treated as 1. While the
     * candidate matches a file name in destDir it recurses with the counter raised by one. A
     * non-matching entry stores the candidate in the singleton's new file name. Where the counter
     * is placed depends on how many pieces the split yields.
     */
    private void aumentadorNomFitxe(String nomFicher, File destDir, int vegades) {
        if(vegades==0){
            vegades = 1;
        }
        File[] files = destDir.listFiles();
        for (File file : files) {
            if (file.getName().equals(nomFicher)) {
                // exists, we have a problem
                String[] parts = nomFicher.split(".");
                if(parts.length==0){
                    nomFicher = nomFicher + "." + vegades;
                }else if(parts.length==1){
                    nomFicher = nomFicher.replace(".", "." + vegades+".");
                }else{
                    nomFicher = "" + parts[parts.length - 3] + "." + vegades + "." + parts[parts.length - 1];
                }
                aumentadorNomFitxe(nomFicher, destDir, vegades + 1);
            } else {
                // everything ok, file does not exist yet
                SingletonNotMessage.getInstance().setNewFileName(nomFicher);
            }
        }
    }

    /**
     * Opens a local copy of a listed file from external storage under SOMINTEC/messages/<SOM
     * id>/in or out. The MIME type comes from the text after the first dot. "informe.pdf" gives
     * "pdf" and opens a viewer chooser for the file, while a name with no known type opens its
     * folder instead.
     */
    public void showFile(MessageFile file) {
        String destFolder = "";
        
        if(file.fileOrigen==1){
            destFolder = "out";
        }else{
            destFolder = "in";
        }
        
        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/SOMINTEC/messages/" + SingletonNotMessage.getInstance().getNotificacio().getSOM_ID() + "/" + destFolder + "/");
        Uri uriFile = Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/SOMINTEC/messages/" + SingletonNotMessage.getInstance().getNotificacio().getSOM_ID() + "/" + destFolder + "/" + file.fileName);
        Log.d("showChooserFileSaved", uri.toString());
        int extensionIndex = file.fileName.indexOf(".");
        String mimeType = (MimeTypeMap.getSingleton()).getMimeTypeFromExtension(file.fileName.substring(extensionIndex + 1));
        if(mimeType==null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "resource/folder");
            startActivity(Intent.createChooser(intent, "Open folder"));
        }else{
            Intent openFile = new Intent(android.content.Intent.ACTION_VIEW);
            openFile.setData(uriFile);
            startActivity(Intent.createChooser(openFile, "Choose an application to open with:"));
        }
    }

    /**
     * Shows the progress bar and disables each direct child of llPreguntaResposta; dismissProgress
     * reverses both.
     */
    private void showProgress() {
        progressBar_notification.setVisibility(View.VISIBLE);
        for(int i=0; i< llPreguntaResposta.getChildCount(); i++) {
            llPreguntaResposta.getChildAt(i).setEnabled(false);
        }
    }

    private void dismissProgress() {
        progressBar_notification.setVisibility(View.GONE);
        for(int i=0; i< llPreguntaResposta.getChildCount(); i++) {
            llPreguntaResposta.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * Only the exact string "OK" closes the screen; any other response leaves it open.
     */
    private void ajustarRespostaNotificacioPush(String respostaNotificacioPush) {
        if(respostaNotificacioPush.equals("OK")) {
            finish();
        }
    }

    /**
     * Reads the file and SOM id from the singleton when it runs, and calls uploadFile off the UI
     * thread.
     */
    public class FtpUploadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... meh) {
            File fitxer = new File(SingletonNotMessage.getInstance().getStrFileName());
            String idSom = SingletonNotMessage.getInstance().getSomId();
            uploadFile(fitxer, idSom);
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            if (convertedObject != null) {

                Log.d("on post", convertedObject.toString());
            }
        }
    }
}
