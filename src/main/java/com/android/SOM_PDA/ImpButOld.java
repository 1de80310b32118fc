/*
 * Shows a finished ticket for review, validates it, derives its payment barcode and discounted
 * amount, saves and sends it, then hands over to printing. onCreate fills the screen from the
 * shared Denuncia singleton and, for a new ticket, runs VerificacioDades, which closes the screen
 * when fields are missing. btn_nou leads to novaButlleta and then enviarButlleta. That method's
 * worker thread saves the record, builds strCosButlleta and posts the server's answer to
 * progresshandler, which writes the XML file and opens the scan screen or the main menu. Public
 * static fields such as EsDesada, EsRepetida, auxInfrac, impDenunc and RefAmbBon carry state
 * between these steps.
 */
package com.android.SOM_PDA;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Aparcare;
import com.ButlletiXML;
import com.Denuncia;
import com.SessionSingleton;
import com.SingletonAparcare;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.Agents.SingletonAgent;
import com.android.SOM_PDA.AsyncValidacions.ValidaTicket;
import com.android.SOM_PDA.Bluetooth.Activities.ScanActivity;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.Controllers.DataInfracController;
import com.android.SOM_PDA.DGT.SingletonDgt;
import com.android.SOM_PDA.DeltaCar.SingletonTasquesDeltaCar;
import com.android.SOM_PDA.Entities.ResultadoValidacion;
import com.android.SOM_PDA.GPS.OnLocationUpdateListener;
import com.android.SOM_PDA.GPS.SingletonGpsLocation;
import com.android.SOM_PDA.anulacions.AnulacionParkeon;
import com.android.SOM_PDA.anulacions.AnulacionParkeonQr;
import com.android.SOM_PDA.anulacions.AnulacionQrBoiLlobregat;
import com.android.SOM_PDA.signaturaDigital.signaturaDigital;
import com.android.SOM_PDA.utilities.TimeUtils;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.Session;
import com.beans.TascaDeltaCar;
import com.constants.ConstIMG;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Pantalla que mostra les dades de la butlleta abans d'imprimir-la.
 */
public class ImpButOld extends AppBaseActivity {

    public static String butlleti22;
    private TextView impbutlleti;
    private Institucio institucio;
    public int llargada;
    public static TextView adrinfractor, impinfractor, impmat, lb_impmat,
            lb_imptipveh, lb_impmarca, lb_impcolor, lb_punts, lb_nonoti,
            txt_impnonoti,txt_punts;
    private Button btn_nou, firmes;
    private ImageButton afegirFavorits, jaEstaFavorits;
    public static String velveh;// velocitat del vehicle
    public static String vellim;// velocitat limit
    /**
     * Filled in onCreate from the selectinfrac cursor. Index 0 is the legislation key passed to
     * selectlegisla and selectlegnomleg, and 1 to 3 are the article parts joined into precepte.
     * Index 4 is the base amount, 5 the points, 6 the discount percentage and 8 the 'hasta'
     * amount. For speed offences, 4 and 5 are overwritten from the speed table. The array is
     * static, so when the cursor comes back null the previous ticket's values stay in place.
     * OmpleStrButlleti hands the whole array to the XML builder.
     */
    public static String[] auxInfrac = {"", "", "", "", "", "", "", "", ""};
    /**
     * Row from dt.selectvelocitat for speed offences. Index 1 is the amount and index 2 the points
     * that replace auxInfrac[4] and auxInfrac[5]. When no row is found, the values of the last
     * lookup remain.
     */
    public static String[] auxVeloc = {"", "", ""};
    /**
     * Single slot holding the legislation text looked up from auxInfrac[0]. It is used inside
     * precepte and passed to the XML builder.
     */
    public static String[] auxLegisla = {""};
    /**
     * Single slot with the offence description. It first holds the raw text (or the tow alias).
     * After onCreate it holds the full description with device, alcohol, speed or noise details,
     * justified to 47-character lines, and that is what OmpleStrButlleti sends.
     */
    public static String[] auxDescri = {""};
    public static RelativeLayout signaturaDigital, retiradaGrua;
    public static LinearLayout llMatricula, llImporte, llDatosVehiculo;
    /**
     * Offence observations. For a new ticket, onCreate appends the denouncing agent and alcohol
     * texts. enviarButlleta writes the combined text back into the denuncia before saving, so the
     * screen and the saved record can differ.
     */
    public static String auxObserv = "";
    /**
     * Validation flags keyed by field name. InicialitzarAlertes resets every key to false, and
     * VerificacioDades sets a key to true for each failed check. The map is static, so the flags
     * outlive this screen.
     */
    public static Map<String, Boolean> alerts = new HashMap<String, Boolean>();
    public static TextView textNumFirmes;
    public static CheckBox checkAgent1, checkAgent2, checkInfractor, checkAltreAgent,checkImplicaRetirada;
    public static UtlGravBut gb;
    public static UtlButlleti dt;
    /**
     * EsDesada becomes true once the ticket is saved, loaded from storage or reached through a
     * reprint session. EsRepetida marks a stored ticket shown again rather than a new one.
     * EsDrogues is set by VerificacioDades when the offence description contains 'drogues' and
     * keeps the device paragraph out of the description. All three are static, so the fresh-ticket
     * branch of onCreate resets the first two.
     */
    public static boolean EsRepetida=false,EsDesada=false,EsDrogues=false;
    /**
     * Identification part of the mode-2 barcode, built by GeneraC60. It is the payment period
     * code, the last two year digits of the offence, the last year digit of the due date and the
     * due date's three-digit day of year.
     */
    public static String Identificacio;
    public static String PathFitxer;
    /**
     * Payment reference followed by two control digits from C60_DControl. It is written by
     * GeneraC60 for mode 2 and by InsertReferenciaMod3 for mode 3.
     */
    public static String RefAmbBon;
    /**
     * Base amount string, taken from auxInfrac[4] or from the speed table.
     * calcularImportDenunciaDescompte turns a decimal comma into a point and parses it, so it must
     * hold a number before any discount or barcode is computed.
     */
    public static String butimport;
    /**
     * Discount percentage string from auxInfrac[6]. In calcularImportDenunciaDescompte a value of
     * 50 halves the base amount and 0 leaves it unchanged.
     */
    public static String butdescompte;
    /**
     * Location text justified to 47-character lines. onPause copies it and the observations line
     * below into the denuncia.
     */
    public static String butlloc;
    public static String butllocobservacions;
    /**
     * Discounted amount as a two-decimal string, written by calcularImportDenunciaDescompte.
     * GeneraC60, the reference methods, the bank field on screen and the XML string read it, so it
     * is stale until the discount has been calculated.
     */
    public static String impDenunc;
    /**
     * Copy of auxInfrac[8], also stored in the denuncia through setButimphasta and passed to the
     * XML builder.
     */
    public static String impHasta;
    /**
     * Article text shown on screen. It is left empty for one institution code.
     */
    public static String precepte;
    /**
     * Subscription to WSCalls.mObservable made in onResume. onStop disposes it, so each resume
     * subscribes again.
     */
    private Disposable observable;
    private DataInfracController datainfrac_cntr;

    public Denuncia denuncia;
    private SingletonMenu smenu = SingletonMenu.getInstance();
    private Boolean isFinished = false;
    /**
     * Target page recorded by VerificacioDades. Every failed check overwrites it, so the last
     * failure decides the value.
     */
    private String pagina = "";
    private Aparcare aparcare;
    /**
     * Enviarbutlleta replaces this field and then posts it. Progresshandler reads the message it
     * receives.
     */
    public Message msg = new Message();
    /**
     * myprogress covers the save in enviarButlleta and is dismissed by progresshandler.
     * progressImatgesGrua covers the wait for the first tow image in tipusGrua.
     */
    ProgressDialog myprogress, progressImatgesGrua;
    /**
     * Built on the main looper in onCreate. The worker thread of enviarButlleta posts the save and
     * send result to it.
     */
    Handler progresshandler;
    /**
     * Receives the tow-proposal update result from actualitzarPropostaGrua. what 0 shows an error
     * and closes the screen, and what 1 is ignored.
     */
    Handler progresshandlerActualitzarProposta;
    private Session session;
    public String multa = "";
    public String reimprimir = "";
    /**
     * XML text built by OmpleStrButlleti. When it is null, progresshandler and GeneraXMLButlleti
     * show the XML error dialog instead of writing the file.
     */
    public String strCosButlleta;
    private OnLocationUpdateListener locationUpdateListener;
    private Disposable lSubscribe;
    /**
     * Set when VerificacioDades finds field errors. onResume then skips the ticket validation
     * call.
     */
    private boolean isIncorrecte = false;
    TimeUtils tu;


    /**
     * Reapplies the app language after a configuration change, so resources follow the chosen
     * language rather than the system one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utilities.SetIdioma(getApplicationContext());
    }

    /**
     * Reloads the denuncia and session, optionally checks the vehicle's parking ticket, re-syncs
     * the signature boxes and copies the last GPS fix into the ticket.
     */
    @Override
    protected void onResume() {
        super.onResume();
        denuncia = SingletonDenuncia.getInstance().getDenuncia();
        this.session = SessionSingleton.getInstance().getSession();

        // Ticket validation runs only when the institution enables it, validation found no errors
        // and the ticket is new. The subscription is made before ValidaTicket starts, so the
        // answer reaches the switch below.
        if ( (this.institucio.getOpcValIicketImprimir().equals("1") && !isIncorrecte) && !this.EsRepetida) {
            observable = WSCalls.mObservable.subscribe(s -> {
                switch(s){
                    case "wsValidaTicketFinal":
                    case "wsValidaTicketFinalGps":

                         // For the final-validation services, a failed or empty result still goes
                         // to ajustarAlertValidarTicket. Before that, its minutes, ticket id and
                         // payment are set to "0", so no alert appears but btn_nou becomes visible
                         // again.
                         ResultadoValidacion val = SingletonWsRespostes.getInstance().getWsStrJsonValidaticketFinal();
                        if (val.ResultadoValidacion != null && val.ResultadoValidacion.statusCorrect && !val.ResultadoValidacion.isError){
                            ajustarAlertValidarTicket(val);
                        } else{
                            if (val.ResultadoValidacion != null && val.ResultadoValidacion.statusMessage != null && val.ResultadoValidacion.statusMessage.length() > 0){
                                messageError(val.ResultadoValidacion.statusMessage,false);
                            } else{
                                messageError("Error - validar ticket",false);
                            }

                              if (val.ResultadoValidacion != null) {
                              val.ResultadoValidacion.minutosRestantes = "0";
                              val.ResultadoValidacion.ticketId = "0";
                              val.ResultadoValidacion.pago = "0";
                              }
                            ajustarAlertValidarTicket(val);
                        }

                        break;

                    // These services deliver raw JSON text, which the String overload parses by
                    // substring tests.
                    case "wsValidaTicketV3":
                    case "wsValidaTicketV2":
                    case "wsValidaTicketV4":
                        ajustarAlertValidarTicket(SingletonWsRespostes.getInstance().getWsStrJsonValidaticketV2());
                        break;

                }

            });


            // btn_nou stays hidden until a validation answer arrives. Both
            // ajustarAlertValidarTicket overloads make it visible again, so a missing answer
            // leaves the agent without the button.
            btn_nou.setVisibility(View.INVISIBLE);
            new ValidaTicket(this).execute(new String[]{denuncia.getMatricula(), denuncia.getIdZona(), institucio.getCodInstit()});
        }

        // Unlike onCreate, this block also unchecks boxes. Flags reset to "0" by enviarButlleta,
        // or changed on the signature screen, are shown correctly when the screen returns.
        try{
            if (this.denuncia.getFirmaAgent1().equals("1")) {
                ImpButOld.checkAgent1.setChecked(true);
            } else {
                ImpButOld.checkAgent1.setChecked(false);
            }
            if (this.denuncia.getFirmaAgent2().equals("1")) {
                ImpButOld.checkAgent2.setChecked(true);
            } else {
                ImpButOld.checkAgent2.setChecked(false);
            }
            if (this.denuncia.getFirmaDenunciat().equals("1")) {
                ImpButOld.checkInfractor.setChecked(true);
            } else {
                ImpButOld.checkInfractor.setChecked(false);
            }
            if (this.denuncia.getFirmaAltreAgente().equals("1")) {
                ImpButOld.checkAltreAgent.setChecked(true);
            } else {
                ImpButOld.checkAltreAgent.setChecked(false);
            }
        }catch (Exception e){
            Log.e("errSOM_PDA :  ImpBut ","onResume() " + e.getMessage().toString());

        }
        updateGpsDenuncia();
    }

    /**
     * Turns the remaining minutes of a valid ticket into an alert. A missing or non-numeric
     * minutosRestantes counts as 0, and only a positive count builds a message. For example, 90
     * gives the found-ticket label followed by TimeUtils.timeConvert(90). With a message,
     * alertValidacioTicket offers to continue; without one only the button reappears.
     */
    private void ajustarAlertValidarTicket(ResultadoValidacion val){
        SessionSingleton.getInstance().getSession();
        Integer min = Integer.valueOf(0);
        String txtMessage = "";

        try{
            min = Integer.parseInt(val.ResultadoValidacion.minutosRestantes);
        }catch (Exception e){
          min = 0;
        }
        if ((min != 0) && (min.intValue() > 0)) {
            txtMessage = getResources().getString(R.string.zb_search_siticket) + " " + TimeUtils.timeConvert(min.intValue(), this);
            if (this.institucio.getCercadorMostrarImport().equals("1")) {
                // l'import del ticket no s'afegeix al missatge
                if ( (val.ResultadoValidacion.pago != null && val.ResultadoValidacion.pago.length() > 0)) {
                    getResources().getString(R.string.zb_aviso_ticket_importe);
                } else if (val.ResultadoValidacion.listaTickets != null && val.ResultadoValidacion.listaTickets.get(0) != null && val.ResultadoValidacion.listaTickets.get(0).getCantidadPago().length() > 0){
                    getResources().getString(R.string.zb_aviso_ticket_importe);
                    val.ResultadoValidacion.listaTickets.get(0).getCantidadPago();
                }
            }

        }
        btn_nou.setVisibility(View.VISIBLE);
        if (txtMessage.length() > 0) {
            alertValidacioTicket(txtMessage);
        }

    }

    /**
     * Handles the JSON text of the older services. Minutes come from the first element of
     * Utilities.readJsonValidarTicket only when the text contains "minutos" and no
     * ResultadoValidacion key. With that key present and the quoted-zero pattern matched, minutes
     * are forced to 0; any other text leaves the message empty. Parse errors are swallowed, so the
     * button is shown again in every case.
     */
    private void ajustarAlertValidarTicket(String strJson){
        String txtMessage;
        txtMessage = "";
        try{
            if (strJson.contains("minutos") && (!strJson.contains("ResultadoValidacion")
                    || (strJson.contains("ResultadoValidacion") && strJson.contains("s\": \"0")))) {

                ArrayList<String> ListValidarTicket = Utilities.readJsonValidarTicket(strJson);

                String minResult;
                if (strJson.contains("ResultadoValidacion")) {
                    minResult = "0";
                } else {
                    minResult = ListValidarTicket.get(0);
                    String importTicket = ListValidarTicket.get(1);
                }
                int i = Integer.parseInt(minResult);
                if (i > 0) {
                    String labelTicket = getResources().getString(R.string.zb_search_siticket);
                    txtMessage = labelTicket + " " + TimeUtils.timeConvert(i, this);
                }
            }

        }catch (Exception e){
        }
        btn_nou.setVisibility(View.VISIBLE);

        if (txtMessage.length() > 0) {
            alertValidacioTicket(txtMessage);
        }

    }

    /**
     * Continue calls btn_nou's click handler, so the ticket is still issued after the agent has
     * seen the remaining ticket time. Cancel only closes the dialog and leaves the screen waiting
     * for a manual press.
     */
    private void alertValidacioTicket(String txtMessage){
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle(R.string.app_alerta)
                .setMessage(txtMessage)
                .setPositiveButton(R.string.btn_continuar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            btn_nou.performClick();
                        }catch (Exception e){
                        }
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }


