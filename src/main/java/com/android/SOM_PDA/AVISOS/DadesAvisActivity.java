/*
 * Collects a notice's two observation texts and its attached files under the subject chosen in
 * SingletonAvisos, sends the notice through WSCalls and handles the reply. Picked files are copied
 * into an outAvis folder under the session's app root; the list view mirrors that folder, and
 * files are later sent from it. Replies arrive on WSCalls.mObservable, which is subscribed in
 * onResume and disposed in onPause. A numeric reply is taken as the new notice id: it is stored in
 * SingletonAvisos and in the local database, the file service starts, the first pending file is
 * sent and CloseAvisosActivity is shown.
 */
package com.android.SOM_PDA.AVISOS;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.SessionSingleton;
import com.android.SOM_PDA.Chat.FilePathHelper;
import com.android.SOM_PDA.Chat.FilesToSendArrayAdapter;
import com.android.SOM_PDA.Chat.SendFitxersChatService;
import com.android.SOM_PDA.GPS.LocationService;
import com.android.SOM_PDA.GPS.SingletonGpsLocation;
import com.android.SOM_PDA.LocaleManager;
import com.android.SOM_PDA.LocaleUtility;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.WSCalls;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DadesAvisActivity extends FragmentActivity implements FilesToSendArrayAdapter.OnDeleteFromOutListener {
    TextView edittext_asumpte;
    EditText edittext_avis_observacio;
    EditText edittext_avis_observacio2;
    private ImageView btn_add_file_avis;
    ImageView btn_send;
    /**
     * Request code passed to startActivityForResult in showFileChooser and matched again in
     * onActivityResult.
     */
    private static final int FILE_SELECT_CODE = 0;
    ListView list_files_to_send;
    /**
     * Bare file names, not paths, of the files now in outAvis; updateFilesToSendList rebuilds this
     * list on each call.
     */
    private ArrayList<String> files_to_send;

    TextView tv_label_asumpte;
    TextView tv_label_observacio;
    private TextView tv_label_observacio2;
    private TextView tv_label_fitxers;

    private LocaleManager localeManager;
    /**
     * The messagesAvis folder under the session app root; each file method creates it if missing
     * and then works in its outAvis subfolder.
     */
    java.io.File pathAttachAvisos;

    /**
     * Holds the subscription made in onResume so that onPause can dispose it; replies are handled
     * only while the activity is resumed.
     */
    private Disposable observable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dades_avis_tree_items);

        edittext_asumpte = (TextView)findViewById(R.id.edittext_asumpte);
        list_files_to_send =(ListView)findViewById(R.id.list_files_to_send);
        edittext_avis_observacio = (EditText)findViewById(R.id.edittext_avis_observacio);
        edittext_avis_observacio2 = (EditText)findViewById(R.id.edittext_avis_observacio2);
        btn_add_file_avis = (ImageView) findViewById(R.id.btn_add_file_avis);
        btn_send = (ImageView) findViewById(R.id.btn_send);
        tv_label_asumpte = (TextView)findViewById(R.id.tv_label_asumpte);
        tv_label_observacio = (TextView)findViewById(R.id.tv_label_oservacio);
        tv_label_observacio2 = (TextView)findViewById(R.id.tv_label_oservacio2);
        tv_label_fitxers = (TextView)findViewById(R.id.tv_label_fitxers);
        // The root path and "messagesAvis/" are joined by plain concatenation, so getArrelApp has
        // to end with a separator for the folder to sit inside it.
        pathAttachAvisos = new java.io.File(SessionSingleton.getInstance().getSession().getArrelApp()+"messagesAvis/");

        btn_add_file_avis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileChooser();
            }
        });
        // Sends the subject id and both observation texts; the button is hidden after the call so
        // a second tap cannot send again, and onResume shows it again when a subject is set.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WSCalls ws = new WSCalls();
                // The subscriber set up in onResume acts on the "wsSetAvis" and "wsSetAvisError"
                // messages that come back from WSCalls.
                ws.WsSendAvis(SingletonAvisos.getInstance().getAsuntoId(),edittext_avis_observacio.getText().toString(),edittext_avis_observacio2.getText().toString());
                btn_send.setVisibility(View.GONE);
            }
        });

        tv_label_asumpte.setText(getResources().getString(R.string.avistab_asunto)+ " :");
        tv_label_observacio.setText(getResources().getString(R.string.observacions)+ " :");
        tv_label_observacio2.setText(getResources().getString(R.string.observacions)+ "2 :");
        tv_label_fitxers .setText(getResources().getString(R.string.str_avisos_files)+ " :");
        // Same start as in AvisosTab.onResume, but run once at creation; below API 26 nothing is
        // started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startlocationService();
        }

    }

    @Override
    public void onBackPressed() {
        // Going back clears the non-empty files waiting in outAvis, so the next notice does not
        // start with them attached.
        deleteFilesFromOutAvis();
        finish();
    }


    @Override
    protected void attachBaseContext(Context newBase){
        localeManager = new LocaleManager(newBase);
        super.attachBaseContext(LocaleUtility.updateBaseContextLocale(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the subscription made in onResume; each later resume creates a new one.
        if (observable != null && !observable.isDisposed())
            observable.dispose();
    }

    /**
     * Walks every running service that ActivityManager reports and compares class names, returning
     * true on the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    private void startlocationService() {
        // When the service is not running on API 26+, it is started as a foreground service; a
        // failure is written to the app log through Utilities.escriureLog and not rethrown.
        if (isMyServiceRunning(LocationService.class)) {
            // Already running (IniciBBDD starts it for the whole app): it is left running.
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try{
                    getApplicationContext().startForegroundService(new Intent(this, LocationService.class));
                }catch (Exception e){
                    Utilities.escriureLog(e.getMessage(), SessionSingleton.getInstance().getSession());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A closed chooser can return no data; this early return also skips
        // super.onActivityResult.
        if (data==null) return;
        switch(requestCode) {
            case FILE_SELECT_CODE:
                if (resultCode == RESULT_OK) {

                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    FilePathHelper filePathHelper = new FilePathHelper();
                    String uriFilePath;

                    // From KitKat on, getPathnew is tried first and getFilePathFromURI is used
                    // when it gives null; older versions use getPath. Each resolved file is copied
                    // into outAvis under its own name.
                    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
                        if(filePathHelper.getPathnew(uri,this) != null){
                            uriFilePath = filePathHelper.getPathnew(uri,this);
                            java.io.File fileFrom = new java.io.File(uriFilePath);
                            copyFileToOutPath(fileFrom.getAbsolutePath());
                        }else{
                            uriFilePath = filePathHelper.getFilePathFromURI(uri,this);
                            java.io.File fileFrom = new java.io.File(uriFilePath);
                            copyFileToOutPath(fileFrom.getAbsolutePath());
                        }
                    }else{
                        uriFilePath = filePathHelper.getPath(uri, this);
                        java.io.File fileFrom = new java.io.File(uriFilePath);
                        copyFileToOutPath(fileFrom.getAbsolutePath());
                    }

                }
                // Runs even when the result is not RESULT_OK, so the list always shows the
                // folder's state after the chooser closes.
                updateFilesToSendList();


                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty subject means none has been chosen yet, so the send button is hidden.
        if(SingletonAvisos.getInstance().getAsunto().length()==0){
            btn_send.setVisibility(View.GONE);
        }else{
            btn_send.setVisibility(View.VISIBLE);
            String asunto = SingletonAvisos.getInstance().getAsunto();
            // Only the last path segment is shown; for example, "A/B/C" shows "C", and "A/B/"
            // shows "B" because split drops trailing empty strings.
            if (asunto.contains("/") && asunto.length() > asunto.lastIndexOf("/")) {
                String[] res = asunto.split("/");
                asunto = res[res.length - 1];
            }
            edittext_asumpte.setText(asunto);
        }


        // Runs once for each message emitted on WSCalls.mObservable while this subscription is
        // active.
        observable=WSCalls.mObservable.subscribe((String msg) -> {
            switch(msg){
                case "wsSetAvis":
                    Log.d("wsSendAvis", msg);
                    // The raw reply is written to the notices log before it is checked.
                    Utilities.escriureLogAvisos(SingletonWsRespostes.getInstance().getWsSendAvis(), SessionSingleton.getInstance().getSession());
                    String ws_avis_respostes = SingletonWsRespostes.getInstance().getWsSendAvis();
                    Boolean bIsAvisCreatedOk = false;

                    // La resposta és l'identificador numèric de l'avís creat
                    try {
                        Long.parseLong(ws_avis_respostes);
                        bIsAvisCreatedOk = true;
                    } catch (Exception e){
                        bIsAvisCreatedOk = false;
                    }

                    if( bIsAvisCreatedOk ){
                        // Without a GPS fix, latitude and longitude are stored as empty strings.
                        String lat="", lng="";
                        if(SingletonGpsLocation.getInstance().getLocation() != null){
                            lat = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLatitude());
                            lng = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLongitude());
                        }
                        // The id is stored before startSendFileService so that getFileToSend can
                        // tag the first attachment with it.
                        SingletonAvisos.getInstance().setMessId(ws_avis_respostes);
                        AvisosDataBaseConsultas db = new AvisosDataBaseConsultas(this);
                        //Inserir aviso enviado a la BBDD local
                        db.setAvis(ws_avis_respostes,SingletonAvisos.getInstance().getAsunto(),String.valueOf(edittext_avis_observacio.getText()), String.valueOf(edittext_avis_observacio2.getText()),lng, lat);

                        // Order: file sending starts, then the confirmation screen opens, then
                        // this activity finishes.
                        startSendFileService();
                        startCloseActivity();
                        finish();
                    }

                    break;
                case "wsSetAvisError":
                    // The "error" extra makes CloseAvisosActivity show the error text from
                    // SingletonWsRespostes instead of the success text.
                    Intent intent = new Intent(this, CloseAvisosActivity.class);
                    intent.putExtra("error", "communication");
                    startActivity(intent);
                    finish();
                default:
                    break;
            }
        });


    }

    private void startCloseActivity() {
        //Iniciar activity amb texte enviat
        Intent intent = new Intent(this,CloseAvisosActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void updateFilesToSendList(){

        if(!pathAttachAvisos.exists()){ pathAttachAvisos.mkdirs();
        }
        java.io.File inFolder = new java.io.File(pathAttachAvisos+"/outAvis/");
        // The list is filled only when outAvis exists and has entries; otherwise it is hidden.
        if ( inFolder.exists() &&  inFolder.isDirectory() &&  inFolder.listFiles().length>0){
            list_files_to_send .setVisibility(View.VISIBLE);
            files_to_send = new ArrayList<>();
            java.io.File directory = new java.io.File(inFolder.toString() );

            for (java.io.File file : directory.listFiles()) {
                // Only non-empty regular files are listed, by the text after the last "/"; for
                // example, ".../outAvis/photo.jpg" becomes "photo.jpg".
                if(file.isFile() && file.length()!=0){
                    if(file.length()>0) {
                        files_to_send.add(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1));
                    }else{
                        file.delete();
                    }
                }
            }

            // Passes this activity, which also implements the adapter's OnDeleteFromOutListener;
            // its deleteFromOut removes a file by name and refreshes this list.
            FilesToSendArrayAdapter arrayAdapter = new FilesToSendArrayAdapter(this,  R.layout.list_item_chat_add_file, files_to_send);
            list_files_to_send.setAdapter(arrayAdapter);

        }else{
            list_files_to_send.setVisibility(View.GONE);
        }


    }


    /**
     * Removes only the non-empty regular files in outAvis; subfolders and empty files stay.
     */
    private void deleteFilesFromOutAvis(){

        if(!pathAttachAvisos.exists()){ pathAttachAvisos.mkdirs();
        }
        java.io.File inFolder = new java.io.File(pathAttachAvisos+"/outAvis/");
        if ( inFolder.exists() &&  inFolder.isDirectory() &&  inFolder.listFiles().length>0){
            java.io.File directory = new java.io.File(inFolder.toString() );

            for (java.io.File file : directory.listFiles()) {
                if(file.isFile() && file.length()!=0){
                    if(file.length()>0) {
                       file.delete();
                    }
                }
            }
        }
    }

    /**
     * Copies the chosen file into outAvis under the same name and replaces any file of that name
     * already there; for example, "/sdcard/Download/a.pdf" becomes
     * ".../messagesAvis/outAvis/a.pdf". On an IOException the partial copy is deleted.
     */
    private void copyFileToOutPath(String PathFrom){
        String fileNAme = PathFrom.substring(PathFrom.lastIndexOf("/") + 1);
        if(!pathAttachAvisos.exists()){ pathAttachAvisos.mkdirs(); }
        java.io.File fileFrom = new java.io.File(PathFrom);
        java.io.File folderDest = new java.io.File(pathAttachAvisos+"/outAvis/");
        if(!folderDest.exists()){
            folderDest.mkdirs();}
        String sFLKolderTo = folderDest.toString()+"/"+fileNAme;
        java.io.File fileTo = new java.io.File(sFLKolderTo);
        if(fileTo.exists()){
            fileTo.delete();
        }
        try {
            fileTo.createNewFile();
            copy(fileFrom, fileTo);
        } catch (IOException e) {
            e.printStackTrace();
            fileTo.delete();
        }

    }


    /**
     * Streams the file in 1 KiB chunks and overwrites dst; try-with-resources closes both streams
     * even when a read or write fails.
     */
    public static void copy(java.io.File src, java.io.File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }


    private void showFileChooser() {

        // Lets the user pick any openable file; the result returns to onActivityResult with
        // FILE_SELECT_CODE, and a failure to open the chooser is only printed.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    FILE_SELECT_CODE);
        } catch (Exception ex) {
            System.out.println("browseClick :"+ex);
        }
    }
    /**
     * Inicia el servei per a enviar els arxius adjunts de l'avís.
     * Si el servei d'enviament de fitxers del xat no s'està executant, atura abans el servei d'avisos.
     * Després inicia el servei i envia el primer fitxer pendent.
     */

    private void startSendFileService() {
        if (!SendFitxersChatService.isRunning) {
            stopService(new Intent(this, SendFitxersAvisService.class));
        }
        // If the service is already running, startService sends it another start command instead
        // of creating a second instance.
        startService(new Intent(this, SendFitxersAvisService.class));
        getFileToSend();
    }
    /**
     * Sends only the first entry that listFiles returns, and that order is not guaranteed; the
     * file goes as base64 text together with the notice id and the file name.
     */
    private void getFileToSend() {
        if(!pathAttachAvisos.exists()){ pathAttachAvisos.mkdirs(); }
       java.io.File outFolder = new java.io.File(pathAttachAvisos+"/outAvis/");
        if ( outFolder.exists() &&  outFolder.isDirectory() &&  outFolder.listFiles().length>0){

            java.io.File file =new java.io.File(outFolder.listFiles()[0].getAbsolutePath());
            String messId = SingletonAvisos.getInstance().getMessId();
            String idDests = getStringFile(file);
            WSCalls ws = new WSCalls();
            ws.WsAvisSendFile(messId,file.getName(),idDests);
        }
    }
    /**
     * Reads the file in 10 KiB chunks through a Base64OutputStream; Base64.DEFAULT inserts line
     * breaks. Closing output64 writes the final padding before toString, and an empty string is
     * returned on any read failure.
     */
    public String getStringFile(java.io.File file) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file.getAbsolutePath());
            byte[] buffer = new byte[10240];

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            Base64OutputStream output64 = new Base64OutputStream(outputStream, Base64.DEFAULT);

            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output64.write(buffer, 0, bytesRead);
            }
            output64.close();

            return outputStream.toString();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException ignored) { }
            }
        }
        return "";
    }
    /**
     * Deletes the first file in outAvis whose name equals s and then refreshes the list; an
     * unknown name changes nothing. listFiles reads the folder again on each use inside the loop.
     */
    public void deleteFromOut(String s) {
        if(!pathAttachAvisos.exists()){ pathAttachAvisos.mkdirs(); }
        java.io.File outFolder = new java.io.File(pathAttachAvisos+"/outAvis/");

        if ( outFolder.exists() &&  outFolder.isDirectory() &&  outFolder.listFiles().length>0) {

            for (int i = 0; i < outFolder.listFiles().length; i++) {
                if(outFolder.listFiles()[i].getName().equals(s)) {
                    new java.io.File(outFolder.listFiles()[i].getAbsolutePath()).delete();
                    updateFilesToSendList();
                    break;
                }
            }
        }
    }


}
