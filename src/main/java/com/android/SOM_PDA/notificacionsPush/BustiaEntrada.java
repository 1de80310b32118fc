/*
 * Shows the inbox of push notifications and opens each one, or a new empty one, in
 * ContestarNotificacioPush. Every onResume fetches the notifications on a background thread, and
 * omplirBustia parses them into SingletonNotMessage. It then posts what=1 or what=0 to
 * progresshandler, which either fills the list on the UI thread or shows a no-messages dialog.
 * Item clicks and the compose button put the chosen notification and its SOM id in the singleton
 * before starting the reply screen with request code 46. onActivityResult rebuilds the list from
 * the singleton afterwards.
 */
package com.android.SOM_PDA.notificacionsPush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.SOM_PDA.R;
import com.android.SOM_PDA.WSCalls;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BustiaEntrada extends Activity {
    private Handler progresshandler;
    private Button btnCrearMensaje;
    String[] text1;
    String[] text2;
    /**
     * Replies returned by the reply screen, indexed like the list; null until emplenarLlista sizes
     * it to the notification count.
     */
    String[] textResposta;
    Boolean[] read;
    ListView listMessages;
    /**
     * Copy of the singleton's list taken when the adapter is filled, so a list position indexes
     * the same notification as the adapter.
     */
    private ArrayList<Notificacions.Notificacio> notificacionsList;

    private TextView tvPreguntaHistory;
    private TextView tvRespostaHistory;

    /**
     * Row last tapped; onActivityResult writes the returned reply at this index.
     */
    private int positionSelected = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bustia_entrada_notificacions);


        listMessages = (ListView) findViewById(R.id.list_bustia);

        btnCrearMensaje = (Button) findViewById(R.id.btnCrearMensaje);

        btnCrearMensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BustiaEntrada.this, ContestarNotificacioPush.class) ;
                // The reply screen reads the notification and SOM id from the singleton, so both
                // are set before it starts; "0" is also the id that screen falls back to when none
                // is set.
                Notificacions.Notificacio nuevo = new Notificacions.Notificacio();
                SingletonNotMessage.getInstance().setSomId("0");
                SingletonNotMessage.getInstance().setNotificacio(nuevo);
                startActivityForResult(intent,46);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns RESULT_OK to the caller and finishes; the key event is still passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Undoes string-escaping of nested JSON before parsing. For example "message":"{\"texts\":[]}"
     * becomes "message":{"texts":[]}: the quote before "{" and after "}" is dropped, then each \"
     * becomes ". Runs on the background thread started in onResume and reports through
     * progresshandler.
     */
    private void omplirBustia(String res) {
        res = res.replaceAll("\"\\{", "{");
        res = res.replaceAll("\\}\"", "}");
        res = res.replaceAll("\\\\\"", "\"");
        Notificacions notificacionsPushGsonConverter = null;

        // A parse failure leaves the converter null, which the next block reports as no messages,
        // and the singleton keeps whatever notifications it held before.
        try {
            Gson gson = new Gson();
            notificacionsPushGsonConverter = gson.fromJson(res, Notificacions.class);
            SingletonNotMessage.getInstance().setNotficacions(notificacionsPushGsonConverter);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            List<Notificacions.Notificacio> list =  null;
            if(notificacionsPushGsonConverter != null){
                list = notificacionsPushGsonConverter.getNotificacions();
            }
            // what=1 (a non-empty list) makes the handler fill the list; what=0, for a null or
            // empty list or any exception, shows the no-messages dialog.
            if(list!=null && list.size()!=0) {
                Message msg = new Message();
                msg.obj = "OK";
                msg.what = 1;
                progresshandler.sendMessage(msg);
            }
            else{
                Message msg = new Message();
                msg.obj = "No messages";
                msg.what = 0;
                progresshandler.sendMessage(msg);
            }
        }catch (Exception ex){
            Message msg = new Message();
            msg.obj = "No messages";
            msg.what = 0;
            progresshandler.sendMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.notificacionsList = new ArrayList<>();

        Thread thread = new Thread() {
            public void run() {
                WSCalls wsCalls = new WSCalls();
                String content = wsCalls.wsGetNotificacions();

                // A response starting with "Error#" is dropped without posting anything, so
                // neither the list nor the dialog changes.
                if (!content.startsWith("Error#")) {
                    omplirBustia(content);
                }
            }
        };

        // Created on the UI thread before thread.start(), so it exists when omplirBustia posts to
        // it, and its handleMessage runs on the UI thread.
        progresshandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case 0:
                        AlertDialog.Builder builder = new AlertDialog.Builder(BustiaEntrada.this);
                        builder.setMessage(getString(R.string.no_messges))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                        break;
                    case 1:
                        try {
                            // The copy is taken before the adapter is set so click positions
                            // match. Exceptions here are swallowed and leave the list as it was.
                            emplenarLlista();
                            List<Notificacions.Notificacio> list = SingletonNotMessage.getInstance().getNotificacions();
                            NotificacionsPushList adapter=new NotificacionsPushList(BustiaEntrada.this, list);
                            listMessages.setAdapter(adapter);
                            startListMessages();
                        }catch(Exception ex){

                        }
                        break;
                }

                super.handleMessage(msg);
            }
        };
        thread.start();
    }

    protected void startListMessages(){
        // Attached only after a successful fill, so taps before then do nothing.
        listMessages.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                positionSelected = position;

                final Intent intent = new Intent(BustiaEntrada.this, ContestarNotificacioPush.class);
                // The SOM id goes both into the singleton and into the "somid" extra; the reply
                // screen reads it from the singleton.
                String somId = notificacionsList.get(position).getSOM_ID();

                SingletonNotMessage.getInstance().setSomId(somId);
                SingletonNotMessage.getInstance().setNotificacio(notificacionsList.get(position));
                Bundle b = new Bundle();
                b.putString("somid", somId); //Your id
                intent.putExtras(b); //Put your id to your next Intent
                startActivityForResult(intent,46);
            }
        });
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data){
        // Only request 46 with RESULT_OK is handled, and it expects a "resposta" extra in the
        // returned intent.
        if(requestCode == 46) {
            if(resultCode==RESULT_OK){
                Bundle extras = data.getExtras();
                String resposta = extras.getString("resposta");

                if (textResposta != null) {
                    textResposta[positionSelected] = resposta;
                }
                // Rebuilt from the singleton list, which shares its notification objects with the
                // one the reply screen edited.
                NotificacionsPushList adapter = new NotificacionsPushList(BustiaEntrada.this, SingletonNotMessage.getInstance().getNotificacions());
                listMessages.setAdapter(adapter);

            }
        }
    }


    /**
     * Shallow copy of the singleton's notifications plus a reply array of the same length; called
     * on the UI thread just before the adapter is set.
     */
    private void emplenarLlista(){
        notificacionsList = new ArrayList<>(SingletonNotMessage.getInstance().getNotificacions());
        textResposta = new String[notificacionsList.size()];
    }
}