    /**
     * Al crear la vista....
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the whole review screen. It reads the shared singletons and wires the handlers
        // and buttons, then decides whether the ticket is new or stored, validates new ones,
        // builds the barcode and fills every text view. The early return for tow proposals without
        // photos skips everything after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        denuncia = SingletonDenuncia.getInstance().getDenuncia();

        this.aparcare = SingletonAparcare.getInstance().getAparcare();

        this.session = SessionSingleton.getInstance().getSession();
        this.datainfrac_cntr = new DataInfracController();

        institucio = SingletonInstitucion.getInstance().getInstitucio();


        // For one institution code, the offence time is replaced by the current time as HH:mm:ss,
        // each part padded by pad. For example, 9:05:03 becomes "09:05:03".
        if (institucio.getCodInstit().equals("77040")){
            Calendar calendar = Calendar.getInstance();

            // get a hour from calendar to string
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int sec = calendar.get(Calendar.SECOND);
            String strhour=pad(h) + ":" + pad(min);
            denuncia.setHorainfrac(strhour+":"+pad(sec));
        }


        // Iniciem la classe UtlButlleti
        dt = new UtlButlleti(this, session);
        // dt reads the offence catalogue and gb the saved tickets. Both are static and are closed
        // through their static helpers in onDestroy.
        gb = new UtlGravBut(this, session);
        tu = new TimeUtils(getApplicationContext());
        // Recollim el numero de butlleti del bundle
        Bundle extras = getIntent().getExtras();


        impbutlleti = findViewById(R.id.impbutlleti);
        final TextView impdata = findViewById(R.id.impdata),
                imphora = findViewById(R.id.imphora);
        impmat = findViewById(R.id.impmat);
        Institucio instit = SingletonInstitucion.getInstance().getInstitucio();
        // Institutions with the large-plate option get a bigger plate font here and a larger fact
        // text further down.
        if (instit.getMatriculaGrande().equals("1")){
            impmat.setTextSize(60);
        }
        final TextView imptipveh = findViewById(R.id.imptipveh),
                impmarca = findViewById(R.id.impmarca),
                impcolor = findViewById(R.id.impcolor),
                impobv = findViewById(R.id.impobv),
                imlllocinf = findViewById(R.id.impllocinf);
        impinfractor = findViewById(R.id.impinfractor);
        final TextView impimport = findViewById(R.id.impimport),
                imppunts = findViewById(R.id.imppunts),
                impprecepte = findViewById(R.id.impprecepte),
                impfetden = findViewById(R.id.impfetden);
        if (instit.getMatriculaGrande().equals("1")){
            impfetden.setTextSize(18);
        }
        final TextView impnonoti = findViewById(R.id.impnonoti);
        adrinfractor = findViewById(R.id.adrinfractor);
        final TextView codiagent = findViewById(R.id.codiagent);
        final TextView denunciat = findViewById(R.id.denunciat);
        final TextView impemissora = findViewById(R.id.impemissora),
                impmod = findViewById(R.id.impmod),
                impreferencia = findViewById(R.id.impreferencia),
                impidentificacio = findViewById(R.id.impidentificacio),
                impbco = findViewById(R.id.impbco);


        checkAgent1 = findViewById(R.id.checkAgent1);
        checkAgent2 = findViewById(R.id.checkAgent2);
        checkInfractor = findViewById(R.id.checkInfractor);
        checkAltreAgent = findViewById(R.id.checkTerseraPersona);
        checkImplicaRetirada = findViewById(R.id.checkBoxRetiradaGrua);
        retiradaGrua = findViewById(R.id.implicaRetirada);
        btn_nou = findViewById(R.id.btn_nou);

        // Here boxes are only ever checked. onResume runs after this and applies all four states,
        // including unchecking.
        if (this.denuncia.getFirmaAgent1().equals("1")) {
            ImpButOld.checkAgent1.setChecked(true);
        }
        if (this.denuncia.getFirmaAgent2().equals("1")) {
            ImpButOld.checkAgent2.setChecked(true);
        }
        if (this.denuncia.getFirmaDenunciat().equals("1")) {
            ImpButOld.checkInfractor.setChecked(true);
        }

        // The third-person signature box appears only when another agent was recorded on the
        // ticket.
        if(!this.denuncia.getAltre_agent().isEmpty()) {
            checkAltreAgent.setVisibility(View.VISIBLE);
            if (this.denuncia.getFirmaAltreAgente().equals("1")) {
                ImpButOld.checkAltreAgent.setChecked(true);
            }
        }


        // Creem el toast on es mostren els missatges
        final TextView tv = new TextView(this);
        final Toast toast = new Toast(this);

        //Llistat de camps a amagar

        llMatricula = findViewById(R.id.llMatricula);
        llImporte = findViewById(R.id.llImporte);
        llDatosVehiculo = findViewById(R.id.llDatosVehiculo);
        lb_impmat = findViewById(R.id.lb_impmat);
        lb_imptipveh = findViewById(R.id.lb_imptipveh);
        lb_impmarca = findViewById(R.id.lb_impmarca);
        lb_impcolor = findViewById(R.id.lb_impcolor);
        lb_punts = findViewById(R.id.lb_punts);
        lb_nonoti = findViewById(R.id.NONOTI);
        txt_punts = findViewById(R.id.imppunts);
        txt_impnonoti = findViewById(R.id.impnonoti);

        // Mostrar els elements de les firmes
        checkAgent1 = findViewById(R.id.checkAgent1);
        checkAgent2 = findViewById(R.id.checkAgent2);
        checkAgent1 = findViewById(R.id.checkAgent1);
        firmes = findViewById(R.id.firmes);


        afegirFavorits = findViewById(R.id.btnAfegirFavorits);
        jaEstaFavorits = findViewById(R.id.btnJaEstaFavorits);
        try {
            // A tow ticket marked as a proposal needs at least one photo. Otherwise a
            // non-cancelable alert sends the menu back to the 'lloc' page and closes the screen.
            // The return leaves onCreate before any handler or listener is set up. A non-numeric
            // photo count is only logged, and the screen carries on.
            if (denuncia.getTipusbutlleti().equals("G") && denuncia.getPropostaGrua().equals("1") && Integer.parseInt(denuncia.getNumFotos()) < 1) {
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Alerta!")
                        .setMessage(R.string.numero_fotos_grua)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                smenu.setMenu_to_open("lloc");
                                finish();
                            }
                        })
                        .show();
                return;
            }
        } catch (Exception e) {
            e.getMessage();
            Log.e("Imbut.java: ", "onCreate: foto som_grua: + " + e.getMessage());
        }

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so the dialog below can be shown when actualitzarPropostaGrua's worker posts to
        // it.
        progresshandlerActualitzarProposta = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // Situacio d'error
                    try {
                        new AlertDialog.Builder(ImpButOld.this, R.style.AlertDialog)
                                .setCancelable(false)
                                .setTitle(getString(R.string.error_enviant_arxius))
                                .setMessage(R.string.error_enviant_arxius_msg)
                                .setPositiveButton(getString(R.string.app_acceptar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Log.e("Impbut", "No s'ha pogut actualitzar la tasca..!! No t? connexi?");
                                                finish();
                                            }
                                        }).show();
                    } catch (Exception e) {
                        Log.e("Imbut", "progresshandlerActualitzarProposta() " + e.getMessage().toString());
                    }
                }
                super.handleMessage(msg);
            }
        };


        // Runs on the main looper so it can show toasts and dialogs for enviarButlleta's worker
        // thread. what 0 means saved but not confirmed by the server, 1 means sent (possibly with
        // an alert text in msg.obj), and 3 means the save or the XML failed.
        progresshandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean returnbol = false;
                tv.setBackgroundColor(Color.GRAY);
                tv.setTextSize(12);
                tv.setTextColor(Color.GREEN);
                tv.setPadding(10, 10, 10, 10);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                if (strCosButlleta == null) {
                    msg.what = 3;
                }
                SessionSingleton sesSing = SessionSingleton.getInstance();
                // The switch reads the message it receives. A null strCosButlleta
                // overrides the value with 3, so the XML-error dialog wins whatever the server
                // answered.
                switch (msg.what) {
                    // Cases 0 and 1 both write the XML file, except for tow tickets, and differ
                    // only in the toast text.
                    case 0:// error
                        if (!denuncia.getTipusbutlleti().equals("G"))
                            GeneraXMLButlleti();
                        tv.setText(R.string.impbut_butdesada);
                        break;
                    case 1:// ok
                        Utilities.escriureLog("Butlleta enviada correctament(Impbut): " + denuncia.getButlleti(), sesSing.getSession());

                        if (!denuncia.getTipusbutlleti().equals("G"))
                            GeneraXMLButlleti();
                        tv.setText(R.string.impbut_butenviada);
                        break;
                    // Case 3 sets returnbol, so the toast, progress dismissal and navigation below
                    // are skipped. Accepting the dialog closes every activity of the task with
                    // finishAffinity.
                    case 3:// error xml
                        returnbol = true;
                        new AlertDialog.Builder(ImpButOld.this, R.style.AlertDialog)
                                .setCancelable(false)
                                .setTitle(getString(R.string.app_error))
                                .setMessage(R.string.app_error_xml)
                                .setPositiveButton(getString(R.string.app_acceptar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                finishAffinity();
                                            }
                                        }).show();
                        break;
                }
                if (!returnbol) {
                    toast.setView(tv);
                    toast.show();
                    myprogress.cancel();
                    myprogress.dismiss();
                    // A non-empty msg.obj is the server's alert text, taken from after "Alerta#",
                    // and the agent must accept it first. Saved tickets, tow tickets and tickets
                    // without XML then go to the main menu; others go to the printer scan screen.
                    if (msg != null && msg.obj != null && !msg.obj.equals("")) {
                        new AlertDialog.Builder(ImpButOld.this, R.style.AlertDialog)
                                .setTitle(R.string.app_alerta)
                                .setMessage(msg.obj.toString())
                                .setPositiveButton(R.string.app_acceptar,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                try {
                                                    if (EsDesada || denuncia.getTipusbutlleti().equals("G") || strCosButlleta == null) {
                                                        anarAmenuPrincipal();
                                                    } else {
                                                        Intent i = new Intent(ImpButOld.this, ScanActivity.class);
                                                        startActivity(i);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }).show();
                    } else {
                        try {
                            // Without an alert, unsaved non-tow tickets and saved tickets that are
                            // not tow proposals go to printing, and the rest return to the main
                            // menu. If reading the ticket data throws, printing is the fallback.
                            if ((!EsDesada && !denuncia.getTipusbutlleti().equals("G")) || (EsDesada && !denuncia.getPropostaGrua().equals("1"))) {
                                imprimir(false);
                            } else {
                                // Tornar al menu principal
                                anarAmenuPrincipal();
                            }
                        } catch (Exception ex) {
                            imprimir(false);
                        }


                    }
                }


                return true;
            }
        });


        // Inicialitzem les alertes....
        InicialitzarAlertes();


        try {
            // Copies the institution's XLT version into the ticket when one is set. A null version
            // leaves the ticket's value as it was.
            String versio = institucio.getVersioSOM_XLT();
            if (versio != null)
                denuncia.setVersioSOM_XLT(versio);

        } catch (Exception e) {
            Log.e("errSOM_PDA :  ImpBut ","onCreate1() " + e.getMessage().toString());

        }


        try {
            // On a new police ticket ("D"), the tow-removal box is shown when the retirada setting
            // is "2" or "3" and disabled otherwise. The favourite buttons then reflect whether the
            // current offence is already a favourite.
            if (NovaDenTab.TipusButlleti.equals("D") && !EsRepetida) {
                try {
                    // si es POL --> visibilitar el layout
                    if (institucio.getRetirada_grua().equals("2") || institucio.getRetirada_grua().equals("3"))
                        retiradaGrua.setVisibility(View.VISIBLE);
                    else
                        ImpButOld.checkImplicaRetirada.setEnabled(false);
                } catch (Exception e) {
                }

                if (gb.esInfraccioFavorita(InfraccioBBDD.objDBOInfrac)) {
                    afegirFavorits.setVisibility(View.INVISIBLE);
                    jaEstaFavorits.setVisibility(View.VISIBLE);
                } else {
                    afegirFavorits.setVisibility(View.VISIBLE);
                    jaEstaFavorits.setVisibility(View.INVISIBLE);
                }
            }

            // On a new blue-zone ticket ("Z"), the tow-removal box is shown for retirada "1" or
            // "3" and disabled otherwise, so "3" enables it for both types.
            if (NovaDenTab.TipusButlleti.equals("Z") && !EsRepetida) {
                try {
                    if (institucio.getRetirada_grua().equals("1") || institucio.getRetirada_grua().equals("3"))
                        retiradaGrua.setVisibility(View.VISIBLE);
                    else
                        ImpButOld.checkImplicaRetirada.setEnabled(false);
                } catch (Exception e) {
                }
            }


        } catch (Exception e) {
            Log.e("errSOM_PDA :  ImpBut ", "onCreate1() " + e.getMessage().toString());

        }


        // setOnClickListener pel botó afegir favorits
        afegirFavorits.setOnClickListener(new View.OnClickListener() {

            // Saves the offence held in the static InfraccioBBDD fields as a favourite and swaps
            // the two buttons. A failure shows an error toast and leaves the buttons as they were.
            public void onClick(View v) {

                try {
                    gb.afegirInfraccioFavorits(InfraccioBBDD.objDBOInfrac,
                            InfraccioBBDD.LegTrafico, InfraccioBBDD.DatVehReq,
                            InfraccioBBDD.IprCodLeg,
                            InfraccioBBDD.IprArticu,
                            InfraccioBBDD.IprAparta,
                            InfraccioBBDD.IprOpcion,
                            InfraccioBBDD.IprImport,
                            InfraccioBBDD.IprPorDes,
                            InfraccioBBDD.objPtsInfrac,
                            InfraccioBBDD.IprCodPro,
                            InfraccioBBDD.IprDescri,
                            InfraccioBBDD.IprHecDen,
                            InfraccioBBDD.TipInfrac,
                            InfraccioBBDD.IprFecDes,
                            InfraccioBBDD.IprFecHas,
                            InfraccioBBDD.IprHasta);
                    infraccioAfegidaFavorits();
                    Toast.makeText(getApplicationContext(), getString(R.string.impbut_afegir_favorit), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e("errSOM_PDA: ", "afegirFavorits.setOnClickListener() " + e.getMessage().toString());
                    Toast.makeText(getApplicationContext(), getString(R.string.impbut_afegir_favorit_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // setOnClickListener pel botó ja esta favorits
        jaEstaFavorits.setOnClickListener(new View.OnClickListener() {
                                              // Asks for confirmation before removing the
                                              // favourite. Accepting deletes it and swaps the
                                              // buttons back; Cancel does nothing.
                                              public void onClick(View v) {
                                                  try {
                                                      new AlertDialog.Builder(ImpButOld.this, R.style.AlertDialog)
                                                              .setMessage(getString(R.string.eliminar_favorit_preg))
                                                              .setPositiveButton(R.string.app_acceptar,
                                                                      new DialogInterface.OnClickListener() {
                                                                          public void onClick(DialogInterface dialog, int id) {
                                                                              gb.eliminarInfraccioFavorita(InfraccioBBDD.objDBOInfrac);
                                                                              infraccioEliminadaFavorits();
                                                                              Toast.makeText(getApplicationContext(), getString(R.string.eliminar_favorit), Toast.LENGTH_SHORT).show();
                                                                          }
                                                                      })
                                                              .setNegativeButton("Cancelar",
                                                                      new DialogInterface.OnClickListener() {
                                                                          public void onClick(DialogInterface dialog, int id) {
                                                                          }
                                                                      }).show();
                                                  } catch (Exception e) {
                                                      Log.e("errSOM_PDA :  ImpBut ", "jaEstaFavorits.setOnClickListener " + e.getMessage().toString());
                                                      Toast.makeText(getApplicationContext(), getString(R.string.error_eliminar_favorit), Toast.LENGTH_SHORT).show();
                                                  }
                                              }
                                          }
        );

        /*
          OnClickListener pel boto Nova Butlleta
         */
        btn_nou.setEnabled(true);
        // A reprint session forces the saved path. Saved tickets are printed again, unless the
        // ticket is a tow ticket whose button shows the generate-tow label (set from the
        // generarProposta extra), which starts a new proposal. New tickets go through
        // novaButlleta, which saves and sends them.
        btn_nou.setOnClickListener(new View.OnClickListener() {

            /*
              Metode que es crida al fer clic al botó de la interficie.
             */
            public void onClick(View v) {

                if (session.getIsReimprimir().getReimprimir()) {
                    EsDesada = true;
                }

                if (EsDesada) {
                    if (denuncia.getTipusbutlleti().equals("G") && btn_nou.getText().equals(getString(R.string.generar_grua))) {
                        generarNovaProposta(); // generar proposta
                    } else {
                        imprimir(false);
                    }

                } else {
                    // Si la infraccio no ha estat desada
                    novaButlleta();
                }
            }
        });

