/*
 * Shows tow-truck tasks on a map fragment and in a two-tab list, "propias" for this device's own
 * tasks and "propuestas" for tasks of others, and lets the user accept, finish, print or turn them
 * into proposals. A notifications request goes to WSCalls at creation and again on user
 * interaction. Replies arrive through WSCalls.mObservable, subscribed in onResume:
 * obtenirMarcadors sorts the parsed tasks into marker lists, emplenarLlista builds the row text
 * and icon lists, and progresshandler then calls tabChanged to rebuild the adapter. The selected
 * row of each tab lives in pospropies and pospropostes, and the row lists must stay index-aligned
 * with the current tab's marker list, because removals use one index for all of them. Finishing
 * marks the local record, calls the service, and a later finish reply is handled by
 * resultFinalitzar, which removes the row.
 */
package com.android.SOM_PDA.Grua;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlGravBut;
import com.android.SOM_PDA.Agents.SingletonAgent;
import com.android.SOM_PDA.AppApplication;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.PreviewActivity;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.WSCalls;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the map fragment callback, so a tapped marker selects its row through
 * onMarkerSelected.
 */
public class SomGruaNotificacions extends FragmentActivity implements MapFragment.CallbackFragment {

    ListView list;
    private ConstraintLayout ll_listPropostes;
    private Button btnFinalitzar2;
    private UtlGravBut gb;
    private Handler progresshandler;
    private Handler progresshandlerAdapterFinalitzat;
    private Handler progresshandleraAceptadas;
    private Handler progresshandlerFinalitzar;
    private Button btnAcceptar;
    private Button btnFinalitzar;
    private RelativeLayout denegades;
    private RelativeLayout central;
    private RelativeLayout propies;
    private Spinner spinnerFinalitzar;
    /**
     * Own tasks are put in these buckets by state while parsing: blue for SOMPOL tasks with no PDA
     * proposal date, yellow for tasks not yet reviewed, green for valid ones and red for reviewed
     * but not valid ones. obtenirMarcadors clears all four on each reply.
     */
    private ArrayList<Marcador> marcadorsListBlau = new ArrayList<>();
    private ArrayList<Marcador> marcadorsListGroc = new ArrayList<>();
    private ArrayList<Marcador> marcadorsListVerd = new ArrayList<>();
    private ArrayList<Marcador> marcadorsListVermell = new ArrayList<>();
    /**
     * Own tasks in display order, green, blue, yellow and then red, rebuilt from the four buckets
     * by obtenirMarcadors; row indexes in the propias tab point into this list.
     */
    private ArrayList<Marcador> marcadorsListPropies = new ArrayList<>();
    /**
     * Tasks that belong to other terminals or agents, kept in reply order and shown in the
     * propuestas tab.
     */
    private ArrayList<Marcador> marcadorsListPropostes = new ArrayList<>();
    /**
     * Selected row in each tab. A click in one tab sets the other tab's index to -1, tabChanged
     * clamps -1 back to 0, and the finish dialog uses pospropies when it is not negative and
     * pospropostes otherwise.
     */
    private int pospropies = 0;
    private int pospropostes = 0;
    public static String END_LOAD;
    private List<String> textPropia = new ArrayList<>();
    private List<String> textPropia2 = new ArrayList<>();
    /**
     * Shared by both tabs: emplenarLlista clears it and fills it only for the current tab, so its
     * length follows whichever row lists are in use at that moment.
     */
    private List<String> textData = new ArrayList<>();
    private List<Integer> imageId = new ArrayList<>();
    private List<String> textProposta = new ArrayList<>();
    private List<String> textProposta2 = new ArrayList<>();
    private List<Integer> imageIdProposta = new ArrayList<>();
    /**
     * Rebuilt from array copies of the row lists whenever they change; setPos tells it which row
     * is selected.
     */
    private NotifiacionsList adapter = null;
    private Thread thread = null;
    /**
     * While true, changeColors may run once and then sets it false. The tab listener treats false
     * as a fresh tab visit and resets both selections to 0.
     */
    private boolean selectionChanged = true;
    MapFragment fragment = null;
    private String JsonString = "";
    Thread th = null;
    private Denuncia denuncia;
    long startTime = 0;
    private boolean notification = false;
    private String[] items = null;
    private TabHost tabHost;
    /**
     * Time in ms of the last notifications reply; consultaTimer requests again only when more than
     * 5000 ms have passed since it.
     */
    private long timer;
    /**
     * The single subscription to service replies, created in onResume and disposed in onDestroy.
     */
    private Disposable wsSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gb is still null at this point, so getUtlSqlGravbut always builds a new helper here.
        gb = getUtlSqlGravbut();
        try {
            // Without connectivity only an informative dialog appears; setup continues and the
            // notifications request below is still made.
            if (Utilities.isOnline(getApplicationContext())) {

            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialog);
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setTitle(R.string.app_errorconn);
                alertDialogBuilder.setMessage(R.string.app_senseconnexiodades);
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                final Dialog alert = alertDialogBuilder.create();
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }

            setContentView(R.layout.som_grua_notificacio);

            try {
                // Carregar les tasques actuals del agent
                WSCalls wc = new WSCalls();
                // The result is not read here; the reply is handled by the wsGetNotificacionsGrua
                // case of the subscription set up in onResume.
                wc.wsGetNotificacionsGrua();
            } catch (Exception ex) {
                Log.e("getNotificacions", "handleMessage() " + ex.getMessage().toString());
            }

            // The shared denunciation starts from a reset state; emplenarImpButDdes fills it from
            // the selected task before PreviewActivity is opened.
            SingletonDenuncia.getInstance().resetDenuncia();
            denuncia = SingletonDenuncia.getInstance().getDenuncia();

            //Controlar si serveis de localització està activat
            activarGPS();

            tabHost = findViewById(R.id.tabh);
            tabHost.setup();

            // Each tab's content is a blank view from EmptyTabFactory. The list and the map stay
            // in the activity layout, and only the data that tabChanged loads into the shared list
            // changes with the tab.
            tabHost.addTab(tabHost.newTabSpec("propias")
                    .setIndicator(getString(R.string.propias), getResources().getDrawable(android.R.drawable.ic_menu_mylocation))
                    .setContent(new SomGruaNotificacions.EmptyTabFactory()));

            tabHost.addTab(tabHost.newTabSpec("propuestas")
                    .setIndicator(getString(R.string.propuestas), getResources().getDrawable(android.R.drawable.ic_menu_directions))
                    .setContent(new SomGruaNotificacions.EmptyTabFactory()));


            ll_listPropostes = findViewById(R.id.ll_listPropostes);

