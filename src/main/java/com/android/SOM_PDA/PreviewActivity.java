/*
 * Shows the preview of the ticket held in SingletonDenuncia and, when the agent confirms, saves
 * and sends it. onCreate binds the views and applies institution settings. processarDades then
 * takes the reprint path or the new-ticket path, validates the data and fills every section,
 * computing the discounted amount and the C60 payment barcode on the way. btnNou leads to
 * novaButlleta, whose worker thread saves the record, builds the XML, posts it to the web service
 * and reports to progressHandler on the main thread, which writes the XML file and picks the next
 * screen. Much state lives in static fields and singletons, so values outlive one instance of the
 * screen.
 */
package com.android.SOM_PDA;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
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

import com.ButlletiXML;
import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.Agents.SingletonAgent;
import com.android.SOM_PDA.AsyncValidacions.ValidaTicket;
import com.android.SOM_PDA.Bluetooth.Activities.ScanActivityNew;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.DGT.SingletonDgt;
import com.android.SOM_PDA.DeltaCar.SingletonTasquesDeltaCar;
import com.android.SOM_PDA.Dialog.ApplicationDialog;
import com.android.SOM_PDA.Dialog.ApplicationDialogActivity;
import com.android.SOM_PDA.Dialog.SingletonApplicationDialog;
import com.android.SOM_PDA.Entities.ResultadoValidacion;
import com.android.SOM_PDA.GPS.OnLocationUpdateListener;
import com.android.SOM_PDA.GPS.SingletonGpsLocation;
import com.android.SOM_PDA.PrintPreview.ValidadorDades.ValidadorDades;
import com.android.SOM_PDA.PropostaCar.PropostaCarSingleton;
import com.android.SOM_PDA.PropostaCar.Utilities.FileUtilities;
import com.android.SOM_PDA.anulacions.AnulacionParkeon;
import com.android.SOM_PDA.anulacions.AnulacionParkeonQr;
import com.android.SOM_PDA.anulacions.AnulacionQrBoiLlobregat;
import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;
import com.android.SOM_PDA.signaturaDigital.signaturaDigital;
import com.android.SOM_PDA.utilities.TimeUtils;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.PropostaCar.PropostaCar;
import com.beans.Session;
import com.beans.TascaDeltaCar;
import com.beans.enums.TipoDenuncia;
import com.constants.ConstIMG;
import com.google.android.gms.common.util.Base64Utils;
import com.utilities.TextUtilities;
import com.utilities.Utilities;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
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
 * Implements the SingletonApplicationDialog listener and registers itself in onCreate, so the
 * dialog singleton can call listen(), for instance after the validation errors sent through
 * sendAlerta.
 */
public class PreviewActivity extends AppBaseActivity implements SingletonApplicationDialog.ApplicationDialogListener {

    /**
     * Static, so every instance of this screen shares it; onCreate replaces it each time and
     * onDestroy releases it through UtlGravBut.closeIfOpened.
     */
    public static UtlGravBut gb;
    /**
     * setInfoInfractor writes these static views and OmpleStrButlleti reads their text back into
     * the ticket XML, so the XML carries exactly what the preview shows, including the
     * not-informed label when there is no NIF.
     */
    public static TextView tvInfractor;
    public static TextView tvDireccioInfractor;

    /**
     * Alert flags keyed by name; inicialitzarAlertes puts every listed key back to false on each
     * onCreate.
     */
    public static Map<String, Boolean> alerts = new HashMap<>();
    /**
     * Path of the last XML file written by GeneraXMLButlleti: the session transfer folder followed
     * by butlleti_, the ticket number and .xml.
     */
    public static String pathFitxer;
    public static CheckBox checkImplicaRetirada;

    /**
     * Place text and place observations justified to 47 columns by setDescripcioLloc and
     * setObservacionsLloc; onPause copies both back into the ticket.
     */
    public static String butLlocObservacions;
    public static String butLloc;
    public static String impHasta;
    /**
     * GeneraC60 builds the identification in a local of the same name and then copies it here;
     * OmpleStrButlleti and InsertReferencia read this static copy.
     */
    public static String identificacio;
    /**
     * Discounted amount as a plain decimal string with two places, such as 75.38, written only by
     * calcularImportDenunciaDescompte.
     */
    public static String impDenuncia;
    public static String butImport;
    /**
     * Discount percentage taken from column 6 of the infraction row; setInfraccioDades reads it
     * before the amount is computed.
     */
    public static String butDescompte;
    /**
     * Reference with bonus: in modality 2 the digits-only ticket number plus two control digits,
     * in modality 3 the ticket number or the tail of the barcode.
     */
    public static String refAmbBonificacio;
    /**
     * Infraction row filled by obtenirInfoInfraccio: 0 law code, 1 article, 2 section, 3 option, 4
     * amount, 5 points, 6 discount, 7 unlabelled, 8 the end date of the sanction or an empty
     * string.
     */
    public static String[] auxInfrac = {"", "", "", "", "", "", "", "", ""};
    /**
     * Speed table row used for type V infractions: column 1 replaces the amount and column 2 the
     * points.
     */
    public static String[] auxVeloc = {"", "", ""};
    /**
     * One-element arrays, so ButlletiXML receives the legislation text and the justified
     * description through the same references that setInfraccioPrecepte and setInfraccioDescripcio
     * fill.
     */
    public static String[] auxLegisla = {""};
    public static String[] auxDescri = {""};
    /**
     * Observations that end up in the ticket: setObservacionsLloc seeds them from the ticket,
     * setObservacionsAux appends agent and alcohol texts, and the send thread writes the result
     * back into the ticket.
     */
    public static String auxObserv = "";
    /**
     * esRepetida marks a reprint, esDesada a ticket already saved, and esDrogues stops the device
     * text from being appended to the description. Being static, they keep their last value until
     * processarDades or the send thread assigns them again.
     */
    public static boolean esRepetida = false;
    public static boolean esDesada = false;
    public static boolean esDrogues = false;
    public static String velLimit;
    public static String precepte;
    /**
     * True once the data passed validation or the ticket needs none; onResume only validates the
     * parking ticket when it is true, and setObservacionsAux only adds texts when it is true.
     */
    private boolean butlletaValida;
    public UtlButlleti dt;
    /**
     * Ticket XML built by OmpleStrButlleti on the send thread; while it is null, progressHandler
     * turns any message into the XML error and GeneraXMLButlleti refuses to write a file.
     */
    public String strCosButlleta;
    private Bundle extras;
    private ProgressDialog myProgress;
    /**
     * Main-thread handler created in onCreate that receives the outcome posted by enviarButlleta.
     */
    private Handler progressHandler;
    private ApplicationDialog appDialog;
    private SingletonApplicationDialog.ApplicationDialogListener appDialogListener;
    private Session session;
    private Institucio institucio;
    private Disposable observable;
    // Subscription of this screen's proposta-car observer, disposed in onDestroy.
    private Disposable propostaCarDisposable;
    private RelativeLayout rlTutorMain;
    public RelativeLayout signaturaDigital;
    private Button btnNou;
    private Button btnFirmes;
    private ImageButton btnAfegirFavorits;
    private ImageButton btnJaEstaFavorits;
    private String descriLloc;
    /**
     * Compares the ticket's own bulletin type, which setTipusButlleti overwrites from
     * NovaDenTab.TipusButlleti, with G.
     */
    public boolean isGrua() {
        return denuncia.getTipusbutlleti().equals("G");
    }
    /**
     * The accepted PropostaCar reply is compared with this literal, which includes the double
     * quotes, so a bare OK without quotes does not match.
     */
    public final String PROPOSTA_CAR_OK = "\"OK\"";
    public final String PROPOSTA_CAR_KO = "KO";
    /**
     * Prefix of error events on the PropostaCar reply stream; the observer raises an alert for any
     * event starting with it.
     */
    private final String ERROR = "[ERROR]";

    CheckBox checkAgent1;
    CheckBox checkAgent2;
    CheckBox checkInfractor;
    CheckBox checkAltreAgent;

    public int llargada;

    public RelativeLayout retiradaGrua;
    public LinearLayout llImporte;
    public LinearLayout llMatricula;
    LinearLayout llDadesVehicle;
    RelativeLayout rlNoNotificacio;
    RelativeLayout rlInfractor;
    RelativeLayout rlObservacions;
    RelativeLayout rlTitleVehicle;

    /**
     * Message posted at the end of the send thread; the thread assigns a fresh Message here on
     * each send, so the field holds the last outcome.
     */
    public Message msg = new Message();
    public String numDenuncia = "";
    public Denuncia denuncia;
    public String reimprimir = "";
    private SingletonMenu sMenu = SingletonMenu.getInstance();
    /**
     * Cleared for institution 30001 in getCustomConfig, which makes setInfraccioPrecepte blank the
     * precept.
     */
    private boolean mostrarPrecepte = true;

    TextView tvImportDenuncia;
    TextView tvNumDenuncia;
    TextView tvImportCompletInfraccio;
    TextView tvLabelMotiuNoNotificacio;
    TextView tvMotiuNoNotificacio;
    TextView tvHoraDenuncia;
    TextView tvMatricula;
    TextView tvLabelMatricula;
    TextView tvTipoVehicle;
    TextView tvLabelTipoVehicle;
    TextView tvLabelMarcaVehicle;
    TextView tvMarcaVehicle;
    TextView tvLabelColorVehicle;
    TextView tvColorVehicle;
    TextView tvPrecepteInfraccio;
    TextView tvFetDenunciat;
    TextView tvLabelPunts;
    TextView tvPunts;
    TextView tvLabelObservacions;
    TextView tvObservacions;
    TextView tvLlocInfraccio;
    TextView tvDataDenuncia;
    TextView tvFirmesInfo;
    TextView tvCodiAgent;
    TextView tvEmissoraPagament;
    TextView tvModalitatPagament;
    TextView tvReferenciaPagament;
    TextView tvIdentificacioPagament;
    TextView tvTutorNom;
    TextView tvTutorCognoms;
    TextView tvTutorDireccio;
    TextView tvTutorLocalitat;
    TextView tvTutorProvincia;
    TextView tvTutorCp;
    TextView tvTutorNIF;

    View vBottomVehicleLine;