        // ACTION_DOWN tints the button and opens the signature screen for this ticket number and
        // agent code; UP or CANCEL removes the tint. Returning false leaves the event to the
        // button's own handling.
        firmes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Button) v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            Intent intentSignatura = new Intent(ImpButOld.this, signaturaDigital.class);
                            intentSignatura.putExtra("butlleti", denuncia.getButlleti());
                            intentSignatura.putExtra("codiagent", denuncia.getCodiagent());
                            startActivity(intentSignatura);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            Button button = (Button) v;
                            button.getBackground().clearColorFilter();
                            button.invalidate();
                            break;
                    }
                } catch (Exception e) {
                    Log.e("errSOM_PDA :  Impbut ", "firmes.setOnTouchListener() " + e.getMessage().toString());

                }
                return false;
            }
        });

        try {

            // Records whether validation let the screen continue. It later gates the extra agent
            // observations appended to auxObserv.
            boolean bolVDades = false;
            // The type chosen on the entry tabs overrides the stored one whenever it is set.
            if (NovaDenTab.TipusButlleti != null)
                denuncia.setTipusbutlleti(NovaDenTab.TipusButlleti);

            // Mirem d'on prenem el butlleti (nova o gravbut)...
            // si venim de la pantalla inicial
            if (extras == null && !session.getIsReimprimir().getReimprimir()) {
                multa = SingletonDenuncia.getInstance().getDenuncia().getButlleti();

                EsDesada = false;
                EsRepetida = false;

                denuncia.setMultidioma("false");
                try {
                    String sig = institucio.getSignaturaDigital();
                    // Digital signature is offered only when the institution setting is exactly
                    // "1" and the ticket is not a tow ticket. The setting is then stored in the
                    // ticket and the signature button is enabled.
                    if (sig != null && sig.equals("1") && !denuncia.getTipusbutlleti().equals("G")) {
                        denuncia.setSignatura_digital(sig);
                        signaturaDigital = findViewById(R.id.signaturaDigital);
                        signaturaDigital.setVisibility(View.VISIBLE);
                        firmes.setEnabled(true);
                    }
                } catch (Exception e) {
                }


                try {
                    // A tow ticket that is not a proposal skips validation. When VerificacioDades
                    // returns false, terminal error 5 or 6 gets a dialog with the matching text,
                    // and the screen finishes in both cases. When fields fail, VerificacioDades
                    // returns true and its own dialog closes the screen.
                    if (denuncia.getPropostaGrua().equals("0") && denuncia.getTipusbutlleti().equals("G")) {
                        bolVDades = true;
                    } else {
                        bolVDades = VerificacioDades();
                        if (!bolVDades) {

                            try {

                                if (Utilities.GetParametreTerminal("ERROR", session) != null && (Utilities.GetParametreTerminal("ERROR", session).equals("5") || Utilities.GetParametreTerminal("ERROR", session).equals("6"))) {
                                    String txt = getResources().getString(R.string.diplicada_en_servidor);
                                    if (Utilities.GetParametreTerminal("ERROR", session).equals("6"))
                                        txt = getResources().getString(R.string.contador_erroneo);

                                    new AlertDialog.Builder(this, R.style.AlertDialog)
                                            .setCancelable(false)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle("ERROR!")
                                            .setMessage(txt)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    finish();
                                                }
                                            })
                                            .show();

                                }
                            } catch (Exception e) {
                                Utilities.escriureLog("Error GetParametreTerminal en ImpBut " + e.getMessage(), SessionSingleton.getInstance().getSession());
                            }
                            finish();

                        }
                    }
                } catch (Exception e1) {
                    finish();
                }
            } else {

                // SelectButImpRep loads every stored field of ticket multa into the shared
                // variables. A reprint session supplies only the number, and the general
                // SelectButImpRep call further down loads it.
                if (extras != null && extras.getString("idbutlleti") != null) {
                    multa = extras.getString("idbutlleti");
                    gb.SelectButImpRep(multa);   //CARREGO TOTES LES VARIABLES GLOBALS
                    Log.d("Impbut multa", multa);

                } else if (session.getIsReimprimir().getReimprimir()) {
                    // Mirem si el tenim a la variable de session....

                    multa = session.getIsReimprimir().getNumButlleti();
                }

                try {

                    // The generarProposta extra "1" relabels btn_nou. The click handler compares
                    // the text against that label to decide whether to start a new tow proposal.
                    if (extras != null && extras.getString("generarProposta") != null) {
                        if (extras.getString("generarProposta").equals("1"))
                            btn_nou.setText(R.string.generar_grua);
                    }

                } catch (Exception e) {
                    Log.e("errSOM_PDA :  ImpBut ","onCreate4() " + e.getMessage().toString());


                }

                // Boolean.valueOf accepts only "true", in any letter case, so any other value, for
                // example "1", stores "false".
                if (extras != null && extras.get("multidioma") != null) {
                    Boolean multidioma = Boolean.valueOf(String.valueOf(extras.get("multidioma")));
                    denuncia.setMultidioma(multidioma.toString());
                }

                // A stored ticket is never revalidated: bolVDades is forced true, the type is
                // taken again from NovaDenTab, and the ticket counts as saved and repeated from
                // here on.
                bolVDades = true;
                denuncia.setTipusbutlleti(NovaDenTab.TipusButlleti);
                Log.e("BACKIMPEXT", EsDesada + " " + EsRepetida);
                EsDesada = true;
                EsRepetida = true;


            }
            // Tow proposals relabel btn_nou. This happens after the generarProposta relabel, so it
            // wins when both apply.
            if (denuncia.getTipusbutlleti().equals("G") && denuncia.getPropostaGrua().equals("1")) {
                btn_nou.setText(R.string.propuesta_grua);
            }

            try {
                denuncia.setEntitatCodiAnulacio(institucio.getCodiAnulacio());
            } catch (Exception e) {
            }


            // A non-empty ticket number reloads the stored record and builds the payment barcode
            // for the institution's payment mode. Modes other than 2 and 3 save an empty barcode,
            // and 'S' tickets always store an empty one through saveC60.
            if (!multa.equals("")) {
                try {
                    gb.SelectButImpRep(multa);   //CARREGO TOTES LES VARIABLES GLOBALS

                    // Variable que guarda la informacio del codi de barres.
                    String C60 = "";

                    /*
                  Modalitat 2
                 */
                    if (institucio.getPagModalitat().equals("2")) {
                        Log.e("MODALITAT:", "MOD2");

                        /*
                        Import.
                         */
                        String numStr = denuncia.getImpdenunc().replace(",", "."); // Substitueixo la coma
                        // decimal per un punt decimal.
                        Double impDouble = numStr.equals("") ? (double) 0 : Double.parseDouble(numStr);

                        // The barcode is the fixed prefix and issuer code, then the reference and
                        // identification already stored in the denuncia, then the amount in cents,
                        // then a three-digit check from PreviewActivity.digit128C over everything
                        // before it.
                        String first20 = "";

                        // Recullo la informació de la instit per passar-la com a part del codi de barres.
                        String emisora = "90521" + institucio.getPagEmisora();

                        // Concateno la informació per formar el codi de barres.
                        first20 = emisora + denuncia.getRefambbon() + denuncia.getIdentificacio();
                        // The amount goes in as whole cents, rounded and padded to 8 digits. For
                        // example, "12,5" becomes 1250, then "00001250".
                        String last12 = String.format("%08d", (int) Math.round(impDouble * 100));

                        String last20 = first20 + last12;
                        // Afegeixo el digit 128C al final del codi de barres.
                        String cb128 = last20 + PreviewActivity.digit128C(last20);

                        C60 = cb128;
                    }

                /*
                  Modalitat 3
                 */
                    else if (institucio.getPagModalitat().equals("3")) {
                        Log.e("MODALITAT:", "MOD3");

                        String capcalera = "90523"; // codi fix

                        // Recullo la informació de la instit per passar-la com a part del codi de barres.
                        String emisora = capcalera + institucio.getPagEmisora();

                        // When getXaloc() is "1", the ticket number is appended without a check.
                        // Otherwise, including when the flag cannot be read, the number and a
                        // three-digit digit128C check are appended. GeneraC60Mod3 builds the same
                        // code but pads a 12-character number to 13.
                        boolean otroLogoNO = false;
                        try {
                            if (institucio.getXaloc().equals("1")) {
                                emisora += denuncia.getButlleti();
                                otroLogoNO = true;
                            }
                        } catch (Exception e) {
                            otroLogoNO = false;
                        }

                        if (!otroLogoNO) {
                            emisora += denuncia.getButlleti();
                            emisora += PreviewActivity.digit128C(emisora);
                        }
                        C60 = emisora;
                    }

                    // Guardo el codi de barres a la variable que se li passa a la base de dades (UtlGravBut).
                    saveC60(C60);
                } catch (Exception e) {
                    Log.e("errSOM_PDA :  ImpBut ", "onCreate5() " + e.getMessage().toString());
                }

            }

            // 'S' tickets hide the vehicle, points and no-notification fields. In Convivencia-2
            // mode they also lose the plate, amount, vehicle and bank blocks.
            if (denuncia.getTipusbutlleti().equals("S")) {

                lb_impmat.setVisibility(View.GONE);
                lb_imptipveh.setVisibility(View.GONE);
                lb_impmarca.setVisibility(View.GONE);
                lb_impcolor.setVisibility(View.GONE);
                lb_punts.setVisibility(View.GONE);
                lb_nonoti.setVisibility(View.GONE);
                txt_punts.setVisibility(View.GONE);
                txt_impnonoti.setVisibility(View.GONE);

                if (isConvivencia2())
                    removeFieldsForConvivencia2();
            } else {

                // Si no utilitza pagament amb codi de barres
                if (institucio.getPagCodiBarres()==0){
                    // With no barcode payment configured, the payment block is hidden.
                    findViewById(R.id.imppago).setVisibility(View.GONE);
                }

                // Ordinary offences show the vehicle and points fields, and the no-notification
                // reason only when no NIF was entered. Blue-zone (ZB) offences and tow tickets
                // hide the offender block instead. Observations are shown on tow tickets in every
                // case, and on other tickets only when a blue-zone observation exists.
                if ((!InfraccioBBDD.TipInfrac.equals("ZB")) && (!denuncia.getTipusbutlleti().equals("G"))) {
                    lb_impmat.setVisibility(View.VISIBLE);
                    lb_imptipveh.setVisibility(View.VISIBLE);
                    lb_impmarca.setVisibility(View.VISIBLE);
                    lb_impcolor.setVisibility(View.VISIBLE);
                    lb_punts.setVisibility(View.VISIBLE);
                    lb_nonoti.setVisibility(View.VISIBLE);
                    txt_punts.setVisibility(View.VISIBLE);


                    if (denuncia.getNif().equals(""))
                        txt_impnonoti.setVisibility(View.VISIBLE);
                    else
                        txt_impnonoti.setVisibility(View.GONE);
                }else { // TIPUS GRUA I ZONA BLAVA AMAGO CAMPS


                    // Amagar si no és grua...
                    if (!denuncia.getTipusbutlleti().equals("G")) {
                        impobv.setVisibility(View.GONE);
                        findViewById(R.id.obv).setVisibility(View.GONE);

                        if(denuncia.getObservacionsInfracZb().length() > 0){
                            findViewById(R.id.obv).setVisibility(View.VISIBLE);
                            impobv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Mostrar les observacions en grua
                        impobv.setVisibility(View.VISIBLE);
                        findViewById(R.id.obv).setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.INFRACTOR).setVisibility(View.GONE);
                    impinfractor.setVisibility(View.GONE);
                    findViewById(R.id.NONOTI).setVisibility(View.GONE);
                    impnonoti.setVisibility(View.GONE);
                    findViewById(R.id.INFRACTOR).setVisibility(View.GONE);
                    impinfractor.setVisibility(View.GONE);
                    adrinfractor.setVisibility(View.GONE);
                    findViewById(R.id.signatura).setVisibility(View.GONE);
                    codiagent.setVisibility(View.GONE);
                    denunciat.setVisibility(View.GONE);
                }

            }


            impbutlleti.setText(denuncia.getButlleti());
            impdata.setText(denuncia.getDataInfraccio());
            imphora.setText(denuncia.getHorainfrac());
            impmat.setText(denuncia.getMatricula());
            imptipveh.setText(denuncia.getDescripcioTipusVehicle());
            impmarca.setText(denuncia.getDesmarca() + " " + denuncia.getModel());
            impcolor.setText(denuncia.getColor());
            // Joins the street, the number and the optional extension, direction, destination and
            // external destination. Each non-empty part follows a space, so "Major" and "12" give
            // "Major 12".
            String localitzacio = denuncia.getCarrer();

            if (!denuncia.getNum().equals("")) localitzacio += " " + denuncia.getNum();

            if (!denuncia.getListcarrerext().equals(""))
                localitzacio += " " + denuncia.getListcarrerext();

            if (!denuncia.getListsentit().equals(""))
                localitzacio += " " + denuncia.getListsentit();

            if (!denuncia.getListcarrerdesti().equals(""))
                localitzacio += " " + denuncia.getListcarrerdesti();

            if (!denuncia.getListcarrerdestiextern().equals(""))
                localitzacio += " " + denuncia.getListcarrerdestiextern();


            imlllocinf.setText(localitzacio);
            // The printable copies are justified to 47-character lines. The on-screen text stays
            // unwrapped, with any location observations on a second line.
            butlloc = Utilities.JustificaText(localitzacio, 47, false);

            String observacions = "";
            if (!denuncia.getLlocObservacions().equals("")) {
                observacions = denuncia.getLlocObservacions();
                imlllocinf.setText(localitzacio + "\n" + observacions);
            }
            butllocobservacions = Utilities.JustificaText(observacions, 47, false);
            // auxObserv takes the general observations even when the screen shows the blue-zone
            // text instead, so the saved ticket keeps the general one.
            auxObserv=denuncia.getObservacionsInfraccio();
            impobv.setText(auxObserv);
            if(InfraccioBBDD.TipInfrac.equals("ZB") && impobv.getVisibility()==View.VISIBLE){
                impobv.setText(denuncia.getObservacionsInfracZb());
            }
            // Extra observations are added only to an unsaved ticket that passed validation. They
            // are the denouncing agent's code when IdTipusDenunciant is 1, the alcohol-proceedings
            // text with %numdili% filled, and the administrative alcohol text with %acceptacio%
            // filled. They reach the ticket through auxObserv, not through the screen.
            if (EsDesada == false && bolVDades) {
                try {
                    String observacionsAgent="";
                    if (InfraccioBBDD.IdTipusDenunciant == 1){
                        observacionsAgent = getString(R.string.obvtxtcodiagentdenun) + " "+ InfraccioBBDD.CodiAgentDenunciant +". ";
                    }
                    if (denuncia.getInstrueixDiligenciesAlcoholemia().equals("1")) {
                        observacionsAgent = (observacionsAgent + institucio.getTxtobservalcpen()).replace("%numdili%", denuncia.getNumeroDiligenciaAlcoholemia());
                    }

                    if (!denuncia.getCodListDades().equals("") &&  InfraccioBBDD.TipInfrac.equals("A") && !isGrua() && institucio.getOpcProvContAlcoho().equals("1")) {
                        observacionsAgent = (observacionsAgent + institucio.getTxtobservalcadm()).replace("%acceptacio%", denuncia.getAlc_provcont().toString());
                    }

                    // The space separator is added only when there is agent text, so an empty
                    // addition leaves auxObserv unchanged.
                    if(observacionsAgent.length()>0)
                        auxObserv = auxObserv + " " + observacionsAgent;
                    else
                        auxObserv = auxObserv + observacionsAgent;
                } catch (Exception e) {
                    Log.e("errSOM_PDA :  ImpBut ","onCreate6() " + e.getMessage().toString());
                }

            }


            // Without an NIF, both offender lines are cleared. With one, the name reads "NIF ap1
            // ap2, nom", and the address joins its parts with spaces, except that the toponym and
            // stair, and the postcode and town, are joined directly.
            if (denuncia.getNif().equals("")) {
                impinfractor.setText("");
                adrinfractor.setText("");


            } else {
                impinfractor.setText(denuncia.getNif() + " " + denuncia.getAp1() + " " + denuncia.getAp2() + ", " + denuncia.getNom());
                adrinfractor.setText(denuncia.getSiglaCarrerInfractor() + " " + denuncia.getCodcarrerinf() + " "
                        + denuncia.getCarrerInfractor() + " " + denuncia.getNumCarrerInfractor() + " "
                        + denuncia.getToponimina() + denuncia.getEscala() + " " + denuncia.getPis() + " "
                        + denuncia.getPorta() + " " + denuncia.getCp() + denuncia.getNomPoblacio() + " " + denuncia.getProvincia()
                        + " " + denuncia.getPais());
            }

            // Obtenim la informacio de la infraccio (butlleti.db)
            if (!denuncia.getIdInfraccio().equals("")) {
                try {
                    // The catalogue row supplies columns 0 to 7 in order, the offence type in
                    // column 8 and the 'hasta' amount in column 9. The cursor is closed once every
                    // column has been copied.
                    Cursor cursor=dt.selectinfrac(denuncia.getIdInfraccio());
                    if (cursor != null) {
                        auxInfrac[0] = cursor.getString(0);
                        auxInfrac[1] = cursor.getString(1);
                        auxInfrac[2] = cursor.getString(2);
                        auxInfrac[3] = cursor.getString(3);
                        auxInfrac[4] = cursor.getString(4);
                        auxInfrac[5] = cursor.getString(5);
                        auxInfrac[6] = cursor.getString(6);
                        auxInfrac[7] = cursor.getString(7);

                        // Column 8 sets the global offence type, which decides the speed, alcohol
                        // and noise branches below. A missing or null column 9 leaves the 'hasta'
                        // amount empty.
                        InfraccioBBDD.TipInfrac = cursor.getString(8);

                        try {
                            if (cursor.getString(9) != null)
                                auxInfrac[8] = cursor.getString(9);
                            else
                                auxInfrac[8] = "";
                        } catch (Exception e) {
                            auxInfrac[8] = "";
                        }

                        cursor.close();
                    }

                    if (!auxInfrac[0].equals("")) {
                        // Text de la legislacio
                        auxLegisla[0] = dt.selectlegisla(auxInfrac[0]);
                    }
                    // obtinc l'article
                    precepte = "";
                    // Except for one institution code, the article reads the label and then the
                    // article and section joined by '-'. The option follows if it holds non-blank
                    // text, then the legislation in brackets: "name-text" normally, and only the
                    // text for Convivencia-2 'S' tickets. For example, 94, 2 and a blank option
                    // give "<label> 94-2 (<name>-<text>)".
                    if (!institucio.getCodInstit().equals("30001")){
                        precepte = getString(R.string.impbut_txtarticle) + " " + auxInfrac[1] + "-" + auxInfrac[2];
                        if (auxInfrac[3] != null && auxInfrac[3].replace(" ", "").length() > 0) {
                            precepte = precepte + "-" + auxInfrac[3];
                        }
                        if (denuncia.getTipusbutlleti().equals("S") && isConvivencia2())
                            precepte += " (" + auxLegisla[0] + ")";
                        else
                            precepte += " (" + (dt.selectlegnomleg(auxInfrac[0]) + "-" + auxLegisla[0]) + ")";
                    }

                    impprecepte.setText(precepte);

                    // obtinc la descripcio de la infraccio
                    auxDescri[0] = denuncia.getDescInfraccio().toString();
                    // Tow tickets describe the offence by their alias instead of the catalogue
                    // description.
                    if(denuncia.getTipusbutlleti().equals("G")){
                        auxDescri[0] = denuncia.getAliasGrua();
                    }
                    String detalleDescripcio = auxDescri[0];
                    // Ends the description with a full stop: "X" becomes "X.", "X " becomes "X. ",
                    // and text already ending in "." is kept. An empty description is left as it
                    // is, because both sides of the first test are -1.
                    if (detalleDescripcio.lastIndexOf(".") != detalleDescripcio.length() - 1) {
                        if (detalleDescripcio.lastIndexOf(" ") == detalleDescripcio.length()-1) {
                            String aux = detalleDescripcio.substring(0, detalleDescripcio.length()-1);
                            detalleDescripcio = aux + ". ";
                        } else {
                            detalleDescripcio += ".";
                        }
                    }

                    // Measuring-device details are added when a device was recorded. An alcohol
                    // offence without a first reading is the exception.
                    boolean isaparell = false;
                    isaparell = denuncia.getCodListDades().equals("") ? false : true;

                    if(InfraccioBBDD.TipInfrac.toString().equals("A") && denuncia.getPrimera().equals("")){
                        isaparell = false;
                    }

                    if (isaparell) {

                        String descriparell =getString(R.string.impbut_descripextend_txtaparell);
                        if(institucio.getFormatButlleta().equals("1") &&  IdiomaSingleton.getInstance().getCodidioma().equals("ca")){
                            descriparell= getString(R.string.impbut_descripextend_txtaparell_diba);
                        }


                        // Placeholders in the device template are filled with the device type,
                        // brand, model, serial number and calibration date from the ticket.
                        descriparell = descriparell.replace("#APARELLTIPUS#", this.denuncia.getCodListDades()).
                                replace("#APARELLMARCA#", this.denuncia.getCodmarcadis()).
                                replace("#APARELLMODEL#", this.denuncia.getCodmodelo()).
                                replace("#APARELLNUMSERIE#", this.denuncia.getCodnumser()).
                                replace("#APARELLDATACALIB#", this.denuncia.getCoddatarev());

                    // Drug offences keep the device paragraph out, but the alcohol, speed and
                    // noise extensions below still apply.
                    if (EsDrogues == false)
                        detalleDescripcio += descriparell;

                        // The alcohol readings paragraph, with both readings and their times, is
                        // added only inside the device branch, so an alcohol ticket without a
                        // device or a first reading gets none.
                        if (InfraccioBBDD.TipInfrac.toString().equals("A")) {

                            String descripalcohol = getString(R.string.impbut_descripextend_txtmesuresalc);
                                if(institucio.getFormatButlleta().equals("1") &&  IdiomaSingleton.getInstance().getCodidioma().equals("ca")){
                                    descripalcohol=  getResources().getString(R.string.impbut_descripextend_txtmesuresalc_diba);
                                }


                                descripalcohol= descripalcohol.replace("#PRIMERAH#", this.denuncia.getPrimerah()).replace("#PRIMERA#", this.denuncia.getPrimera()).
                                        replace("#SEGONAH#", this.denuncia.getSegonah()).replace("#SEGONA#",this.denuncia.getSegona());
                            detalleDescripcio += descripalcohol;

                        }

                        // Speed offences fill [@VELOCITAT@] and [@VEL@] with the measured speed,
                        // and [@LIMITV@] and [@VELIM@] with the limit. [@VELOCI@] takes the
                        // corrected speed when there is one, and the measured speed otherwise.
                        // Without [@VELOCI@], the corrected speed text is appended instead.
                        if (InfraccioBBDD.TipInfrac.toString().equals("V")) {

                            if(detalleDescripcio.contains("[@VELOCITAT@]")){
                                detalleDescripcio = detalleDescripcio.replace("[@VELOCITAT@]",this.denuncia.getVelocitatVehicle());
                            }

                            if (detalleDescripcio.contains("[@VELOCI@]")) {
                                if (this.denuncia.getDescripcioVelocitatCorregida().length() > 0) {
                                    detalleDescripcio = detalleDescripcio.replace("[@VELOCI@]", this.denuncia.getDescripcioVelocitatCorregida());
                                }
                                else {
                                    detalleDescripcio = detalleDescripcio.replace("[@VELOCI@]",this.denuncia.getVelocitatVehicle());
                                }
                            }
                            else {
                                if (this.denuncia.getDescripcioVelocitatCorregida().length() > 0) {
                                    detalleDescripcio += this.denuncia.getDescripcioVelocitatCorregida();
                                }
                            }


                            if(detalleDescripcio.contains("[@VEL@]")){
                                detalleDescripcio = detalleDescripcio.replace("[@VEL@]", this.denuncia.getVelocitatVehicle());
                            }
                            if(detalleDescripcio.contains("[@LIMITV@]")){
                                detalleDescripcio = detalleDescripcio.replace("[@LIMITV@]", this.denuncia.getVelocitatLimit());
                            }

                            if(detalleDescripcio.contains("[@VELIM@]")){
                                detalleDescripcio = detalleDescripcio.replace("[@VELIM@]", this.denuncia.getVelocitatLimit());
                            }

                            Utilities.getVelocitatCorregida(this.denuncia.getVelocitatVehicle(), this.denuncia.getMargeError());
                            // The corrected speed is appended once more only when a margin exists,
                            // it differs from the measured speed and the text does not already
                            // contain it, so it does not appear twice.
                            if (this.denuncia.getMargeError().length() != 0
                                    && this.denuncia.getDescripcioVelocitatCorregida().length() != 0
                                    && !this.denuncia.getDescripcioVelocitatCorregida().equals(this.denuncia.getVelocitatVehicle())
                                    && !detalleDescripcio.contains(this.denuncia.getDescripcioVelocitatCorregida())) {
                                detalleDescripcio += " " + this.denuncia.getDescripcioVelocitatCorregida();
                            }
                        }

                        // Noise offences on non-tow tickets get the measurement paragraph, with
                        // #NIVELLDB# filled from the limit field.
                        if (InfraccioBBDD.TipInfrac.toString().equals("S") && !isGrua()) {
                            String descrsoroll = getString(R.string.impbut_descripextend_txtmesuressoroll);
                            descrsoroll= descrsoroll.replace("#NIVELLDB#", this.denuncia.getVelocitatLimit());
                            detalleDescripcio += descrsoroll;
                        }
                    }

                    impfetden.setText(detalleDescripcio);
                    // The on-screen fact text keeps its original line breaks. The copy kept for
                    // printing and XML is justified to 47 characters.
                    auxDescri[0] = Utilities.JustificaText(detalleDescripcio.toString(), 47, false);

                    // IMPORT I PUNTS

                    butimport = auxInfrac[4];

                    // Points default to "0" when the catalogue has none, so the points field never
                    // shows "null".
                    String importpuntes = auxInfrac[5];

                    impHasta = auxInfrac[8];

                    denuncia.setButimphasta(impHasta);


                    if (importpuntes == null) {
                        importpuntes = "0";
                    }

                    imppunts.setText(importpuntes);

                    butdescompte = auxInfrac[6];


                    // Speed offences take their amount and points from the table row for this
                    // limit and measured speed. auxInfrac is updated too, so the XML sees the same
                    // values.
                    if (InfraccioBBDD.TipInfrac.equals("V")) {
                        //Importes y puntos
                        Cursor cursorVeloc = dt.selectvelocitat(this.denuncia.getVelocitatLimit(), this.denuncia.getVelocitatVehicle());
                        if (cursorVeloc != null) {
                            auxVeloc[0] = cursorVeloc.getString(0);
                            auxVeloc[1] = cursorVeloc.getString(1);
                            auxVeloc[2] = cursorVeloc.getString(2);
                            cursorVeloc.close();
                        }


                        butimport = auxVeloc[1];
                        imppunts.setText(auxVeloc[2]);
                        auxInfrac[4] = auxVeloc[1];
                        auxInfrac[5] = auxVeloc[2];
                    }

                    // Must run after butimport and butdescompte are final, because the discount is
                    // computed from them.
                    calcularImpDenun();

                    // Shows the base amount and the discounted amount side by side, separated by "
                    // / ".
                    impimport.setText(Utilities.FormatStrToStrMoneda(butimport) + " / " + Utilities.FormatStrToStrMoneda(this.denuncia.getImpdenunc()));
                } catch (Exception e) {
                    Log.e("errSOM_PDA :  ImpBut ","onCreate7() " + e.getMessage().toString());
                }
            }

            impnonoti.setText(denuncia.getDescripcioNoNoti());
            codiagent.setText(denuncia.getCodiagent());
            // Any denouncing-agent type replaces the signature caption with the agent-notified
            // text.
            if (InfraccioBBDD.IdTipusDenunciant > 0) {
                denunciat.setText(getString(R.string.pa_firmes_info_agnotif));
            }


            /** Modalitat 2 i 3 **/
            if (EsDesada) {
                impemissora.setText(denuncia.getEmissora());
                impmod.setText(denuncia.getMod());
                impreferencia.setText(denuncia.getRefambbon());
                impidentificacio.setText(denuncia.getIdentificacio());
                impbco.setText(Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()));
           } else {
                impemissora.setText(institucio.getPagEmisora());
                impmod.setText(institucio.getPagModalitat());

                if (!multa.equals("")) {
                    /*
                    Modalitat 2
                     */
                    if (institucio.getPagModalitat().equals("2")) {

                        impreferencia.setText(denuncia.getRefambbon());
                        impidentificacio.setText(denuncia.getIdentificacio());
                        impbco.setText(Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()));
                    } else if (institucio.getPagModalitat().equals("3")) {
                        /*
                        Modalitat 3
                         */

                        impreferencia.setText(denuncia.getButlleti());
                        // GeneraC60Mod3 also recalculates impDenunc, which the next lines display
                        // in the bank field.
                        GeneraC60Mod3();
                        impidentificacio.setText("-");
                        impbco.setText(Utilities.FormatStrToStrMoneda(impDenunc));
                    }
                }
            }

        } catch (Exception e) {
            Log.e("errSOM_PDA :  ImpBut ","onCreate3() " + e.getMessage().toString());
        }


        new OnLocationUpdateListener() {
            @Override
            public void onLocationChange(Location location) {
                SingletonGpsLocation.getInstance().setLocation(location);
            }

            @Override
            public void onError(String error) {
                Utilities.escriureLogTracking(error);
            }
        };
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing main screen to the front and closes the screens
     * above it, instead of stacking a new copy.
     */
    private void anarAmenuPrincipal() {
        Intent i = new Intent(this, Principal.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Stores the POL agent for tow reprints and clears the menu state before opening the printer
     * scan screen. The screen itself finishes only when bol is true.
     */
    private void imprimir(boolean bol) {
        try {

            if (denuncia.getReimpressio_grua().equals("1")) {
                VariablesGlobals.getInstance().put("agentPOL", denuncia.getAgentPOL());
            }
        } catch (Exception e) {
            Log.e("ImpBut.java ", "imprimir() " + e.getMessage().toString());
            SessionSingleton sesion = SessionSingleton.getInstance();
            if (sesion.hasSession()) {
                Utilities.escriureLog("Impbut.java: imprimir() " + e.getMessage().toString(), sesion.getSession());
            }

        }
        Intent i = new Intent(this, ScanActivity.class);
        netegarFaltaCamps();
        startActivity(i);
        if (bol) {
            finish();
        }


    }

    /**
     * METODES SOBREESCRITS
     */
    @Override
    public void onBackPressed() {
        // Blue-zone tickets reopen the entry tabs with CLEAR_TOP before the default back handling
        // closes this screen.
        if ("Z".equals(denuncia.getTipusbutlleti())) {

            Intent i = new Intent(ImpButOld.this, NovaDenTab.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        super.onBackPressed();
    }

    private void netegarFaltaCamps() {
        smenu.init();
    }

    /**
     * Fills the global variables for a new tow proposal based on this ticket, advances the counter
     * for the current ticket type, opens the police entry screen with the new-proposal source id
     * and closes this screen.
     */
    private void generarNovaProposta() {
        try {
            emplenarVariablesGrua();
            SessionSingleton sesion = SessionSingleton.getInstance();
            if (sesion.hasSession()) {
                Utilities.IncrementaCntButlleti(sesion.getSession(), NovaDenTab.TipusButlleti);
            }

            Intent i = new Intent(this, NovaDenTab_POL.class);
            i.putExtra(NovaDenTab_POL.SRC, ConstMENU.GRUA_NOVAPROP_ID);
            startActivity(i);

            finish();
        } catch (Exception e) {
            Log.e("ImpBut,java ", "generarNovaProposta() " + e.getMessage().toString());
            SessionSingleton sesion = SessionSingleton.getInstance();
            if (sesion.hasSession()) {
                Utilities.escriureLog("ImpBut,java : generarNovaProposta() " + e.getMessage().toString(), sesion.getSession());
            }

        }
    }


    /**
     * Zero-pads 0 to 99 to two digits, so 7 gives "07" and 12 gives "12".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Saves and sends the ticket. The progress dialog opens on the calling thread, and the rest
     * runs on a worker thread that finishes by posting a message to progresshandler. A failure to
     * start is only logged.
     */
    private void enviarButlleta() {
        SessionSingleton sesSing = SessionSingleton.getInstance();

        if (sesSing.hasSession()) {
            Utilities.escriureLogAmpli("ImpBut.java - Comencament de enviarButlleta()", sesSing.getSession(), this.institucio);

        }

        try {
            myprogress = ProgressDialog.show(this,
                    getString(R.string.impbut_gravbut),
                    getString(R.string.impbut_desant), true);
            new Thread() {
                public void run() {

                    // auxObserv carries the observations appended in onCreate, so it is written
                    // back before the barcode and the save.
                    denuncia.setObservacionsInfraccio(auxObserv);

                    /*
                  Creem el codi de barres.
                 */
                    /*
                  Modalitat 2
                 */
                    if (institucio.getPagModalitat().equals("2")) {
                        Log.e("MODALITAT:", "MOD2");

                        // Mode 2 builds the barcode, identification and reference, then stores
                        // them in the ticket through updatereferencia. Mode 3 builds its own
                        // barcode and stores the reference and amount.
                        boolean checkButConti = institucio.isButConAno();

                        // Cridem a GeneraC60() que desa el valor del codi de barres a la denuncia.
                        GeneraC60(checkButConti);
                        InsertReferencia();
                    }
                    /*
                  Modalitat 3
                 */
                    else if (institucio.getPagModalitat().equals("3")) {
                        Log.e("MODALITAT:", "MOD3");
                        GeneraC60Mod3();
                        InsertReferenciaMod3();
                    }

                    Utilities.escriureLogAmpli("ImpBut.java - despres de getPagModalitat()  enviarButlleta()", sesSing.getSession(), institucio);


                    denuncia.setAnulada("0");// no anulada
                    // generar clau anulacio

                    String idterminal = Principal.idterminal;
                    // A three-character terminal id with a leading zero loses it, so "012" becomes
                    // "12" before it is parsed as the terminal number for the cancellation code.
                    if (Principal.idterminal.length() == 3 && Principal.idterminal.startsWith("0")) {
                        idterminal = Principal.idterminal.substring(1, 3);
                    }

                    // Blue-zone tickets get a cancellation code chosen by getCodiAnulacio. "1"
                    // uses the offence date and time, "5" the stored cancellation date and time,
                    // "3" and "6" two QR helpers, and "7" the ticket number itself. Each option
                    // needs a fine type for the offence, and without one no code is set.
                    if (institucio.getCodiAnulacio().equals("1") && NovaDenTab.TipusButlleti.equals("Z")) {

                        String tipusinfrac = UtlButlleti.getFineType(denuncia.getIdInfraccio());
                        if (tipusinfrac != null) {

                            String anulcod = AnulacionParkeon.getInstance().getClauAnulacioParkeonActualitzat(tipusinfrac,
                                    Integer.parseInt(idterminal),
                                    denuncia.getDataInfraccio(),
                                    denuncia.getHorainfrac(), true);

                            denuncia.setAnulcod(anulcod);
                        }
                    }else if (institucio.getCodiAnulacio().equals("5") && NovaDenTab.TipusButlleti.equals("Z")) {

                        String tipusinfrac = UtlButlleti.getFineType(denuncia.getIdInfraccio());
                        if (tipusinfrac != null) {

                            // getZbdataanul is split on a space. Its first part replaces the date,
                            // and its second part plus the seconds of the offence time replaces
                            // the time. For example, "10:20" with offence time "10:15:42" gives
                            // "10:20:42". An empty value falls back to the offence date and time.
                            String[] array = denuncia.getZbdataanul().split(" ");
                            String horaTmpCompleta = denuncia.getHorainfrac();
                            int ind = horaTmpCompleta.lastIndexOf(":");
                            String tmpSeg = denuncia.getHorainfrac().substring(ind);
                            String dia = !array[0].isEmpty()?array[0]:denuncia.getDataInfraccio();
                            String hora = array.length > 1?array[1] + tmpSeg:denuncia.getHorainfrac();
                            String anulcod = AnulacionParkeon.getInstance().getClauAnulacioParkeonActualitzat(tipusinfrac,
                                    Integer.parseInt(idterminal),
                                    dia,
                                    hora, true);

                            denuncia.setAnulcod(anulcod);
                        }
                    } else if (institucio.getCodiAnulacio().equals("3") && NovaDenTab.TipusButlleti.equals("Z")) {

                        String tipusinfrac = UtlButlleti.getFineType(denuncia.getIdInfraccio());
                        if (tipusinfrac != null) {

                            String anulcod = AnulacionParkeonQr.getInstance().getClauAnulacioQr(tipusinfrac,denuncia.getButlleti(),denuncia.getZbdataanul());
                            denuncia.setAnulcod(anulcod);
                        }
                    } else if (institucio.getCodiAnulacio().equals("6") && NovaDenTab.TipusButlleti.equals("Z")) {

                        String tipusinfrac = UtlButlleti.getFineType(denuncia.getIdInfraccio());
                        if (tipusinfrac != null) {

                            String anulcod = AnulacionQrBoiLlobregat.getInstance().getClauAnulacioQr(tipusinfrac,denuncia.getButlleti(),denuncia.getZbdataanul());

                            denuncia.setAnulcod(anulcod);
                        }

                    } else if (institucio.getCodiAnulacio().equals("7") && NovaDenTab.TipusButlleti.equals("Z")) {

                        String tipusinfrac = UtlButlleti.getFineType(denuncia.getIdInfraccio());
                        if (tipusinfrac != null) {

                            String anulcod = denuncia.getButlleti();

                            denuncia.setAnulcod(anulcod);
                        }

                    }
                    // A ticket without an agent code takes the logged-in agent's code.
                    if (denuncia.getCodiagent().equals("")) {
                        denuncia.setCodiagent(SingletonAgent.getInstance().agent.getCodi());
                    }

                    if (denuncia.getReimpressio_grua().equals("1")) {
                        denuncia.setCodiagentgrua(denuncia.getAgentPOL());

                    }


                    // A failed local save posts what 3, and progresshandler answers it with the
                    // save/XML error dialog.
                    if (!gb.DesaButlletiGravBut(session,institucio)) {
                        Message message = new Message();
                        message.what = 3;
                        progresshandler.sendMessage(message);
                    }


                    // Signatures are stored under this ticket before the four flags are reset to
                    // "0" and the signature folder is emptied, so the next ticket starts without
                    // them.
                    if (sesSing.hasSession())
                        gb.guardarSignatures(denuncia.getButlleti(), denuncia.getCodiagent(), denuncia.getCodiagent2(), sesSing.getSession());

                    denuncia.setFirmaAgent1("0");
                    denuncia.setFirmaAgent2("0");
                    denuncia.setFirmaDenunciat("0");
                    /* borro firmaAltreAgente */
                    denuncia.setFirmaAltreAgente("0");
                    netegaCarpetaFirmes();

                    if (sesSing.hasSession()) {
                        Utilities.escriureLogAmpli("ImpBut.java - despres de denuncia.setFirmaDenunciat enviarButlleta()", sesSing.getSession(), institucio);
                        // The ticket counter for the current type advances only when a session
                        // exists.
                        Utilities.IncrementaCntButlleti(sesSing.getSession(), NovaDenTab.TipusButlleti);
                    }
                    // Completar la string amb la informacio de la interficie...
                    OmpleStrButlleti();
                    // Enviar la string a la central
                    Boolean conectat = Utilities.isOnline(getApplicationContext());

                    String strResposta = "";
                    try {
                    // In test mode nothing is sent and the reply stays empty, which maps to what 0
                    // below. Police tickets also close the progress dialog here. Offline, the
                    // reply also stays empty.
                    if (!institucio.getTest().equals("1")) {
                        if (conectat) {
                            WSCalls transfereixButlleti = new WSCalls();
                            strResposta = transfereixButlleti.SendSingleNotification(institucio.getUrlWebService(),
                                    institucio.getCodInstit(), Principal.idterminal,
                                    strCosButlleta, getApplicationContext(), institucio.getDboIdInstit());
                            // A reply containing actualitzarDades flags the institution for a data
                            // update. A reply containing ERROR5, in any case, moves the ticket's
                            // files to the duplicates folder and leaves the flag as it was. Any
                            // other reply clears the flag.
                            if (strResposta.contains("actualitzarDades")) {
                                institucio.setActualitzarSOM_XLT(true);
                            } else {
                                if (strResposta.toUpperCase().contains("ERROR5"))
                                    moureFitxerADuplicats(denuncia.getButlleti());
                                else
                                    institucio.setActualitzarSOM_XLT(false);
                            }
                        }
                    } else{
                        if(denuncia.getTipusbutlleti().equals("D")){
                            if(myprogress.isShowing()){
                                myprogress.dismiss();
                                myprogress.cancel();
                            }

                        }
                        strResposta = "";
                    }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    msg = new Message();
                    // A reply starting with "OK" gives what 1. "Alerta#" plus text gives what 1
                    // with that text as msg.obj, so "Alerta#Revisar" yields "Revisar". Anything
                    // else, including an empty reply, gives what 0.
                    if (strResposta.startsWith("OK")) {
                        msg.what = 1;
                        msg.obj = "";
                    } else {
                        if (strResposta.startsWith("Alerta#")) {
                            msg.what = 1;
                            String alerta = strResposta.substring(7, strResposta.length());
                            msg.obj = alerta;
                        } else {
                            msg.what = 0;
                            msg.obj = "";

                        }
                    }
                    Utilities.escriureLog("Message from enviarButlleta " + msg.what, SessionSingleton.getInstance().getSession());
                    // The photos are moved before the handler is notified, and EsDesada is set
                    // only after the post, on this worker thread.
                    moureImatgesATransf(denuncia.getMatricula());
                    progresshandler.sendMessage(msg);

                    EsDesada = true;
                }
            }.start();
        } catch (Exception e) {
            Log.e("ImpBut,java ", "enviarButlleta() " + e.getMessage().toString());
            if (sesSing.hasSession()) {
                Utilities.escriureLog("ImpBut,java : enviarButlleta() " + e.getMessage().toString(), sesSing.getSession());
            }

        }
    }

    /**
     * Moves every file in the data folder whose name contains the ticket number to the duplicates
     * folder: copy first, then delete. The duplicates root is joined to the name without a
     * separator, so it must already end with one. A failing file is logged and the loop continues.
     */
    private void moureFitxerADuplicats( String idButlleti) {
        File f1 = new File(SessionSingleton.getInstance().getSession().getArrelApp_dades());

        String[] list = f1.list();

        for (String nomFitxer : list) { // moure el fitxer de la butlleta a la carpeta duplicats
            try{
                f1 = new File(SessionSingleton.getInstance().getSession().getArrelApp_dades(), nomFitxer);
                if (f1.exists() && f1.isFile()) {
                    if (f1.getName().contains(idButlleti)) {
                        copyFile(f1, new File(SessionSingleton.getInstance().getSession().getArrelApp_duplicats() + f1.getName()));
                        f1.delete();
                    }
                }
            } catch(Exception e){
                Utilities.escriureLog("Error copy file to duplicats - " + f1.getName() , SessionSingleton.getInstance().getSession());
            }
        }

    }
    /**
     * Creates the destination's parent with mkdir, which makes one level only. It then copies the
     * whole source with FileChannel.transferTo and closes both channels in finally. An existing
     * destination file is overwritten.
     */
    public static void copyFile(File src, File dst) throws IOException {
        File parent = null;
        parent = new File(dst.getParent());

        if(!parent.exists())
            parent.mkdir();

        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();

        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }

    }
    /**
     * Saves the tow proposal locally and starts its asynchronous server update. Proposals
     * generated from the central office also advance the ticket counter. It then moves the photos
     * and waits until EnviarFitxers reports the first image; a result of 2 shows an error that
     * closes the screen on OK.
     */
    private void tipusGrua() {
        gb.crearTaulaProposta();
        int idProposta = gb.guardaPropostaAGravbut(denuncia);
        actualitzarPropostaGrua(idProposta);

        if (denuncia.getPropostaGrua().equals("1") && denuncia.getGenerada_des_de_central().equals("1")) {

            if (session != null) {
                Utilities.IncrementaCntButlleti(session, NovaDenTab.TipusButlleti);
            }

        }

        try {
            progressImatgesGrua = ProgressDialog.show(this, getString(R.string.impbut_enviant),
                    getString(R.string.impbut_enviant_esperi), true);

            moureImatgesATransf(denuncia.getMatricula());

            EnviarFitxers.getInstance().init(getApplicationContext());

            // Esperem el resultat de l'enviament de la primera imatge
            int resultatImatge = EnviarFitxers.getInstance().primeraImatgeEnviada();
            while (resultatImatge == 0) {
                resultatImatge = EnviarFitxers.getInstance().primeraImatgeEnviada();
            }

            progressImatgesGrua.dismiss();
            if (!ImpButOld.this.isFinishing()) {
                if (resultatImatge == 2) {
                    new AlertDialog.Builder(ImpButOld.this, R.style.AlertDialog)
                            .setCancelable(false)
                            .setTitle(getString(R.string.error_enviant_arxius))
                            .setMessage(R.string.error_enviant_arxius_msg)
                            .setPositiveButton(getString(R.string.app_acceptar),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    })
                            .show();
                }
            }

        } catch (Exception e) {
            Log.e("Imbut.java ", "Error en l'enviament d'imatges de grua: " + e.getMessage());
            SessionSingleton sesion = SessionSingleton.getInstance();
            if (sesion.hasSession()) {
                Utilities.escriureLog("Error en l'enviament d'imatges de grua: " + e.getMessage(), sesion.getSession());
            }

        }
    }

    /**
     * Deletes each entry directly inside the signatures folder. A missing folder is left alone.
     */
    private void netegaCarpetaFirmes() {
        String directori = this.session.getArrelApp_firmas();
        File f2 = new File(directori);
        if(f2.isDirectory())
        {
            String[] s = f2.list();
            for(int j = 0; j < s.length; j++)
                new File(f2, s[j]).delete();

        }
    }

    /**
     * Stores the last blue-zone street id, zone and street name in the global variables. A checked
     * tow-removal box turns the ticket into a tow proposal.
     */
    private void tipusZB() {
        VariablesGlobals vg = VariablesGlobals.getInstance();
        vg.put("ultim_dboidecarrerZB", denuncia.getIdCarrer());
        vg.put("ultima_zonaZB", denuncia.getZona());
        vg.put("ultima_nomCarrerZB", denuncia.getCarrer());

        if(checkImplicaRetirada.isChecked()){
            denuncia.setPropostaGrua("1");
        }
    }

    /**
     * Police tickets ("D") with the tow-removal box checked become tow proposals. Other types are
     * unchanged.
     */
    private void tipusPOL(){
        if(denuncia.getTipusbutlleti().equals("D")){
            if(checkImplicaRetirada.isChecked()){
                denuncia.setPropostaGrua("1");
            }
        }

    }

    /**
     * Runs the type step for tow (G), blue-zone (Z) or police (D) tickets, then saves and sends
     * every type through enviarButlleta.
     */
    private void novaButlleta() {

        String tipusBut = denuncia.getTipusbutlleti();

        if (tipusBut.equals("G")) {
            tipusGrua();
        } else if (tipusBut.equals("Z")) {
            tipusZB();
        }else  if (tipusBut.equals("D")){
            tipusPOL();
        }

        enviarButlleta();
    }

    /**
     * On a background thread, OCR photos whose name lacks the first four characters of the plate
     * are deleted. The others are renamed to IMG_ plus the part after the last '%', so with plate
     * 1234ABC, "OCR_1234ABC%x.jpg" becomes "IMG_x.jpg". Deleted entries are set to null so
     * renameFiles skips them. Only the first plate argument is read.
     */
    private void moureImatgesATransf(final String ...mat) {

        File rootCarpetaTemp = new File(Session.getArrelApp_temp());

        if (rootCarpetaTemp.exists()) {
            final File[] files = rootCarpetaTemp.listFiles();

            Thread updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < files.length; i++) {
                        File myFileOld = files[i];
                        String nomOldPath = myFileOld.toString();// path original amb nom arxiu
                        String nomOld = nomOldPath.substring(nomOldPath.lastIndexOf('/') + 1);
                        String nomOldNoFile = nomOldPath.substring(0, nomOldPath.lastIndexOf('/'));
                        if (nomOld.contains("OCR")) {
                            // imatges OCR d'una altra matricula s'esborren
                            if (mat[0] != null && !mat[0].equals("") && !nomOld.contains(mat[0].substring(0,4))) {
                                myFileOld.delete();
                                files[i] = null;
                                continue;
                            }
                            String nomNew = "IMG_" + nomOld.substring(nomOld.lastIndexOf('%') + 1);
                            File myFileNew = new File(nomOldNoFile, nomOld);
                            File myFileNew2 = new File(nomOldNoFile, nomNew);
                            if (myFileNew.exists()) {
                                myFileNew.renameTo(myFileNew2);// aprofitem el nom del OCR per posar IMG_
                                nomOldPath = myFileNew2.toString();
                                nomOld = "IMG_" + nomOld.substring(nomOld.lastIndexOf('%') + 1);
                                files[i] = myFileNew2;
                            }
                        }
                        // When the institution asks for it and a session exists, each photo is
                        // also copied to the public gallery under this ticket number.
                        if (institucio.getCopiarCarpetaPublica()) {
                            SessionSingleton sesion = SessionSingleton.getInstance();
                            if (sesion.hasSession()) {
                                Utilities.saveImageToGallery(ImpButOld.this, nomOldPath, nomOld, denuncia.getButlleti(), sesion.getSession());
                            }
                        }
                    }

                    try {
                        renameFiles(files);
                    } catch (Exception e) {
                        SessionSingleton sesion = SessionSingleton.getInstance();
                        if (sesion.hasSession()) {
                            Utilities.escriureLog("Error rename files in impbut" + e.toString(), sesion.getSession());
                        }
                    }
                }
            });

            updateThread.start();
        }
    }

    /**
     * Moves photos whose name ends with ConstIMG.JPG_FILE_SUFFIX, in any case, into the transfer
     * folder. Names containing "null" get the ticket number in its place, and names containing the
     * ticket number keep their name. Other files stay in the temp folder.
     */
    private void renameFiles(File[] files) {
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null) {
                File myFileOld = files[i];
                String nomOldPath = myFileOld.getName();
                if (nomOldPath.toLowerCase().endsWith(ConstIMG.JPG_FILE_SUFFIX)) {
                    String but = SingletonDenuncia.getInstance().getDenuncia().getButlleti();
                    if (nomOldPath.contains("null")) {
                        myFileOld.renameTo(new File(session.getArrelApp_transf(), nomOldPath.replace("null", but)));
                    }
                    if (nomOldPath.contains(but)) {
                        myFileOld.renameTo(new File(session.getArrelApp_transf(), nomOldPath));
                    } else if (nomOldPath.contains(denuncia.getButlleti())){
                        myFileOld.renameTo(new File(session.getArrelApp_transf(), nomOldPath));
                    }
                }
            }
        }
    }

    /**
     * Prepares the global variables for a tow proposal cloned from this ticket. It keeps the
     * street, number, plate, colour, brand, offence and proposal id, clears the offender and
     * street extension fields, and marks the new ticket as type "G", not a proposal, and generated
     * from the central office.
     */
    private void emplenarVariablesGrua() {
        try {
            VariablesGlobals vg = VariablesGlobals.getInstance();
            vg.put("carrer", denuncia.getCarrer());
            vg.put("butlleti", denuncia.getButlleti());
            vg.put("mat", denuncia.getMatricula());
            vg.put("color", denuncia.getColor());
            vg.put("desmarca", denuncia.getDesmarca());
            vg.put("listcarrerext", "");
            vg.put("listsentit", "");
            vg.put("listcarrerdesti", "");
            vg.put("listcarrerdestiextern", "");
            vg.put("obvinfrac", denuncia.getObservacionsInfraccio());
            vg.put("num", denuncia.getNum());
            vg.put("nif", "");
            vg.put("dboinfrac", denuncia.getIdInfraccio());
            vg.put("iprdescri", denuncia.getDescInfraccio());
            vg.put("desnonoti", "");
            vg.put("codiagent", Principal.agent);
            vg.put("tipusbutlleti", "G");
            vg.put("alc_instrueixdilis", "0");
            vg.put("propostagrua", "0");
            vg.put("codlistdades", "");
            vg.put("som_id_grua", denuncia.getSom_id_grua());// identificador de la proposta
            vg.put("generada_des_de_central", "1");
            vg.put("dboidecarrer", denuncia.getIdCarrer());
            vg.put("agentPOL",denuncia.getAgentPOL());

        } catch (Exception e) {
            Log.e("errSOM_PDA :  ImpBut ","emplenarVariablesGrua() " + e.getMessage().toString());
        }
    }

    /**
     * Uses the ticket number as the proposal id when none is set, then sends the vehicle and
     * street data on a worker thread. An "OK" reply marks the local proposal as sent. The result
     * goes to progresshandlerActualitzarProposta, and nothing is sent for an empty ticket number.
     */
    private void actualitzarPropostaGrua(final int idProposta) {
        try {

            String id = denuncia.getSom_id_grua();
            if (id == null || id.equals("")) {
                String but = denuncia.getButlleti();
                denuncia.setSom_id_grua(but);
            }
            if (!denuncia.getButlleti().equals("")) {
                new Thread() {
                    public void run() {
                        try {
                            String respostaSimpl = "";
                            WSCalls wsCalls = new WSCalls();
                            respostaSimpl += wsCalls.actualitzarPropostaGrua(denuncia.getButlleti(),
                                    denuncia.getSom_id_grua(), // Identificador de la proposta a la grua
                                    denuncia.getDesmarca(), denuncia.getColor(), denuncia.getModel(), denuncia.getMatricula(),
                                    denuncia.getNum());
                            Message msg = new Message();
                            if (respostaSimpl.startsWith("OK")) {
                                gb.updatePropostaToIsSended(idProposta);
                                msg.what = 1;
                                msg.obj = "";
                            } else {
                                msg.what = 0;
                                msg.obj = "";
                            }
                            progresshandlerActualitzarProposta.sendMessage(msg);
                        } catch (Exception e) {
                            Log.e("getNotificacions", "handleMessage() " + e.getMessage().toString());
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            Log.e(" ImpBut.java ", "actualitzarPropostaGrua() " + e.getMessage().toString());
            SessionSingleton ses_sing = SessionSingleton.getInstance();
            if (ses_sing.hasSession()) {
                Utilities.escriureLog(" ImpBut.java actualitzarPropostaGrua() " + e.getMessage().toString(), ses_sing.getSession());
            }

        }
    }

    private void infraccioAfegidaFavorits() {
        afegirFavorits.setVisibility(View.INVISIBLE);
        jaEstaFavorits.setVisibility(View.VISIBLE);
    }

    private void infraccioEliminadaFavorits() {
        afegirFavorits.setVisibility(View.VISIBLE);
        jaEstaFavorits.setVisibility(View.INVISIBLE);
    }


    /**
     * Returns true when Double.parseDouble accepts the text, such as "0.5" or "50". "0,5" and ""
     * give false.
     */
    public boolean verificanumero(String numero) {
        boolean bol=true;
        double num =0.0;
        try {
            num = Double.parseDouble(numero);
        }catch (Exception e){
            bol = false;
            Log.e("errSOM_PDA :  ImpBut ","verficanumero() " + e.getMessage().toString());
        }
        return  bol;
    }

	/**
	 * True only for tow tickets, type "G".
	 */
	public boolean isGrua() {
        return denuncia.getTipusbutlleti().equals("G") ? true : false;
    }

    /**
     * Checks the ticket before it can be issued and gathers every problem into one message. It
     * returns false for terminal error 5 or 6, a ticket number already saved, or an unexpected
     * exception. When fields fail, it shows them, disables btn_nou, sets isIncorrecte and returns
     * true, and the dialog closes the screen. With no errors it enables btn_nou and returns true.
     */
    public boolean VerificacioDades() {

        try{
            if (Utilities.GetParametreTerminal("ERROR", this.session) != null && (Utilities.GetParametreTerminal("ERROR", this.session).equals("5") || Utilities.GetParametreTerminal("ERROR", this.session).equals("6") )) {
                return  false;
            }
        }catch (Exception e){
            Utilities.escriureLog("Error  GetParametreTerminal de VerificacioDades en ImpBut " + e.getMessage(), SessionSingleton.getInstance().getSession());
        }


        pagina = "";
        // bol marks blue-zone tickets ("Z"). Many offender and menu-target checks below are
        // skipped for them.
        Boolean bol = NovaDenTab.TipusButlleti.equals("Z");
        Boolean somenten = false;
        try {
            if (this.institucio.getXaloc().equals("1"))
                somenten = true;
        } catch (Exception e) {
        }

        // Set here, before the description is built in onCreate, so drug offences leave out the
        // device paragraph.
        EsDrogues = InfraccioBBDD.IprDescri.contains("drogues");
        try {
            SQLiteDatabase db = UtlButlleti.db_butlleti;
            Cursor cursor;
            String NumButlleti = SingletonDenuncia.getInstance().getDenuncia().getButlleti();
            // A missing session is replaced by an empty one, so the duplicate check below has a
            // session to use.
            if(!SessionSingleton.getInstance().hasSession()){
                SessionSingleton.getInstance().setSession(new Session());
            }

            session = SessionSingleton.getInstance().getSession();
            // A number already in the saved tickets stops validation at once with its own dialog,
            // and the caller finishes the screen.
            if (UtlButlleti.isDenunciaEnGravbutBool(IniciBBDD.gb, NumButlleti,session)) {
                new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Alerta!")
                        .setMessage(R.string.errorDadesNumButlletaRepetit)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .show();
                return false;
            }
            pagina = "";
            String error = "";
            // Comprovar camps
            // si el camp butlleti esta buit
            // enviar missatge d'error....
            if (denuncia.getButlleti().equals(""))
                error += getString(R.string.errorDadesFaltaButlleti);

            // Si el pais obligatori
            if (institucio.getPaisObligatori().equals("1")) {
                // When a country is mandatory, an empty sigla or one containing two spaces in a
                // row fails and the country page is targeted.
                String obj = denuncia.getSiglaPais();
                if (obj.indexOf("  ") != -1 || denuncia.getSiglaPais().equals("")) {
                    error += getString(R.string.impbut_ha_de_select_sigla);
                    error += "\n";
                     smenu.setMenu_to_open("pais");
                }

            }

            // For two institution codes, an offence whose SOM_AZUL value is 2 needs both the
            // cancellation hour and the cancellation ticket. A missing row gives -1, which skips
            // this check. The country page is targeted either way for these institutions.
            if (institucio.getCodInstit().equals("77040") || institucio.getCodInstit().equals("30002")) {

                int somAzul = getSomAzulInfrac(denuncia.getIdInfraccio());

                if (String.valueOf(somAzul).equals("2")) {
                    if (denuncia.getPalmaAnulacioHora().equals("")) {
                        error += getString(R.string.errorDadesFaltaHoraPalma);
                        error += "\n";
                    }

                    if (denuncia.getPalmaAnulacioTicket().equals("")) {
                        error += getString(R.string.errorDadesFaltaTicketPalma);
                        error += "\n";
                    }


                }
                smenu.setMenu_to_open("pais");
            }

            // Si la data de la infraccio es buida
            if (denuncia.getDataInfraccio().equals(""))
                error += getString(R.string.errorDadesFaltaDataInfraccio);

            // Si la hora de la infraccio es buida
            if (denuncia.getHorainfrac().equals(""))
                error += getString(R.string.errorDadesFaltaInfraccioHora);

            // Si el CP de l'infractor es buit
            if ((denuncia.getCp().equals("")) && (!denuncia.getNif().equals("") || !denuncia.getNom().equals(""))) {
                // A postcode is required only once an NIF or a name has been entered.
                error += getString(R.string.errorDadesFaltaInfractorCP);
                smenu.setMenu_to_open("infractor%%cp");
            }

            /*
              Si numcarrer i observacions estan buits --> error
             */
            if (denuncia.getLlocObservacions().equals("") && denuncia.getNum().equals("") && institucio.getIsObligatoriNumoObservacions()){
                // When the institution requires a street number or place observations, a ticket
                // with neither fails.
                if (denuncia.getLlocObservacions().equals("")) {
                    error += getString(R.string.impbut_val_num_o_obseracio_lloc_infraccio);

                    if (bol) smenu.setMenu_to_open("zonablava%%observacio");
                }

            }

            // Si la infraccio es buida
            if (denuncia.getIdInfraccio().equals("") || denuncia.getIdInfraccio().equals("0000")) {
                // An empty or "0000" offence id fails unless offence issuing is disabled for this
                // ticket. The offence is then reset, and the INFRAC flag is raised, or
                // INFRAC_ALIAS for tow tickets when aliases are requested.
                if (!denuncia.getNoAplicarDenuncia().equals("1")) {// si no esta desactivada la infraccio
                    error += getString(R.string.impbut_val_minfrac);

                    if (bol) smenu.setMenu_to_open("zonablava%%observacio");
                    else smenu.setMenu_to_open("infraccio%%codinfrac");

                    SessionSingleton sesion=SessionSingleton.getInstance();
                    if(sesion.hasSession()){
                        Utilities.escriureLog("ImpBut: Error obtenir dboinfrac" + denuncia.getNumTicket(), sesion.getSession());


                    }
                    denuncia.ResetInfraccio();
                    if(NovaDenTab.TipusButlleti.equals("G") && institucio.solicitud_infraccion_isAlias()){
                        alerts.put("INFRAC_ALIAS", true);
                    }else {
                        alerts.put("INFRAC", true);
                    }
                }
            }
            if (!denuncia.getIdInfraccio().equals("")) {

                // Alcohol proceedings need their proceedings number.
                if (denuncia.getInstrueixDiligenciesAlcoholemia().equals("1") && denuncia.getNumeroDiligenciaAlcoholemia().equals("")) {
                    error += getString(R.string.old_errorDadesFaltaNumDiligencies);
                }


                // Speed offences must name the measuring instrument, so the device details exist.
                if (InfraccioBBDD.TipInfrac.equals("V")) {
                    // Obligar a fer servir algun instrument
                    if (denuncia.getCodListDades().equals("")) {
                        error += getString(R.string.impbut_val_minstrument);
                        pagina = "infraccio%%alcvel";
                        smenu.setMenu_to_open("infraccio%%alcvel");
                    }
                }

                // Alcohol offences on non-tow tickets need the offender's NIF, and each reading
                // that was entered must be numeric.
                if (InfraccioBBDD.TipInfrac.equals("A") && !isGrua()) {
                    // si no es una infraccio de grua
                    if (denuncia.getNif().equals("")) {
                        error += getString(R.string.impbut_val_minfractor);
                        pagina = "infractor%%nif";
                        smenu.setMenu_to_open("infractor%%nif");
                    }
                    if (!denuncia.getPrimera().equals("")) {
                        if (!verificanumero(denuncia.getPrimera())) {
                            error += getString(R.string.impbut_val_1aprovaalcnonum);
                            pagina = "infraccio%%alcvel";
                            smenu.setMenu_to_open("infraccio%%alcvel");
                        }
                    }

                    if (!denuncia.getSegona().equals("")) {
                        if (!verificanumero(denuncia.getSegona().toString())) {
                            error += getString(R.string.impbut_val_2aprovaalcnonum);
                            pagina = "infraccio%%alcvel";
                            smenu.setMenu_to_open("infraccio%%alcvel");
                        }
                    }

                } else if (InfraccioBBDD.TipInfrac.equals("V") && !isGrua()) {
                    // si no es una infraccio de grua i velocitat
                    int vellIm = 0;
                    int velV = 0;

                    // The limit and the measured speed must be present and numeric. Each stays 0
                    // when missing, so 45 against a limit of 50 fails, and a missing speed against
                    // a limit of 50 adds this error as well.
                    if (!denuncia.getVelocitatLimit().equals("")) {
                        if (!verificanumero(denuncia.getVelocitatLimit().toString())) {
                            error += getString(R.string.errorDadesFormatVelocitatLimit);
                            pagina = "infraccio";
                        } else {
                            vellIm = Integer.parseInt(denuncia.getVelocitatLimit());

                        }
                    } else {
                        error += getString(R.string.errorDadesFaltaVelocitatLimit);
                        pagina = "infraccio%%alcvel";
                        smenu.setMenu_to_open("infraccio%%alcvel");
                    }

                    if (!denuncia.getVelocitatVehicle().equals("")) {
                        if (!verificanumero(denuncia.getVelocitatVehicle().toString())) {
                            error += getString(R.string.errorDadesFormatVelocitatVehicle);
                            pagina = "infraccio";
                        } else {
                            velV = Integer.parseInt(denuncia.getVelocitatVehicle());

                        }
                    } else {
                        error += getString(R.string.errorDadesFaltaVelocitatVehicle);
                        pagina = "infraccio%%alcvel";
                        smenu.setMenu_to_open("infraccio%%alcvel");
                    }

                    if (velV < vellIm) {
                        error += getString(R.string.errorDadesVelocitatVehicleNoSuperior);
                        pagina = "infraccio%%alcvel";
                        smenu.setMenu_to_open("infraccio%%alcvel");
                    }


                }

            }

            // si la descripcio de no notificacio es buida
            if (denuncia.getDescripcioNoNoti().equals("") && !denuncia.getTipusbutlleti().equals("G")) {
                // All types except tow and 'S' need a no-notification reason. Outside the blue
                // zone, the chosen code and text must also match a row of NONOTI.
                if (!denuncia.getTipusbutlleti().equals("S")) {
                    error += getString(R.string.errorDadesFaltaMotiuNoNotificacio);
                    if (!bol) {
                        if (denuncia.getIdInfraccio().equals(""))
                            smenu.setMenu_to_open("infraccio%%codinfrac");

                        else
                            smenu.setMenu_to_open("infraccio%%motiu");
                    }
                    alerts.put("NONOTI", true);
                }

            } else {
                if(!bol && !denuncia.getTipusbutlleti().equals("G")) {
                    if (!denuncia.getTipusbutlleti().equals("S")) {

                        // Mirar que la descripcio i el numero de no notificacio corresponguin
                        cursor = db.rawQuery(" SELECT NONCODNON,NONDESNON FROM NONOTI WHERE NONCODNON = ? AND NONDESNON = ?",
                                new String[]{String.valueOf(denuncia.getCodiNoNoti()), denuncia.getDescripcioNoNoti()});

                        if (cursor != null) {
                            if (!cursor.moveToFirst()) {
                                error += getString(R.string.errorDadesMotiuNoNotificacioDiff);
                                pagina = "infraccio";
                                alerts.put("NONOTI", true);
                            }
                            cursor.close();
                        }

                    }
                }
            }


            // Outside the blue zone, choosing the institution's 'notified' reason without an NIF
            // is rejected.
            if (denuncia.getDescripcioNoNoti().equals(institucio.getCodNoNotiNotificat())
                    && denuncia.getNif().equals("") && !bol) {
                error += getString(R.string.errorDadesNoNotificatSenseInfractor);
                pagina = "infraccio";
                alerts.put("NONOTI", true);
            }

            // Where observations are mandatory, fewer than 3 characters fails outside the blue
            // zone.
            if (denuncia.getOpcObservacioInfraccioObligatori() != null) {
                if (denuncia.getOpcObservacioInfraccioObligatori().equals("1") && denuncia.getObservacionsInfraccio().length() < 3 && !bol) {

                    error += getString(R.string.errorDadesFaltaObservacions);
                    pagina = "infraccio";
                    alerts.put("NONOTI", true);

                }
            }

            // si hi ha NIF => comprovar que el dni te el format correcte i
            // les dades de l'infractor
            if (!denuncia.getNif().equals("") && !bol) {
                // With an NIF, outside the blue zone, a valid DNI format, a name, a street and a
                // number are required; the number is not required for DGT tickets. For one fixed
                // country id, a street code and municipality are required too.
                if (!Utilities.isDNIvalid(denuncia.getNif(), NovaDenTab.TipusButlleti) || denuncia.getNif().equals("")) {
                    error += getString(R.string.errorDadesFormatDNI);
                    pagina = "infractor%%nif";
                    smenu.setMenu_to_open("infractor%%nif");
                }
                if (denuncia.getNom().equals("")) {
                    error += getString(R.string.errorDadesFaltaInfractorNom);
                    pagina = "infractor%%nom";
                    smenu.setMenu_to_open("infractor%%nom");
                }
                String sPais = denuncia.getIdPais();
                if (denuncia.getDboCarrerInfractor().equals("") && sPais.equals("102000000000002600001")) {
                    error += getString(R.string.errorDadesFaltaInfractorCarrer);
                    pagina = "infractor%%carrer";
                }
                if (denuncia.getCarrerInfractor().equals("")) {
                    error += getString(R.string.errorDadesFaltaInfractorCarrer);
                    pagina = "infractor%%carrer";
                    smenu.setMenu_to_open("infractor%%carrer");
                }

                if (denuncia.getNumCarrerInfractor().equals("") && !NovaDenTab.isDgt) {
                    error += getString(R.string.errorDadesFaltaInfractorNumCarrer);
                    pagina = "infractor%%num";
                }

                if (denuncia.getIdPoblacioInfractor().equals("") && sPais.equals("102000000000002600001")) {
                    error += getString(R.string.errorDadesFaltaInfractorMunicipi);
                    pagina = "infractor%%municipi";
                }

                // Comprovar que la abreviacio de carrer és l'adient
                String Poblacio = denuncia.getIdPoblacio();

                String PMunicipi = institucio.getIdMunicipiDefault();
                // When the offender lives in the institution's default municipality, the street
                // sigla and name must both match, as LIKE substrings, a row of CARRER.
                if (Poblacio.equals(PMunicipi)) {

                    cursor = db.rawQuery(" SELECT CALCODCAL,CALNOMCAL FROM CARRER WHERE CALCODSIG  like ? AND CALNOMCAL like ?",
                            new String[]{"%" + denuncia.getSiglaCarrerInfractor() + "%", "%" + denuncia.getCarrerInfractor() + "%"});
                    if (cursor != null) {
                        if (!cursor.moveToFirst()) {
                            error += getString(R.string.errorDadesInfractorSiglaCarrer);

                            pagina = "infractor%%municipi";
                            smenu.setMenu_to_open("infractor%%municipi");
                        }
                        cursor.close();
                    }
                }

                String selPais = denuncia.getIdPais();
                // A chosen country must exist in PAISES.
                if (!selPais.equals("")) {
                    cursor = db.rawQuery(" SELECT PAIDBOIDE,PAINOMPAI FROM PAISES WHERE PAIDBOIDE = ?", new String[]{selPais});
                    if (cursor != null) {
                        if (!cursor.moveToFirst()) {
                            error += getString(R.string.errorDadesPaisInfractorDiff);
                            pagina = "infractor%%pais";
                            smenu.setMenu_to_open("infractor%%pais");
                        }
                        cursor.close();
                    }
                }

                // Si el pais es el de per defecte....

                String Provincia = denuncia.getProvincia();
                String Municipi = denuncia.getNomPoblacio();
                // For the default country, any province and municipality given must match their
                // tables by id and name. For any other country, the municipality name is required.
                if (selPais.equals(institucio.getIdPaisDefault())){

                    if (!Provincia.equals("")) {

                        cursor = db.rawQuery(" SELECT PRODBOIDE,PRONOMPRO FROM PROVINCIA WHERE PRODBOIDE = ? AND PRONOMPRO = ?",
                                new String[]{String.valueOf(denuncia.getCodprobo()), Provincia});
                        if (cursor != null) {
                            if (!cursor.moveToFirst()) {
                                error += getString(R.string.errorDadesInfractorProvinciaDiff);
                                pagina = "infractor%%provincia";
                                smenu.setMenu_to_open("infractor%%provincia");
                            }
                            cursor.close();
                        }

                    }

                    if (!Municipi.equals("")) {
                        cursor = db.rawQuery(" SELECT MUNDBOIDE,MUNNOMMUN FROM MUNICIPI WHERE MUNDBOIDE = ? AND MUNNOMMUN = ?",
                                new String[]{denuncia.getIdPoblacio(), Municipi});
                        if (cursor != null) {

                            if (!cursor.moveToFirst()) {
                                error += getString(R.string.errorDadesInfractorPoblacioDiff);
                                pagina = "infractor%%provincia";
                                smenu.setMenu_to_open("infractor%%provincia");

                            }
                            cursor.close();
                        }

                    }

                } else {
                    if (Municipi.equals("")) {
                        error += getString(R.string.old_errorDadesFaltaInfractorPoblacio);
                        if (!bol) {
                            pagina = "infractor%%municipi";
                            smenu.setMenu_to_open("infractor%%municipi");
                        }
                    }
                }
            }

            // si ha indicat que ha estat un agent el que ha denunciat
            if (InfraccioBBDD.IdTipusDenunciant == 1) {
                // When an agent is the denouncer, that agent's code is required.
                if (InfraccioBBDD.CodiAgentDenunciant.equals("")) {
                    error += getString(R.string.errorDadesFaltaCodiAgentDenunciant);

                    if (!bol) {
                        pagina = "infraccio%%denunciat";
                        smenu.setMenu_to_open("infraccio%%denunciat");
                    }
                }
            }

            Boolean agent_type;
            // agent_type is true for police tickets ("D") whose offence sets a true-like DatVehReq
            // ("T", "True", "true" or "1").
            agent_type = false;
            String datavehreq = InfraccioBBDD.DatVehReq;
            if((datavehreq.equals("T") || datavehreq.equals("True") || datavehreq.equals("true") || datavehreq.equals("1") ))
                agent_type = NovaDenTab.TipusButlleti.equals("D") ? true : false;

            // A plate-less ticket that is not agent_type, blue-zone or tow needs only offender
            // data: for non-DGT police tickets, an NIF or a no-notification reason. Every other
            // ticket needs a plate, a brand matching MARCA by id and name, and a vehicle type
            // matching TIPVEH.
            if (!agent_type && !bol && !NovaDenTab.TipusButlleti.equals("G") && denuncia.getMatricula().length() <= 0) {
                if(NovaDenTab.TipusButlleti.equals("D") && !NovaDenTab.isDgt){
                    if (denuncia.getNif().equals("")) {
                        if(denuncia.getDescripcioNoNoti().equals("")){
                            error += getString(R.string.errorDadesFaltaDadesInfractor);
                            pagina = "infractor";
                        }
                    }
                }
            } else {
                if (denuncia.getMatricula().equals("")) {
                    error += getString(R.string.errorDadesFaltaMatriculaVehicle);
                    alerts.put("MATRICULA", true);
                    if (bol) {
                        pagina = "zonablava";
                    }else{
                        pagina = "vehicle%%matricula";
                    }
                    smenu.setMenu_to_open(pagina);
                }

                String desmarca = denuncia.getDesmarca();
                String idmarca = denuncia.getIdMarca();
                if (idmarca.equals("")) {
                    error += getString(R.string.errorDadesFaltaMarcaVehicle);
                    if (denuncia.getMatricula().equals("")){
                        if (bol) {
                            pagina = "zonablava";
                        }else{
                            pagina = "vehicle%%matricula";
                        }
                        smenu.setMenu_to_open(pagina);
                    }else{
                        if (bol) {
                            pagina = "zonablava";
                        }else{
                            pagina = "vehicle%%marca";
                        }
                        smenu.setMenu_to_open(pagina);
                    }

                    alerts.put("MARCA", true);
                } else {
                    // Comprovar que la marca correspongui a l'id de la marca
                    cursor = db.rawQuery(" SELECT TTICODELE,TTIDESELE FROM MARCA WHERE TTICODELE = ? AND TTIDESELE = ?",
                            new String[]{idmarca, String.valueOf(desmarca)});
                    if (cursor != null) {
                        if (!cursor.moveToFirst()) {
                            error += getString(R.string.errorDadesMarcaDiff);

                            if (bol) {
                                pagina = "zonablava";
                            }else{
                                pagina = "vehicle";
                            }

                            smenu.setMenu_to_open(pagina);
                            alerts.put("MARCA", true);
                        }
                        cursor.close();
                    }
                }

                String idtipusveh = denuncia.getIdTipusVehicle();
                String destipusveh = denuncia.getDescripcioTipusVehicle();
                if (idtipusveh.equals("")){
                    error += getString(R.string.errorDadesFaltaTipusVehicle);
                    if (bol) {
                        pagina = "zonablava";
                    }else{
                        pagina = "vehicle";
                    }
                    alerts.put("TIPVEH", true);
                } else {
                    // Comprovar que el tipus de vehicle correspongui al seu id...
                    cursor = db.rawQuery(" SELECT TTICODELE,TTIDESELE FROM TIPVEH WHERE TTICODELE = ? AND TTIDESELE = ?",
                            new String[]{idtipusveh, String.valueOf(destipusveh)});
                    if (cursor != null) {
                        if (!cursor.moveToFirst()) {
                            error += getString(R.string.errorDadesTipusVehicleDiff);
                            pagina = "vehicle";
                            alerts.put("TIPVEH", true);
                        }
                        cursor.close();
                    }

                }

            }
            // dades del lloc de la infraccio
            if (denuncia.getIdCarrer().equals("")) {
                // Street id, street name and street code are checked one by one. Each raises
                // CARRER, but only tickets outside the blue zone target the street page.
                error += getString(R.string.errorDadesFaltaInfraccioID);
                if (bol) {
                } else {
                    pagina = "lloc%%carrer";
                    smenu.setMenu_to_open("lloc%%carrer");
                }
                alerts.put("CARRER", true);

            }
            if (denuncia.getCarrer().equals("")) {
                error += getString(R.string.errorDadesFaltaCarrerDenuncia);
                if (bol) {
                } else {
                    pagina = "lloc%%carrer";
                    smenu.setMenu_to_open("lloc%%carrer");
                }
                alerts.put("CARRER", true);

            }

            if (denuncia.getCodiCarrer().equals("")) {
                error += getString(R.string.errorDadesFaltaInfraccioCodi);
                if (bol) {
                } else {
                    pagina = "lloc%%carrer";
                    smenu.setMenu_to_open("lloc%%carrer");
                }
                alerts.put("CARRER", true);
            }

            // Tow proposals, and tickets with the tow-removal box checked, need both latitude and
            // longitude.
            if ((denuncia.getTipusbutlleti().equals("G") && denuncia.getPropostaGrua().equals("1")) || checkImplicaRetirada.isChecked()) {
                if (denuncia.getLatitud().equals("") || denuncia.getLongitud().equals("")) {
                    error += getString(R.string.errorDadesCarrerGrua);
                }
            }

            // The photo minimum is checked last and targets the photos page.
            if (!NumMinimFotosCorrecte()) {
                error += getString(R.string.numero_fotos);
                smenu.setMenu_to_open("fotos");
            }
            if (!error.equals("")) {
                // isIncorrecte keeps onResume from starting the ticket validation while the error
                // dialog is up.
                isIncorrecte = true;
                btn_nou.setEnabled(false);
                // alert missatge d'error
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setTitle(getString(R.string.validacamps))
                        .setMessage("" + error)
                        .setPositiveButton(getString(R.string.app_acceptar),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        Log.e("ERRORS", "Finish!!");

                                        dialog.dismiss();

                                        // A blue-zone ticket with no target page set by any check
                                        // returns to the zone page.
                                        if(bol && smenu.getMenu_to_open().equals("")){
                                            smenu.setMenu_to_open("zonablava");
                                        }
                                        closeImpBut();

                                    }
                                }).show();
                return true;
            } else {
                btn_nou.setEnabled(true);
            }

        } catch (Exception e) {
            Log.e("errSOM_PDA :  ImpBut ","VerificacioDades() " + e.getMessage().toString());
            return false;
        }
        return true;
    }

    /**
     * Comprova si l'institució està en mode Convivencia amb valor '2'
     * @return true or false
     */
    private boolean isConvivencia2(){
        // True only when the institution parameter CONVIVENCIA is "2". An empty, missing or
        // unreadable value gives false.
        String convivencia = "0";
        try {
            convivencia = dt.getInstiparametre("CONVIVENCIA");
        }catch (Exception e){}

        if(TextUtils.isEmpty(convivencia))
            return false;
        else{
            return convivencia.equals("2") ? true : false;
        }
    }

    /**
     * Amaga els camps que no calen en mode Convivencia 2.
     */
    private void removeFieldsForConvivencia2(){
        // Also flags the ticket as Convivencia-2, besides hiding the plate, amount, vehicle and
        // bank blocks.
        denuncia.setConvivencia2(true);
        llMatricula.setVisibility(View.GONE);
        llImporte.setVisibility(View.GONE);
        llDatosVehiculo.setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.rlImpBanco)).setVisibility(View.GONE);
    }


    private void closeImpBut() {
        // Delays finish by 100 ms through a Handler on the calling thread's looper, the main
        // thread when called from the dialog button.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                finish();
            }
        }, 100);


    }


    private void replaceNomFotos(String mat, String matActualitzada) {
        matActualitzada = matActualitzada.substring(matActualitzada.length() - 6);
        mat = mat.substring(mat.length() - 6);
        File folderTemp = new File(Session.getArrelApp_temp());
        File[] listOfFilesTemp = folderTemp.listFiles();
        for (int i = 0; i < listOfFilesTemp.length; i++) {

            String nomFinal = String.valueOf(listOfFilesTemp[i]);
            if (nomFinal.indexOf(mat) >= 0 && nomFinal.contains("IMG_")) {
                File fd = new File(nomFinal);
                File fd1 = new File(nomFinal.replace(mat, matActualitzada));
                try {
                    fd.renameTo(fd1);
                } catch (Exception ex) {
                    Utilities.escriureLog("Error replaceNomFotos" + ex.toString(), session);
                }
            }
        }

    }

    /**
     * Counts temp-folder files whose full path contains both the ticket number and "IMG_". The
     * match runs on the whole path string, directory included.
     */
    public int countImagesDenun() {
        int comptImg = 0;
        File folderTemp = new File(Session.getArrelApp_temp());
        File[] listOfFilesTemp = folderTemp.listFiles();
        String but = denuncia.getButlleti();
        for (int i = 0; i < listOfFilesTemp.length; i++) {

            String nomFinal = String.valueOf(listOfFilesTemp[i]);
            if (nomFinal.indexOf(but) >= 0 && nomFinal.contains("IMG_")) {
                comptImg++;

            }
        }
        return comptImg;
    }

    /**
     * No configured minimum (null) passes, and so does any error. Otherwise the photo count must
     * reach the minimum, so 1 photo against a minimum of 2 fails.
     */
    private boolean NumMinimFotosCorrecte() {

        boolean correcte = true;
        try {

            if ((UtlButlleti.getNumFotos(denuncia.getIdInfraccio()) == null))
                return true;


            int comptImg = countImagesDenun();

            if (comptImg < Integer.parseInt(UtlButlleti.getNumFotos(denuncia.getIdInfraccio()))) {
                correcte = false;
            }

        } catch (Exception e) {
            correcte = true;
            Log.e("errSOM_PDA: ImpBut", "NumMinimFotosCorrecte() " + e.getMessage().toString());
        }
        return correcte;
    }

    /**
     * Inicialitza les alertes de validacio
     */
    public static void InicialitzarAlertes() {
        // Resets all ten validation keys to false. The map is static, so VerificacioDades sees
        // only flags raised for the current ticket.
        try {
            alerts.put("INFRAC", false);
            alerts.put("INFRAC_ALIAS", false);
            alerts.put("NONOTI", false);
            alerts.put("CARRER", false);
            alerts.put("NUMCARRER", false);
            alerts.put("MATPAIS", false);
            alerts.put("MATRICULA", false);
            alerts.put("MARCA", false);
            alerts.put("TIPVEH", false);
            alerts.put("GENXML", false);
        } catch (Exception e) {
            Log.e("errSOM_PDA :  ImpBut ","InicialitzarAlertes() " + e.getMessage().toString());
        }
    }

    /**
     * @param text
     * @return String - text partit en linies de 47 caracters
     */
    public String justificartexte0(String text) {
        // Texts shorter than 47 characters come back unchanged. Longer ones are cut at each
        // 47-character mark, stepping back to the previous space when the mark falls inside a
        // word.
        String text2 = "";
        int lon = 0, llargada = 0;
        int j = 0;

        lon = text.length();


        if (lon < 47) {// si no supera el tamany de la linea
            return text;
        }

        for (int i = 0; i < lon; i++) {//numero de caracters de l'string

            if (llargada == 47) {//si som al final de la linea
                int seguent = i + 1;
                if (!text.substring(i, seguent).equals(" ")) {//si l'ultim caracter no es un espai en blanc
                    int posEspai;
                    // retrocedim fins a trobar un espai
                    while (true) {
                        posEspai = i + 1;
                        if (text.substring(i, posEspai).equals(" ")) {
                            break;
                        }
                        i--;
                        llargada--;
                    }
                    if (j != 0) {
                        j++;
                    }
                    text2 = text2 + text.substring(j, i) + "\n";
                    j += llargada;
                    if (text.substring(i, lon).length() < 47) {
                        return text2 + text.substring(j != 0 ? posEspai : i, lon);
                    }

                } else {
                    if (j != 0) {
                        j++;
                        llargada += j;
                    }
                    text2 = text2 + text.substring(j, llargada) + "\n";
                    if (text.substring(i, lon).length() < 47) {
                        return text2 + text.substring(llargada != 0 ? seguent : i, lon);
                    }
                    j = llargada;

                }
                llargada = 0;
            } else
                llargada++;
        }
        return text2;
    }


    /**
     * Discounted amount = base − base × percentage / 100, in BigDecimal so no binary rounding
     * creeps in. Division by 100 always terminates, so divide needs no rounding mode. It throws on
     * a non-numeric amount or percentage, and callers catch that.
     */
    private void calcularImportDenunciaDescompte() {
        String numStr;
        BigDecimal ImpDouble, IpDes, Des, BigT, ImpDen;

        numStr = butimport.replace(',', '.');

        ImpDouble = new BigDecimal(numStr);
        IpDes = new BigDecimal(butdescompte.replace(',', '.'));
        Des = new BigDecimal("0");
        BigT = new BigDecimal("100");
        ImpDen = new BigDecimal("0");
        Des = new BigDecimal("0");

        ImpDen = ImpDouble.subtract(ImpDouble.multiply(IpDes).divide(BigT));
        // Discount type "1" rounds the two decimals up, and any other value truncates them. For
        // example, "33,33" at 50 gives 16.665, which becomes 16.67 or 16.66.
        Boolean tipodedescuento =  institucio.getTipo_descompte().equals("1");
        if (tipodedescuento) {
            impDenunc = ImpDen.setScale(2, BigDecimal.ROUND_CEILING).toString();
        } else
            impDenunc = ImpDen.setScale(2, BigDecimal.ROUND_DOWN).toString();


    }

    /*
   Modalitat 3.
     */
    public void GeneraC60Mod3() {
        // Mode-3 barcode: the fixed 90523 prefix and issuer code, then the ticket number. Unless
        // getXaloc() is "1", a 12-character number gets a leading zero to make 13, and a
        // three-digit digit128C check is appended. It then recalculates impDenunc, which callers
        // display or store.
        try {
            // Variable que guarda la informacio del codi de barres.
            String C62 = "";

            // Recullo la informació de la institucio per passar-la com a part del codi de barres.
            String emisora = "90523" + this.institucio.getPagEmisora();
            String butlleti = denuncia.getButlleti();

            boolean otroLogoNO = false;
            try {
                if (this.institucio.getXaloc().equals("1")) {
                    emisora += butlleti;
                    otroLogoNO = true;
                }
            } catch (Exception e) {
            }

            if (!otroLogoNO) {
                if (denuncia.getButlleti().length() == 12)
                    emisora += "0" + butlleti;
                else
                    emisora += butlleti;

                emisora += PreviewActivity.digit128C(emisora);
            }

            C62 = emisora;

            // Guardo el codi de barres a la denuncia.
            saveC60(C62);

            // Cridem a calcularImportDenunciaDescompte() que desa el valor impDenunc.
            calcularImportDenunciaDescompte();
        } catch (Exception e) {
            Log.e("errSOM_PDA :  ImpBut ","GeneraC60Mod3() " + e.getMessage().toString());
            e.printStackTrace();
        }
    }


    /*
   Métode que calcula l'import atenent al descompte.
   Crida a calcularImportDenunciaDescompte
 */
    public void calcularImpDenun() 
    {
        // The discounted amount is recalculated when none is stored yet, or during a reprint. A
        // new ticket that already carries an amount keeps it.
        try{
            if ((session.getIsReimprimir().getReimprimir() && !denuncia.getImpdenunc().equals(""))
                    || denuncia.getImpdenunc().equals("")) {
                calcularImportDenunciaDescompte();
                // Desem el valor de l'import de la denúncia.
                denuncia.setImpdenunc(impDenunc);
                Log.d("errSOM_PDA :  ImpBut ","calcularImpDenun() ");
            }
        }catch (Exception e){
            Log.e("errSOM_PDA :  ImpBut ","calcularImpDenun() " + e.getMessage().toString());


        }

    }


    /*
     Metode que genera la string corresponent al codi de barres del C60.
  Modalitat 2.
    */
    public void GeneraC60(boolean botoBonificacio) {

        // Mode-2 barcode and reference. The identification comes from the offence date, the
        // reference from the ticket number with two control digits, and the barcode from the
        // prefix, issuer, reference, identification, amount in cents and a digit128C check. The
        // barcode goes into the ticket, Identificacio and RefAmbBon into the static fields.
        String period = "", refamb = "";
        try {
            period = institucio.getPagCodRemDenBoni() + institucio.getPagCodTriDenBoni();

            Calendar venciment;
            Date data1;
            String diavenciment;
            String export = "";

            String ldata = denuncia.getDataInfraccio();
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            try {

                // The offence date must be dd/MM/yyyy. On a parse error, export stays empty and
                // the rest still runs with an empty identification.
                data1 = formatter.parse(ldata);
                venciment = Calendar.getInstance();
                venciment.setTime(data1);
                // el sumo 'N' dies (segons institució)
                venciment.add(Calendar.DAY_OF_YEAR, institucio.getPagNumDiesDcteReal());
                // Day of year of the due date, padded to three digits, so 45 becomes "045". On
                // dd/MM/yyyy text, substring(8) keeps the offence year's last two digits and
                // substring(9) the due year's last digit.
                int diaFinal = venciment.get(Calendar.DAY_OF_YEAR);
                diavenciment = formatter.format(venciment.getTime());
                String anyinfra = ldata.substring(8);
                String anyvenci = diavenciment.substring(9);
                Formatter fmt = new Formatter();
                fmt.format("%03d", diaFinal);
                String sdiafinal= fmt.toString();

                export = period + anyinfra + anyvenci + sdiafinal;
                Identificacio=export;

            } catch (ParseException ee) {
                ee.printStackTrace();
            }
            // The discount must be known before the reference, because the control digits include
            // the amount.
            calcularImportDenunciaDescompte();

            Log.e("IMPDEN",impDenunc);
            try {
                // Format "0" uses the ticket number's last 10 characters, so "123456789012" gives
                // "3456789012". Any other number uses the whole ticket number. Two control digits
                // follow in both cases.
                Integer forma = Integer.parseInt(this.institucio.getFormatButlleta());
                if (forma != null) {
                    if (forma == 0) {
                        refamb = denuncia.getButlleti();
                        if (refamb.length() > 10)
                            refamb = refamb.substring(refamb.length() - 10);

                        RefAmbBon = refamb;
                        RefAmbBon += C60_DControl(this.institucio.getPagEmisora(), export,
                                refamb, impDenunc);
                    } else {
                        RefAmbBon = denuncia.getButlleti();
                        RefAmbBon += C60_DControl(this.institucio.getPagEmisora(), export,
                                RefAmbBon, impDenunc);
                    }
                }
            } catch (Exception e) {
                // A non-numeric format setting lands here. The whole number is used, or characters
                // 3 to 12 when botoBonificacio is set, so that case needs at least 13 characters.
                refamb = denuncia.getButlleti();
                // Si el check està seleccionat, retirar del butlleti les primeres 3 posicions.
                if (botoBonificacio)
                    refamb = refamb.substring(3, 13);
                RefAmbBon = refamb;
                RefAmbBon += C60_DControl(this.institucio.getPagEmisora(), export,
                        refamb, impDenunc);
            }


            Double impDbl = (double) Math.round(Double.parseDouble(impDenunc) * 100);
            final String first20 = "90521" + this.institucio.getPagEmisora();
            String C60 = first20 + RefAmbBon + export;

            // The amount in cents is rounded and zero-padded to 8 digits. For example, 32.03
            // becomes "00003203". An amount of a million or more widens the field.
            String last12 = String.format("%08d", impDbl.intValue());

            String last20 = C60 + last12;
            String cb128 = last20 + PreviewActivity.digit128C(last20);
            C60 = cb128;

            saveC60(C60);

        } catch (Exception e) {
            Log.e("errSOM_PDA :  ImpBut ","GeneraC60() " + e.getMessage().toString());
        }
    }

    /*
     Calcula els dos digits de control de la referencia del codi de barres C60
     a partir de l'emisora, la identificacio, la referencia i l'import.
    */
    public String C60_DControl(String emisor, String dboinfrac, String ButNum, String impDen) {
        // Control digits: S = issuer × 76 + reference × 9 + (identification + amount × 100 − 1) ×
        // 55. The result is 99 minus the first two decimals of S / 97 floored to four places,
        // padded to two digits. With issuer 1, reference 1, identification 1 and amount 0.00: S =
        // 85, 85/97 = 0.8762, 99 − 87 = "12". Any parse error returns "".
        String C60 = "", impor = "";
        try {
            BigDecimal emisor1 = new BigDecimal(emisor);
            BigDecimal dbo = new BigDecimal(ButNum);
            BigDecimal dbo2 = new BigDecimal(dboinfrac);
            BigDecimal importEntero = new BigDecimal(impDen.replace(',', '.'));
            BigDecimal constImp = new BigDecimal("100");
            BigDecimal t = new BigDecimal("1");
            BigDecimal emisor3 = new BigDecimal("76");
            BigDecimal dboinfrac3 = new BigDecimal("55");
            BigDecimal dbo3 = new BigDecimal("9");
            BigDecimal Modulo = new BigDecimal("97");

            BigDecimal emisorPes = emisor1.multiply(emisor3);
            dbo3 = dbo.multiply(dbo3);
            dboinfrac3 = dbo2.add(importEntero.multiply(constImp)).subtract(t).multiply(dboinfrac3);
            impor = emisorPes.add(dbo3).add(dboinfrac3).divide(Modulo, 4, BigDecimal.ROUND_FLOOR).toString();
            int llarg = impor.length();
            String imprimir = String.valueOf(99 - Integer.parseInt(impor.substring(llarg - 4, llarg - 2)));
            imprimir = (imprimir.length() == 1) ? "0" + imprimir.toString() : imprimir;
            C60 = imprimir;
        } catch (Exception e) {

            Log.e("errSOM_PDA :  ImpBut ", "C60_DControl() " + e.getMessage().toString());

        }
        return C60;
    }

    /*
   Mètode que calcula el digit de control del codi de barres 128C.
 */
    public static String digit128C(String cadena) {
        try {
            // Starts at 105 and adds each digit at an even index times its running weight 1, 2, 3
            // and so on, then takes the sum mod 103 padded to three digits. For "1234": 105 + 1×1
            // + 3×2 = 112, and 112 mod 103 = 9, giving "009". A non-digit at an even index returns
            // "".
            int number_impar = 1, sum = 105;// valor inicial fix
            for (int i = 0; i < cadena.length(); i += 2) {// nomes les posicions parells
                int int_string = Integer.parseInt(cadena.substring(i, i + 1));
                sum += int_string * number_impar;// digit * posició
                number_impar++;
            }
            int modul = (sum % 103);//Modul
            String modul_str = String.format("%03d", modul);
            return modul_str;
        } catch (Exception e) {
            Log.e("errSOM_PDA :  ImpBut ","digit128C() " + e.getMessage().toString());
            return "";
        }
    }


    /**
     * Arrodoneix un valor al nombre de decimals indicat
     *
     * @param value   valor a arrodonir
     * @param decimal decimals a arrodonir
     * @return valor arrodonit
     */
    public static double Round(double value, int decimal) {
        // Rounds half up at the given number of decimals by scaling with 10^decimal. Round(1.236,
        // 2) gives 123.6 → 124 → 1.24.
        double p = Math.pow(10, decimal);
        value = value * p;
        double tmp = Math.round(value);
        return tmp / p;
    }


    /**
     * When the institution's task-menu flag is "1", each pending task whose plate matches this
     * ticket, ignoring case, is reported to the web service as done for this ticket and removed
     * from the singleton. The XML string is then written to the transfer folder as
     * butlleti_<number>.xml.
     */
    public void GeneraXMLButlleti() {

        if(institucio.getMenu_deltacar().equals("1")){
            if(SingletonTasquesDeltaCar.getInstance().getTasquesDeltaCar().size() > 0){
                ArrayList<TascaDeltaCar> tasquedeltacar = SingletonTasquesDeltaCar.getInstance().getTasquesDeltaCar();
                for(int i =0; i< tasquedeltacar.size(); i++){
                   if( tasquedeltacar.get(i).getMatricula().toUpperCase().equals(denuncia.getMatricula().toUpperCase())){
                       WSCalls wsCall = new WSCalls();

                       wsCall.wsSetDeltaCarTask(tasquedeltacar.get(i).getCodi(), true, 0,"denuncia" + denuncia.getButlleti());

                       SingletonTasquesDeltaCar.getInstance().deleteTask(tasquedeltacar.get(i).getCodi());
                   }
                }
            }
        }

        try {
            // Without an XML string, a dialog closes the screen and no file is written.
            if(strCosButlleta == null){
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setCancelable(false)
                        .setTitle(getString(R.string.app_error))
                        .setMessage(R.string.app_error_xml)
                        .setPositiveButton(getString(R.string.app_acceptar),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                }).show();
                return;
            }
            // Test mode writes no file.
            if (institucio.getTest().equals("1")) {
                return;
            }

            // Any DGT data kept for this ticket is cleared before writing.
            if (SingletonDgt.getInstance().getDgt() != null) {
                SingletonDgt.getInstance().setDgt(null);
            }
            // The transfer root is joined to the name directly, so it must end with a separator.
            PathFitxer = session.getArrelApp_transf() + "butlleti_" + denuncia.getButlleti() + ".xml";

            File file = new File(PathFitxer);
            try {
                file.createNewFile();

                if (!file.exists()) {
                    return;
                }
                if (!file.canWrite()) {
                    return;
                }

                // getBytes uses the platform default charset. The file is overwritten, and write
                // errors are only logged.
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    fOut.write(strCosButlleta.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    SessionSingleton sesion = SessionSingleton.getInstance();
                    if (sesion.hasSession()) {
                        Utilities.escriureLog("GeneraXMLButlleti error 1: " + e.getMessage(), sesion.getSession());
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.e("errSOM_PDA :  ImpBut ","GeneraXMLButlleti1() " + e1.getMessage().toString());
                SessionSingleton sesion = SessionSingleton.getInstance();
                if (sesion.hasSession()) {
                    Utilities.escriureLog("GeneraXMLButlleti error 2: " + e1.getMessage(), sesion.getSession());
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA :  ImpBut ","GeneraXMLButlleti2() " + e.getMessage().toString());
        }

    }


	public void OmpleStrButlleti() {
        try {
            // Builds strCosButlleta from the ticket, the terminal and device ids, the last GPS
            // fix, the offender, the payment fields (Identificacio, RefAmbBon, impHasta,
            // butimport, impDenunc) and the offence arrays. Any failure, or a missing session,
            // leaves strCosButlleta as it was, which is null for a new screen.
            String ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            ButlletiXML blt = new ButlletiXML(ver, denuncia.getTipusbutlleti(), getApplicationContext());


            // Marks the session as reprinting this ticket. Later btn_nou presses treat it as
            // saved, and onKeyDown asks before leaving.
            session.setReimprimir(true, denuncia.getButlleti());
				//Miro si es dgt
            SessionSingleton sesios = SessionSingleton.getInstance();
            // For DGT tickets, the builder receives the tag "dgt"; otherwise it receives an empty
            // string.
            if(sesios.hasSession()) {
                boolean isDgt = NovaDenTab.isDgt;
                String jsref = "";
                if (isDgt)
                    jsref = "dgt";


                strCosButlleta = blt.getStringButlleti(this.institucio, Principal.idterminal,
                        Principal.DeviceId, dt,
                        Double.toString(LlocTabActivity.gps_lat), Double.toString(LlocTabActivity.gps_lng),
                        sesios.getSession(), denuncia.getNif(), denuncia.getNom(), denuncia.getAp1(), denuncia.getAp2(),
                        Identificacio, RefAmbBon,
                        impHasta, butimport, impDenunc,
                        ZonaBlava.this_idzona, auxDescri, auxInfrac, IniciBBDD.gb, InfraccioBBDD.IdTipusDenunciant, auxLegisla,
                        impinfractor.getText().toString() ,adrinfractor.getText().toString(), jsref);
            }
        } catch (Exception ex) {
        	Log.e("errSOM_PDA :  ImpBut ","OmpleStrButlleti() " + ex.getMessage().toString());
        }
    }

    /**
     * Stores the mode-2 issuer, mode, identification, reference and discounted amount in the
     * ticket. It needs GeneraC60 to have run first.
     */
    public void InsertReferencia() {

        try {
        	denuncia.updatereferencia(institucio.getPagEmisora(),
                    institucio.getPagModalitat(), Identificacio, RefAmbBon,
                    impDenunc);


        } catch (Exception e) {
        	Log.e("errSOM_PDA :  ImpBut ","InsertReferencia() " + e.getMessage().toString());
        }
    }

    /**
     * Stores the mode-3 issuer, mode, reference and amount. The reference is the ticket number,
     * or, when getXaloc() is "1", the last 13 characters of the barcode built by GeneraC60Mod3.
     */
    public void InsertReferenciaMod3() {

        try {
        	denuncia.setEmissora(institucio.getPagEmisora());
        	denuncia.setMod(institucio.getPagModalitat());

            RefAmbBon = denuncia.getButlleti();

            try {
                if (this.institucio.getXaloc().equals("1")) {
                    String barCodeNumber =  denuncia.getBarCodeNumber();
                    RefAmbBon = barCodeNumber.substring(barCodeNumber.length()-13, barCodeNumber.length());
                }
            } catch (Exception e) {
            }

        	denuncia.setRefambbon(RefAmbBon);
        	denuncia.setImpdenunc(impDenunc);

        } catch (Exception e) {
        	Log.e("errSOM_PDA :  ImpBut ","InsertReferenciaMod3() " + e.getMessage().toString());
        }
    }

    @Override
    protected void onPause() {


        super.onPause();
        // Saves the justified location texts into the ticket each time the screen is paused, so
        // the printing screen finds them.
        denuncia.setButLlocObservacions(butllocobservacions);

        denuncia.setButLloc(butlloc);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Drops the validation subscription. onResume creates a new one on return.
        if (observable != null && !observable.isDisposed()) {
            observable.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the catalogue and saved-ticket databases through their static helpers.
        if (dt != null)
            UtlButlleti.closeIfOpened();

        if (gb != null)
            UtlGravBut.closeIfOpened();
    }


    private int getSomAzulInfrac(String strCodiInfrac) {
        // Returns the offence's SOM_AZUL value from DETINFRAC. A missing row or any error gives
        // -1.
        int res = -1;
        Cursor cur = null;
        try {
            SQLiteDatabase db = UtlButlleti.db_butlleti;
            String strSQL = "SELECT SOM_AZUL FROM DETINFRAC WHERE IPRDBOIDE = ?";
            Log.i("getSomA", "Sql: " + strSQL);

            cur = db.rawQuery(strSQL, new String[]{strCodiInfrac});
            if (cur != null && cur.moveToFirst()) {
                Log.i("getSomA", "SomAzul:" + cur.getString(0));
                res = Integer.parseInt(cur.getString(0));
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "getSomAzulInfrac " + e.getMessage().toString());
        }
        if (cur != null && !cur.isClosed())
            cur.close();
        return res;
    }

    /*
         Accions al pulsar la tecla Back.
         */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key according to how far the ticket has got.
        try {

            Log.e("BACKIMP", EsDesada + " " + EsRepetida);
            // A new ticket that has already been saved, or any reprint session, asks before
            // leaving. Accepting opens the main menu, with auto_zbserch "1" for blue-zone tickets.
            // Keys other than back get the default handling.
            if ((EsDesada && !EsRepetida) || session.getIsReimprimir().getReimprimir()) {
                /*
                Butlleta desada pero no impresa.
                 */
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    new AlertDialog.Builder(this, R.style.AlertDialog)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.menu_tornarinici)
                            .setMessage(R.string.impbut_butgravadanoimpresa)
                            .setPositiveButton(R.string.app_acceptar,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            Intent i = new Intent(ImpButOld.this, Principal.class);

                                            if (denuncia.getTipusbutlleti().equals("Z")) {
                                                i.putExtra("auto_zbserch", "1");
                                            }

                                            startActivity(i);
                                        }
                                    }).show();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else {

                // A new, unsaved ticket returns to data entry: blue-zone tickets to the zone page,
                // others to the offence page.
                if (!EsRepetida) {
                    if (denuncia.getTipusbutlleti().equals("Z")) {

                        smenu.setMenu_to_open("zonablava");
                    }else {
                        pagina = "infraccio";
                        smenu.setMenu_to_open("infraccio");
                    }

                    finish();


                    return true;
                }else{
                    // A repeated ticket restores the language saved in llenguatgeAnterior before
                    // the default back handling runs. If that fails, the key is consumed.
                    try {
                        String lang = VariablesGlobals.getInstance().get("llenguatgeAnterior");
                        this.session.setLocale(lang);
                        Utilities.SetIdioma(getApplicationContext());
                    } catch (Exception e) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA :  ImpBut ", "onKeyDown() "  + e.getMessage().toString());
            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);

    }

    private void updateGpsDenuncia() {
        // Copies the last known GPS fix into the ticket. Without a fix, the stored coordinates
        // stay as they were.
        if (SingletonGpsLocation.getInstance().getLocation() != null) {
            String gpsLat = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLatitude());
            String gpsLong = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLongitude());
            denuncia.setLatitud(gpsLat);
            denuncia.setLongitud(gpsLong);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    /**
     * Applies the app language to the base context, using the N-and-later resource path or the
     * legacy one, so this screen's strings follow the chosen language.
     */
    private Context updateBaseContextLocale(Context context) {
        Locale locale = IdiomaSingleton.getInstance().getCodidiomaLocale();
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleUtility.updateResourcesLocale(context, locale);
        }

        return LocaleUtility.updateResourcesLocaleLegacy(context, locale);
    }

    private void saveC60(String c60_return){
        // 'S' tickets store an empty barcode in place of the one built.
        if(denuncia.getTipusbutlleti().equals("S"))
            c60_return = "";

        denuncia.setBarCodeNumber(c60_return);
    }

    private void messageError(String missatge, boolean validacio){
    }
}