            //Ompli tota la pantalla a la part de l'adapter
            float dpHeightScreen = getScreenHeight();
            float dpHeightResolution = getDensity();
            float dpHeight = dpHeightScreen;
            // Despite the names these are raw pixels: the display's heightPixels less 350, so a
            // 1920-pixel-tall display gives a 1570-pixel list area.
            ll_listPropostes.getLayoutParams().height = (int)dpHeight - 350;

            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {//TabChangeListener
                @Override
                public void onTabChanged(String tabId) {

                    try {
                        // False means changeColors already consumed the last selection change, so
                        // switching tab starts both lists at their first row.
                        if (!selectionChanged) {
                            pospropies = 0;
                            pospropostes = 0;
                            selectionChanged = true;
                        }
                        tabChanged();
                    } catch (Exception ex) {
                        Log.e("SomGruaNotificacions", "setOnTabChangedListener() " + ex.getMessage().toString());
                    }
                }
            });

            btnFinalitzar = (Button) findViewById(R.id.btnFinalitzar);
            btnFinalitzar2 = (Button) findViewById(R.id.btnFinalitzar2);
            btnAcceptar = (Button) findViewById(R.id.btnAcceptar);

            if(denuncia!=null){
                // Clears the tow-proposal flag on the shared denunciation so this screen does not
                // start with a proposal marked.
                denuncia.setPropostaGrua("0");
            }
            fragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            // Runs on the main thread after obtenirMarcadors. what=1 (the reply parsed) resets
            // both selections to the first row and rebuilds the current tab; what=0 gets only the
            // default handling.
            progresshandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        pospropies = 0;
                        pospropostes = 0;
                        tabChanged();
                    }
                    super.handleMessage(msg);
                }
            };

            // On what=1 it clears the background of every row on screen and highlights row 0 of
            // the current tab when that tab has tasks. Any failure is ignored.
            progresshandlerAdapterFinalitzat = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        try {
                            for (int i=0; i< list.getChildCount();i++){
                                list.getChildAt(i).setBackgroundColor(Color.BLACK);
                            }
                            if(tabHost.getCurrentTabTag().equals("propias")){
                                if(marcadorsListPropies.size()>0)
                                    getViewByPosition(0,list).setBackgroundColor(Color.parseColor("#e9ef4a"));
                            }else{
                                if(marcadorsListPropostes.size()>0)
                                    getViewByPosition(0,list).setBackgroundColor(Color.parseColor("#e9ef4a"));
                            }

                        } catch (Exception ex) {
                        }

                    }
                    super.handleMessage(msg);
                }
            };


            // what=0 shows the finishing error. what=1 removes the selected own task's marker from
            // the map and its rows at pospropies, rebuilds the list with row 0 selected, and calls
            // onResume, which subscribes again only when no live subscription exists.
            progresshandlerFinalitzar = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            try {
                                Toast.makeText(SomGruaNotificacions.this, R.string.error_finalitzant_tasca, Toast.LENGTH_LONG).show();
                            } catch (Exception ex)
                            {
                                Log.e("SomGruaNotificacions", "progresshandleraFinalitzarError() " + ex.getMessage().toString());
                            }
                            break;
                        case 1:
                            try { //delete propia
                                fragment.deleteMarker(marcadorsListPropies.get(pospropies).getMatricula());

                                textPropia.remove(pospropies);
                                textPropia2.remove(pospropies);
                                textData.remove(pospropies);
                                imageId.remove(pospropies);
                                adapter = new NotifiacionsList(SomGruaNotificacions.this, textPropia.toArray(new String[textPropia.size()]), textPropia2.toArray(new String[textPropia2.size()]), textData.toArray(new String[textData.size()]), imageId.toArray(new Integer[imageId.size()]), 0);
                                list.setAdapter(adapter);
                                Toast.makeText(SomGruaNotificacions.this, R.string.tasca_ok, Toast.LENGTH_LONG).show();
                                onResume();
                                break;
                            } catch (Exception ex) {
                                Log.e("SomGruaNotificacions", "progresshandleraFinalitzar() " + ex.getMessage().toString());
                                break;
                            }
                    }
                    super.handleMessage(msg);
                }
            };

            progresshandleraAceptadas = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // what=0 means the service answered with something other than "OK" and not
                        // starting with "Error". The proposal is removed from marcadorsListPropostes
                        // and its four row lists, which must stay the same length.
                        case 0:
                            try {
                                Toast.makeText(SomGruaNotificacions.this, R.string.proposta_ko, Toast.LENGTH_LONG).show();

                                marcadorsListPropostes.remove(pospropostes);
                                textProposta.remove(pospropostes);
                                textProposta2.remove(pospropostes);
                                textData.remove(pospropostes);
                                imageIdProposta.remove(pospropostes);

                                adapter = new NotifiacionsList(SomGruaNotificacions.this, textProposta.toArray(new String[textProposta.size()]), textProposta2.toArray(new String[textProposta2.size()]), textData.toArray(new String[textData.size()]), imageIdProposta.toArray(new Integer[imageIdProposta.size()]), pospropostes);
                                list.setAdapter(adapter);

                            } catch (Exception ex) {
                                Log.e("SomGruaNotificacions", "handleMessage() " + ex.getMessage().toString());
                            }
                            break;
                        case 1:
                            try {
                                Toast.makeText(SomGruaNotificacions.this, R.string.proposta_ok, Toast.LENGTH_LONG).show();

                                // msg.obj carries the Marcador captured by the worker thread. Only
                                // SOMPOL-origin tasks open PreviewActivity, which builds a tow
                                // ticket of type "G" from it.
                                if (((Marcador) msg.obj).getOrigen().equals("SOMPOL")) {
                                    Intent in = new Intent(SomGruaNotificacions.this, PreviewActivity.class);
                                    denuncia.setTipusbutlleti("G");

                                    // emplenarImpButDdes reads the selected task of the current
                                    // tab and sleeps 1.5 s on this main-thread handler before it
                                    // fills the denunciation.
                                    emplenarImpButDdes();
                                    in.putExtra("idbutlleti", "");
                                    in.putExtra("generarProposta", "1");
                                    startActivity(in);
                                }
                            } catch (Exception ex) {
                                Log.e("SomGruaNotificacions", "handleMessage() " + ex.getMessage().toString());

                            }
                            break;
                        case 2:
                            Toast.makeText(SomGruaNotificacions.this, R.string.proposta_ko, Toast.LENGTH_LONG).show();
                            break;
                    }
                    super.handleMessage(msg);
                }
            };

            // The selection and checked state are set before any adapter exists; the visible
            // highlight comes later from changeColors or the click listener.
            list = (ListView) findViewById(R.id.list);
            list.setSelection(0);
            list.setItemChecked(0, true);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    try {
                        if(tabHost.getCurrentTabTag().equals("propias")) {
                            // The button follows the task state in the same order as
                            // obtenirMarcadors: blue offers "Generar propuesta", green offers
                            // finish and shows any observations, and red offers finish2 with the
                            // rejection reason. Yellow hides them all.
                            if(marcadorsListPropies.get(position).getOrigen().equals("SOMPOL") && (marcadorsListPropies.get(position).getDataPropostaPDA().equals("") || marcadorsListPropies.get(position).getDataPropostaPDA().equals("01/01/1899"))){
                                activarButton(Buttons.FINALITZAR2, "Generar propuesta");
                            }else if (marcadorsListPropies.get(position).isValida()) {
                                activarButton(Buttons.FINALITZAR);
                                if(!marcadorsListPropies.get(position).getObservacions().equals("")){
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SomGruaNotificacions.this, R.style.AlertDialog);
                                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                                    alertDialogBuilder.setTitle(R.string.observacions);
                                    alertDialogBuilder.setMessage(marcadorsListPropies.get(position).getObservacions());
                                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                                    final Dialog alert = alertDialogBuilder.create();
                                    alert.setCanceledOnTouchOutside(false);
                                    alert.show();
                                }
                            } else if (marcadorsListPropies.get(position).isRevisada()) {
                                activarButton(Buttons.FINALITZAR2, getString(R.string.ImgGalFinalitzar));
                                //Vermell. Observacions i motiu desestimada
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SomGruaNotificacions.this, R.style.AlertDialog);
                                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                                alertDialogBuilder.setTitle(R.string.motivo_desestimacion);
                                alertDialogBuilder.setMessage(marcadorsListPropies.get(position).getMotiuDesestimada() + " - "  +marcadorsListPropies.get(position).getObservacions());
                                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                final Dialog alert = alertDialogBuilder.create();
                                alert.setCanceledOnTouchOutside(false);
                                alert.show();
                            } else {
                                activarButton(Buttons.NONE);
                            }
                            pospropies = position;
                            adapter.setPos(pospropies);
                            //Zoom marcador
                            fragment.positonateCamera(new LatLng(marcadorsListPropies.get(position).getLatitud(), marcadorsListPropies.get(position).getLongitud()));
                            fragment.posarMarcadorsAlMapa(marcadorsListPropies.get(position).getMatricula());
                            // -1 marks the propuestas tab as having no selection, so the finish
                            // dialog picks pospropies.
                            pospropostes = -1;
                        }else{
                            pospropostes = position;
                            pospropies = -1;
                            adapter.setPos(pospropostes);
                            activarButton(Buttons.ACEPTAR);
                            fragment.positonateCamera(new LatLng(marcadorsListPropostes.get(position).getLatitud(), marcadorsListPropostes.get(position).getLongitud()));
                        }

                        // Only rows on screen exist as children, so the child index is the adapter
                        // position minus the first visible position. With rows 3 to 8 on screen, a
                        // click on row 5 colours child 2 and the others turn black.
                        for (int i= list.getFirstVisiblePosition(); i<= list.getLastVisiblePosition();i++){
                            if(position==i){
                                list.getChildAt(i-list.getFirstVisiblePosition()).setBackgroundColor(Color.parseColor("#e9ef4a"));
                            }else list.getChildAt(i-list.getFirstVisiblePosition()).setBackgroundColor(Color.BLACK);
                        }
                    }catch(Exception ex){
                        Log.e("SomGruaNotificacions", "onItemClick() " + ex.getMessage().toString());
                    }

                }
            });

            btnAcceptar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The accept call runs off the main thread, and its result reaches the UI
                    // through progresshandleraAceptadas. A result starting with "Error" sends
                    // what=2, which only shows a message.
                    try {
                        new Thread() {
                            public void run() {

                                WSCalls c = new WSCalls();
                                Message msgObj = new Message();
                                // pospropostes is read when the thread runs. The marker object is
                                // taken first and sent to the handler, so case 1 works on the same
                                // task that was accepted.
                                Marcador marcador = marcadorsListPropostes.get(pospropostes);

                                String result = c.wsAcceptarPropostaGrua(marcadorsListPropostes.get(pospropostes).getSOM_ID());

                                if (result.equals("OK")) {
                                    msgObj.obj = marcador;
                                    msgObj.what = 1;
                                    progresshandleraAceptadas.sendMessage(msgObj);
                                } else if (!result.startsWith("Error")) {
                                    msgObj.obj = "";
                                    msgObj.what = 0;
                                    progresshandleraAceptadas.sendMessage(msgObj);
                                } else {
                                    msgObj.obj = "";
                                    msgObj.what = 2;
                                    progresshandleraAceptadas.sendMessage(msgObj);
                                }

                            }
                        }.start();

                    }catch(Exception ex){
                        Log.e("SomGruaNotificacions", "btnAcceptar() " + ex.getMessage().toString());
                    }
                }
            });

            btnFinalitzar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // PDAPOLICIA tasks get a fifth choice, the plain retirar option, placed
                        // third in the list.
                        if(marcadorsListPropies.get(pospropies).getOrigen().equals("PDAPOLICIA")) {
                            items = new String[]{getString(R.string.grua_retirar), getString(R.string.grua_sense_retirada), getString(R.string.retirar), getString(R.string.grua_retirar_deposit), getString(R.string.grua_desplacar_sense_retirada)};
                        }else {
                            items = new String[]{getString(R.string.grua_retirar), getString(R.string.grua_sense_retirada), getString(R.string.grua_retirar_deposit), getString(R.string.grua_desplacar_sense_retirada)};
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(SomGruaNotificacions.this, android.R.layout.simple_spinner_dropdown_item, items);

                        AlertDialog alertDialog = new AlertDialog.Builder(SomGruaNotificacions.this, R.style.AlertDialogCustom)
                                .setTitle(R.string.ImgGalFinalitzar)
                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // which is the index into items, so the order of the
                                        // options decides which string is matched below.
                                        String element = items[which];
                                        String retirada = getString(R.string.grua_retirar);
                                        String retirat = getString(R.string.retirar);
                                        String imprimir = getString(R.string.novadentab_imprimir);
                                        String retiradaDeposit = getString(R.string.grua_retirar_deposit);
                                        String desplacarSenseRetirada = getString(R.string.grua_desplacar_sense_retirada);
                                        String senseRetirada = getString(R.string.grua_sense_retirada);
                                        String idButlleti = marcadorsListPropies.get(pospropies).getCodi();
                                        String matricula = marcadorsListPropies.get(pospropies).getMatricula();

                                        // Taken before the finish call; the marker lists only
                                        // shrink later, when resultFinalitzar handles the reply.
                                        Boolean isPropies = marcadorsListPropies != null && marcadorsListPropies.size() > 0;
                                        Boolean isPropostes = marcadorsListPropostes != null && marcadorsListPropostes.size() > 0;

                                        // -1 marks the tab not in use, so a non-negative
                                        // pospropies means the selection is in propias.
                                        int posCurrent = pospropies >= 0 ? pospropies : pospropostes;

                                        // Service type code: retirar 2, deposit 1, move without
                                        // removal 4, impossible removal 3, anything else 0, which
                                        // FinalitzarTasca sends as 3. For example, "sense
                                        // retirada" gives 0 and is sent as 3.
                                        int tipus = element.equals(getString(R.string.grua_retirar)) ? 2 :
                                                element.equals(getString(R.string.grua_retirar_deposit)) ? 1 :
                                                element.equals(getString(R.string.grua_desplacar_sense_retirada)) ? 4 :
                                                element.equals(getString(R.string.grua_retirada_imposible)) ? 3 : 0;

                                        // The boolean asks FinalitzarTasca for a removal
                                        // timestamp. It is true for retirar, deposit and sense
                                        // retirada, and false for the other options, which send an
                                        // empty date. Retirar and the PDAPOLICIA-only option also
                                        // open PreviewActivity to print the ticket by its code.
                                        if (element.equals(retirada)){
                                            FinalitzarTasca(true, tipus, posCurrent);
                                            imprimirButlleta(idButlleti);
                                        }else if (element.equals(retirat)) {
                                            FinalitzarTasca(false, tipus, posCurrent);
                                            imprimirButlleta(idButlleti);
                                        } else if (element.equals(imprimir)) {
                                            FinalitzarTasca(false, tipus, posCurrent);
                                        } else if (element.equals(retiradaDeposit)) {
                                            FinalitzarTasca(true, tipus, posCurrent);
                                        } else if (element.equals(desplacarSenseRetirada)) {
                                            FinalitzarTasca(false, tipus, posCurrent);
                                        } else if (element.equals(senseRetirada)) {
                                            FinalitzarTasca(true, tipus, posCurrent);
                                        }

                                        // The local removal record uses getData's dd/MM/yyyy,
                                        // getHora's unpadded H:m and the logged agent's code. It
                                        // is written only when the current tab's marker list is
                                        // not empty.
                                        String data = getData();
                                        String hora = getHora();
                                        String nouId = SingletonAgent.getInstance().agent.getCodi();

                                        if(tabHost.getCurrentTabTag().equals("propias"))
                                        {
                                            if(isPropies){
                                                gb.insertRetirada(idButlleti, matricula, hora, data, nouId);
                                            }

                                        }else
                                        {
                                            if(isPropostes){
                                                gb.insertRetirada(idButlleti, matricula, hora, data, nouId);
                                            }

                                        }

                                        dialog.dismiss();
                                    }
                                }).create();
                        alertDialog.show();

                    } catch (Exception ex) {
                    }
                }
            });

            btnFinalitzar2.setOnClickListener(new View.OnClickListener(){  //Button {Finalitzar}
                @Override
                public void onClick(View v) {
                    try {
                        // The selection index is taken from the tab that is showing, since the
                        // other tab's index may be -1.
                        int pos = tabHost.getCurrentTabTag().equals("propias") ? pospropies : pospropostes;
                        // The label set by activarButton decides the action. The finish label
                        // finishes with type 0, sent as 3, and no date. Any other label, such as
                        // "Generar propuesta", prepares the denunciation and opens PreviewActivity
                        // to generate a proposal.
                        if (btnFinalitzar2.getText().equals(getString(R.string.ImgGalFinalitzar))) {
                            // Flag "0" marks a plain finish, and "1" in the other branch marks a
                            // proposal generated from a central task.
                            denuncia.setPropostaDeCentral("0");
                            FinalitzarTasca(false,0, pos);
                        } else {
                            Intent in = new Intent(SomGruaNotificacions.this, PreviewActivity.class);
                            denuncia.setPropostaDeCentral("1");
                            emplenarImpButDdes();
                            in.putExtra("idbutlleti", "");
                            in.putExtra("generarProposta", "1");
                            startActivity(in);
                        }
                    }catch(Exception ex){
                        Log.e("SomGruaNotificacions", "btnFinalitzar2.setOnClickListener() " + ex.getMessage().toString());
                    }
                }

            });

        } catch (

                Exception ex) {
            Log.e("SomGruaNotificacions", "onCreate() " + ex.getMessage().toString());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops receiving service replies for this activity and closes the shared static database
        // held by UtlGravBut if it is still open.
        if (wsSubscription != null) wsSubscription.dispose();
        if (gb != null && UtlGravBut.db_gravbut != null && UtlGravBut.db_gravbut.isOpen())
            UtlGravBut.db_gravbut.close();
    }

    /**
     * Today's date as dd/MM/yyyy. Calendar.MONTH is zero-based, so index 2 becomes 3 and pads to
     * "03", and day 5 becomes "05".
     */
    private String getData() {
        String dia;
        String mes;
        final Calendar c = Calendar.getInstance();

        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        month++;
        mes = String.valueOf(month);
        if (mes.length() == 1) mes = "0" + mes;
        dia = String.valueOf(day);
        if (dia.length() == 1) dia = "0" + dia;
        String data = (dia + "/" + mes + "/" + String.valueOf(year));
        return data;
    }

    /**
     * Hour and minute are not padded, so 9 h 5 min gives "9:5".
     */
    private String getHora() {
        final Calendar c = Calendar.getInstance();

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return hour + ":" + minute;
    }

    /**
     * Only "OK" and "Error" are acted on; any other result is returned unchanged with no UI
     * change. On "OK" the selected task of the current tab loses its marker, is stored locally
     * with state 0, and its row is removed from its marker list and its four row lists, which must
     * stay the same length. The list is then rebuilt with row 0 highlighted.
     */
    private String resultFinalitzar(String res){

        switch (res) {
            case "OK":
                try {
                    boolean isPropies = tabHost.getCurrentTabTag().equals("propias");
                    ArrayList<Marcador> marcadors = isPropies ? marcadorsListPropies : marcadorsListPropostes;
                    int pos = isPropies ? pospropies : pospropostes;
                    // The position comes from the tab that is showing. The marker is deleted from
                    // the map by its plate before the entry is removed.
                    fragment.deleteMarker(marcadors.get(pos).getMatricula());

                    // FinalitzarTasca wrote state 3 for this code and agent before the call; a
                    // successful reply writes 0.
                    gb.updatePropostaValida(marcadors.get(pos).getCodi(), marcadors.get(pos).getAgentPOL(), 0);

                    // The marker is removed first, then the same index from that tab's row lists.
                    // textData is shared, so it is trimmed in both branches, and the adapter
                    // restarts at row 0.
                    marcadors.remove(pos);
                    if (isPropies) {
                        textPropia.remove(pos);
                        textPropia2.remove(pos);
                        textData.remove(pos);
                        imageId.remove(pos);
                        adapter = new NotifiacionsList(SomGruaNotificacions.this, textPropia.toArray(new String[textPropia.size()]), textPropia2.toArray(new String[textPropia2.size()]), textData.toArray(new String[textData.size()]), imageId.toArray(new Integer[imageId.size()]), 0);
                    } else {
                        textProposta.remove(pos);
                        textProposta2.remove(pos);
                        textData.remove(pos);
                        imageIdProposta.remove(pos);
                        adapter = new NotifiacionsList(SomGruaNotificacions.this, textProposta.toArray(new String[textProposta.size()]), textProposta2.toArray(new String[textProposta2.size()]), textData.toArray(new String[textData.size()]), imageIdProposta.toArray(new Integer[imageIdProposta.size()]), 0);
                    }
                    list.setAdapter(adapter);
                    Toast.makeText(SomGruaNotificacions.this, R.string.tasca_ok, Toast.LENGTH_LONG).show();

                } catch (Exception ex) {
                    Log.e("SomGruaNotificacions", "progresshandleraFinalitzar() " + ex.getMessage().toString());
                }
                break;
            case "Error":
                try {
                    Toast.makeText(SomGruaNotificacions.this, R.string.error_finalitzant_tasca, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Log.e("SomGruaNotificacions", "progresshandleraFinalitzarError() " + ex.getMessage().toString());
                }
                break;
        }
        return res;
    }

    @Override
    public void onUserInteraction() {
        // Every touch or key press may refresh the notifications, limited by consultaTimer.
        consultaTimer();
    }

    private void consultaTimer(){
        Date date = new Date();
        // timer starts at 0, so the first interaction always requests. After a reply sets timer,
        // interactions within 5 s do nothing, and later ones request again on each interaction
        // until the next reply updates timer.
        if(date.getTime()>(timer + 5000)){
            WSCalls wc = new WSCalls();
            wc.wsGetNotificacionsGrua();
        }
    }

    private void imprimirButlleta (String idButlleti){
        try {

            Intent in;
            in = new Intent(SomGruaNotificacions.this, PreviewActivity.class);
            // In propias an existing ticket is reprinted by its code. In propuestas no code is
            // passed and PreviewActivity is asked to generate a proposal instead.
            if(tabHost.getCurrentTabTag().equals("propias")) {
                in.putExtra("idbutlleti", idButlleti);
                in.putExtra("generarProposta", "0");
            }else{
                in.putExtra("idbutlleti", "");
                in.putExtra("generarProposta", "1");
            }
            // Marks the shared denunciation as a tow reprint before PreviewActivity reads it.
            denuncia.setReimpressio_grua("1");
            startActivity(in);

        } catch (Exception ex) {
            Log.e("SomGruaNotificacions", "btnImprimir() " + ex.getMessage().toString());
        }
    }

    private void changeColors() {
        // Runs once per selection change. selectionChanged is set false before the highlight, so
        // later calls do nothing until onMarkerSelected or the tab listener sets it true again.
        if (selectionChanged) {
            try {
                int posicio = 0;
                if (tabHost.getCurrentTabTag().equals("propias")) {
                    posicio = pospropies;
                    // The states are checked in the same order as in obtenirMarcadors. Unlike
                    // tabChanged, the propuestas branch shows Finalitzar2 with the finish label
                    // rather than the accept button.
                    if(marcadorsListPropies.get(posicio).getOrigen().equals("SOMPOL") && (marcadorsListPropies.get(posicio).getDataPropostaPDA().equals("") || marcadorsListPropies.get(posicio).getDataPropostaPDA().equals("01/01/1899"))){
                        activarButton(Buttons.FINALITZAR2, "Generar propuesta");
                    }else if(marcadorsListPropies.get(posicio).isValida()) {
                        activarButton(Buttons.FINALITZAR);
                    }else if(!marcadorsListPropies.get(posicio).isRevisada()){
                        btnFinalitzar.setVisibility(View.GONE);
                        btnFinalitzar2.setVisibility(View.GONE);
                    }else{
                        btnFinalitzar.setVisibility(View.GONE);
                        btnFinalitzar2.setVisibility(View.VISIBLE);
                        btnFinalitzar2.setText(getString(R.string.ImgGalFinalitzar));
                    }
                } else {
                    posicio = pospropostes;
                    btnFinalitzar.setVisibility(View.GONE);
                    btnFinalitzar2.setVisibility(View.VISIBLE);
                    btnFinalitzar2.setText(getString(R.string.ImgGalFinalitzar));
                }
                for (int i = 0; i < list.getChildCount(); i++) {
                    list.getChildAt(i).setBackgroundColor(Color.BLACK);
                }
                selectionChanged = false;
                // An off-screen position gets a new view from the adapter that is not in the list,
                // so the colour only shows when the row is on screen. Failures are swallowed.
                getViewByPosition(posicio, list).setBackgroundColor(Color.parseColor("#e9ef4a"));
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    /**
     * An empty text keeps the button's current label.
     */
    private void activarButton (Buttons id){
        activarButton(id,"");
    }

    private void activarButton(Buttons id, String text){

        // All three buttons are hidden first, so at most one is visible afterwards and NONE leaves
        // all hidden. An empty text keeps the label already on the button.
        btnFinalitzar.setVisibility(View.GONE);
        btnAcceptar.setVisibility(View.GONE);
        btnFinalitzar2.setVisibility(View.GONE);

        if(Buttons.FINALITZAR2 == id){
            btnFinalitzar2.setVisibility(View.VISIBLE);
            if(text.length()>0) {
                btnFinalitzar2.setText(text);
            }
        }else if(Buttons.FINALITZAR == id){
            btnFinalitzar.setVisibility(View.VISIBLE);
            if(text.length()>0) {
                btnFinalitzar.setText(text);
            }
        }else if (Buttons.ACEPTAR == id){
            btnAcceptar.setVisibility(View.VISIBLE);
            if(text.length()>0) {
                btnAcceptar.setText(text);
            }
        }
    }

    /**
     * Returns the on-screen child for a visible position. For any other position it asks the
     * adapter for a fresh view that is not in the list. With positions 4 to 9 on screen, position
     * 7 maps to child 3. Any failure returns null, which the callers' catch blocks absorb.
     */
    public View getViewByPosition(int pos, ListView listView) {
        try {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition) {
                return listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        }catch(Exception ex){
            return null;
        }
    }

    private void tabChanged(){
            try {
                if(tabHost.getCurrentTabTag().equals("propias")){

                    // A -1 left by a click in the other tab is clamped to 0. emplenarLlista
                    // refills this tab's row lists before the adapter is built, and the button is
                    // then chosen from the selected task's state. On an empty list get throws, the
                    // error is caught and logged, and the buttons stay hidden.
                    if (pospropies < 0) pospropies = 0;
                    activarButton(Buttons.NONE);
                    emplenarLlista();
                    adapter = new NotifiacionsList(SomGruaNotificacions.this, textPropia.toArray(new String[textPropia.size()]), textPropia2.toArray(new String[textPropia2.size()]), textData.toArray(new String[textData.size()]), imageId.toArray(new Integer[imageId.size()]), 0);
                    list.setAdapter(adapter);

                    if(marcadorsListPropies.get(pospropies).getOrigen().equals("SOMPOL") && (marcadorsListPropies.get(pospropies).getDataPropostaPDA().equals("") || marcadorsListPropies.get(pospropies).getDataPropostaPDA().equals("01/01/1899"))){
                        activarButton(Buttons.FINALITZAR2, "Generar propuesta");
                    }else if(marcadorsListPropies.get(pospropies).isValida()) {
                        activarButton(Buttons.FINALITZAR);
                    }else if(!marcadorsListPropies.get(pospropies).isRevisada()){
                        activarButton(Buttons.NONE);
                    }else{
                        activarButton(Buttons.FINALITZAR2, getString(R.string.ImgGalFinalitzar));
                    }

                }else{

                    // The accept button shows unless there are no proposals; the adapter always
                    // restarts at row 0.
                    if (pospropostes < 0) pospropostes = 0;
                    emplenarLlista();
                    adapter = new NotifiacionsList(SomGruaNotificacions.this, textProposta.toArray(new String[textProposta.size()]), textProposta2.toArray(new String[textProposta2.size()]), textData.toArray(new String[textData.size()]), imageIdProposta.toArray(new Integer[imageIdProposta.size()]), 0);
                    list.setAdapter(adapter);
                    activarButton(Buttons.ACEPTAR);
                    if(marcadorsListPropostes.size()==0)
                        activarButton(Buttons.NONE);

                }
            }catch(Exception ex){
                Log.e("SomGruaNotificacions", "tabchanged() " + ex.getMessage().toString());
            }
    }

    /**
     * Marks the selected task locally with state 3, then calls the finish service on the calling
     * thread with the institution codes, the task code, an optional timestamp and the type code.
     * The list is changed only by resultFinalitzar, when a wsFinalitzarNotificacioGrua reply
     * arrives.
     */
    private void FinalitzarTasca(final boolean retirada, int tipus, final int currentPos){
        // currentPos must be valid for the current tab's list; the empty-list check skips only the
        // local update, not the service call.
        if (tabHost.getCurrentTabTag().equals("propias")) {
            if(marcadorsListPropies != null && marcadorsListPropies.size() > 0) {
                String matricula = marcadorsListPropies.get(currentPos).getMatricula();
                gb.updatePropostaValida(marcadorsListPropies.get(currentPos).getCodi(), marcadorsListPropies.get(currentPos).getAgentPOL(), 3);
            }
        }else{
            if(marcadorsListPropostes != null && marcadorsListPropostes.size() > 0) {
                String matricula = marcadorsListPropostes.get(currentPos).getMatricula();
                gb.updatePropostaValida(marcadorsListPropostes.get(currentPos).getCodi(), marcadorsListPropostes.get(currentPos).getAgentPOL(), 3);
            }
        }
        try {
            WSCalls c = new WSCalls();
            String data = "";
            boolean isPropies = tabHost.getCurrentTabTag().equals("propias");
            // Only removals carry a timestamp, built with pad as yyyyMMddHHmmss. At 14:07:09 on
            // day 3 of month index 0 it is the year, then "01", "03" and "140709". Without a
            // removal the date is sent empty.
            if(retirada) {
                final Calendar c2 = Calendar.getInstance();
                String hour = pad(c2.get(Calendar.HOUR_OF_DAY));
                String minute = pad(c2.get(Calendar.MINUTE));
                String day = pad(c2.get(Calendar.DAY_OF_MONTH));
                String month = pad(c2.get(Calendar.MONTH) + 1);
                String year = pad(c2.get(Calendar.YEAR));
                String second = pad(c2.get(Calendar.SECOND));
                data = year + month + day + hour + minute + second;
            }

            // Type 0 means no specific choice and is sent as 3.
            if(tipus==0) tipus = 3;

            // Any exception here, including an out-of-range position, is ignored after the local
            // state has already been set to 3.
            String res = c.wsFinalitzarNotificacioGruaConTipo(SingletonInstitucion.getInstance().getInstitucio().getCodInstit(),  SingletonInstitucion.getInstance().getInstitucio().getDboIdInstit(), (isPropies ? marcadorsListPropies : marcadorsListPropostes).get(currentPos).getCodi(), data, String.valueOf(tipus));
        }catch(Exception ex){

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Service replies are dispatched by method name. The data itself is read from
        // SingletonWsRespostes, not from the emitted value.
        // One subscription for the activity's life, so replies that arrive while PreviewActivity
        // is on top are still handled, and a later resume does not handle them twice.
        if (wsSubscription == null || wsSubscription.isDisposed()) wsSubscription = WSCalls.mObservable.subscribe(res -> {
            switch (res) {
                case "wsGetNotificacionsGrua":
                    // obtenirMarcadors posts to progresshandler, so tabChanged runs after this
                    // emplenarLlista. timer is reset even when parsing failed.
                    obtenirMarcadors(SingletonWsRespostes.getInstance().getWsGetNotificacionsGrua());
                    emplenarLlista();
                    timer = new Date().getTime();
                    break;
                case "wsFinalitzarNotificacioGrua":
                    // emplenarLlista runs after the removal, so the row lists are rebuilt from the
                    // shortened marker lists.
                    resultFinalitzar(SingletonWsRespostes.getInstance().getWsFinalitzarNotificacioGrua());
                    emplenarLlista();
                    break;
            }
        });
    }

    /**
     * Pads to at least two digits: 7 gives "07", 12 gives "12", and a four-digit year is
     * unchanged.
     */
    private String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    private float getScreenHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Physical pixels, not dp.
        float dpHeight = outMetrics.heightPixels;
        return dpHeight;
    }

    private float getDensity() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = 0;
        // The display density factor, for example 2.0 on a screen with two pixels per dp.
        density  = SomGruaNotificacions.this.getResources().getDisplayMetrics().density;
        return density;
    }

    private void emplenarImpButDdes() {
        try {
            // Sleeps 1.5 s on the calling thread before reading the selection; both callers shown
            // run it on the main thread.
            Thread.sleep(1500);
            ArrayList <Marcador> marcadors = new ArrayList<>();

            int pos = 0;
            // Uses the selection of the tab that is showing; in propuestas that is pospropostes.
            if (tabHost.getCurrentTabTag().equals("propias")) {
                marcadors = marcadorsListPropies;
                pos = pospropies;
            } else {
                marcadors = marcadorsListPropostes;
                pos = pospropostes;
            }

            // Copies the task's street, ticket code, plate, vehicle, infraction, tow id, street
            // id, agent and alias into the shared denunciation that PreviewActivity reads.
            denuncia.setCarrer(marcadors.get(pos).getCarrer());
            denuncia.setButlleti(marcadors.get(pos).getCodi());
            denuncia.setMatricula(marcadors.get(pos).getMatricula());
            denuncia.setColor(marcadors.get(pos).getColor());
            denuncia.setDesmarca(marcadors.get(pos).getMarca());
            denuncia.setObservacionsInfraccio(marcadors.get(pos).getObservacions());
            denuncia.setNum(marcadors.get(pos).getNumCarrer());
            denuncia.setIdInfraccio(marcadors.get(pos).getDboideInfrac());
            denuncia.setDescInfraccio(marcadors.get(pos).getInfraccio());
            denuncia.setSom_id_grua(marcadors.get(pos).getSOM_ID());
            denuncia.setIdCarrer(marcadors.get(pos).getIdcallefk());
            denuncia.setAgentPOL(marcadors.get(pos).getAgentPOL());
            denuncia.setAliasGrua(marcadors.get(pos).getAlias());

            // The infraction is stamped with the current time, padded as dd/MM/yyyy and HH:mm, so
            // 9 h 5 min becomes "09:05", unlike getHora.
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);
            month++;

            String dia = pad(day);
            String mes = pad(month);
            String any = pad(year);
            String data = dia + "/" + mes + "/" + any;

            String hora = pad(hour);
            String minuts = pad(minute);
            String hors = hora + ":" + minuts;

            denuncia.setDataInfraccio(data);
            denuncia.setHorainfrac(hors);

            // Resets list and identity fields and sets the tow ticket type "G" on the
            // denunciation, on NovaDenTab and on the session, with "B" as the print mode.
            denuncia.setDescripcioTipusVehicle("Turismo");
            denuncia.setListcarrerext("");
            denuncia.setListsentit("");
            denuncia.setListcarrerdesti("");
            denuncia.setListcarrerdestiextern("");
            denuncia.setNif("");
            denuncia.setDescripcioNoNoti("");
            denuncia.setCodListDades("");
            denuncia.setCodiagent(Principal.agent);
            denuncia.setTipusbutlleti("G");
            denuncia.setInstrueixDiligenciesAlcoholemia("0");
            denuncia.setPropostaGrua("0");
            NovaDenTab.TipusButlleti = "G";
            IniciBBDD.session.setTipusButlleti("G");
            Principal.Imprimeix = "B";

        } catch (Exception ex) {
            Log.e("SomGruaNotificacions", "emplenarImpbutDades() " + ex.getMessage().toString());
        }
    }

    private void activarGPS()
    {
        try {
            LocationManager locManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            // Only the GPS provider is checked; when it is off the alert shows even if other
            // location providers are on.
            if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                buildGpsActivarAlert();
            }

        } catch (Exception ex) {
            Log.e("SomGruaNotificacions", "activarGPS() " + ex.getMessage().toString());
        }

    }
    private void buildGpsActivarAlert()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialog);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setTitle(R.string.alert_localitzacio_no_activa);
        alertDialogBuilder.setMessage(R.string.alert_localitzacio);
        // OK opens the system location settings. The dialog cannot be dismissed by touching
        // outside it.
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(callGPSSettingIntent);
            }
        });
        final Dialog alert = alertDialogBuilder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Returns "OK" when the reply parses and "Error" otherwise. In both cases it posts to
     * progresshandler, with what 1 or 0, so the list is rebuilt on the main thread.
     */
    private String obtenirMarcadors(String JsonString)
    {
        try {
            JSONObject json = new JSONObject(JsonString);

            this.JsonString = JsonString;
            fragment.onConnected(null);
            Integer pdas = 0;
            Integer propies = 0;
            Message msgObj = new Message();
            String res = "OK";
            // All six lists are cleared before parsing, so each reply replaces the current tasks
            // rather than adding to them, even when it is "{}".
            marcadorsListPropostes.clear();
            marcadorsListBlau.clear();
            marcadorsListVerd.clear();
            marcadorsListGroc.clear();
            marcadorsListPropies.clear();
            marcadorsListVermell.clear();

            // "{}" means no tasks: the lists stay empty and the buttons are hidden.
            if(JsonString.equals("{}")){
                activarButton(Buttons.NONE);
            }else {
                // Only the array under the first key is read; any other keys are ignored.
                String k = json.keys().next();
                JSONArray mArray = json.getJSONArray(k);

                for (int i = 0; i < mArray.length(); i++) {
                    try {
                        JSONObject arrayElement = mArray.getJSONObject(i);
                        Marcador m = new Gson().fromJson(String.valueOf(arrayElement), Marcador.class);
                        // Tasques d'un altre origen, o d'aquest terminal o tècnic: pròpies; la resta, propostes
                        if ((!m.getOrigen().equals("SOMPOL") && !m.getOrigen().equals("PDAPOLICIA") && !m.getOrigen().equals("PDATECNIC") && !m.getOrigen().equals("")) || m.getNumPda().equals(Principal.idterminal.substring(1, 3)) || m.getTecnic().equals(Principal.agent)) {
                            if (m.getOrigen().equals("SOMPOL") && (m.getDataPropostaPDA().equals("") || m.getDataPropostaPDA().equals("01/01/1899"))) {//Proposta de policia
                                marcadorsListBlau.add(m);
                            } else if (m.isValida()) {
                                marcadorsListVerd.add(m);
                            }else if(!m.isRevisada()) {
                                marcadorsListGroc.add(m);
                            }else { //vermell
                                marcadorsListVermell.add(m);
                            }
                            propies++;
                        } else {
                            marcadorsListPropostes.add(m);
                            pdas++;
                        }
                    } catch (Exception ex) {
                        // An element that fails to parse or classify is logged and skipped, and
                        // the rest are still read.
                        Utilities.escriureLog(ex.getMessage(), SessionSingleton.getInstance().getSession());
                    }
                }

                // The concatenation order sets the propias display order: green, blue, yellow,
                // red.
                marcadorsListPropies.addAll(marcadorsListVerd);
                marcadorsListPropies.addAll(marcadorsListBlau);
                marcadorsListPropies.addAll(marcadorsListGroc);
                marcadorsListPropies.addAll(marcadorsListVermell);
            }

            msgObj = new Message();
            msgObj.obj = res;
            msgObj.what = 1;
            progresshandler.sendMessage(msgObj);
            return res;
        } catch (Exception ex) {
            Message msgObj = new Message();
            msgObj.obj = "Error#" + ex.getMessage();
            msgObj.what = 0;
            progresshandler.sendMessage(msgObj);
            Log.e("SomGruaNotificacions", "obtenirMarcadors() " + ex.getMessage().toString());
        }
        return "Error";
    }

    private void emplenarLlista(){
        try {
            // The button follows the state of the first own task. The blue case is checked without
            // looking at the tab, so a blue first task shows "Generar propuesta" even in
            // propuestas until tabChanged chooses again.
            if(marcadorsListPropies.size()>0){
                if(marcadorsListPropies.get(0).getOrigen().equals("SOMPOL") && (marcadorsListPropies.get(0).getDataPropostaPDA().equals("") || marcadorsListPropies.get(0).getDataPropostaPDA().equals("01/01/1899"))){
                    activarButton(Buttons.FINALITZAR2, "Generar propuesta");
                }else if(tabHost.getCurrentTabTag().equals("propias") && marcadorsListPropies.get(0).isValida()) {
                    activarButton(Buttons.FINALITZAR);
                }else if(tabHost.getCurrentTabTag().equals("propias") && !marcadorsListPropies.get(0).isRevisada()){
                    activarButton(Buttons.NONE);
                }else{
                    activarButton(Buttons.FINALITZAR2, getString(R.string.ImgGalFinalitzar));
                }
            }

            // Every row list is cleared, but only the current tab's lists are refilled below.
            textProposta.clear();
            textProposta2.clear();
            imageIdProposta.clear();
            textPropia.clear();
            textPropia2.clear();
            textData.clear();
            imageId.clear();
            int i = 0;
            if(tabHost.getCurrentTabTag().equals("propias")) {
                for (Marcador m : marcadorsListPropies) {
                    // Each own row has three texts: the infraction, "plate , street number", and a
                    // date line ending in the alias or the infraction.
                    textPropia.add(i, m.getInfraccio());
                    textPropia2.add(i, m.getMatricula() + " , " + m.getCarrer() + " " + m.getNumCarrer());

                    if (m.getOrigen().equals("SOMPOL") && (m.getDataPropostaPDA().equals("") || m.getDataPropostaPDA().equals("01/01/1899"))) {
                        // Blue rows show the alias unless it is empty or the text "null".
                        imageId.add(i, R.drawable.blue);
                        if(m.getAlias().equals("null") || m.getAlias().equals(""))
                            textData.add(i, m.getData() + " , " + m.getInfraccio());
                        else
                            textData.add(i, m.getData() + " , " + m.getAlias());
                    } else if (m.isValida()) {
                        imageId.add(i, R.drawable.ic_green_petit);
                        textData.add(i, m.getData() + " , " + m.getInfraccio());
                    } else if(!m.isRevisada()) {
                        imageId.add(i, R.drawable.ic_yellow);
                        // Yellow and red rows show the alias only when the institution setting
                        // asks for it and the alias is neither empty nor "null"; green rows always
                        // show the infraction.
                        if(IniciBBDD.institucio.solicitud_infraccion_isAlias() && !m.getAlias().equals("null") && !m.getAlias().equals(""))
                            textData.add(i, m.getData() + " , " + m.getAlias());
                        else
                            textData.add(i, m.getData() + " , " + m.getInfraccio());
                    }else{
                        imageId.add(i, R.drawable.ic_red);
                        if(IniciBBDD.institucio.solicitud_infraccion_isAlias() && !m.getAlias().equals("null") && !m.getAlias().equals(""))
                            textData.add(i, m.getData() + " , " + m.getAlias());
                        else
                            textData.add(i, m.getData() + " , " + m.getInfraccio());
                    }
                    i++;
                }
            }

            // With no tasks in either tab, no action button is shown.
            if(marcadorsListPropies.size()==0 && marcadorsListPropostes.size() == 0){
                activarButton(Buttons.NONE);
            }

            i = 0;
            if(tabHost.getCurrentTabTag().equals("propuestas")) {
                for (Marcador m : marcadorsListPropostes) {
                    textPropia.add(i, m.getInfraccio());
                    textPropia2.add(i, m.getMatricula() + " , " + m.getCarrer() + " " + m.getNumCarrer());
                    // The icon follows the origin: PDAPOLICIA is green, and SOMPOL or any other
                    // origin is blue.
                    if (m.getOrigen().equals("SOMPOL")) {
                        imageIdProposta.add(i, R.drawable.blue);
                    } else if (m.getOrigen().equals("PDAPOLICIA")) {
                        imageIdProposta.add(i, R.drawable.ic_green_petit);
                    } else
                        imageIdProposta.add(i, R.drawable.blue);
                    textProposta.add(i, m.getInfraccio());
                    // The second proposal line has the plate and street without the street number.
                    textProposta2.add(i, (m.getMatricula() + " , " + m.getCarrer()));
                    textData.add(i, m.getData() + " , " + m.getInfraccio());
                    i++;
                }
            }
        }catch (Exception ex){
            ex.getMessage().toString();
            Log.e("SomGruaNotificacions", "emplenarLlista() " + ex.getMessage().toString());
        }
    }

    private class EmptyTabFactory implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String tag) {
            // Every tab gets a new empty view, whatever its tag.
            return new View(SomGruaNotificacions.this.getApplicationContext());
        }
    }

    /**
     * Called by the map fragment with a tapped marker's plate. Own tasks are searched first and
     * the last match wins, because the loop does not stop; proposals are searched only when no own
     * task matches. With no match pos stays -1 and only the list calls below run.
     */
    @Override
    public void onMarkerSelected(String matricula) {
        try {
            int valida = 0;
            int pos = -1;
            boolean isPropies = false;
            for (Marcador m : marcadorsListPropies) {
                if (m.getMatricula().equals(matricula)) {
                    pos = valida;
                    isPropies = true;
                }
                valida++;
            }
            if(pos == -1){
                valida = 0;
                for (Marcador mPropostes : marcadorsListPropostes) {
                    if (mPropostes.getMatricula().equals(matricula)) {
                        pos = valida;
                    }
                    valida++;
                }
            }

            // setSelection and setItemChecked act on the list as it is shown now, before any tab
            // switch.
            list.setSelection(pos);
            list.setItemChecked(pos, true);
            // Set before the tab switch so the tab listener does not reset the position just found
            // to 0. setCurrentTabByTag fires that listener, which calls tabChanged, and tabChanged
            // is then called once more.
            selectionChanged = true;
            //Canviar color la lista
            if(pos != -1) {
                if (isPropies) {
                    pospropies = pos;
                    if (tabHost.getCurrentTabTag().equals("propuestas")) {
                        tabHost.setCurrentTabByTag("propias");
                        tabChanged();
                    } else changeColors();
                } else {
                    pospropostes = pos;
                    if (tabHost.getCurrentTabTag().equals("propias")) {
                        tabHost.setCurrentTabByTag("propuestas");
                        tabChanged();
                    } else changeColors();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * FINALITZAR is for valid own tasks, FINALITZAR2 is the finish or "Generar propuesta" button,
     * ACEPTAR is for proposals, and NONE hides all three.
     */
    private enum Buttons {FINALITZAR, FINALITZAR2, ACEPTAR, NONE}

    @Override
    protected void onPause(){
        super.onPause();
        try{
            // A running background thread held in th is interrupted when the activity leaves the
            // foreground.
            if(th !=null && th.isAlive()) {
                th.interrupt();
            }
        }catch(Exception ex){
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            if (sessionSingleton.hasSession())
                Utilities.escriureLog("SomGruaNotifiacions:onPause: " + ex.getMessage(), sessionSingleton.getSession());
        }
    }

    /**
     * The back key finishes the activity after 1.5 s; every key then gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        try{
            if (keycode == KeyEvent.KEYCODE_BACK) {
                new Handler().postDelayed(this::finish, 1500);
            }
            return super.onKeyDown(keycode, event);
        }catch(Exception ex){
            Log.e("errSOM_PDA :  ImpBut " , "onKeyDown() " + ex.getMessage().toString());
            return super.onKeyDown(keycode, event);
        }
    }

    private UtlGravBut getUtlSqlGravbut() {
        Context cg = AppApplication.getAppContext();
        // A new helper is made when gb is null or the shared static database is missing or closed;
        // otherwise the existing gb is reused.
        if (gb == null || UtlGravBut.db_gravbut == null || (UtlGravBut.db_gravbut != null && !UtlGravBut.db_gravbut.isOpen()))
            return new UtlGravBut(cg, IniciBBDD.session);
        else
            return gb;
    }
}