    /**
     * Receives the outcome of the grua proposal update started by actualitzarPropostaGrua; what 0
     * means the web service did not answer OK, what 1 only reaches the default handling.
     */
    private Handler progressHandlerActualitzarProposta = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                try {
                    // The dialog cannot be cancelled, so accepting it, which finishes the screen,
                    // is the only way out.
                    new AlertDialog.Builder(PreviewActivity.this, R.style.AlertDialog)
                        .setCancelable(false)
                        .setTitle(getString(R.string.error_enviant_arxius))
                        .setMessage(R.string.error_enviant_arxius_msg)
                        .setPositiveButton(getString(R.string.app_acceptar), (di, i) -> {
                            LogService.escriureLog(LogLevel.ERROR, TAG + "No s'ha pogut actualitzar la tasca.", LogType.GRUA);
                            Log.e("Impbut", "No s'ha pogut actualitzar la tasca..!! No t? connexi?");
                            finish();
                        })
                        .show();
                } catch (Exception e) {
                    LogService.escriureLog(LogLevel.ERROR, TAG + "progressHandlerActualitzarProposta - " + e.getMessage(), LogType.GRUA);
                    Log.e("Imbut", "progresshandlerActualitzarProposta() " + e.getMessage().toString());
                }
            }

            super.handleMessage(msg);
        }
    };
    private String pagina = "";
    private boolean dadesValides = true;
    /**
     * Messages and menu pages reported by ValidadorDades when validation fails; the messages feed
     * the error dialog and the pages choose the menu to reopen.
     */
    private ArrayList<String> llistaErrorsValidacioDades = new ArrayList<>();
    private ArrayList<String> llistaPaginesErrors = new ArrayList<>();

    /**
     * Call order matters: the views are bound before getCustomConfig and
     * applyLogicToLayoutElements touch them, and progressHandler exists before processarDades,
     * whose validation may already show dialogs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The observer from getWsRespostaObserver handles both accepted PropostaCar replies and
        // error events for the whole life of the screen.
        SingletonWsRespostes.wsRespostaObservablePropostaCar.subscribe(getWsRespostaObserver());

        setContentView(R.layout.activity_preview);

        // Ticket, session and institution are shared singletons; every later step reads and edits
        // this same ticket object.
        denuncia = SingletonDenuncia.getInstance().getDenuncia();
        session = SessionSingleton.getInstance().getSession();
        institucio = SingletonInstitucion.getInstance().getInstitucio();
        extras = getIntent().getExtras();
        appDialog = SingletonApplicationDialog.getInstance().getApplicationDialog();
        // Registering this screen makes listen() the callback for dialogs shown through
        // ApplicationDialogActivity, such as the validation errors.
        SingletonApplicationDialog.getInstance().setListener(this);

        dt = new UtlButlleti(this, session);
        gb = new UtlGravBut(this, session);

        TextView txtv = new TextView(this);
        Toast toast = new Toast(this);

        bindLayout();

        // Institution 88300 relabels the main button; imprimir also sends that institution to
        // Principal instead of ScanActivityNew.
        if (institucio.getCodInstit().equals("88300")) {
            btnNou.setText("Enviar denuncia");
        }

        getCustomConfig(institucio.getCodInstit());
        applyLogicToLayoutElements();
        // Runs after applyLogicToLayoutElements, whose setTipusButlleti has already copied
        // NovaDenTab.TipusButlleti into the ticket, so the check sees the current type.
        checkCorrectFotosGrua();

        // Handles the outcome of enviarButlleta on the main thread, branching on the message it
        // receives. txtv and toast are created once in onCreate and reused for every message.
        progressHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message message) {

                // msg.what = 0 - error
                // msg.what = 1 - ok
                // msg.what = 3 - ERROR DE XML
                boolean msgSHOWED = false;

                // The shared toast view is restyled on every message, so each outcome shows the
                // same grey box with green text.
                txtv.setBackgroundColor(Color.GRAY);
                txtv.setTextSize(12);
                txtv.setTextColor(Color.GREEN);
                txtv.setPadding(10, 10, 10, 10);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);

                // A missing XML overrides any code, including a 0 or 1 from the send thread, so
                // the XML error dialog always wins.
                if (strCosButlleta == null) {
                    message.what = 3;
                }

                final SessionSingleton s = SessionSingleton.getInstance();
                switch (message.what) {
                    case 0: // Error enviament butlleta
                        // Type G tickets skip the XML file; for the others the XML is written
                        // whether the send failed or succeeded, so a failed send still leaves the
                        // ticket stored locally.
                        if (!denuncia.getTipusbutlleti().equals("G")) {
                            GeneraXMLButlleti();
                        }
                        txtv.setText(R.string.impbut_butdesada);
                        break;
                    case 1: // Enviat Correctament
                        Utilities.escriureLog("Butlleta enviada correctament(Impbut): " + denuncia.getButlleti(), s.getSession());

                        if (!denuncia.getTipusbutlleti().equals("G")) {
                            GeneraXMLButlleti();
                        }
                        txtv.setText(R.string.impbut_butenviada);
                        break;
                    case 3:
                        msgSHOWED = true;
                        // Case 3 shows a blocking dialog and sets msgSHOWED, so no toast, no
                        // progress dismissal and no navigation follow; accepting it closes the
                        // whole task through finishAffinity.
                        new AlertDialog.Builder(PreviewActivity.this, R.style.AlertDialog)
                            .setCancelable(false)
                            .setTitle(getString(R.string.app_error))
                            .setMessage(R.string.app_error_xml)
                            .setPositiveButton(getString(R.string.app_acceptar), (di, i) -> finishAffinity())
                            .show();

                        break;
                }
                if (!msgSHOWED) {
                    toast.setView(txtv);
                    toast.show();


                    if (myProgress != null && myProgress.isShowing()) {
                        myProgress.cancel();
                    }
                    if (myProgress != null) myProgress.dismiss();

                    // A non-empty obj carries the text that followed the Alerta# prefix in the
                    // web-service reply; the agent must acknowledge it before the screen moves on.
                    if (message.obj != null && !message.obj.equals("")) {
                        new AlertDialog.Builder(PreviewActivity.this, R.style.AlertDialog)
                            .setTitle(R.string.app_alerta)
                            .setMessage(message.obj.toString())
                            .setPositiveButton(R.string.app_acceptar, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Saved tickets, type G tickets and tickets without XML
                                        // return to the main menu; the rest open ScanActivityNew
                                        // directly, without the menu reset that imprimir performs.
                                        if (esDesada || denuncia.getTipusbutlleti().equals("G") || strCosButlleta == null) {
                                            anarAmenuPrincipal();
                                        } else {
                                            Intent i;
                                            i = new Intent(PreviewActivity.this, ScanActivityNew.class);
                                            startActivity(i);
                                        }

                                    } catch (Exception e) {

                                    }
                                }
                            }).show();
                    } else {
                        try {
                            // Without an alert text, an unsaved type G ticket or a saved grua
                            // proposal returns to the main menu and anything else goes through
                            // imprimir; if reading the ticket throws, imprimir still runs.
                            if ((!esDesada && denuncia.getTipusbutlleti().equals("G")) || (esDesada && denuncia.getPropostaGrua().equals("1"))) {
                                anarAmenuPrincipal();
                            } else {
                                imprimir(false);
                            }

                        } catch (Exception e) {
                            imprimir(false);
                        }
                    }
                }

                return true;
            }
        });
        // The static alert flags are reset each time the screen is created.
        inicialitzarAlertes();

        setupListeners();

        // Runs last, once the handler and listeners exist, because it fills the views and may open
        // validation dialogs.
        processarDades();
    }

    @Override
    protected void onPause() {
        // Pushes the justified place texts into the ticket when leaving, so later screens read
        // what this preview computed.
        super.onPause();
        denuncia.setButLlocObservacions(butLlocObservacions);
        denuncia.setButLloc(butLloc);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads both singletons so the fields refer to the current objects after another screen
        // has run.
        denuncia = SingletonDenuncia.getInstance().getDenuncia();
        session = SessionSingleton.getInstance().getSession();

        // Ticket validation runs only when the institution enables it, the data passed validation
        // and the bulletin is not a repeat.
        if (institucio.getOpcValIicketImprimir().equals("1") && butlletaValida && !esRepetida) {

            // Every call name published on WSCalls.mObservable reaches this subscriber, but only
            // the ticket-validation names are handled. The subscription is disposed in onStop and
            // made again on each resume, so coming back from another screen, such as the signature
            // screen, validates the ticket again.
            observable = WSCalls.mObservable.subscribe(s -> {
                switch(s) {
                    case "wsValidaTicketV2":
                    case "wsValidaTicketV3":
                    case "wsValidaTicketV4":
                        ajustarAlertValidarTicket(SingletonWsRespostes.getInstance().getWsStrJsonValidaticketV2());
                        break;
                    case "wsValidaTicketFinalGps":
                    case "wsValidaTicketFinal":
                        ResultadoValidacion objV = SingletonWsRespostes.getInstance().getWsStrJsonValidaticketFinal();
                        // A correct, error-free final reply goes straight to the alert logic.
                        if (objV != null && objV.ResultadoValidacion != null && objV.ResultadoValidacion.statusCorrect && !objV.ResultadoValidacion.isError) {
                            ajustarAlertValidarTicket(objV);
                        } else if (objV != null && objV.ResultadoValidacion != null) {
                            if (objV.ResultadoValidacion.statusMessage != null && objV.ResultadoValidacion.statusMessage.length() > 0) {
                                messageError(objV.ResultadoValidacion.statusMessage, false);
                            } else {
                                messageError("Error - validar ticket", false);
                            }
                            // Zeroing the remaining minutes makes ajustarAlertValidarTicket raise
                            // no ticket alert, while it still makes btnNou visible again.
                            objV.ResultadoValidacion.minutosRestantes = "0";
                            objV.ResultadoValidacion.ticketId = "0";
                            objV.ResultadoValidacion.pago = "0";

                            ajustarAlertValidarTicket(objV);
                        }
                        break;
                }
            });

            // btnNou stays hidden until a validation reply arrives and ajustarAlertValidarTicket
            // shows it again; the request carries the plate, the zone id and the institution code.
            btnNou.setVisibility(View.INVISIBLE);
            new ValidaTicket(this).execute(denuncia.getMatricula(), denuncia.getIdZona(),
                    institucio.getCodInstit());
        }

        try {
            // Refreshes the four signature boxes from the ticket after returning from another
            // screen; any exception is only logged, so updateGpsDenuncia still runs.
            checkAgent1.setChecked(denuncia.getFirmaAgent1().equals("1"));
            checkAgent2.setChecked(denuncia.getFirmaAgent2().equals("1"));
            checkInfractor.setChecked(denuncia.getFirmaDenunciat().equals("1"));
            checkAltreAgent.setChecked(denuncia.getFirmaAltreAgente().equals("1"));
        } catch (Exception ex) {
            Log.e("errSOM_PDA :  ImpBut ", "onResume() " + ex.getMessage());
        }

        // Stores the last known location in the ticket on every resume, so it follows the latest
        // fix.
        updateGpsDenuncia();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the ticket-validation subscription while the screen is hidden; onResume creates a
        // new one.
        if (observable != null && !observable.isDisposed()) {
            observable.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the PropostaCar observer and closes both database helpers if they were opened.
        super.onDestroy();
        if (propostaCarDisposable != null) propostaCarDisposable.dispose();
        if (dt != null) {
            UtlButlleti.closeIfOpened();
        }
        if (gb != null) {
            UtlGravBut.closeIfOpened();
        }
    }

    /**
     * Institution-specific tweaks, applied before the views are filled.
     */
    private void getCustomConfig(String codeInst) {
        switch (codeInst) {
            case "77040": {
                Calendar c = Calendar.getInstance();
                // For institution 77040 the infraction time is replaced with the current time: the
                // first value read is the hour of day, and at 9 h 5 min 3 s the two-digit padding
                // gives 09:05:03.
                int seconds = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);
                int seconds2 = c.get(Calendar.SECOND);
                String format = pad(seconds) + ":" + pad(minutes);
                String format2 = format + ":" + pad(seconds2);
                denuncia.setHorainfrac(format2);
                break;
            }
            case "30001":
                mostrarPrecepte = false;
                break;
        }

        // Institutions with the large-plate option enlarge the plate text to 60 and the
        // description text to 18.
        if (SingletonInstitucion.getInstance().getInstitucio().getMatriculaGrande().equals("1")) {
            tvMatricula.setTextSize(60);
            tvFetDenunciat.setTextSize(18);
        }

        // A payment barcode setting of 0 hides the payment block.
        if (institucio.getPagCodiBarres() == 0) {
            findViewById(R.id.imppago).setVisibility(View.GONE);
        }
    }

    /**
     * setTipusButlleti runs last, so the checks before it read NovaDenTab.TipusButlleti directly,
     * and the static esRepetida still holds the value from the previous preview until
     * processarDades sets it.
     */
    private void applyLogicToLayoutElements() {
        setVersioXLT();
        checkFirmesAgents();
        checkMostrarAfegirFavorits();
        checkRetiradaGrua();
        btnNou.setEnabled(true);
        mostrarTutorsLegals();
        setTipusButlleti();
    }

    private void bindLayout() {
        rlTutorMain = findViewById(R.id.rl_tutor_main);

        llMatricula = findViewById(R.id.llMatricula);
        llImporte = findViewById(R.id.llImporte);

        rlObservacions = findViewById(R.id.rlObservacions);
        rlNoNotificacio = findViewById(R.id.rlNoNotificacio);
        rlInfractor = findViewById(R.id.rlInfractor);
        rlTitleVehicle = findViewById(R.id.rlTitleVehicle);
        llDadesVehicle = findViewById(R.id.llDatosVehiculo);
        vBottomVehicleLine = findViewById(R.id.vBottomVehicleLine);

        tvNumDenuncia = findViewById(R.id.impbutlleti);
        tvImportDenuncia = findViewById(R.id.impbco);
        tvLabelMotiuNoNotificacio = findViewById(R.id.NONOTI);
        tvMotiuNoNotificacio = findViewById(R.id.impnonoti);
        tvDataDenuncia = findViewById(R.id.impdata);
        tvHoraDenuncia = findViewById(R.id.imphora);
        tvLabelMatricula = findViewById(R.id.lb_impmat);
        tvMatricula = findViewById(R.id.impmat);
        tvLabelTipoVehicle = findViewById(R.id.lb_imptipveh);
        tvTipoVehicle = findViewById(R.id.imptipveh);
        tvLabelMarcaVehicle = findViewById(R.id.lb_impmarca);
        tvMarcaVehicle = findViewById(R.id.impmarca);
        tvLabelColorVehicle = findViewById(R.id.lb_impcolor);
        tvColorVehicle = findViewById(R.id.impcolor);
        tvPrecepteInfraccio = findViewById(R.id.impprecepte);
        tvFetDenunciat = findViewById(R.id.impfetden);
        tvLabelPunts = findViewById(R.id.lb_punts);
        tvPunts = findViewById(R.id.imppunts);
        tvLabelObservacions = findViewById(R.id.obv);
        tvObservacions = findViewById(R.id.impobv);
        tvLlocInfraccio = findViewById(R.id.impllocinf);
        tvImportCompletInfraccio = findViewById(R.id.impimport);
        tvCodiAgent = findViewById(R.id.codiagent);
        tvFirmesInfo = findViewById(R.id.denunciat);
        tvEmissoraPagament = findViewById(R.id.impemissora);
        tvModalitatPagament = findViewById(R.id.impmod);
        tvReferenciaPagament = findViewById(R.id.impreferencia);
        tvIdentificacioPagament = findViewById(R.id.impidentificacio);

        tvTutorNIF = findViewById(R.id.tv_tutor_nienif);
        tvTutorNom = findViewById(R.id.tv_tutor_nombre);
        tvTutorCognoms = findViewById(R.id.tv_tutor_apellidos);
        tvTutorDireccio = findViewById(R.id.tv_tutor_domicilio);
        tvTutorLocalitat = findViewById(R.id.tv_tutor_localidad);
        tvTutorProvincia = findViewById(R.id.tv_tutor_provincia);
        tvTutorCp = findViewById(R.id.tv_tutor_cp);


        tvInfractor = findViewById(R.id.impinfractor);
        tvDireccioInfractor = findViewById(R.id.adrinfractor);
        checkAgent1 = findViewById(R.id.checkAgent1);
        checkAgent2 = findViewById(R.id.checkAgent2);
        checkAltreAgent = findViewById(R.id.checkTerseraPersona);
        checkInfractor = findViewById(R.id.checkInfractor);
        checkImplicaRetirada = findViewById(R.id.checkBoxRetiradaGrua);
        retiradaGrua = findViewById(R.id.implicaRetirada);

        btnNou = findViewById(R.id.btn_nou);
        btnFirmes = findViewById(R.id.firmes);

        btnAfegirFavorits = findViewById(R.id.btnAfegirFavorits);
        btnJaEstaFavorits = findViewById(R.id.btnJaEstaFavorits);
    }

    /**
     * Wires the favourites buttons, the main button and the signature button.
     */
    private void setupListeners() {
        btnAfegirFavorits.setOnClickListener(view1 -> {
            try {
                // Adds the infraction currently held in InfraccioBBDD's static fields to the
                // favourites, then swaps the two buttons so only the remove button shows.
                gb.afegirInfraccioFavorits(InfraccioBBDD.objDBOInfrac, InfraccioBBDD.LegTrafico,
                        InfraccioBBDD.DatVehReq, InfraccioBBDD.IprCodLeg, InfraccioBBDD.IprArticu, InfraccioBBDD.IprAparta,
                        InfraccioBBDD.IprOpcion, InfraccioBBDD.IprImport, InfraccioBBDD.IprPorDes, InfraccioBBDD.objPtsInfrac,
                        InfraccioBBDD.IprCodPro, InfraccioBBDD.IprDescri, InfraccioBBDD.IprHecDen, InfraccioBBDD.TipInfrac,
                        InfraccioBBDD.IprFecDes, InfraccioBBDD.IprFecHas, InfraccioBBDD.IprHasta);

                infraccioAfegidaFavorits();
                Toast.makeText(this.getApplicationContext(), getString(R.string.impbut_afegir_favorit), Toast.LENGTH_SHORT).show();

            } catch (Exception ex) {
                LogService.escriureLog(LogLevel.ERROR, this.TAG + ex.getMessage(), LogType.LOG);
                Toast.makeText(this.getApplicationContext(), getString(R.string.impbut_afegir_favorit_error), Toast.LENGTH_SHORT).show();
            }
        });

        btnJaEstaFavorits.setOnClickListener(view1 -> {
            try {
                new AlertDialog.Builder(PreviewActivity.this, R.style.AlertDialog)
                    .setMessage(getString(R.string.eliminar_favorit_preg))
                    .setPositiveButton(R.string.app_acceptar, (dialog, which) -> infraccioEliminadaFavorits())
                    .setNegativeButton("Cancelar", (dialog, which) -> dialog.dismiss()).show();
            } catch (Exception ex) {
                LogService.escriureLog(LogLevel.ERROR, this.TAG + ex.getMessage(), LogType.LOG);
                Toast.makeText(this.getApplicationContext(), getString(R.string.error_eliminar_favorit), Toast.LENGTH_SHORT).show();
            }
        });

        // A reprint counts as saved. A saved type G ticket whose label was set by
        // preConfigurarOpcionsImpressioPreview starts a new grua proposal, and any other saved
        // ticket prints. An unsaved PropostaCar ticket first asks the web service and only
        // continues in the observer, and anything else is saved and sent through novaButlleta.
        btnNou.setOnClickListener(view -> {
            if (session.getIsReimprimir().getReimprimir()) {
                esDesada = true;
            }

            // The send thread sets esDesada once it finishes, so pressing the button again after a
            // send prints instead of sending a second time.
            if (esDesada) {
                if (denuncia.getTipusbutlleti().equals("G")) {
                    if (btnNou.getText().equals(getString(R.string.generar_grua))) {
                        generarNovaProposta();
                    } else {
                        imprimir(false);
                    }
                } else {
                    imprimir(false);
                }
            } else if (denuncia.getTipoDenuncia().equals(TipoDenuncia.PROPOSTA_CAR_ZB) || denuncia.getTipoDenuncia().equals(TipoDenuncia.PROPOSTA_CAR_POL)) {
                // The observer from getWsRespostaObserver continues with novaButlleta when it
                // receives the accepted event; the task text is denuncia followed by the ticket
                // number.
                WSCalls wsCalls = new WSCalls();
                wsCalls.wsSetDeltaCarTask(PropostaCarSingleton.getInstance().getPropostaSeleccionada().getId(),
                        true, 0, "denuncia" + denuncia.getButlleti());
                Toast.makeText(getApplicationContext(), R.string.propostaCarWaitingResponseWS, Toast.LENGTH_LONG).show();
            } else {
                novaButlleta();
            }
        });

        // Pressing darkens the button and opens the signature screen with the ticket number and
        // agent code; lifting or cancelling clears the tint.
        btnFirmes.setOnTouchListener((v, event) -> {
            try {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        ((Button) v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();

                        Intent i = new Intent(PreviewActivity.this, signaturaDigital.class);
                        i.putExtra("butlleti", denuncia.getButlleti());
                        i.putExtra("codiagent", denuncia.getCodiagent());
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
            } catch (Exception ex) {
                Log.e("errSOM_PDA :  Impbut ", "firmes.setOnTouchListener() " + ex.getMessage());
            }
            // Returning false leaves the event unconsumed, so the button's normal handling still
            // runs.
            return false;
        });

        OnLocationUpdateListener update = new OnLocationUpdateListener() {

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
     * Blocks grua proposals, type G with proposal flag 1, that have fewer than MIN_FOTOS_GRUA
     * photos: with a count of 0 the dialog sets the place menu to reopen and closes the preview. A
     * count that is not a number throws and is only logged, with no dialog.
     */
    private void checkCorrectFotosGrua() {
        try {
            boolean isTipusGrua = denuncia.getTipusbutlleti().equals("G");
            boolean isPropostaGrua = denuncia.getPropostaGrua().equals("1");
            boolean hasFotos = Integer.parseInt(denuncia.getNumFotos()) >= MIN_FOTOS_GRUA;

            if (isTipusGrua && isPropostaGrua && !hasFotos) {
                new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Alerta!")
                        .setMessage(R.string.numero_fotos_grua).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sMenu.setMenu_to_open("lloc");
                                finish();
                            }
                        }).show();
            }
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, this.TAG + ex.getMessage(), LogType.LOG);
            Log.e(TAG, "onCreate: checkCorrectFotosGrua: + " + ex.getMessage());
        }
    }

    /**
     * Chooses the reprint path when the session asks for a reprint or an idbutlleti extra is
     * present, otherwise the new-ticket path; configShared then fills the parts both share.
     * butlletaValida starts false, so only the chosen path can set it.
     */
    private void processarDades() {
        try {
            butlletaValida = false;

            boolean isReimpressio = session.getIsReimprimir().getReimprimir();
            boolean hasBundleId = extras != null && extras.getString("idbutlleti") != null;

            if (isReimpressio || hasBundleId) {
                configReimpressioIGrua();
            } else {
                configNovaButlleta();
            }

            configShared();
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
    }

    /**
     * For type Z an empty menu choice becomes zonablava; for types other than Z and G an empty or
     * zonablava choice becomes the infraction description page. A page already chosen, such as one
     * set by setPaginesError, is kept.
     */
    @Override
    public void listen() {
        boolean isTipusZonaBlava = NovaDenTab.TipusButlleti.equals("Z");
        boolean isTipusGrua = NovaDenTab.TipusButlleti.equals("G");

        if (isTipusZonaBlava) {
            if (sMenu.getMenu_to_open().isEmpty()) {
                sMenu.setMenu_to_open("zonablava");
            }
        } else if (!isTipusGrua) {
            if (sMenu.getMenu_to_open().isEmpty() || sMenu.getMenu_to_open().equals("zonablava")) {
                // The left operand is a String, so the two chars are appended rather than added,
                // giving infraccio%%descripcio.
                sMenu.setMenu_to_open("infraccio" + '%' + '%' + "descripcio");
            }
        }

        // closeImpBut posts a second finish for 100 ms later; the direct finish that follows
        // closes the screen at once.
        closeImpBut();

        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utilities.SetIdioma(getApplicationContext());
    }

    /**
     * For type Z tickets the NovaDenTab screen is brought forward with CLEAR_TOP before the
     * default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (denuncia.getTipusbutlleti().equals("Z")) {
            Intent i = new Intent(PreviewActivity.this, NovaDenTab.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        super.onBackPressed();
    }

    /**
     * Handles every key, not only back. A saved ticket that is not a reprint asks for confirmation
     * on back and passes other keys on; a repeated ticket restores the previous language first; in
     * every other case the menu to reopen is chosen and the screen finishes, consuming the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {

            Log.e("BACKIMP", esDesada+" "+esRepetida);
            // A reprint is either a repeated ticket here or one the session marks for reprint.
            boolean esReimpressio = esRepetida || session.getIsReimprimir().getReimprimir();

            if (esDesada && !esReimpressio) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Accepting opens Principal, with auto_zbserch set to 1 for type Z tickets;
                    // this screen is not finished here.
                    new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.menu_tornarinici)
                        .setMessage(R.string.impbut_butgravadanoimpresa)
                        .setPositiveButton(R.string.app_acceptar, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(PreviewActivity.this, Principal.class);
                                if (denuncia.getTipusbutlleti().equals("Z")) {
                                    i.putExtra("auto_zbserch", "1");
                                }
                                startActivity(i);
                            }

                        }).show();

                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }

            if (esRepetida) {
                try {
                    // The language in use before the reprint is kept in VariablesGlobals under
                    // llenguatgeAnterior and restored before leaving.
                    String llenguatgeAnterior = VariablesGlobals.getInstance().get("llenguatgeAnterior");
                    session.setLocale(llenguatgeAnterior);
                    Utilities.SetIdioma(getApplicationContext());

                    return super.onKeyDown(keyCode, event);
                } catch (Exception e) {
                    LogService.escriureLog(LogLevel.ERROR, this.TAG + e.getMessage(), LogType.LOG);
                    return true;
                }
            }

            // Chooses the page to reopen: zonablava for type Z tickets, infraccio for the rest.
            if (denuncia.getTipusbutlleti().equals("Z")) {
                sMenu.setMenu_to_open("zonablava");
            } else {
                pagina = "infraccio";
                sMenu.setMenu_to_open("infraccio");
            }

            finish();
            return true;
        } catch (Exception ex) {
            Log.e("errSOM_PDA :  ImpBut ", "onKeyDown() " + ex.getMessage());
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Wraps the base context with the language chosen in IdiomaSingleton before any resource is
     * loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    //region - PROCESSOS
    private void setVersioXLT() {
        try {
            String versioXLT = institucio.getVersioSOM_XLT();
            if (versioXLT != null) {
                denuncia.setVersioSOM_XLT(versioXLT);
            }
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.INFO, TAG + ex.getMessage(), LogType.LOG);
        }
    }

    /**
     * Ticks each signature box whose flag is 1; the box for another agent is shown only when that
     * agent is set on the ticket.
     */
    private void checkFirmesAgents() {
        try {
            if (denuncia.getFirmaAgent1().equals("1")) {
                checkAgent1.setChecked(true);
            }
            if (denuncia.getFirmaAgent2().equals("1")) {
                checkAgent2.setChecked(true);
            }
            if (denuncia.getFirmaDenunciat().equals("1")) {
                checkInfractor.setChecked(true);
            }
            if (!denuncia.getAltre_agent().isEmpty()) {
                checkAltreAgent.setVisibility(View.VISIBLE);
                if (denuncia.getFirmaAltreAgente().equals("1")) {
                    checkAltreAgent.setChecked(true);
                }
            }
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
    }

    /**
     * Only for type D tickets that are not repeated: shows the add or the remove button depending
     * on whether the current infraction is already a favourite. In every other case both buttons
     * keep their layout state.
     */
    private void checkMostrarAfegirFavorits() {
        try {
            if (NovaDenTab.TipusButlleti.equals("D")) {
                if (!esRepetida) {

                    if (gb.esInfraccioFavorita(InfraccioBBDD.objDBOInfrac)) {
                        btnAfegirFavorits.setVisibility(View.INVISIBLE);
                        btnJaEstaFavorits.setVisibility(View.VISIBLE);
                    } else {
                        btnAfegirFavorits.setVisibility(View.VISIBLE);
                        btnJaEstaFavorits.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
    }

    /**
     * Decides whether the grua removal block is shown. For type D the institution setting must be
     * 2 or 3, for type Z it must be 1 or 3, so 3 allows both; otherwise the checkbox is disabled.
     * Repeated tickets are left alone, but the special cases always run.
     */
    private void checkRetiradaGrua() {
        try {
            if (!esRepetida) {

                if (NovaDenTab.TipusButlleti.equals("D")) {
                    try {

                        if (institucio.getRetirada_grua().equals("2") || institucio.getRetirada_grua().equals("3")) {
                            retiradaGrua.setVisibility(View.VISIBLE);
                        } else {
                            checkImplicaRetirada.setEnabled(false);
                        }

                    } catch (Exception e) {
                        LogService.escriureLog(LogLevel.INFO, this.TAG + e.getMessage(), LogType.LOG);
                    }
                } else if (NovaDenTab.TipusButlleti.equals("Z")) {
                    try {

                        if (institucio.getRetirada_grua().equals("1") || institucio.getRetirada_grua().equals("3")) {
                            retiradaGrua.setVisibility(View.VISIBLE);
                        } else {
                            checkImplicaRetirada.setEnabled(false);
                        }

                    } catch (Exception e) {
                        LogService.escriureLog(LogLevel.INFO, this.TAG + e.getMessage(), LogType.LOG);
                    }
                }
            }
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }

        checkRetiradaGruaCasosEspecials();
    }

    /**
     * Institutions 88860 and 11504 hide the removal block when the ticket has no grua alias, even
     * if the setting allowed it.
     */
    private void checkRetiradaGruaCasosEspecials() {
        if ((institucio.getCodInstit().equals("88860") || institucio.getCodInstit().equals("11504"))
                && (denuncia.getAliasGrua() == null || denuncia.getAliasGrua().equals(""))) {
            retiradaGrua.setVisibility(View.GONE);
        }
    }

    /**
     * Shows and fills the tutor block only when the ticket's tutor flag is 1.
     */
    private void mostrarTutorsLegals() {
        if (denuncia.getIsTutor().equals("1")) {
            rlTutorMain.setVisibility(View.VISIBLE);

            tvTutorNIF.setText(denuncia.getTutorNienif());
            tvTutorNom.setText(denuncia.getTutorNom());
            tvTutorCognoms.setText(denuncia.getTutorApellidos());
            tvTutorDireccio.setText(denuncia.getTutorDomicilio());
            tvTutorLocalitat.setText(denuncia.getTutorLocalidad());
            tvTutorProvincia.setText(denuncia.getTutorProvincia());
            tvTutorCp.setText(denuncia.getTutorCP());

        } else {
            rlTutorMain.setVisibility(View.GONE);
        }
    }

    /**
     * Overwrites the ticket's bulletin type with NovaDenTab.TipusButlleti when that is set; every
     * later type check on the ticket reads this value.
     */
    private void setTipusButlleti() {
        try {
            if (NovaDenTab.TipusButlleti != null) {
                denuncia.setTipusbutlleti(NovaDenTab.TipusButlleti);
            }
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
    }
    private static final String GENERAR_PROPOSTA = "generarProposta";
    private static final String MULTIDIOMA = "multidioma";
    private static final String RECOVER_IDBUTLLETI = "idbutlleti";

    /**
     * Reprint path. The number must be known first because both recovery calls use numDenuncia.
     * isPropostaGrua and isTipusButlletiGrua are not set on this path, so
     * configurarOpcionsImpressioPreview keeps the default button label.
     */
    private void configReimpressioIGrua() {
        obtenirNumDenuncia();
        preConfigurarOpcionsImpressioPreview();

        butlletaValida = true;
        esDesada = true;
        esRepetida = true;

        UtlGravBut.recuperaDadesInfraccio(numDenuncia);

        UtlGravBut.recuperaDataReimpressioDenuncia(numDenuncia);
    }

    private boolean isPropostaGrua;
    private boolean isTipusButlletiGrua;

    final int MIN_FOTOS_GRUA = 1;
    final String TAG = this.getClass().getSimpleName() + " - ";

    /**
     * New-ticket path: the number comes from the ticket, the static flags are reset, the grua
     * flags are captured for configurarOpcionsImpressioPreview, multidioma is set to false, the
     * signature panel is prepared and validation runs last.
     */
    private void configNovaButlleta() {
        numDenuncia = SingletonDenuncia.getInstance().getDenuncia().getButlleti();
        esDesada = false;
        esRepetida = false;
        isPropostaGrua = denuncia.getPropostaGrua().equals("1");
        isTipusButlletiGrua = denuncia.getTipusbutlleti().equals("G");

        denuncia.setMultidioma("false");

        configurarSignaturesImpressio();

        checkIsButlletaValida();
    }

    /**
     * calcularC60 stores a barcode from the ticket's saved data first; for a new ticket with a
     * number, calcularC60Preview then shows the payment block and, in modality 3, rebuilds the
     * barcode.
     */
    private void configShared() {
        calcularC60();

        configurarOpcionsImpressioPreview();

        if (!esDesada && !numDenuncia.isEmpty()) {
            calcularC60Preview();
        }
    }

    /**
     * An idbutlleti extra takes precedence over the session's reprint number; with neither,
     * numDenuncia keeps its initial empty value.
     */
    private void obtenirNumDenuncia() {
        try {
            if (extras != null && extras.getString(RECOVER_IDBUTLLETI) != null) {
                this.numDenuncia = extras.getString(RECOVER_IDBUTLLETI);
                gb.SelectButImpRep(numDenuncia);
                Log.d("Impbut multa", this.numDenuncia);

            } else if (session.getIsReimprimir().getReimprimir()) {
                this.numDenuncia = session.getIsReimprimir().getNumButlleti();
            }
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
    }

    /**
     * An extra generarProposta of 1 relabels btnNou, and that label is what makes btnNou start a
     * new grua proposal.
     */
    private void preConfigurarOpcionsImpressioPreview() {
        try {
            if (extras != null) {
                if (extras.getString(GENERAR_PROPOSTA) != null && extras.getString(GENERAR_PROPOSTA).equals("1")) {
                    btnNou.setText(R.string.generar_grua);
                }

                if (extras.get(MULTIDIOMA) != null) {
                    // Any value other than true, ignoring case, becomes false: a Boolean true
                    // gives true, a missing or odd text gives false.
                    boolean multidioma = Boolean.parseBoolean(String.valueOf(extras.get(MULTIDIOMA)));
                    denuncia.setMultidioma(String.valueOf(multidioma));
                }
            }
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
    }

    /**
     * When the institution's digital signature setting is 1 and the ticket is not type G, the
     * setting is stored on the ticket, the signature panel is shown and the signature button
     * enabled.
     */
    private void configurarSignaturesImpressio() {
        try {
            String mSignDigital = institucio.getSignaturaDigital();

            if (mSignDigital != null && mSignDigital.equals("1")) {
                if (!denuncia.getTipusbutlleti().equals("G")) {
                    denuncia.setSignatura_digital(mSignDigital);

                    signaturaDigital = findViewById(R.id.signaturaDigital);
                    signaturaDigital.setVisibility(View.VISIBLE);

                    btnFirmes.setEnabled(true);
                }
            }
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
    }

    /**
     * Type G tickets that are not proposals need no validation. Others run the terminal and
     * repeated-number checks and then ValidadorDades, while a failed pre-check goes to
     * gestionarErrorButlletaTerminal. Any exception closes the screen.
     */
    private void checkIsButlletaValida() {
        try {
            if (!isPropostaGrua && isTipusButlletiGrua) {
                butlletaValida = true;
            } else {
                if (isPreValidated()) {
                    validarDades();
                } else {
                    gestionarErrorButlletaTerminal();
                }
            }
        }
        catch (Exception e) {
            finish();
        }
    }

    /**
     * Fills every section. The order matters: setDescripcioLloc builds descriLloc before
     * setObservacionsLloc uses it, and setInfraccioDades computes the amount that
     * mostrarDadesC60Preview shows for saved tickets.
     */
    private void configurarOpcionsImpressioPreview() {
        if (isTipusButlletiGrua) {
            if (isPropostaGrua) {
                btnNou.setText(R.string.propuesta_grua);
            }
        }

        checkEntitatCodiAnulacio();

        configurarCampsVisibles();

        setDescripcioLloc();
        setObservacionsLloc();
        setObservacionsAux();
        setInfoInfractor();
        setInfraccioDades();

        tvMotiuNoNotificacio.setText(denuncia.getDescripcioNoNoti());

        tvCodiAgent.setText(denuncia.getCodiagent());

        // A denouncing agent type above 0 swaps the signature caption for the notifying-agent
        // text.
        if (InfraccioBBDD.IdTipusDenunciant > 0) {
            tvFirmesInfo.setText(getString(R.string.pa_firmes_info_agnotif));
        }

        mostrarDadesC60Preview(esDesada);
    }

    /**
     * Builds the barcode from data already stored on the ticket; nothing happens without a number.
     * Modality 2 needs a stored amount and modality 3 uses the ticket number; any other modality,
     * or an empty amount, stores an empty barcode.
     */
    private void calcularC60() {

        if (!numDenuncia.equals("")) {
            try {
                gb.SelectButImpRep(numDenuncia);
                String barCode = "";
                // id fixe = 90521
                if (institucio.getPagModalitat().equals("2")) {

                    // The ticket keeps the amount with a comma as decimal separator; it is
                    // converted so parseDouble accepts it.
                    String impdenunc = denuncia.getImpdenunc().replace(",", ".");
                    if (!impdenunc.equals("")) {
                        double imdenc = Double.parseDouble(impdenunc);

                        barCode = "90521";


                        barCode += institucio.getPagEmisora();
                        barCode += denuncia.getRefambbon();
                        barCode += denuncia.getIdentificacio();

                        // The amount becomes whole cents padded to eight digits: 60,30 gives 6030
                        // and then 00006030.
                        double a1 = Math.round(imdenc * 100.0);

                        barCode += String.format("%08d", (int) a1);

                        barCode += digit128C(barCode);
                    }
                } else if (institucio.getPagModalitat().equals("3")) {
                    //90523e e 00000000nnnn
                    //e=dboemissora  nnnnnnnnnnn=numero de butlleti

                    boolean isXaloc = false;
                    barCode = "90523";


                    barCode += institucio.getPagEmisora();

                    try {
                        if (institucio.getXaloc().equals("1")) {
                            barCode += denuncia.getButlleti();
                            isXaloc = true;
                        }
                    } catch (Exception e) {
                        LogService.escriureLog(LogLevel.ERROR, TAG + e.getMessage(), LogType.LOG);
                    }

                    // With the institution's getXaloc flag at 1 the number is appended without
                    // check digits; otherwise digit128C adds three digits.
                    if (!isXaloc) {
                        barCode += denuncia.getButlleti();
                        barCode += digit128C(barCode);
                    }
                }

                // saveC60 empties the barcode for type S tickets before storing it.
                saveC60(barCode);

            } catch (Exception ex) {
                Log.e("errSOM_PDA :  ImpBut ", "onCreate5() " + ex.getMessage());
            }
        }
    }

    /**
     * Picks the layout for type S first, then type G, then a ZB infraction, else the general one.
     * configurarCampsVisiblesComuns runs last, so its vehicle-block visibility, based only on
     * whether the plate is empty, wins over what the type-specific step set.
     */
    private void configurarCampsVisibles() {
        String tipusbutlleti = denuncia.getTipusbutlleti();

        if (tipusbutlleti.equals("S")) {
            configurarCampsVisiblesConvivencia();
        }
        else if (tipusbutlleti.equals("G")) {
            configurarCampsVisiblesGrua();
        }
        else if (InfraccioBBDD.TipInfrac.equals("ZB")) {
            configurarCampsVisiblesZonaBlava();
        }
        else {
            configurarCampsVisiblesAltres();
        }

        configurarCampsVisiblesComuns();
    }

    /**
     * Joins the street with the number, extension, direction, destination and external
     * destination, each only when not empty and separated by a space: street Major, number 5 and
     * direction N give Major 5 N.
     */
    private void setDescripcioLloc() {
        descriLloc = denuncia.getCarrer();

        if (!denuncia.getNum().equals("")) descriLloc = descriLloc + " " + denuncia.getNum();
        if (!denuncia.getListcarrerext().equals(""))
            descriLloc = descriLloc + " " + denuncia.getListcarrerext();
        if (!denuncia.getListsentit().equals(""))
            descriLloc = descriLloc + " " + denuncia.getListsentit();
        if (!denuncia.getListcarrerdesti().equals(""))
            descriLloc = descriLloc + " " + denuncia.getListcarrerdesti();
        if (!denuncia.getListcarrerdestiextern().equals(""))
            descriLloc = descriLloc + " " + denuncia.getListcarrerdestiextern();

        tvLlocInfraccio.setText(descriLloc);

        // The view keeps the unjustified text; the copy justified to 47 columns goes to butLloc.
        butLloc = Utilities.JustificaText(descriLloc, 47, false);
    }

    /**
     * Adds the place observations as a second line of the place view and keeps a 47-column copy,
     * then shows the infraction observations. For a ZB infraction a visible observations view
     * shows the ZB observations instead, and the block is hidden when the text ends up empty.
     */
    private void setObservacionsLloc() {
        String observacionsLloc = "";

        if (!denuncia.getLlocObservacions().equals("")) {
            observacionsLloc = denuncia.getLlocObservacions();
            String llocAmbObservacions = descriLloc + "\n" + observacionsLloc;
            tvLlocInfraccio.setText(llocAmbObservacions);
        }

        butLlocObservacions = Utilities.JustificaText(observacionsLloc, 47, false);

        auxObserv = denuncia.getObservacionsInfraccio();
        tvObservacions.setText(auxObserv);

        if (InfraccioBBDD.TipInfrac.equals("ZB")) {
            if (tvObservacions.getVisibility() == View.VISIBLE) {
                tvObservacions.setText(denuncia.getObservacionsInfracZb());
            }
        }

        checkObservacionsLayoutVisibility();
    }

    /**
     * Only for a new ticket that passed validation: appends the denouncing agent's code, the
     * alcohol proceedings text and the alcohol acceptance text to the observations.
     */
    private void setObservacionsAux() {
        if (!esDesada && butlletaValida){
            try {
                boolean instrueixExpedient = denuncia.getInstrueixDiligenciesAlcoholemia().equals("1");
                String addTxtAgentDenuncia = "";

                // A denouncing agent type of 1 with code 123 adds the agent label, a space, 123, a
                // full stop and a space.
                if (InfraccioBBDD.IdTipusDenunciant == 1) {
                    addTxtAgentDenuncia = getString(R.string.obvtxtcodiagentdenun) +
                            " " + InfraccioBBDD.CodiAgentDenunciant + ". ";
                }

                if (instrueixExpedient) {
                    // The replace runs over the whole text built so far, so a %numdili% tag
                    // anywhere in it takes the proceedings number.
                    addTxtAgentDenuncia = (addTxtAgentDenuncia + institucio.getTxtobservalcpen()).replace("%numdili%",
                            denuncia.getNumeroDiligenciaAlcoholemia());
                }

                // The acceptance text is only added for type A infractions with device data on
                // tickets that are not type G, when the institution enables it.
                if (!denuncia.getCodListDades().equals("") && InfraccioBBDD.TipInfrac.equals("A") && !isGrua()) {
                    if (institucio.getOpcProvContAlcoho().equals("1")) {
                        addTxtAgentDenuncia = (addTxtAgentDenuncia + institucio.getTxtobservalcadm()).replace("%acceptacio%",
                                denuncia.getAlc_provcont());
                    }
                }

                // A space separates the added text from the existing observations only when there
                // is something to add.
                if (addTxtAgentDenuncia.length() > 0) {
                    auxObserv += " " + addTxtAgentDenuncia;
                } else {
                    auxObserv += addTxtAgentDenuncia;
                }


            } catch (Exception ex) {
                LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
            }
        }
    }

    /**
     * Shows the offender block. Without a NIF it shows the not-informed label and hides the
     * address; otherwise it joins NIF, surnames and name, and joins every address part with
     * spaces.
     */
    private void setInfoInfractor() {
        try {
            mostrarInfractorLayout(true);
            String infractor;
            String strAdreca;

            if (denuncia.getNif().isEmpty()) {
                infractor = getString(R.string.previewDadesNoInformades);
                strAdreca = "";
                tvDireccioInfractor.setVisibility(View.GONE);
            } else {
                infractor = denuncia.getNif() + " " + denuncia.getAp1() + " " + denuncia.getAp2() +
                        ", " + denuncia.getNom();
                strAdreca = denuncia.getSiglaCarrerInfractor() + " " + denuncia.getCodcarrerinf() + " " +
                        denuncia.getCarrerInfractor() + " " + denuncia.getNumCarrerInfractor() + " " +
                        denuncia.getToponimina() + " " + denuncia.getEscala() + " " + denuncia.getPis() + " " +
                        denuncia.getPorta() + " " + denuncia.getCp() + " " + denuncia.getNomPoblacio() + " " +
                        denuncia.getProvincia() + " " + denuncia.getPais();

                tvDireccioInfractor.setVisibility(View.VISIBLE);
            }

            tvInfractor.setText(infractor);
            tvDireccioInfractor.setText(strAdreca);

        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
    }

    /**
     * Runs only when the ticket has an infraction id. The row is read first because the precept,
     * description and amount use it, and the discount is read before setInfraccioImportPunts
     * because the discounted amount needs it.
     */
    private void setInfraccioDades() {
        if (!denuncia.getIdInfraccio().isEmpty()) {
            try {
                obtenirInfoInfraccio();
                setInfraccioPrecepte();
                setInfraccioDescripcio();

                impHasta = auxInfrac[8];
                denuncia.setButimphasta(auxInfrac[8]);
                // Read before setInfraccioImportPunts, whose discounted amount uses it.
                butDescompte = auxInfrac[6];
                setInfraccioImportPunts();

            } catch (Exception ex) {
                LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
            }

        }
    }

    /**
     * A saved ticket shows the payment data stored with it; a new one shows the institution's
     * issuer and modality, and calcularC60Preview fills the rest.
     */
    private void mostrarDadesC60Preview(boolean isEsDesada) {
        if (isEsDesada) {
            tvEmissoraPagament.setText(denuncia.getEmissora());
            tvModalitatPagament.setText(denuncia.getMod());
            tvReferenciaPagament.setText(denuncia.getRefambbon());
            tvIdentificacioPagament.setText(denuncia.getIdentificacio());
            tvImportDenuncia.setText(Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()));
        } else {
            tvEmissoraPagament.setText(institucio.getPagEmisora());
            tvModalitatPagament.setText(institucio.getPagModalitat());
        }
    }

    /**
     * Modality 2 shows what is already stored on the ticket. Modality 3 shows the ticket number as
     * reference, runs GeneraC60Mod3 to rebuild the barcode and compute impDenuncia, then shows
     * that amount.
     */
    private void calcularC60Preview() {
        if (institucio.getPagModalitat().equals("2")) {
            tvReferenciaPagament.setText(denuncia.getRefambbon());
            tvIdentificacioPagament.setText(denuncia.getIdentificacio());
            tvImportDenuncia.setText(Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()));
        } else if (institucio.getPagModalitat().equals("3")) {
            tvReferenciaPagament.setText(denuncia.getButlleti());
            GeneraC60Mod3();
            tvIdentificacioPagament.setText("-");
            tvImportDenuncia.setText(Utilities.FormatStrToStrMoneda(PreviewActivity.impDenuncia));
        }
    }


    /**
     * Shows a blocking dialog for the terminal ERROR values 5 and 6, each with its own message,
     * and closes the screen on OK. Other values show nothing here, since a repeated number already
     * got its own dialog.
     */
    private void gestionarErrorButlletaTerminal() {
        try {
            String error = "";
            if (Utilities.GetParametreTerminal("ERROR", session) != null) {
                error = Utilities.GetParametreTerminal("ERROR", session);
            }

            if (error != null && (error.equals("5") || error.equals("6"))) {
                String msg = error.equals("5")? getResources().getString(R.string.diplicada_en_servidor)
                        : getResources().getString(R.string.contador_erroneo);

                new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert).setTitle("ERROR!")
                        .setMessage(msg).setPositiveButton("OK",
                        (dialog, which) -> {
                            finish();
                        })
                        .show();
            }
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
    }

    private void checkEntitatCodiAnulacio() {
        try {
            denuncia.setEntitatCodiAnulacio(institucio.getCodiAnulacio());
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
    }

    /**
     * Reads the row for the ticket's infraction id into auxInfrac and stores its type in
     * InfraccioBBDD.TipInfrac; a null or unreadable end-date column becomes an empty string. The
     * legislation text is then looked up by law code when there is one.
     */
    private void obtenirInfoInfraccio() {
        try {
            Cursor infracciones = dt.selectinfrac(denuncia.getIdInfraccio());
            if (infracciones != null) {
                auxInfrac[0] = infracciones.getString(0);   // Codi Llei
                auxInfrac[1] = infracciones.getString(1);   // Article
                auxInfrac[2] = infracciones.getString(2);   // Apartat
                auxInfrac[3] = infracciones.getString(3);   // Opcio
                auxInfrac[4] = infracciones.getString(4);   // Import
                auxInfrac[5] = infracciones.getString(5);   // Punts
                auxInfrac[6] = infracciones.getString(6);   // % Descompte
                auxInfrac[7] = infracciones.getString(7);
                InfraccioBBDD.TipInfrac = infracciones.getString(8);
                try {
                    if (infracciones.getString(9) != null) {
                        auxInfrac[8] = infracciones.getString(9);   // fecha hasta sancion
                    } else {
                        auxInfrac[8] = "";
                    }
                } catch (Exception ex) {
                    auxInfrac[8] = "";
                }
                infracciones.close();
            }

            if (!auxInfrac[0].equals("")) {
                auxLegisla[0] = dt.selectlegisla(auxInfrac[0]);  // Buscar legilacion
            }
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
    }

    /**
     * Builds article label, article, dash, section, an optional dash and option, then the
     * legislation in brackets: article 18, section 1 and option 5A give label 18-1-5A (name-text).
     * Convivencia2 tickets of type S show only the legislation text.
     */
    private void setInfraccioPrecepte() {
        try {
            precepte = getString(R.string.impbut_txtarticle) + " " + auxInfrac[1] + "-" + auxInfrac[2];

            if (auxInfrac[3] != null && auxInfrac[3].replace(" ", "").length() > 0) {
                precepte += "-" + auxInfrac[3];
            }

            if (denuncia.getTipusbutlleti().equals("S") && isConvivencia2()) {
                precepte += " (" + auxLegisla[0] + ")";
            } else {
                precepte += " (" + dt.selectlegnomleg(auxInfrac[0]) + "-" + auxLegisla[0] + ")";
            }

            if (!mostrarPrecepte) {
                precepte = "";
            }

            tvPrecepteInfraccio.setText(precepte);
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
    }

    /**
     * The shown description is the infraction text, or the grua alias for type G.
     */
    private void setInfraccioDescripcio() {
        auxDescri[0] = denuncia.getDescInfraccio();

        if (denuncia.getTipusbutlleti().equals("G")) {
            auxDescri[0] = denuncia.getAliasGrua();
        }

        String descripcioFinal = auxDescri[0];

        // Makes the text end with a full stop: Estacionar becomes Estacionar., and Estacionar with
        // a trailing space becomes Estacionar. followed by a space. An empty text stays empty,
        // because lastIndexOf returns -1, which equals the length minus 1.
        if (!(descripcioFinal.lastIndexOf(".") == descripcioFinal.length() - 1)) {
            if (descripcioFinal.lastIndexOf(" ") == descripcioFinal.length() - 1) {
                descripcioFinal = descripcioFinal.substring(0, descripcioFinal.length() - 1) + ". ";
            }
            else {
                descripcioFinal += ".";
            }
        }

        // Device data extends the description; the justified copy stored in auxDescri is what the
        // XML receives.
        if (getIsAparellDescripcio()) {
            descripcioFinal = getInfraccioDescripcioAparell(descripcioFinal);
        }

        tvFetDenunciat.setText(descripcioFinal);
        auxDescri[0] = Utilities.JustificaText(descripcioFinal, 47, false);
    }

    /**
     * Appends the device text unless esDrogues is set, then adds by infraction type: the
     * measurement text for A, the speed text for V, and for S on a ticket that is not type G the
     * noise text replaces the whole description, device text included.
     */
    private String getInfraccioDescripcioAparell(String descripcioFinal) {
        String descripcioExtesa = getPatroDescripcioAparell();
        descripcioExtesa = bindDescripcioAparell(descripcioExtesa);

        if (!esDrogues) {
            descripcioFinal += descripcioExtesa;
        }

        if (InfraccioBBDD.TipInfrac.equals("A")) {
            descripcioExtesa = getPatroDescripcioMesura();
            descripcioExtesa = bindDescripcioMesura(descripcioExtesa);
            descripcioFinal += descripcioExtesa;
        } else if (InfraccioBBDD.TipInfrac.equals("V")) {
            if (isDescripcioVelocitatCustom(descripcioFinal)) {
                descripcioFinal = bindDescripcioVelocitatCustom(descripcioFinal);
            } else {
                descripcioFinal = bindDescripcioVelocitat(descripcioFinal);
            }
        } else if (InfraccioBBDD.TipInfrac.equals("S")) {
            if (!isGrua()) {
                descripcioExtesa = getString(R.string.impbut_descripextend_txtmesuressoroll);
                descripcioExtesa = bindDescripcioSoroll(descripcioExtesa);

                descripcioFinal = descripcioExtesa;
            }
        }

        return descripcioFinal;
    }

    /**
     * Sets the full amount and points from the row; for type V the speed table overrides both,
     * using the corrected speed when there is one, and writes them back into auxInfrac. The
     * discounted amount is then computed and shown as full / discounted.
     */
    private void setInfraccioImportPunts() {
        butImport = auxInfrac[4];

        String importPuntsNumerico = auxInfrac[5];

        // Missing points show as 0.
        if (importPuntsNumerico == null) {
            importPuntsNumerico = "0";
        }

        if (InfraccioBBDD.TipInfrac.equals("V")) {
            String velocitatVehicle = denuncia.getVelocitatVehicle();
            String velVehicleCorregida =
                    !denuncia.getVelocitatVehicleCorregida().isEmpty() ? denuncia.getVelocitatVehicleCorregida() : velocitatVehicle;

            Cursor velocidad = dt.selectvelocitat(denuncia.getVelocitatLimit(), velVehicleCorregida);
            if (velocidad != null) {
                auxVeloc[0] = velocidad.getString(0);
                auxVeloc[1] = velocidad.getString(1);
                auxVeloc[2] = velocidad.getString(2);
                velocidad.close();
            }

            butImport = auxVeloc[1];
            importPuntsNumerico = auxVeloc[2];
            auxInfrac[4] = auxVeloc[1];
            auxInfrac[5] = auxVeloc[2];
        }

        tvPunts.setText(importPuntsNumerico);

        calcularImpDenun();

        String importInfraccio = Utilities.FormatStrToStrMoneda(butImport) + " / " +
                Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc());
        tvImportCompletInfraccio.setText(importInfraccio);
    }

    /**
     * Type S tickets hide the vehicle labels, the points and the non-notification block;
     * Convivencia2 also hides the plate, amount and vehicle data.
     */
    private void configurarCampsVisiblesConvivencia() {
        tvLabelMatricula.setVisibility(View.GONE);
        tvLabelTipoVehicle.setVisibility(View.GONE);
        tvLabelMarcaVehicle.setVisibility(View.GONE);
        tvLabelColorVehicle.setVisibility(View.GONE);
        tvLabelPunts.setVisibility(View.GONE);
        tvPunts.setVisibility(View.GONE);

        mostrarNoNotificacioLayout(false);

        if (isConvivencia2()) {
            removeFieldsForConvivencia2();
        }
    }

    private void configurarCampsVisiblesGrua() {
        checkObservacionsLayoutVisibility();

        configurarCampsVisiblesComunsGruaZonaBlava();
    }

    private void configurarCampsVisiblesZonaBlava() {
        if (denuncia.getObservacionsInfracZb().length() > 0) {
            tvObservacions.setText(denuncia.getObservacionsInfracZb());
        }

        checkObservacionsLayoutVisibility();

        configurarCampsVisiblesComunsGruaZonaBlava();
    }

    /**
     * Shared by the G and ZB layouts: hides the non-notification block, the offender block, the
     * signature area, the agent code and the signature caption.
     */
    private void configurarCampsVisiblesComunsGruaZonaBlava(){
        mostrarNoNotificacioLayout(false);

        mostrarInfractorLayout(false);

        findViewById(R.id.signatura).setVisibility(View.GONE);

        tvCodiAgent.setVisibility(View.GONE);

        tvFirmesInfo.setVisibility(View.GONE);
    }

    /**
     * General layout: the non-notification block shows only when the ticket has no NIF.
     */
    private void configurarCampsVisiblesAltres() {
        tvLabelMatricula.setVisibility(View.VISIBLE);
        tvLabelTipoVehicle.setVisibility(View.VISIBLE);
        tvLabelMarcaVehicle.setVisibility(View.VISIBLE);
        tvLabelColorVehicle.setVisibility(View.VISIBLE);
        tvLabelPunts.setVisibility(View.VISIBLE);
        tvPunts.setVisibility(View.VISIBLE);
        if (denuncia.getNif().isEmpty()) {
            mostrarNoNotificacioLayout(true);
        } else {
            mostrarNoNotificacioLayout(false);
        }
    }

    /**
     * Fills the fields every layout shows; make and model are joined with a space.
     */
    private void configurarCampsVisiblesComuns() {
        tvNumDenuncia.setText(denuncia.getButlleti());

        tvDataDenuncia.setText(denuncia.getDataInfraccio());
        tvHoraDenuncia.setText(denuncia.getHorainfrac());

        tvMatricula.setText(denuncia.getMatricula());
        tvTipoVehicle.setText(denuncia.getDescripcioTipusVehicle());
        tvColorVehicle.setText(denuncia.getColor());

        String marcaVehicle = denuncia.getDesmarca() + " " + denuncia.getModel();
        tvMarcaVehicle.setText(marcaVehicle);

        if (denuncia.getMatricula().isEmpty()) {
            mostrarVehicleLayout(false);
        } else {
            mostrarVehicleLayout(true);
        }
    }

    /**
     * Hides the observations block when the view's text is empty.
     */
    private void checkObservacionsLayoutVisibility() {
        if (tvObservacions.getText().equals("")) {
            rlObservacions.setVisibility(View.GONE);
        } else {
            rlObservacions.setVisibility(View.VISIBLE);
        }
    }

    private void mostrarNoNotificacioLayout(boolean mostrar) {
        if (mostrar) {
            rlNoNotificacio.setVisibility(View.VISIBLE);
        } else {
            rlNoNotificacio.setVisibility(View.GONE);
        }
    }

    private void mostrarInfractorLayout(boolean mostrar) {
        if (mostrar) {
            rlInfractor.setVisibility(View.VISIBLE);
        } else {
            rlInfractor.setVisibility(View.GONE);
        }
    }

    private void mostrarVehicleLayout(boolean mostrar) {
        if (mostrar) {
            rlTitleVehicle.setVisibility(View.VISIBLE);
            llDadesVehicle.setVisibility(View.VISIBLE);

            vBottomVehicleLine.setVisibility(View.VISIBLE);
            tvLabelMatricula.setVisibility(View.VISIBLE);
        } else {
            rlTitleVehicle.setVisibility(View.GONE);
            llDadesVehicle.setVisibility(View.GONE);

            vBottomVehicleLine.setVisibility(View.GONE);
            tvLabelMatricula.setVisibility(View.GONE);
        }
    }

    /**
     * Device data is present when the device type list is set; for type A infractions a first
     * measurement is also required.
     */
    private boolean getIsAparellDescripcio() {
        boolean isAparell = !denuncia.getCodListDades().equals("");

        if (InfraccioBBDD.TipInfrac.equals("A") && denuncia.getPrimera().equals("")) {
            isAparell = false;
        }

        return isAparell;
    }

    /**
     * The alternative text is used only when the institution's ticket format is 1 and the language
     * code is ca; getPatroDescripcioMesura follows the same rule.
     */
    private String getPatroDescripcioAparell() {
        String patro = getString(R.string.impbut_descripextend_txtaparell);

        if (institucio.getFormatButlleta().equals("1")) {
            String idioma = IdiomaSingleton.getInstance().getCodidioma();
            if (idioma.equals("ca")) {
                patro = getString(R.string.impbut_descripextend_txtaparell_diba);
            }
        }
        return patro;
    }

    private String getPatroDescripcioMesura() {
        String patro = getString(R.string.impbut_descripextend_txtmesuresalc);

        if (institucio.getFormatButlleta().equals("1")) {
            String idioma = IdiomaSingleton.getInstance().getCodidioma();
            if (idioma.equals("ca")) {
                patro = getResources().getString(R.string.impbut_descripextend_txtmesuresalc_diba);
            }
        }

        return patro;
    }

    /**
     * Fills the device placeholders with type, make, model, serial number and calibration date
     * from the ticket.
     */
    private String bindDescripcioAparell(final String patro) {
        String descripcioAparell = patro;

        descripcioAparell = descripcioAparell.replace("#APARELLTIPUS#", denuncia.getCodListDades());
        descripcioAparell = descripcioAparell.replace("#APARELLMARCA#", denuncia.getCodmarcadis());
        descripcioAparell = descripcioAparell.replace("#APARELLMODEL#", denuncia.getCodmodelo());
        descripcioAparell = descripcioAparell.replace("#APARELLNUMSERIE#", denuncia.getCodnumser());
        descripcioAparell = descripcioAparell.replace("#APARELLDATACALIB#", denuncia.getCoddatarev());

        return descripcioAparell;
    }

    /**
     * Fills the two measurements and the time of each.
     */
    private String bindDescripcioMesura(final String patro) {
        String descripcioMesura = patro;

        descripcioMesura = descripcioMesura.replace("#PRIMERAH#", denuncia.getPrimerah());
        descripcioMesura = descripcioMesura.replace("#PRIMERA#", denuncia.getPrimera());
        descripcioMesura = descripcioMesura.replace("#SEGONAH#", denuncia.getSegonah());
        descripcioMesura = descripcioMesura.replace("#SEGONA#", denuncia.getSegona());

        return descripcioMesura;
    }

    /**
     * Formats the speed text with the measured speed, corrected speed and limit in that order,
     * appends the margin text when a margin is set, and stores the result on the ticket, where
     * bindDescripcioVelocitatCustom reads it. The returned text is the description, a space, then
     * this speed text.
     */
    private String bindDescripcioVelocitat(final String descripcioGeneral) {
        denuncia.setDescripcioVelocitatCorregida("");

        String descripcioVelocitatFormatted;
        String descripcioVelocitatPatro = getString(R.string.descripcioInfraccioVelocitatVehicle);
        String descripcioVelocitatMargePatro =
                getString(R.string.descripcioInfraccioVelocitatVehicleMarge);

        descripcioVelocitatFormatted = String.format(descripcioVelocitatPatro,
                denuncia.getVelocitatVehicle(),
                denuncia.getVelocitatVehicleCorregida(),
                denuncia.getVelocitatLimit());

        // Afegeix el marge d'error si s'ha informat
        if (!denuncia.getMargeError().isEmpty()) {
            descripcioVelocitatFormatted += String.format(descripcioVelocitatMargePatro,
                    denuncia.getMargeError());
        }

        denuncia.setDescripcioVelocitatCorregida(descripcioVelocitatFormatted);
        String descripcioFormatted = descripcioGeneral + ' ' + descripcioVelocitatFormatted;

        return descripcioFormatted;
    }

    private String bindDescripcioVelocitatCustom(final String descripcioGeneral) {
        String descripcioSoroll = descripcioGeneral;
        final String tagVelocitat = "[@VELOCITAT@]";
        final String tagVelocitatCorregida = "[@VELOCI@]";
        final String tagVelocitat2 = "[@VEL@]";
        final String tagLimitVelociatat = "[@LIMITV@]";
        final String tagLimitVelociatat2 = "[@VELIM@]";

        if (descripcioSoroll.contains(tagVelocitat)) {
            descripcioSoroll = descripcioSoroll.replace(tagVelocitat, denuncia.getVelocitatVehicle());
        }

        if (descripcioSoroll.contains(tagVelocitatCorregida)) {
            if (denuncia.getDescripcioVelocitatCorregida().length() > 0) {
                descripcioSoroll = descripcioSoroll.replace(tagVelocitatCorregida, denuncia.getDescripcioVelocitatCorregida());
            } else {
                descripcioSoroll = descripcioSoroll.replace(tagVelocitatCorregida, denuncia.getVelocitatVehicle());
            }
        } else {
            if (denuncia.getDescripcioVelocitatCorregida().length() > 0) {
                descripcioSoroll += denuncia.getDescripcioVelocitatCorregida();
            }
        }

        if (descripcioSoroll.contains(tagVelocitat2)) {
            descripcioSoroll = descripcioSoroll.replace(tagVelocitat2, denuncia.getVelocitatVehicle());
        }

        if (descripcioSoroll.contains(tagLimitVelociatat)) {
            descripcioSoroll = descripcioSoroll.replace(tagLimitVelociatat, denuncia.getVelocitatLimit());
        }

        if (descripcioSoroll.contains(tagLimitVelociatat2)) {
            descripcioSoroll = descripcioSoroll.replace(tagLimitVelociatat2, denuncia.getVelocitatLimit());
        }

        return descripcioSoroll;
    }

    /**
     * Any text containing both [@ and @], even as parts of different tags, counts as custom.
     */
    private boolean isDescripcioVelocitatCustom(final String descripcioGeneral) {
        String tagInicial = "[@";
        String tagFinal = "@]";
        return descripcioGeneral.contains(tagInicial) && descripcioGeneral.contains(tagFinal);
    }

    /**
     * The noise level comes from the ticket's speed limit field.
     */
    private String bindDescripcioSoroll(final String patro) {
        String descripcioSoroll = patro;

        descripcioSoroll = descripcioSoroll.replace("#NIVELLDB#", denuncia.getVelocitatLimit());

        return descripcioSoroll;
    }

    /**
     * The repeated-number check only runs when the terminal check passes, so at most one of their
     * dialogs is shown.
     */
    private boolean isPreValidated() {
        final boolean validarDadesTerminal = validarDadesTerminal();
        boolean validarDadesDenunciaRepetida = false;
        if (validarDadesTerminal) {
            validarDadesDenunciaRepetida = validarDadesDenunciaRepetida();
        }
        return validarDadesTerminal && validarDadesDenunciaRepetida;
    }

    /**
     * Invalid when the terminal parameter ERROR is 5 or 6; a failing lookup leaves the ticket
     * valid.
     */
    private boolean validarDadesTerminal() {
        boolean esValid = true;
        try {
            String error = "";
            if (Utilities.GetParametreTerminal("ERROR", session) != null) {
                error = Utilities.GetParametreTerminal("ERROR", session);
            }

            if (error != null && (error.equals("5") || error.equals("6"))) {
                esValid = false;
            }

        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }

        return esValid;
    }

    /**
     * A session is created when none exists so the lookup can run; when the number is already
     * among the saved tickets, a blocking dialog closes the screen.
     */
    private boolean validarDadesDenunciaRepetida() {
        boolean esValid = true;

        try {
            String butlleti = SingletonDenuncia.getInstance().getDenuncia().getButlleti();

            if (!SessionSingleton.getInstance().hasSession()) {
                SessionSingleton.getInstance().setSession(new Session());
            }
            session = SessionSingleton.getInstance().getSession();

            if (UtlButlleti.isDenunciaEnGravbutBool(IniciBBDD.gb, butlleti, session)) {
                new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Alerta!")
                        .setMessage(R.string.errorDadesNumButlletaRepetit).setPositiveButton("OK",
                        (dialog, which) -> finish()).show();

                esValid = false;
                LogService.escriureLog(LogLevel.ERROR, TAG + R.string.errorDadesNumButlletaRepetit,
                        LogType.LOG);
            }

        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
        return esValid;
    }

    /**
     * On failure keeps the error texts and pages, disables btnNou and shows the dialog; on success
     * enables btnNou.
     */
    private void validarDades() {
        ValidadorDades validador = new ValidadorDades(getApplicationContext());
        butlletaValida = validador.validarDades();

        if (!butlletaValida) {
            llistaErrorsValidacioDades = validador.getErrorList();
            llistaPaginesErrors = validador.getPaginesList();
            showValidationErrorList();
        }
        else {
            btnNou.setEnabled(true);
        }
    }

    private void showValidationErrorList() {
        try {
            btnNou.setEnabled(false);
            setPaginesError();
            mostrarDialogErrors();
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.IMPRESSIO_PREVIEW);
        }
    }

    /**
     * Each message is followed by a blank line, so messages A and B give A, a blank line, B and a
     * blank line. The title is always the field-validation text.
     */
    private void mostrarDialogErrors() {
        String errors = "";
        String titol = "";

        boolean isZonaBlava = NovaDenTab.TipusButlleti.equals("Z");
        boolean isGrua = NovaDenTab.TipusButlleti.equals("G");

        for (String errorValidacio : llistaErrorsValidacioDades) {
            errors = errors.concat(errorValidacio + "\n\n");
        }

        titol = getResources().getString(R.string.validacamps);

        sendAlerta("alert", titol, errors);
    }

    /**
     * Each page overwrites the previous choice, so only the last page in the list is reopened:
     * lloc then infraccio leaves infraccio.
     */
    private void setPaginesError() {
        for (String pagina : llistaPaginesErrors) {
            sMenu.setMenu_to_open(pagina);
        }
    }

    /**
     * Stores the dialog in the singleton and starts ApplicationDialogActivity to show it; the
     * local variable hides the field of the same name.
     */
    private void sendAlerta(String tipus_execucio, String titol, String missatge) {
        ApplicationDialog appDialog;
        appDialog = new ApplicationDialog(tipus_execucio, titol, missatge);
        appDialog.setPositiveButton("Ok");
        SingletonApplicationDialog.getInstance().setApplicationDialog(appDialog);
        startActivity(new Intent(this, ApplicationDialogActivity.class));
    }

    /**
     * Remaining minutes that fail to parse count as 0. Positive minutes show the valid-ticket text
     * followed by the time from TimeUtils.timeConvert; zero or negative show nothing. btnNou is
     * made visible again in every case.
     */
    private void ajustarAlertValidarTicket(ResultadoValidacion resultadoValidacion) {
        SessionSingleton s = SessionSingleton.getInstance();
        Session session = s.getSession();
        Boolean valido = true;
        String texto = "";
        int minutosRestantes = 0;
        String pago = "";
        try {
            minutosRestantes = Integer.parseInt(resultadoValidacion.ResultadoValidacion.minutosRestantes);
        } catch (Exception e) {
            //Tratar Error
        }
        if (minutosRestantes != 0) {
            if (minutosRestantes > 0) {
                texto = getResources().getString(R.string.zb_search_siticket) + " " + TimeUtils.timeConvert(minutosRestantes, this);

                if (institucio.getCercadorMostrarImport().equals("1")) {
                    if (resultadoValidacion.ResultadoValidacion.pago != null && resultadoValidacion.ResultadoValidacion.pago.length() > 0) {
                        String titulo_precio = getResources().getString(R.string.zb_aviso_ticket_importe);
                        pago = resultadoValidacion.ResultadoValidacion.pago;
                    } else if (resultadoValidacion.ResultadoValidacion.listaTickets != null &&
                            resultadoValidacion.ResultadoValidacion.listaTickets.get(0) != null &&
                            resultadoValidacion.ResultadoValidacion.listaTickets.get(0).getCantidadPago().length() > 0) {
                        String titulo_precio = getResources().getString(R.string.zb_aviso_ticket_importe);
                        pago = resultadoValidacion.ResultadoValidacion.listaTickets.get(0).getCantidadPago();
                    }
                }
            } else {
                texto = "";
            }

        }
        btnNou.setVisibility(View.VISIBLE);

        if (texto.length() > 0) {
            alertValidacioTicket(texto);
        }
    }

    /**
     * Handles the raw-text replies of the V2 to V4 calls. A reply without minutos shows nothing. A
     * reply containing ResultadoValidacion is parsed only when it also holds the quoted pattern
     * checked here, and its minutes stay 0, so only replies without ResultadoValidacion, whose
     * first parsed value is the minutes, can raise the alert. Any parse failure shows nothing.
     */
    private void ajustarAlertValidarTicket(String respostaPeticio) {
        String texto = "";
        int minutosRestantes = 0;
        String pago = "";
        try {
            ArrayList<String> parserResult;
            String stringMinutos = "0";
            String stringImporte = "";

            if (respostaPeticio.contains("minutos")) {
                // wsFinal o wsGPS
                if (!respostaPeticio.contains("ResultadoValidacion") || (respostaPeticio.contains("ResultadoValidacion") && (respostaPeticio.contains("s\": \"0")))) {
                    parserResult = Utilities.readJsonValidarTicket(respostaPeticio);
                    if (!respostaPeticio.contains("ResultadoValidacion")) {
                        stringMinutos = parserResult.get(0);
                        stringImporte = parserResult.get(1);
                    }
                    minutosRestantes = Integer.parseInt(stringMinutos);
                    if (minutosRestantes > 0) {
                        texto = getResources().getString(R.string.zb_search_siticket) + " " + TimeUtils.timeConvert(minutosRestantes, this);
                    }
                }
            }
        } catch (Exception e) {
            texto = "";
        }

        btnNou.setVisibility(View.VISIBLE);

        if (texto.length() > 0) {
            alertValidacioTicket(texto);
        }
    }

    /**
     * Continue presses btnNou on the agent's behalf, so the ticket proceeds exactly as if the
     * button had been clicked; Cancel only closes the dialog.
     */
    private void alertValidacioTicket(final String texto) {
        new AlertDialog.Builder(this, R.style.AlertDialog).setTitle(R.string.app_alerta)
                .setMessage(texto)
                .setPositiveButton(R.string.btn_continuar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            btnNou.performClick();
                        } catch (Exception e) {
                            //Tratar Error
                        }
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns to Principal with CLEAR_TOP, removing the screens above it.
     */
    private void anarAmenuPrincipal() {
        Intent intent = new Intent(PreviewActivity.this, Principal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    //endregion

    //region - ENVIAMENT DE LA BUTLLETA
    private void imprimir(boolean isBack) {
        // Institution 88300 goes to Principal; every other one opens ScanActivityNew after
        // resetting the menu state with sMenu.init. A grua reprint first stores the ticket's
        // agentPOL in VariablesGlobals, and isBack also closes this screen.
        if (!institucio.getCodInstit().equals("88300")) {
            try {
                if (denuncia.getReimpressio_grua().equals("1")) {
//                    Importante: Si lo que se esta imprimiendo es una multa vuelta a ser enviada desde el POL por el AgenteGRUA AgentPOL == CodiAgentGrua
                    VariablesGlobals vars = VariablesGlobals.getInstance();
                    vars.put("agentPOL", denuncia.getAgentPOL());
                }
            } catch (Exception ex) {
                Log.e("ImpBut.java ", "imprimir() " + ex.getMessage().toString());

                SessionSingleton s = SessionSingleton.getInstance();
                if (s.hasSession()) {
                    Utilities.escriureLog("Impbut.java: imprimir() " + ex.getMessage().toString(), s.getSession());
                }
            }

            Intent i;
            i = new Intent(PreviewActivity.this, ScanActivityNew.class);
            // netejar dades infracció
            netegarFaltaCamps();
            startActivity(i);
            if (isBack) {
                finish();
            }
        } else {
            Intent i = new Intent(PreviewActivity.this, Principal.class);
            startActivity(i);
        }
    }

    private void netegarFaltaCamps() {
        sMenu.init();
    }

    /**
     * Starts a new grua proposal from a saved one: the ticket's data goes into VariablesGlobals,
     * the counter for the current type is incremented, and NovaDenTab_POL opens with the
     * new-proposal source before this screen finishes.
     */
    private void generarNovaProposta() {
        try {

            emplenarVariablesGrua();

            SessionSingleton s = SessionSingleton.getInstance();
            if (s.hasSession()) {
                Utilities.IncrementaCntButlleti(s.getSession(), NovaDenTab.TipusButlleti);
            }


            Intent intent = new Intent(PreviewActivity.this, NovaDenTab_POL.class);
            intent.putExtra(NovaDenTab_POL.SRC, ConstMENU.GRUA_NOVAPROP_ID);
            startActivity(intent);

            finish();


        } catch (Exception ex) {
            Log.e("ImpBut,java ", "generarNovaProposta() " + ex.getMessage().toString());
            SessionSingleton s = SessionSingleton.getInstance();
            if (s.hasSession()) {
                Utilities.escriureLog("ImpBut,java : generarNovaProposta() " + ex.getMessage().toString(), s.getSession());
            }
        }
    }

    /**
     * Two-digit padding: 7 gives 07, 12 stays 12.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Shows a progress dialog unless the screen is finishing, then does the whole save and send on
     * a new thread. The thread ends by posting msg to progressHandler, which finishes the work on
     * the main thread.
     */
    private void enviarButlleta() {
        SessionSingleton s = SessionSingleton.getInstance();
        if (s.hasSession()) {
            Utilities.escriureLogAmpli("ImpBut.java - Comencament de enviarButlleta()", s.getSession(), institucio);
        }
        try {

            if (!this.isFinishing())
            {
                myProgress = ProgressDialog.show(this, getString(R.string.impbut_gravbut),
                        getString(R.string.impbut_desant), true);
            }

            Thread t1 = new Thread() {

                @Override
                public void run() {
                    // The observations built by setObservacionsAux are written into the ticket
                    // before the payment references and the XML are built.
                    denuncia.setObservacionsInfraccio(auxObserv);
                    // Modality 2 builds the C60 barcode and stores the payment reference; modality
                    // 3 builds its own barcode and reference. Other modalities store neither.
                    if (institucio.getPagModalitat().equals("2")) {
                        Log.e("MODALITAT:", "MOD2");
                        GeneraC60(institucio.isButConAno());

                        InsertReferencia();
                    } else if (institucio.getPagModalitat().equals("3")) {
                        Log.e("MODALITAT:", "MOD3");
                        GeneraC60Mod3();
                        InsertReferenciaMod3();
                    }
                    Utilities.escriureLogAmpli("ImpBut.java - despres de getPagModalitat()  enviarButlleta()", s.getSession(), institucio);
                    denuncia.setAnulada("0");

                    // A three-character terminal id starting with 0 loses that digit: 012 becomes
                    // 12, which parseInt then reads as the terminal number.
                    String terminalHex = Principal.idterminal;
                    if(Principal.idterminal.length()==3 && Principal.idterminal.startsWith("0")){
                        terminalHex = Principal.idterminal.substring(1,3);
                    }

                    // Parking ON
                    if (institucio.getCodiAnulacio().equals("1") &&
                            NovaDenTab.TipusButlleti.equals("Z") &&
                            UtlButlleti.getFineType(denuncia.getIdInfraccio()) != null) {
                        // Annulment code 1 on type Z tickets with a known fine type: the key is
                        // built from fine type, terminal number and the infraction's date and
                        // time.
                        denuncia.setAnulcod(AnulacionParkeon.getInstance().getClauAnulacioParkeonActualitzat(UtlButlleti.getFineType(denuncia.getIdInfraccio()), Integer.parseInt(terminalHex), denuncia.getDataInfraccio(), denuncia.getHorainfrac(), true));
                    } else if (institucio.getCodiAnulacio().equals("5") &&
                            NovaDenTab.TipusButlleti.equals("Z") &&
                            UtlButlleti.getFineType(denuncia.getIdInfraccio()) != null) {

                        // zbdataanul is split on a space into a date part and a time part. The
                        // seconds of horainfrac are appended to the time part, so "10:20" with
                        // horainfrac "10:15:30" becomes "10:20:30". Without a time part,
                        // horainfrac is used as it is, and without a date the infraction's date.
                        String[] zbdataanuls = null;
                        zbdataanuls = denuncia.getZbdataanul().split(" ");
                        String getSeconds = denuncia.getHorainfrac().substring(denuncia.getHorainfrac().lastIndexOf(":"));

                        String zbdataanul = zbdataanuls[0].isEmpty() ? denuncia.getDataInfraccio() : zbdataanuls[0];
                        String zbtimeanul = denuncia.getHorainfrac();
                        if (zbdataanuls.length > 1) {
                            zbtimeanul = zbdataanuls[1];
                            zbtimeanul = zbtimeanul + getSeconds;
                        }

                        denuncia.setAnulcod(AnulacionParkeon.getInstance().getClauAnulacioParkeonActualitzat(UtlButlleti.getFineType(denuncia.getIdInfraccio()), Integer.parseInt(terminalHex), zbdataanul, zbtimeanul, true));


                    } else if (institucio.getCodiAnulacio().equals("3") &&
                            NovaDenTab.TipusButlleti.equals("Z") &&
                            UtlButlleti.getFineType(denuncia.getIdInfraccio()) != null) {
                        // Parking ON amb codis QR
                        denuncia.setAnulcod(AnulacionParkeonQr.getInstance().getClauAnulacioQr(UtlButlleti.getFineType(denuncia.getIdInfraccio()), denuncia.getButlleti(), denuncia.getZbdataanul()));
                    } else if (institucio.getCodiAnulacio().equals("6") &&
                            NovaDenTab.TipusButlleti.equals("Z") &&
                            UtlButlleti.getFineType(denuncia.getIdInfraccio()) != null) {
                        denuncia.setAnulcod(AnulacionQrBoiLlobregat.getInstance().getClauAnulacioQr(UtlButlleti.getFineType(denuncia.getIdInfraccio()), denuncia.getButlleti(), denuncia.getZbdataanul()));
                    } else if (institucio.getCodiAnulacio().equals("7") &&
                            NovaDenTab.TipusButlleti.equals("Z") &&
                            UtlButlleti.getFineType(denuncia.getIdInfraccio()) != null) {
                        // El codi d'anul·lació és el número de butlletí
                        denuncia.setAnulcod(denuncia.getButlleti());
                    }

                    // Falls back to the logged-in agent's code when the ticket has none.
                    if (denuncia.getCodiagent().equals("")) {
                        denuncia.setCodiagent(SingletonAgent.getInstance().agent.getCodi());
                    }

                    // For grua reprints the grua agent code takes the ticket's agentPOL.
                    if (denuncia.getReimpressio_grua().equals("1")) {
                        denuncia.setCodiagentgrua(denuncia.getAgentPOL());
                    }

                    // Saves the ticket record. The signatures are stored right after, and only
                    // then are the signature flags reset and the signature folder emptied, so this
                    // order must be kept.
                    boolean gravat = gb.DesaButlletiGravBut(session, institucio);

                    // The thread keeps going after this and posts again at the end.
                    if (!gravat) {
                        Message message = new Message();
                        message.what = 3;
                        progressHandler.sendMessage(message);
                    }

                    if (s.hasSession()) {
                        gb.guardarSignatures(denuncia.getButlleti(), denuncia.getCodiagent(), denuncia.getCodiagent2(), s.getSession());
                    }

                    // Pongo todos los estados de firma a falso
                    denuncia.setFirmaAgent1("0");
                    denuncia.setFirmaAgent2("0");
                    denuncia.setFirmaDenunciat("0");
                    denuncia.setFirmaAltreAgente("0");

                    netegaCarpetaFirmes();

                    if (s.hasSession()) {
                        Utilities.escriureLogAmpli("ImpBut.java - despres de denuncia.setFirmaDenunciat enviarButlleta()", s.getSession(), institucio);
                        // Increments the ticket counter for the current bulletin type.
                        Utilities.IncrementaCntButlleti(s.getSession(), NovaDenTab.TipusButlleti);
                    }

                    // Builds the XML, which also marks the session for reprint of this number. If
                    // building fails, strCosButlleta keeps its previous value, null on a first
                    // send, and progressHandler reports the XML error for null.
                    OmpleStrButlleti();

                    String msgnotifis = "";
                    boolean connexio = Utilities.isOnline(getApplicationContext());

                    try {
                        // In test mode nothing is sent and msgnotifis stays empty, so the outcome
                        // is code 0; for type D the progress dialog is closed here.
                        if (institucio.getTest().equals("1")) {
                            if (denuncia.getTipusbutlleti().equals("D")) {
                                if (myProgress.isShowing()) {
                                    myProgress.dismiss();
                                    myProgress.cancel();
                                }
                            }
                        } else {
                            // Sends only when online. An actualitzarDades reply marks the SOM_XLT
                            // data for update, a reply containing ERROR5 in any letter case moves
                            // the ticket files to the duplicates folder, and any other reply
                            // clears the update mark.
                            if (connexio) {
                                msgnotifis = new WSCalls().SendSingleNotification(institucio.getUrlWebService(), institucio.getCodInstit(), Principal.idterminal, strCosButlleta, PreviewActivity.this.getApplicationContext(), institucio.getDboIdInstit());
                                if (msgnotifis.contains("actualitzarDades")) {
                                    institucio.setActualitzarSOM_XLT(true);
                                } else if (msgnotifis.toUpperCase().contains("ERROR5")) {
                                    moureFitxerADuplicats(denuncia.getButlleti());
                                } else {
                                    institucio.setActualitzarSOM_XLT(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    msg = new Message();
                    // OK replies become code 1 with no text, Alerta# replies code 1 with the text
                    // after the prefix, and everything else, including offline and test mode, code
                    // 0.
                    if (msgnotifis.startsWith("OK")) {
                        msg.what = 1;
                        msg.obj = "";
                    } else if (msgnotifis.startsWith("Alerta#")) {
                        msg.what = 1;
                        String aux = "";

                        // Alerta# has seven characters, so Alerta#Revise becomes Revise.
                        aux = msgnotifis.substring(7, msgnotifis.length());
                        msg.obj = aux;
                    } else {
                        msg.what = 0;
                        msg.obj = "";

                    }
                    SessionSingleton s = SessionSingleton.getInstance();
                    Utilities.escriureLog("Message from enviarButlleta " + msg.what, s.getSession());

                    //miro la carpeta de imagenes temporales y si las hay renombro los archivos

                    moureImatgesATransf(denuncia.getMatricula());

                    progressHandler.sendMessage(msg);
                    // Marks the ticket saved, so btnNou prints from now on instead of sending
                    // again.
                    esDesada = true;
                }
            };
            t1.start();

        } catch (Exception ex) {
            Log.e("ImpBut,java ", "enviarButlleta() " + ex.getMessage().toString());
            if (s.hasSession()) {
                Utilities.escriureLog("ImpBut,java : enviarButlleta() " + ex.getMessage().toString(), s.getSession());
            }
        }
    }

    /**
     * For ERROR5 replies every file in the data folder whose name contains the ticket number is
     * copied to the duplicates folder and deleted; a failed copy is logged and that file is kept.
     */
    private void moureFitxerADuplicats(String dbutletiXML) {
        File carpeta = new File(SessionSingleton.getInstance().getSession().getArrelApp_dades());
        String[] ficheros = carpeta.list();

        for (String fileName : ficheros) {
            File file = new File(carpeta, fileName);
            try {
                if (file.exists() && file.isFile() && file.getName().contains(dbutletiXML)) {
                    copyFile(file, new File(SessionSingleton.getInstance().getSession().getArrelApp_duplicats() + file.getName()));
                    file.delete();
                }
            } catch (Exception e) {
                Utilities.escriureLog("Error copy file to duplicats - " + file.getName(), SessionSingleton.getInstance().getSession());
            }
        }
    }

    /**
     * Creates the destination's parent folder with mkdir, which makes only the last level, then
     * copies the bytes through FileChannel.transferTo.
     */
    public static void copyFile(File src, File dst) throws IOException {
        File destFolder = new File(dst.getParent());
        if (!destFolder.exists()) {
            destFolder.mkdir();
        }

        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
    }

    /**
     * Grua path: the proposal table is created, the ticket saved into it, and the web-service
     * update started on its own thread with the new row id. Proposals generated from the central
     * increment the counter, then the images are moved and the screen waits for the first image
     * result.
     */
    private void tipusGrua() {
        utlGravButCrearTaula();
        //Si fuera grua la insertariamos en la tabla de proposta de grua
        int lastID = gb.guardaPropostaAGravbut(denuncia);
        actualitzarPropostaGrua(lastID);

        if (denuncia.getPropostaGrua().equals("1"))  // En caso de que fuera una proposta
        {
            if (denuncia.getGenerada_des_de_central().equals("1")) {
                Session session = this.session;

                if (session != null) {
                    Utilities.IncrementaCntButlleti(session, NovaDenTab.TipusButlleti);
                }
            }
        }

        try {
            ProgressDialog CargarFoto = ProgressDialog.show(this, getString(R.string.impbut_enviant), getString(R.string.impbut_enviant_esperi), true);

            moureImatgesATransf(denuncia.getMatricula());
            EnviarFitxers.getInstance().init(getApplicationContext());

            // Loops on the calling thread until primeraImatgeEnviada returns a non-zero code; a
            // code of 2 shows a blocking error dialog that closes the screen.
            int codigoEnviar = EnviarFitxers.getInstance().primeraImatgeEnviada();
            while (codigoEnviar == 0) {
                // espero que se envien todas las fotos
                codigoEnviar = EnviarFitxers.getInstance().primeraImatgeEnviada();
            }

            CargarFoto.dismiss();
            if (!isFinishing()) {
                if (codigoEnviar == 2) {

                    new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(false)
                            .setTitle(getString(R.string.error_enviant_arxius))
                            .setMessage(R.string.error_enviant_arxius_msg)
                            .setPositiveButton(getString(R.string.app_acceptar),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            finish();
                                        }
                                    }).show();
                }
            }
        } catch (Exception ex) {
            Log.e("Imbut.java ", "Error en l'enviament d'imatges de grua: " + ex.getMessage());
            SessionSingleton s = SessionSingleton.getInstance();
            if (s.hasSession()) {
                Utilities.escriureLog("Error en l'enviament d'imatges de grua: " + ex.getMessage(), s.getSession());
            }
        }
    }

    private void utlGravButCrearTaula() {
        gb.crearTaulaProposta();
    }

    /**
     * Deletes every file in the signature folder; only called after guardarSignatures has stored
     * them.
     */
    private void netegaCarpetaFirmes() {
        File directorio = new File(session.getArrelApp_firmas());

        if (directorio.isDirectory()) {
            String[] ficheros = directorio.list();
            for (int i = 0; i < ficheros.length; i++) {
                File miFichero = new File(directorio, ficheros[i]);
                miFichero.delete();
            }
        }
    }

    /**
     * Remembers street id, zone and street name in VariablesGlobals for the next zone ticket, and
     * turns the ticket into a grua proposal when the removal box is ticked.
     */
    private void tipusZB() {
        VariablesGlobals vars = VariablesGlobals.getInstance();
        vars.put("ultim_dboidecarrerZB", denuncia.getIdCarrer());
        vars.put("ultima_zonaZB", denuncia.getZona());
        vars.put("ultima_nomCarrerZB", denuncia.getCarrer());

        if (checkImplicaRetirada.isChecked()) {
            denuncia.setPropostaGrua("1");
        }
    }

    /**
     * Type D tickets become grua proposals when the removal box is ticked.
     */
    private void tipusPOL() {
        if (denuncia.getTipusbutlleti().equals("D")) {
            if (checkImplicaRetirada.isChecked()) {
                denuncia.setPropostaGrua("1");
            }
        }
    }

    /**
     * Runs the step for type G, Z or D, then always enviarButlleta; any other type goes straight
     * to sending.
     */
    private void novaButlleta() {
        String tipusBut = denuncia.getTipusbutlleti();
        if (tipusBut.equals("G")) {
            tipusGrua();
        } else if (tipusBut.equals("Z")) {
            tipusZB();
        } else if (tipusBut.equals("D")) {
            tipusPOL();
        }

        enviarButlleta();
    }

    /**
     * Runs on a new thread. Files whose names contain OCR are treated as camera photos: when a
     * plate is given, a photo whose name lacks the plate's first four characters is deleted and
     * its slot set to null, and the others are renamed. Remaining files may be copied to the
     * gallery before renameFiles moves them.
     */
    private void moureImatgesATransf(String... matricula) {
        File carpeta = new File(Session.getArrelApp_temp());
        if (carpeta.exists()) {
            final File[] ficheros = carpeta.listFiles();
            Thread t1 = new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < ficheros.length; i++) {
                        File file = ficheros[i];
                        String name = file.toString();
                        String filename = name.substring(name.lastIndexOf('/') + 1);
                        String path = name.substring(0, name.lastIndexOf('/'));

                        //compruebo si es una foto de la camara
                        boolean isPhoto = filename.contains("OCR");
                        if(isPhoto){
                            //compruebo si la matricula del arhivo coincide con la del formulario
                            if(matricula[0] != null && !matricula[0].equals("")) {
                                if (!filename.contains(matricula[0].substring(0, 4))) {
                                    file.delete();
                                    ficheros[i]= null;
                                    continue;
                                }
                            }

                            // The new name is IMG_ plus everything after the last %:
                            // OCR%1234ABC_1.jpg becomes IMG_1234ABC_1.jpg. The array slot then
                            // points to the renamed file so renameFiles sees the new name.
                            String newfilename = "IMG_" + filename.substring(filename.lastIndexOf('%') + 1);
                            File from = new File(path, filename);
                            File to = new File(path, newfilename);


                            if (from.exists()) {
                                from.renameTo(to);
                                name = to.toString();
                                filename = filename.substring(0, filename.lastIndexOf('/') + 1) + "IMG_" + filename.substring(filename.lastIndexOf('%') + 1);

                                ficheros[i] = to;
                            }
                        }

                        // With the institution's public-folder option on, each file is also saved
                        // to the gallery under the ticket number.
                        if (institucio.getCopiarCarpetaPublica()) {
                            SessionSingleton s = SessionSingleton.getInstance();
                            if (s.hasSession()) {
                                Utilities.saveImageToGallery(PreviewActivity.this, name, filename, denuncia.getButlleti(), s.getSession());
                            }
                        }
                    }

                    try {
                        renameFiles(ficheros);
                    } catch (Exception e) {
                        SessionSingleton s = SessionSingleton.getInstance();
                        if (s.hasSession()) {
                            Utilities.escriureLog("Error rename files in impbut" + e.toString(), s.getSession());
                        }
                    }
                }
            });
            t1.start();
        }
    }

    /**
     * Null slots are photos deleted earlier. Names containing mp4 are split on their own thread;
     * JPG and JPEG files go to the transfer folder, where a name containing null gets the ticket
     * number in its place and a name containing the ticket number keeps its name.
     */
    private void renameFiles(File[] ficheros) {
        for (int i = 0; i < ficheros.length; i++) {
            if (ficheros[i] != null) {
                final File file = ficheros[i];
                String filename = file.getName();
                if (filename.contains("mp4")) {
                    Thread t1 = new Thread(() -> splitVideoFile(getApplicationContext(), file));
                    t1.start();
                }
                else if (filename.toLowerCase().endsWith(ConstIMG.JPG_FILE_SUFFIX) || filename.toLowerCase().endsWith(ConstIMG.JPEG_FILE_SUFFIX)) {
                    String dboButlleti = SingletonDenuncia.getInstance().getDenuncia().getButlleti();
                    if (filename.contains("null")) {
                        file.renameTo(new File(session.getArrelApp_transf(),
                                filename.replace("null", dboButlleti)));
                    }
                    if (filename.contains(dboButlleti)) {
                        file.renameTo(new File(session.getArrelApp_transf(), filename));
                    } else if (filename.contains(denuncia.getButlleti())) {
                        file.renameTo(new File(session.getArrelApp_transf(), filename));
                    }
                }
            }
        }
    }

    /**
     * Splits a video into chunks of 300000 bytes, Base64-encodes each and appends it to a .mp4part
     * file in the transfer folder. A 700000-byte file gives 3 parts: two of 300000 bytes and a
     * last one of 100000, from 700000 % 300000. The whole file is read into memory first.
     */
    private static void splitVideoFile(Context context, File sFile) {
        int mChuncSizeOf140Kb = 300000;
        int file_size = (int) sFile.length();
        Log.d("splitVideoFile", "size - " + String.valueOf(file_size));
        byte[] bytes = new byte[file_size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(sFile));
            buf.read(bytes, 0, bytes.length);
            buf.close();

            float tempDivide = (float) file_size / mChuncSizeOf140Kb;
            Log.d("splitVideoFile", "subfiles - " + String.valueOf(tempDivide));
            int subfile = (int) Math.ceil(tempDivide);
            Log.d("splitVideoFile", "subfiles - " + String.valueOf(subfile));
            for (int i = 1; i <= subfile; i++) {
                // Part names carry the part count and the index: v.mp4 split into 3 gives
                // v_3_1.mp4part, v_3_2.mp4part and v_3_3.mp4part.
                String childPath = SessionSingleton.getInstance().getSession().getArrelApp_transf()
                        + sFile.getName().replace(".mp4", "_" + subfile + "_" + i + ".mp4part");
                Log.d("splitVideoFile", "filename - " + childPath);
                File destinationFile = new File(childPath);
                int start = (i - 1) * mChuncSizeOf140Kb;
                if (i < subfile) {
                    byte[] buffer = new byte[mChuncSizeOf140Kb];

                    if (i == 1)
                        start = 0;

                    System.arraycopy(bytes, start, buffer, 0, mChuncSizeOf140Kb);
                    String videobuffer = Base64Utils.encode(buffer);
                    FileOutputStream fos = new FileOutputStream(destinationFile.getAbsolutePath().toString(), true);
                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                    osw.write(videobuffer);
                    osw.flush();
                    osw.close();
                } else if (i == subfile) {
               /*
                * Special handling for the last chunk
                */
                    long lastfilelength = (file_size % mChuncSizeOf140Kb);
                    byte[] buffer = new byte[(int) lastfilelength];
                    System.arraycopy(bytes, start, buffer, 0, buffer.length);
                    String videobuffer = Base64Utils.encode(buffer);
                    FileOutputStream fos = new FileOutputStream(destinationFile.getAbsolutePath().toString(), true);
                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                    osw.write(videobuffer);
                    osw.flush();
                    osw.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //endregion
    private void emplenarVariablesGrua() {
        // Prefills VariablesGlobals for the new proposal form: fields from the ticket, empty place
        // extras and NIF, type G, proposal flag 0, generated from the central, and the current
        // agent as code.
        try {
            VariablesGlobals vars = VariablesGlobals.getInstance();

            vars.put("carrer", denuncia.getCarrer());
            vars.put("butlleti", denuncia.getButlleti());
            vars.put("mat", denuncia.getMatricula());
            vars.put("color", denuncia.getColor());
            vars.put("desmarca", denuncia.getDesmarca());
            vars.put("listcarrerext", "");
            vars.put("listsentit", "");
            vars.put("listcarrerdesti", "");
            vars.put("listcarrerdestiextern", "");
            vars.put("obvinfrac", denuncia.getObservacionsInfraccio());
            vars.put("num", denuncia.getNum());
            vars.put("nif", "");
            vars.put("dboinfrac", denuncia.getIdInfraccio());
            vars.put("iprdescri", denuncia.getDescInfraccio());
            vars.put("desnonoti", "");
            vars.put("codiagent", Principal.agent);
            vars.put("tipusbutlleti", "G");
            vars.put("alc_instrueixdilis", "0");
            vars.put("propostagrua", "0");
            vars.put("codlistdades", "");
            vars.put("som_id_grua", denuncia.getSom_id_grua());
            vars.put("generada_des_de_central", "1");
            vars.put("dboidecarrer", denuncia.getIdCarrer());
            vars.put("agentPOL", denuncia.getAgentPOL());

        } catch (Exception ex) {
            Log.e("errSOM_PDA :  ImpBut ", "emplenarVariablesGrua() " + ex.getMessage().toString());
        }

    }

    /**
     * Uses the ticket number as grua id when none is set; if the ticket has a number, the web
     * service is called on a new thread and the outcome goes to
     * progressHandlerActualitzarProposta.
     */
    private void actualitzarPropostaGrua(final int dbotab_but) {
        try {

            String Sgrua = denuncia.getSom_id_grua();
            if (Sgrua == null || Sgrua.equals("")) {
                Sgrua = denuncia.getButlleti();
                denuncia.setSom_id_grua(Sgrua);
            }

            if (!denuncia.getButlleti().equals("")) {
                Thread t1 = new Thread() {
                    public void run() {
                        try {
                            String resposta = "";
                            resposta += new WSCalls().actualitzarPropostaGrua(denuncia.getButlleti(),
                                    denuncia.getSom_id_grua(), denuncia.getDesmarca(), denuncia.getColor(),
                                    denuncia.getModel(), denuncia.getMatricula(), denuncia.getNum());
                            // Only a reply starting with "OK" marks the proposal as sent. Any
                            // other reply lets the handler show the error dialog. The reply goes
                            // in a message of its own, since the send thread posts the msg field.
                            Message msg = new Message();
                            if (resposta.startsWith("OK")) {
                                gb.updatePropostaToIsSended(dbotab_but);
                                msg.what = 1;
                                msg.obj = "";
                            } else {
                                msg.what = 0;
                                msg.obj = "";
                            }
                            progressHandlerActualitzarProposta.sendMessage(msg);
                        } catch (Exception ex) {
                            Log.e("getNotificacions", "handleMessage() " + ex.getMessage().toString());
                        }
                    }
                };
                t1.start();
            }
        } catch (Exception ex) {
            Log.e(" ImpBut.java ", "actualitzarPropostaGrua() " + ex.getMessage().toString());
            SessionSingleton s = SessionSingleton.getInstance();
            if (s.hasSession()) {
                Utilities.escriureLog(" ImpBut.java actualitzarPropostaGrua() " + ex.getMessage().toString(), s.getSession());
            }
        }
    }

    private void infraccioAfegidaFavorits() {
        btnAfegirFavorits.setVisibility(View.INVISIBLE);
        btnJaEstaFavorits.setVisibility(View.VISIBLE);
    }

    final void infraccioEliminadaFavorits() {
        btnAfegirFavorits.setVisibility(View.VISIBLE);
        btnJaEstaFavorits.setVisibility(View.INVISIBLE);
    }

    /**
     * True only when the institution parameter CONVIVENCIA is 2; an empty value or a failed lookup
     * gives false.
     */
    private boolean isConvivencia2() {
        boolean esConvivencia2 = false;
        String parametre = "0";

        try {
            parametre = dt.getInstiparametre("CONVIVENCIA");
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(parametre)) {
            esConvivencia2 = parametre.equals("2");
        }

        return esConvivencia2;

    }

    /**
     * Marks the ticket as Convivencia2 and hides the plate, amount, bank amount and vehicle
     * blocks.
     */
    private void removeFieldsForConvivencia2() {
        denuncia.setConvivencia2(true);

        llMatricula.setVisibility(View.GONE);

        llImporte.setVisibility(View.GONE);
        RelativeLayout rlImpBanco = findViewById(R.id.rlImpBanco);
        rlImpBanco.setVisibility(View.GONE);

        mostrarVehicleLayout(false);
    }

    /**
     * Finishes the screen 100 ms later through a handler on the current thread's looper.
     */
    private void closeImpBut() {
        Handler h = new Handler();

        h.postDelayed(() -> {
            finish();
        }, 100);
    }

    /**
     * Counts files in the temporary folder whose path contains both the ticket number and IMG_.
     */
    public int countImagesDenun() {
        int cont = 0;
        File carpeta = new File(Session.getArrelApp_temp());
        File[] files = carpeta.listFiles();
        String cuantos = String.valueOf(files.length);

        String dboButlleti = denuncia.getButlleti();

        for (int i = 0; i < files.length; i++) {
            String name = String.valueOf(files[i]);
            if (name.indexOf(dboButlleti) >= 0 && name.contains("IMG_")) {
                cont++;
            }
        }

        return cont;
    }

    /**
     * Static so it can be called without an instance; every key it sets starts false.
     */
    public static void inicialitzarAlertes() {
        // les alertes canvien -> inicialitzar-les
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

            //GeneraXMLButlleti
            alerts.put("GENXML", false);
        } catch (Exception ex) {
            Log.e("errSOM_PDA :  ImpBut ", "InicialitzarAlertes() " + ex.getMessage().toString());
        }
    }

    /**
     * Amount minus amount times discount over 100, to two decimals, rounded up when the
     * institution's discount type is 1 and down otherwise: 100,5 with 25 gives 100.5 minus 25.125,
     * so 75.375, which becomes 75.38 or 75.37. Commas are accepted as decimal separators; an empty
     * or non-numeric value throws to the caller.
     */
    private void calcularImportDenunciaDescompte() {

        BigDecimal bdImport = new BigDecimal(butImport.replace(',', '.'));
        BigDecimal bdDescompte = new BigDecimal(butDescompte.replace(',', '.'));
        BigDecimal bdDes1;
        BigDecimal bdDes2 = new BigDecimal("100");
        BigDecimal bdDes3 = new BigDecimal("0");
        BigDecimal bdDes4 = new BigDecimal("0");
        BigDecimal bdDes5;

        BigDecimal bdPorcentatge = new BigDecimal("0");

        bdDes1 = bdImport.multiply(bdDescompte);
        bdDes1 = bdDes1.divide(bdDes2);
        bdDes5 = bdImport.subtract(bdDes1);
        if (Boolean.valueOf(institucio.getTipo_descompte().equals("1"))) {
            impDenuncia = bdDes5.setScale(2, BigDecimal.ROUND_CEILING).toString();
        } else {
            impDenuncia = bdDes5.setScale(2, BigDecimal.ROUND_DOWN).toString();
        }

    }

    /**
     * Modality 3 barcode: the fixed 90523, the issuer, then the ticket number. With getXaloc at 1
     * the number goes in as it is with no check digits; otherwise a 12-character number gets a
     * leading 0 and digit128C adds three digits. The discounted amount is computed as well.
     */
    public void GeneraC60Mod3() {
        boolean isXaloc = false;
        try {
            String barCode = "90523";
            barCode += institucio.getPagEmisora();
            try {
                if (institucio.getXaloc().equals("1")) {
                    barCode += denuncia.getButlleti();
                    isXaloc = true;
                }
            } catch (Exception e) {
            }

            if (!isXaloc) {
                barCode += denuncia.getButlleti().length() == 12 ? '0' + denuncia.getButlleti() : denuncia.getButlleti();
                barCode += digit128C(barCode);
            }

            saveC60(barCode);
            calcularImportDenunciaDescompte();

        } catch (Exception ex) {
            Log.e("errSOM_PDA :  ImpBut ", "GeneraC60Mod3() " + ex.getMessage().toString());
            ex.printStackTrace();
        }
    }

    /**
     * Recomputes only for reprints or when the ticket has no amount yet; a new ticket that already
     * holds an amount keeps it.
     */
    public void calcularImpDenun() {
        try {
            if (session.getIsReimprimir().getReimprimir() || denuncia.getImpdenunc().isEmpty()) {
                calcularImportDenunciaDescompte();
                denuncia.setImpdenunc(impDenuncia);
            }

        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.LOG);
        }
    }

    /**
     * Modality 2 barcode: 90521, issuer, reference with two control digits, identification, amount
     * in cents and check digits. The identification joins the remittance and tribute codes, the
     * two-digit year of the infraction date, the last year digit of that date moved by the
     * discount days, and that moved date's day of the year in three digits.
     */
    public void GeneraC60(boolean butConAno) {
        try {
            String strRemDenBoni = institucio.getPagCodRemDenBoni();
            String strTriDenBoni = institucio.getPagCodTriDenBoni();
            String identificacio = "";
            String strDataInfraccio = denuncia.getDataInfraccio();
            String pattern = "dd/MM/yyyy";

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            try {

                Date date = simpleDateFormat.parse(strDataInfraccio);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Adding days can cross the year end, and then both the year digit and the day of
                // year come from the new year.
                calendar.add(Calendar.DAY_OF_YEAR, institucio.getPagNumDiesDcteReal());
                int dias = calendar.get(Calendar.DAY_OF_YEAR);
                String fecha2 = simpleDateFormat.format(calendar.getTime());
                // With the dd/MM/yyyy pattern, substring(8) is the two-digit year and, on the
                // moved date, substring(9) its last digit.
                String dd = strDataInfraccio.substring(8);

                fecha2 = fecha2.substring(9);
                Formatter fmt = new Formatter();
                fmt.format("%03d", dias);
                identificacio = strRemDenBoni + strTriDenBoni + dd + fecha2 + fmt.toString();

                PreviewActivity.identificacio = identificacio;

            } catch (ParseException e) {
                e.printStackTrace();
            }
            calcularImportDenunciaDescompte();

            Log.e("IMPDEN", impDenuncia);
            try {
                // Format 0 keeps the last 10 characters of the ticket number and other formats the
                // whole number; a format that is not an integer falls to the catch, which takes
                // characters 3 to 12 when butConAno is set.
                Integer form = Integer.parseInt(institucio.getFormatButlleta());
                if (form != null) {
                    if (form == 0) {
                        String butlleti = denuncia.getButlleti();
                        if (butlleti.length() > 10)
                            butlleti = butlleti.substring(butlleti.length() - 10);
                        //REFERENCIA AMB BONIFICACIÓ
                        refAmbBonificacio = getNumButlletiCorregitNumeric(butlleti);
                        refAmbBonificacio += C60_DControl(institucio.getPagEmisora(), identificacio, refAmbBonificacio, impDenuncia);
                    } else {
                        //REFERENCIA AMB BONIFICACIÓ
                        refAmbBonificacio = getNumButlletiCorregitNumeric(denuncia.getButlleti());
                        refAmbBonificacio += C60_DControl(institucio.getPagEmisora(), identificacio, refAmbBonificacio, impDenuncia);
                    }
                }
            } catch (Exception e) {

                String butlleti = denuncia.getButlleti();
                if (butConAno)
                    butlleti = butlleti.substring(3, 13);
                //REFERENCIA AMB BONIFICACIÓ
                refAmbBonificacio = getNumButlletiCorregitNumeric(butlleti);
                refAmbBonificacio += C60_DControl(institucio.getPagEmisora(), identificacio, refAmbBonificacio, impDenuncia);

            }
            // impDenuncia 60.30 gives 6030 cents, padded below to 00006030.
            Double a1 = (double) Math.round(Double.parseDouble(impDenuncia) * 100.0);

            //CODI DE BARRES DEL C60
            String barCode = "90521";
            barCode += institucio.getPagEmisora();
            barCode += refAmbBonificacio;
            barCode += identificacio;
            barCode += String.format("%08d", a1.intValue());

            barCode += digit128C(barCode);
            saveC60(barCode);

        } catch (Exception ex) {
            Log.e("errSOM_PDA :  ImpBut ", "GeneraC60() " + ex.getMessage().toString());
        }
    }

    /**
     * Every non-digit becomes 9: A123B gives 91239.
     */
    private String getNumButlletiCorregitNumeric(String butlleti) {
        return butlleti.replaceAll("[^0-9]", "9");
    }

    /**
     * Emissora times 76, plus reference times 9, plus identification plus amount in cents minus 1
     * all times 55, is divided by 97 and floored to four decimals. The first two decimals are
     * subtracted from 99 and padded: a sum of 200 gives 2.0618, then 06, then 93. Any parse
     * failure returns an empty string.
     */
    public String C60_DControl(String emissora, String identificacio, String referencia, String importDenunciaDescomptes) {
        try {
            BigDecimal bdEmissora = new BigDecimal(emissora);
            BigDecimal bdRefAmbBonifica = new BigDecimal(referencia);
            BigDecimal bdIdentificacio = new BigDecimal(identificacio);
            BigDecimal bdImportDenunciaDescomptes = new BigDecimal(importDenunciaDescomptes.replace(',', '.'));
            BigDecimal b100 = new BigDecimal("100");
            BigDecimal b1 = new BigDecimal("1");
            BigDecimal b76 = new BigDecimal("76");
            BigDecimal b55 = new BigDecimal("55");
            BigDecimal b9 = new BigDecimal("9");
            BigDecimal b97 = new BigDecimal("97");

            // (76 x emissora + 9 x referencia + 55 x (identificacio + import x 100 - 1)) / 97
            BigDecimal bdEmissorax76 = bdEmissora.multiply(b76);
            BigDecimal bdRefAmbBonificax9 = bdRefAmbBonifica.multiply(b9);
            BigDecimal bdIdentImportx55 = bdIdentificacio.add(bdImportDenunciaDescomptes.multiply(b100))
                    .subtract(b1).multiply(b55);

            String bdMod97 = bdEmissorax76.add(bdRefAmbBonificax9).add(bdIdentImportx55)
                    .divide(b97, 4, BigDecimal.ROUND_FLOOR).toString();
            int longmod = bdMod97.length();
            String numMod97 = bdMod97.substring(longmod - 4, longmod - 2);
            numMod97 = String.valueOf(99 - Integer.parseInt(numMod97));
            if (numMod97.length() == 1) {
                numMod97 = "0" + numMod97.toString();
            }

            return numMod97;
        } catch (Exception ex) {
            Log.e("errSOM_PDA :  ImpBut ", "C60_DControl() " + ex.getMessage().toString());
        }
        return "";
    }

    /**
     * Takes the digit at each even index, weights them 1, 2, 3 and so on, adds them to 105, and
     * keeps the remainder of 103 padded to three digits: 1234 uses 1 and 3, 105 + 1 + 6 = 112,
     * remainder 9, giving 009. A non-digit in those positions returns an empty string.
     */
    public static String digit128C(String datos) {
        try {
            int valor = 105;

            int countadorPares = 1;
            int cifraPar = 0;

            int longitud = datos.length();

            for (int i = 0; i < longitud; i += 2) {
                cifraPar = Integer.parseInt(datos.substring(i, i + 1));
                valor = valor + (cifraPar * countadorPares);
                countadorPares++;
            }

            valor = valor % 103;
            return String.format("%03d", valor);


        } catch (Exception ex) {
            Log.e("errSOM_PDA :  ImpBut ", "digit128C() " + ex.getMessage().toString());
        }

        return "";
    }

    /**
     * Called from progressHandler after a send. With the task menu enabled, each pending task with
     * the same plate, ignoring case, is closed on the web service and deleted locally. The XML is
     * then written to the transfer folder as UTF-8, unless it is missing, which shows a blocking
     * error, or the institution is in test mode.
     */
    public void GeneraXMLButlleti() {
        if (institucio.getMenu_deltacar().equals("1")) {
            try {
             //Si hay tasques les borramos
                if (SingletonTasquesDeltaCar.getInstance().getTasquesDeltaCar().size() > 0) {

                    ArrayList<TascaDeltaCar> taquesDeltaCar = SingletonTasquesDeltaCar.getInstance().getTasquesDeltaCar();
                    for (int i=0;i<taquesDeltaCar.size();i++){
                        if(taquesDeltaCar.get(i).getMatricula().toUpperCase().equals(denuncia.getMatricula().toUpperCase())){
                            WSCalls wsCalls=new WSCalls();
                            wsCalls.wsSetDeltaCarTask(taquesDeltaCar.get(i).getCodi(),true,0,"denuncia"+denuncia.getButlleti());
                            SingletonTasquesDeltaCar.getInstance().deleteTask(taquesDeltaCar.get(i).getCodi());
                        }
                    }

                }
            } catch (Exception e) {
                LogService.escriureLog(LogLevel.ERROR, this.TAG + e.getMessage(), LogType.LOG);
            }
        }


        try {
            if (strCosButlleta == null) {

                new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(false)
                        .setTitle(getString(R.string.app_error))
                        .setMessage(R.string.app_error_xml)
                        .setPositiveButton(getString(R.string.app_acceptar),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();

                return;
            }

            if (institucio.getTest().equals("1")) {
                return;
            } else {
                // Clears the DGT singleton before the file is written.
                if (SingletonDgt.getInstance().getDgt() != null) {
                    SingletonDgt.getInstance().setDgt(null);
                }

                pathFitxer = session.getArrelApp_transf() + "butlleti_"
                        + denuncia.getButlleti() + ".xml";

                File file = new File(pathFitxer);

                try {
                    // A file that cannot be created or written makes the method return without
                    // writing.
                    file.createNewFile();
                    if (file.exists()) {
                        if (!file.canWrite()) {
                            return;
                        }
                    } else {
                        return;
                    }

                    try (OutputStream output = new FileOutputStream(file)) {
                        output.write(TextUtilities.getBytesUtf8(strCosButlleta));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        final SessionSingleton s = SessionSingleton.getInstance();
                        if (s.hasSession()) {
                            Utilities.escriureLog("GeneraXMLButlleti error 1: " + ex.getMessage(), s.getSession());
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("errSOM_PDA :  ImpBut ", "GeneraXMLButlleti1() " + ex.getMessage().toString());
                    final SessionSingleton s = SessionSingleton.getInstance();
                    if (s.hasSession()) {
                        Utilities.escriureLog("GeneraXMLButlleti error 2: " + ex.getMessage(), s.getSession());
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("errSOM_PDA :  ImpBut ", "GeneraXMLButlleti2() "
                    + ex.getMessage().toString());
        }

    }

    /**
     * Builds the ticket XML from the app version, bulletin type, ticket, offender view texts,
     * payment values and infraction arrays, and marks the session for reprint of this number
     * first; without a session no XML is built.
     */
    public void OmpleStrButlleti() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(),
                    0).versionName;

            ButlletiXML xmlClass = new ButlletiXML(version, denuncia.getTipusbutlleti(), getApplicationContext());

            session.setReimprimir(true, denuncia.getButlleti());

            SessionSingleton s = SessionSingleton.getInstance();
            if (s.hasSession()) {
                String extra = NovaDenTab.isDgt ? "dgt" : "";
                String butlleti = xmlClass.getStringButlleti(institucio, Principal.idterminal, Principal.DeviceId,
                        dt, Double.toString(LlocTabActivity.gps_lat),
                        Double.toString(LlocTabActivity.gps_lng), s.getSession(),
                        denuncia.getNif(), denuncia.getNom(), denuncia.getAp1(),
                        denuncia.getAp2(), identificacio, refAmbBonificacio, impHasta,
                        butImport, impDenuncia, ZonaBlava.this_idzona, auxDescri, auxInfrac,
                        IniciBBDD.gb, InfraccioBBDD.IdTipusDenunciant, auxLegisla,
                        tvInfractor.getText().toString(), tvDireccioInfractor.getText().toString(), extra);

                strCosButlleta = butlleti;
            }
        } catch (Exception ex) {
            Log.e("errSOM_PDA :  ImpBut ", "OmpleStrButlleti() " + ex.getMessage().toString());
        }
    }

    /**
     * Stores issuer, modality, identification, reference and discounted amount on the ticket for
     * modality 2.
     */
    public void InsertReferencia() {
        try {
            denuncia.updatereferencia(institucio.getPagEmisora(), institucio.getPagModalitat(), identificacio, refAmbBonificacio, impDenuncia);
        } catch (Exception ex) {
            Log.e("errSOM_PDA :  ImpBut ", "InsertReferencia() " + ex.getMessage().toString());
        }
    }

    /**
     * Modality 3 reference is the ticket number, or with getXaloc at 1 the last 13 characters of
     * the barcode; a barcode shorter than 13 characters throws in substring and the whole barcode
     * stays as reference.
     */
    public void InsertReferenciaMod3() {
        try {
            denuncia.setEmissora(institucio.getPagEmisora());
            denuncia.setMod(institucio.getPagModalitat());
            refAmbBonificacio = denuncia.getButlleti();
            try {
                if (institucio.getXaloc().equals("1")) {
                    refAmbBonificacio = denuncia.getBarCodeNumber();
                    refAmbBonificacio = refAmbBonificacio.substring(refAmbBonificacio.length() - 13, refAmbBonificacio.length());
                }
            } catch (Exception e) {
            }


            denuncia.setRefambbon(refAmbBonificacio);
            denuncia.setImpdenunc(impDenuncia);
        } catch (Exception ex) {
            Log.e("errSOM_PDA :  ImpBut ",
                    "InsertReferenciaMod3() " + ex.getMessage().toString());
        }
    }

    /**
     * Copies the last location from SingletonGpsLocation into the ticket as text; without a
     * location the ticket is left unchanged.
     */
    private void updateGpsDenuncia() {
        if (SingletonGpsLocation.getInstance().getLocation() != null) {
            String lat = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLatitude());
            String lon = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLongitude());

            denuncia.setLatitud(lat);
            denuncia.setLongitud(lon);
        }
    }

    /**
     * Sets the default locale from IdiomaSingleton and picks the resource update for API 24 and
     * later, or the older one.
     */
    private Context updateBaseContextLocale(Context context) {
        Locale nouLocale;
        IdiomaSingleton idiomaS = IdiomaSingleton.getInstance();
        nouLocale = idiomaS.getCodidiomaLocale();
        Locale.setDefault(nouLocale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleUtility.updateResourcesLocale(context, nouLocale);
        } else {
            return LocaleUtility.updateResourcesLocaleLegacy(context, nouLocale);
        }
    }

    /**
     * Type S tickets always store an empty barcode.
     */
    private void saveC60(String barCode) {
        if (denuncia.getTipusbutlleti().equals("S")) {
            barCode = "";
        }
        denuncia.setBarCodeNumber(barCode);
    }

    private void messageError(final String warning, final boolean isToast) {
    }

    /**
     * Observer of PropostaCar replies, subscribed in onCreate.
     */
    private Observer<String> getWsRespostaObserver() {

        Observer<String> observer = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                propostaCarDisposable = d;
            }

            @Override
            public void onNext(String s) {
                // Only the preview of a car-proposal ticket sends that request (btnNou); the reply
                // to another screen's wsSetDeltaCarTask (a DeltaCar task cancelled) is not for it.
                if (s.equals("setPropostaCarResponseAcceptada") && (denuncia.getTipoDenuncia().equals(TipoDenuncia.PROPOSTA_CAR_POL)
                        || denuncia.getTipoDenuncia().equals(TipoDenuncia.PROPOSTA_CAR_ZB))) {
                    // On an accepted reply the proposal is read and deleted, photos and the stored
                    // proposal are removed for any remaining entry equal to the selected one,
                    // temporary files move under the ticket number, the next proposal is selected,
                    // and the ticket is saved and sent.
                    if (SingletonWsRespostes.getInstance().getPropostaCarResponse().equals(PROPOSTA_CAR_OK)) {
                        String propostaId = PropostaCarSingleton.getInstance().getPropostaSeleccionada().getId();

                        PropostaCarSingleton.getInstance().readProposta(propostaId);
                        PropostaCarSingleton.getInstance().deleteProposta(propostaId);

                        for (PropostaCar propostaCar : PropostaCarSingleton.getInstance().getPropostesCar()) {
                            if (propostaCar.equals(PropostaCarSingleton.getInstance().getPropostaSeleccionada())) {
                                FileUtilities.deleteFotos(propostaId);
                                UtlGravBut.deletePropostaCar(propostaId);
                            }
                        }

                        FileUtilities.moveTmpFilesToTransf(SingletonDenuncia.getInstance().getDenuncia().getButlleti());

                        PropostaCarSingleton.getInstance().setNextPropostaAfterDeleting(propostaId);

                        novaButlleta();
                    } else if (!SingletonWsRespostes.getInstance().getPropostaCarResponse().equals("")) {
                        try {
                            AlertDialog.Builder dialogError = new AlertDialog.Builder(PreviewActivity.this);
                            dialogError.setTitle("Error al desestimar la proposta");
                            dialogError.setMessage(SingletonWsRespostes.getInstance().getPropostaCarResponse());
                            dialogError.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
                            dialogError.show();

                            sendAlerta("alerta", "Error al acceptar la proposta", SingletonWsRespostes.getInstance().getPropostaCarResponse());
                        } catch (Exception ex) {
                            LogService.escriureLog(LogLevel.ERROR, "PreviewActivity - Error al acceptar proposta " + ex.getMessage(), LogType.PROPOSTES);
                        }
                    }

                    // The stored reply is cleared after handling, so each reply is acted on once.
                    SingletonWsRespostes.getInstance().setPropostaCarResponse("");
                } else if (s.startsWith(ERROR)) {

                    // Error events raise an alert only when no application dialog is already held
                    // by the singleton.
                    try {
                        if (SingletonApplicationDialog.getInstance().getApplicationDialog() == null) {
                            sendAlerta("alerta", "Error al enviar la proposta", s);

                        }
                    } catch (Exception ex) {
                        LogService.escriureLog(LogLevel.ERROR, ex.getMessage(), LogType.IMPRESSIO_PREVIEW);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        return observer;
    }
}
