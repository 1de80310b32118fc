package com.android.SOM_PDA.Chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SessionSingleton;
import com.android.SOM_PDA.AVISOS.DadesAvisActivity;
import com.android.SOM_PDA.LocaleUtility;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.WSCalls;
import com.beans.Institucio;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Chat with the web back office, opened from Principal's notifications button with request code
 * 46. It shows the messages held in SingletonChat (received ones on the left with the
 * institution's logo), marks them read (wsReadMessage) and answers RESULT_OK so that Principal
 * hides its badge. A message is sent with wsSendMessage; the files staged in messages/out/ then go
 * up with SendFitxersChatService under the id the server answers. Tapping a message's text opens
 * its file list and downloads the missing files (GetFitxersChatService); tapping a file opens it.
 */
public class MainChat extends Activity implements FilesToSendArrayAdapter.OnDeleteFromOutListener {

    /**
     * Request code of the file chooser, checked in onActivityResult.
     */
    private static final int FILE_SELECT_CODE = 0;
    /**
     * Desti of the messages this terminal sends: the web back office, which is the Origen of the
     * received ones.
     */
    private static final String DESTI_WEB = "SOM_DEN_WEB";

    private ListView list_chat_messages;
    private ListView list_files_to_send;
    private ProgressBar progress_chat;
    private EditText edittext_chatbox;
    private ImageView button_chatbox_send;
    private ImageView button_chatbox_add_file;

    private ChatListAdapter adapter;
    /**
     * What the list shows (count, last id, files), so that an answer that changes nothing does
     * not rebuild it and close the file lists the user opened.
     */
    private String signaturaLlista = "";
    private Bitmap bmap;
    /**
     * <arrelApp>messages/: messages/<file id>/<name> for the files of the messages, messages/out/
     * for the files staged to send.
     */
    private File pathMessages;
    private boolean isEnviant = false;

    private Disposable observable;
    private final NewMessagesReceiver newMessagesReceiver = new NewMessagesReceiver();
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case ChatConstants.Broadcast.START_PROGRESS:
                    startProgress();
                    break;
                case ChatConstants.Broadcast.STOP_PROGRESS:
                    stopProgress();
                    break;
                case ChatConstants.Broadcast.UPLOAD_MESSAGE_LIST:
                    mostrarMissatges();
                    break;
                case ChatConstants.Broadcast.INIT_EDIT_BOX:
                    // The upload of a sent message's files has ended: the staging list is
                    // redrawn and the whole conversation asked again, so the message shows
                    // its files.
                    setEnviant(false);
                    updateFilesToSendList();
                    demanarMissatges(true);
                    break;
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtility.updateBaseContextLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_chat);

        list_chat_messages = (ListView) findViewById(R.id.list_chat_messages);
        list_files_to_send = (ListView) findViewById(R.id.list_files_to_send);
        progress_chat = (ProgressBar) findViewById(R.id.progress_chat);
        edittext_chatbox = (EditText) findViewById(R.id.edittext_chatbox);
        button_chatbox_send = (ImageView) findViewById(R.id.button_chatbox_send);
        button_chatbox_add_file = (ImageView) findViewById(R.id.button_chatbox_add_file);

        pathMessages = new File(SessionSingleton.getInstance().getSession().getArrelApp() + "messages/");
        try {
            // The received messages come from the institution: its logo is their profile image.
            bmap = ChatUtils.getCornerBitmapFromPath(SessionSingleton.getInstance().getSession().getArrelApp_dades() + "logo.png");
        } catch (Exception e) {
            bmap = null;
        }

        button_chatbox_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarMissatge();
            }
        });
        button_chatbox_add_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileChooser();
            }
        });

        // The conversation is shown as held; the read state goes to the server and Principal.
        setResult(RESULT_OK);
        stopProgress();
        mostrarMissatges();
        updateFilesToSendList();
        // The whole conversation is asked once, so the messages held are brought up to date.
        demanarMissatges(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(newMessagesReceiver, new IntentFilter(ChatConstants.Broadcast.GET_MESSAGES));
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChatConstants.Broadcast.START_PROGRESS);
        filter.addAction(ChatConstants.Broadcast.STOP_PROGRESS);
        filter.addAction(ChatConstants.Broadcast.UPLOAD_MESSAGE_LIST);
        filter.addAction(ChatConstants.Broadcast.INIT_EDIT_BOX);
        lbm.registerReceiver(chatReceiver, filter);

        observable = WSCalls.mObservable.subscribe(s -> {
            switch (s) {
                case "wsSendMessage":
                    respostaEnviament(SingletonWsRespostes.getInstance().getWsSendMessage());
                    break;
                case "errorWSCalls":
                    if (isEnviant) {
                        respostaEnviament("");
                    }
                    break;
                case "wsGetFileChatResulNull":
                    stopProgress();
                    break;
            }
        });

        // Principal stops the polling when it leaves the screen; the chat polls while it shows.
        startService(new Intent(this, GetMessagesChatService.class));
        mostrarMissatges();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(newMessagesReceiver);
        lbm.unregisterReceiver(chatReceiver);
        if (observable != null && !observable.isDisposed()) {
            observable.dispose();
        }
        // Going back to Principal keeps the polling on for its badge; Principal stops it when it
        // leaves the screen.
        if (!isFinishing()) {
            stopService(new Intent(this, GetMessagesChatService.class));
        }
    }

    /**
     * Draws the messages held in SingletonChat, scrolled to the last one, when they changed, and
     * marks the received ones read.
     */
    private void mostrarMissatges() {
        Messages.Message[] missatges = SingletonChat.getInstance().getMessages();
        String signatura = signatura(missatges);
        if (adapter == null || !signatura.equals(signaturaLlista)) {
            signaturaLlista = signatura;
            adapter = new ChatListAdapter(this, R.layout.item_chat_received, missatges);
            list_chat_messages.setAdapter(adapter);
            setSelectionAUltim();
        }
        String idLlegit = SingletonChat.getInstance().marcarLlegits();
        if (idLlegit != null) {
            new WSCalls().UltimReadChatMessage(idLlegit);
        }
    }

    private static String signatura(Messages.Message[] missatges) {
        StringBuilder sb = new StringBuilder();
        sb.append(missatges.length);
        for (Messages.Message m : missatges) {
            sb.append('|').append(m.Id).append(':').append(m.Fitxers == null ? 0 : m.Fitxers.size());
        }
        return sb.toString();
    }

    /**
     * Asks wsGetMessage for the messages after the last one held, or for the whole conversation.
     */
    private void demanarMissatges(boolean tot) {
        if (tot) {
            Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
            new WSCalls().getMessage(institucio.getIdTerminal(), "0", "0", institucio.getCodInstit(), getApplicationContext());
        } else {
            new WSCalls().getChatMessages(getApplicationContext());
        }
    }

    private void enviarMissatge() {
        String text = edittext_chatbox.getText().toString().trim();
        if (text.length() == 0 && getFitxersPendents().length == 0) {
            return;
        }
        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
        setEnviant(true);
        startProgress();
        Utilities.escriureLogMissatges("MainChat enviar missatge", SessionSingleton.getInstance().getSession());
        new WSCalls().sendMessage(institucio.getIdTerminal(), text, DESTI_WEB, institucio.getCodInstit());
    }

    /**
     * The answer of wsSendMessage is the numeric id of the new message, as wsSetAvis answers the
     * notice's. Then the staged files are uploaded under that id and the new messages asked.
     */
    private void respostaEnviament(String resposta) {
        if (!isEnviant) {
            return;
        }
        String idMessage = resposta == null ? "" : resposta.trim();
        boolean isEnviat;
        try {
            Long.parseLong(idMessage);
            isEnviat = true;
        } catch (NumberFormatException e) {
            isEnviat = false;
        }
        if (!isEnviat) {
            setEnviant(false);
            stopProgress();
            Toast.makeText(this, getString(R.string.chat_error_enviar), Toast.LENGTH_LONG).show();
            return;
        }
        edittext_chatbox.setText("");
        if (getFitxersPendents().length > 0 && !SendFitxersChatService.isRunning) {
            // isEnviant and the button are reset by INIT_EDIT_BOX once the upload ends.
            Intent intent = new Intent(this, SendFitxersChatService.class);
            intent.putExtra(SendFitxersChatService.EXTRA_ID_MESSAGE, idMessage);
            startService(intent);
        } else {
            setEnviant(false);
            stopProgress();
        }
        demanarMissatges(false);
    }

    /**
     * While a message and its files are being sent, no other message can be sent nor file staged,
     * as the upload takes every file in messages/out/.
     */
    private void setEnviant(boolean enviant) {
        isEnviant = enviant;
        button_chatbox_send.setEnabled(!enviant);
        button_chatbox_add_file.setEnabled(!enviant);
    }

    /**
     * Opens the downloaded file messages/<fitxerId>/<name> with the app the user picks.
     */
    public void openFromChooser(int fitxerId) {
        File[] fitxers = new File(pathMessages, String.valueOf(fitxerId)).listFiles();
        if (fitxers == null || fitxers.length == 0 || !fitxers[0].isFile()) {
            Toast.makeText(this, getString(R.string.chat_fitxer_no_descarregat), Toast.LENGTH_SHORT).show();
            return;
        }
        File fitxer = fitxers[0];
        String nom = fitxer.getName();
        String mime = null;
        if (nom.lastIndexOf('.') >= 0) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(nom.substring(nom.lastIndexOf('.') + 1).toLowerCase());
        }
        if (mime == null) {
            mime = "*/*";
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", fitxer);
        } catch (RuntimeException e) {
            // Without the provider (or for a folder it does not share) the file Uri is used.
            uri = Uri.fromFile(fitxer);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.chat_obrir_amb)));
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.chat_fitxer_no_obert), Toast.LENGTH_SHORT).show();
        }
    }

    public void stopProgress() {
        progress_chat.setVisibility(View.GONE);
    }

    private void startProgress() {
        progress_chat.setVisibility(View.VISIBLE);
    }

    /**
     * Downloads the files of the message the user opened: GetFitxersChatService takes the message
     * from SingletonChat and answers STOP_PROGRESS once every file is there.
     */
    public void checkIfStartGetLeleService(Messages.Message message) {
        SingletonChat.getInstance().setMessageToUpdateFiles(message);
        startProgress();
        // A running download takes the new message on its next step.
        if (!GetFitxersChatService.isRunning) {
            startService(new Intent(this, GetFitxersChatService.class));
        }
    }

    /**
     * Scrolls the list to the last message.
     */
    public void setSelectionAUltim() {
        if (adapter != null && adapter.getCount() > 0) {
            list_chat_messages.post(() -> list_chat_messages.setSelection(adapter.getCount() - 1));
        }
    }

    /**
     * Profile image of the received messages; null when the institution has no logo.
     */
    public Bitmap getBmap() {
        return bmap;
    }

    private File getOutFolder() {
        return new File(pathMessages, "out");
    }

    private File[] getFitxersPendents() {
        ArrayList<File> pendents = new ArrayList<>();
        File[] fitxers = getOutFolder().listFiles();
        if (fitxers != null) {
            for (File f : fitxers) {
                if (f.isFile() && f.length() > 0) {
                    pendents.add(f);
                }
            }
        }
        return pendents.toArray(new File[0]);
    }

    /**
     * Removes a staged file (the close button of its row) and redraws the list.
     */
    @Override
    public void deleteFromOut(String nomFitxer) {
        if (nomFitxer == null) {
            return;
        }
        File fitxer = new File(getOutFolder(), nomFitxer);
        if (getOutFolder().equals(fitxer.getParentFile()) && fitxer.isFile()) {
            fitxer.delete();
        }
        updateFilesToSendList();
    }

    private void updateFilesToSendList() {
        File[] pendents = getFitxersPendents();
        if (pendents.length == 0) {
            list_files_to_send.setVisibility(View.GONE);
            list_files_to_send.setAdapter(null);
            return;
        }
        ArrayList<String> noms = new ArrayList<>();
        for (File f : pendents) {
            noms.add(f.getName());
        }
        list_files_to_send.setAdapter(new FilesToSendArrayAdapter(this, R.layout.list_item_chat_add_file, noms));
        list_files_to_send.setVisibility(View.VISIBLE);
    }

    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.chat_afegir_fitxer)), FILE_SELECT_CODE);
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.chat_fitxer_no_obert), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != FILE_SELECT_CODE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        FilePathHelper filePathHelper = new FilePathHelper();
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            path = filePathHelper.getPathnew(uri, this);
            if (path == null) {
                path = filePathHelper.getFilePathFromURI(uri, this);
            }
        } else {
            path = filePathHelper.getPath(uri, this);
        }
        if (path != null) {
            copyFileToOutPath(new File(path));
        }
        updateFilesToSendList();
    }

    /**
     * Stages a copy of the picked file in messages/out/ under its own name, replacing a file of
     * the same name.
     */
    private void copyFileToOutPath(File fileFrom) {
        File outFolder = getOutFolder();
        if (!outFolder.exists()) {
            outFolder.mkdirs();
        }
        File fileTo = new File(outFolder, fileFrom.getName());
        try {
            DadesAvisActivity.copy(fileFrom, fileTo);
        } catch (IOException e) {
            fileTo.delete();
            Utilities.escriureLogMissatges("MainChat copy " + e, SessionSingleton.getInstance().getSession());
        }
    }
}
