/*
 * Runs a lookup screen where a vehicle plate or an identity number is typed, or a plate is read
 * from a live camera preview, and is then sent to remote web services whose answers are shown in a
 * result fragment. The spinner picks the mode. The button, or the automatic mode in
 * matriculaObtenida, sends the query through WSCalls or WsCallsRetrofit, and the answers arrive
 * later as names on static observables that onCreate subscribes to. The subscribers read the XML
 * stored in SingletonWsRespostes, parse it with RespuestaSimple, ResultadoX2P1 or xmlToObjectDGT,
 * and fill fragmentDadesDGT or fragmentDadesDGTDNI. The progress dialog and the detailCatched flag
 * tie each query to its answer, and ocrOpen tracks whether the camera fragment is attached, so
 * startOcr and closeOCR work as a pair.
 */
package com.android.SOM_PDA.DGT;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.SessionSingleton;
import com.DalnoTro.ResultadoX1P1;
import com.SingletonDenuncia;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.WSCalls;
import com.android.SOM_PDA.WsCallsRetrofit;
import com.android.SOM_PDA.reconeixementImatges.LVServiceOrientation;
import com.example.ocr.LivePreviewFragment;
import com.example.ocr.utilidades.CustomBundleAsync;
import com.example.ocr.utilidades.DataEasyEntranceBundle;
import com.example.ocr.utilidades.GoogleCredentials;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;

public class consultarDGT extends FragmentActivity implements LivePreviewFragment.NoGoogleAccountError {

    public static final String CONST_INFORMACION_DGT = "DTG_info";
    /**
     * Request code for the Google sign-in activity; onActivityResult only acts on a result
     * carrying this code.
     */
    private static int RC_SIGN_IN = 10;
    /**
     * Selects the query path: at 3 every query goes through WsCallsRetrofit.dgtTest, and any other
     * value goes through the WSCalls x1p1 and x2p1 calls, whose answers the wsDisposable
     * subscriber handles.
     */
    private int VERCONSULTA = 3;
    public Context mContext;
    /**
     * Callback handed to the result fragments so they can return to the query form; it is built in
     * onCreate.
     */
    public fragmentDadesDGT.volverConculta retorno;
    public ProgressBar progressBar;
    public fragmentDadesDGT.inicializarNovaDen inicializarNovaDen;
    private ImageView imatgeMatricula, deteccionAuto;
    private FrameLayout ocrLayout;
    private EditText textConsulta;
    private ImageButton btnConsultar, btnEsborrar;
    private RelativeLayout dgtMAT, dgtDNI;
    private Spinner spinnerConsulta;
    private fragmentDadesDGTDNI fragmentDNI;
    private fragmentDadesDGT fragmentMAT;
    private LivePreviewFragment ocrMLKitFragment;
    private GoogleSignInClient mGoogleSignInClient = null;
    private ResultadoX1P1 informacionVehiculo = null;
    private ResultadoX2P1 informacionUser = null;
    /**
     * ocrOpen is true while the camera fragment is attached, and deteccionManual true means a
     * query needs the button. detailCatched is set when a query is sent and cleared when an answer
     * fails or the result panel is closed; the button sends nothing while it is set.
     */
    private boolean ocrOpen = false, deteccionManual = true, detailCatched = false;
    /**
     * Camera settings are read from the institution record in onCreate and stay 0 if parsing
     * fails. rotation holds a code from 0 to 3, set from the orientation stream and from the
     * camera sensor, and is passed to the preview.
     */
    private int frames, rotation = 1, cameraWidth, cameraHeight;
    private TextView detecAutoTextView;
    private Boolean isOpenOcr = false;
    private ProgressDialog myprogress;
    /**
     * Country of the last plate the camera read. Queries are only sent while it equals ESPANA, and
     * typing by hand leaves it unchanged.
     */
    private String pais = "ESPANA";
    private LinearLayout mainViewLayout = null;

    /**
     * codigoLectura comes from the numLectura intent extra and goes out with a plate result; dni
     * and matricula keep the text of the last query sent, for the result fragments.
     */
    private String codigoLectura = "", dni = "", matricula = "";
    /**
     * Subscriptions to static observables, kept so that onDestroy can dispose of them.
     */
    private Disposable rDisposable, wsDisposable, orientationDisposable;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.consultar_dgt);

        textConsulta = findViewById(R.id.textConsulta);

        btnConsultar = findViewById(R.id.btnConsultar);

        dgtMAT = findViewById(R.id.relativeLayoutMAT);
        dgtDNI = findViewById(R.id.consultar_dgt_relativeLayoutDNI);
        // Both result panels start hidden; the spinner listener or an arriving answer makes one of
        // them visible.
        dgtDNI.setVisibility(View.INVISIBLE);
        dgtMAT.setVisibility(View.INVISIBLE);

        spinnerConsulta = findViewById(R.id.spinnerConsulta);
        imatgeMatricula = findViewById(R.id.imatgeMatriculaDGT);
        ocrLayout = findViewById(R.id.consultar_dgt_container_ocr);

        deteccionAuto = findViewById(R.id.consultar_dgt_light);
        detecAutoTextView = findViewById(R.id.consultar_dgt_txtManualAuto);

        mainViewLayout = findViewById(R.id.first_level_layout);
        // Draws the first-level layout above its siblings in the parent layout.
        mainViewLayout.bringToFront();

        // Kept for the progress dialogs and toasts raised inside listeners and lambdas, where this
        // would not be the activity.
        mContext = this;


        // Opens the new-report screen with the NOVADEN_ID source; it is handed to both result
        // fragments through setInformacion.
        inicializarNovaDen = new fragmentDadesDGT.inicializarNovaDen() {
            @Override
            public void inicializa() {
                Intent intent = new Intent(getApplication(), NovaDenTab.class);
                intent.putExtra(NovaDenTab.SRC, ConstMENU.NOVADEN_ID);
                startActivity(intent);
            }
        };

        // Called by a result fragment to return to the query form: the fragment is removed, the
        // camera is reopened in plate mode, and detailCatched is cleared so the next query can go
        // out.
        retorno = new fragmentDadesDGT.volverConculta() {
            @Override
            public void volverDgt() {
                FragmentManager fm = getSupportFragmentManager();

                Fragment fragment = null;

                // Both result fragments are removed and their fields cleared, so no stale one is
                // kept.
                if (fragmentDNI != null) {
                    fragment = fragmentDNI;
                    fragmentDNI = null;
                    // When a DNI panel exists, any plate fragment is removed here at once, and the
                    // DNI fragment is removed just below through fragment.
                    if (fragmentMAT != null) fm.beginTransaction().remove(fragmentMAT).commit();
                    fragmentMAT = null;
                } else if (fragmentMAT != null) {
                    fragment = fragmentMAT;
                    fragmentMAT = null;
                } else {
                    fragment = null;
                }

                if (fragment != null) {
                    fm.beginTransaction().remove(fragment).commit();
                }

                // A null spinner also reopens the camera, which matches the start-up check further
                // down in onCreate.
                if (spinnerConsulta == null || spinnerConsulta.getSelectedItem().toString().equals("MATRICULA")) {
                    inicialitzarOCR();
                }

                // Without this reset the button would ignore every later press, since it only
                // sends while detailCatched is false.
                detailCatched = false;
            }


        };


        // Integer.parseInt throws on a null or non-numeric value, and the catch then leaves each
        // value not yet read at its default. For example, if getHeightOCR gives "abc", frames is
        // set but both camera sizes stay 0 and codigoLectura stays empty.
        try {

            //Obtenim els valors de la institucio

            frames = Integer.parseInt(IniciBBDD.institucio.getFramesOCR());
            cameraHeight = Integer.parseInt(IniciBBDD.institucio.getHeightOCR());
            cameraWidth = Integer.parseInt(IniciBBDD.institucio.getWidthOCR());

            // getStringExtra returns null when the numLectura extra is absent.
            codigoLectura = getIntent().getStringExtra("numLectura");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping the field starts a new entry: the text is cleared, both panels are hidden, and
        // the preview's detection count goes back to 0.
        textConsulta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dgtDNI.setVisibility(View.INVISIBLE);
                textConsulta.setText("");
                dgtMAT.setVisibility(View.INVISIBLE);
                if (ocrMLKitFragment != null)
                    ocrMLKitFragment.setnDeteccionsActuals(0);

            }
        });

        // Sends the typed text as a query of the kind selected in the spinner. Nothing is sent
        // while detailCatched is set, and a country other than ESPANA gives a warning toast
        // instead. The dialog shown here is what lets the rDisposable subscriber accept the
        // answer.
        btnConsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (spinnerConsulta.getSelectedItem().toString().equals("DNI")) {



                    if (pais.equals("ESPANA") && !detailCatched) {
                        detailCatched = true;
                        myprogress = ProgressDialog.show(mContext, "", getString(R.string.obteniendo_datos_dgt), true);

                        dni = textConsulta.getText().toString();

                        // With VERCONSULTA at 3 the Retrofit call is used, with type 0 for an
                        // identity number; the plate branch below passes type 1.
                        if (VERCONSULTA != 3) {
                            WSCalls wsCalls = new WSCalls();
                            wsCalls.x2p1(textConsulta.getText().toString(),
                                    "som_pda",
                                    Utilities.GetParametreTerminal("IDTERMINAL", SessionSingleton.getInstance().getSession()),
                                    IniciBBDD.institucio.getCodInstit(),
                                    "");
                        } else {
                            WsCallsRetrofit wsCalls = new WsCallsRetrofit();
                            wsCalls.dgtTest(0,textConsulta.getText().toString());
                        }


                    } else if (!pais.equals("ESPANA")) {

                        Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.alerta_matricula_extranjera), Toast.LENGTH_LONG).show();
                    }


                } else if (spinnerConsulta.getSelectedItem().toString().equals("MATRICULA")) {


                    // Same steps as the identity branch, except that the text is also kept in
                    // matricula for the plate fragment.
                    if (pais.equals("ESPANA") && !detailCatched) {
                        detailCatched = true;
                        myprogress = ProgressDialog.show(mContext, "", getString(R.string.obteniendo_datos_dgt), true);

                        matricula = textConsulta.getText().toString();

                        if (VERCONSULTA != 3) {

                            WSCalls wsCalls = new WSCalls();
                            wsCalls.x1p1(textConsulta.getText().toString(),
                                    "som_pda",
                                    Utilities.GetParametreTerminal("IDTERMINAL", SessionSingleton.getInstance().getSession()),
                                    IniciBBDD.institucio.getCodInstit(),
                                    "");
                        } else {
                            WsCallsRetrofit wsCalls = new WsCallsRetrofit();
                            wsCalls.dgtTest(1,textConsulta.getText().toString());
                        }


                    } else if (!pais.equals("ESPANA")) {

                        Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.alerta_matricula_extranjera), Toast.LENGTH_LONG).show();
                    }
                }


            }
        });



        // Choosing the identity mode closes the camera, and any other choice opens it if it is
        // closed. The hint is only set on an empty field, so typed text is kept.
        spinnerConsulta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (parent.getItemAtPosition(position).toString().equals("DNI")) {

                    closeOCR();

                    if (textConsulta.getText().toString().equals("")) {
                        textConsulta.setHint(getResources().getString(R.string.dni_text));
                    }
                    dgtDNI.setVisibility(View.VISIBLE);
                    dgtMAT.setVisibility(View.INVISIBLE);

                } else {

                    if(!ocrOpen){
                        inicialitzarOCR();
                    }

                    if (textConsulta.getText().toString().equals("")) {
                        textConsulta.setHint(getResources().getString(R.string.matricula_text));
                    }

                    dgtDNI.setVisibility(View.INVISIBLE);
                    dgtMAT.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Toggles between manual mode, where the button sends the query, and automatic mode, where
        // the button is hidden and each plate the camera reads sends the query from
        // matriculaObtenida.
        deteccionAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!deteccionManual) {
                    deteccionManual = true;
                    btnConsultar.setVisibility(View.VISIBLE);
                    detecAutoTextView.setText(getString(R.string.ocr_manual));
                } else {
                    detecAutoTextView.setText(getString(R.string.ocr_auto));
                    deteccionManual = false;
                    btnConsultar.setVisibility(View.GONE);
                }

            }
        });

        // Maps each orientation name to a code (LANDSCAPE 2, PORTRAIT 1, REVERSE_LANDSCAPE 0,
        // anything else 3) and hands it to an open preview.
        orientationDisposable = LVServiceOrientation.mObservable
                .map(s -> String.valueOf(s))
                .subscribe(s -> {
                    if (s.equals("LANDSCAPE")) rotation = 2;
                    else if (s.equals("PORTRAIT")) rotation = 1;
                    else if (s.equals("REVERSE_LANDSCAPE")) rotation = 0;
                    else rotation = 3;

                    if (ocrMLKitFragment != null) ocrMLKitFragment.rotationChanged(rotation);
                });

        // Opens the camera at start-up when plate mode is selected or no spinner is found.
        if (spinnerConsulta == null || spinnerConsulta.getSelectedItem().toString().equals("MATRICULA")) {
            inicialitzarOCR();
        }

        rDisposable = WsCallsRetrofit.rObservable.subscribe((s) -> {

            // Only the answer to this screen's own query, sent with its progress dialog showing,
            // is shown here; lookups made from other screens are not.
            if (myprogress == null || !myprogress.isShowing()) return;

            // Maps the answer name to a kind: GETPersonaPDA 0, GETMatriculaPDA 1,
            // GETPropVehiclePDA 2, GETEucarisPDA 3, and any other name -1.
            int TIPO_INFO = 3;
            switch (s) {
                case "GETEucarisPDA":
                    TIPO_INFO = 3;
                    break;
                case "GETPersonaPDA":
                    TIPO_INFO = 0;
                    break;
                case "GETPropVehiclePDA":
                    TIPO_INFO = 2;
                    break;
                case "GETMatriculaPDA":
                    TIPO_INFO = 1;
                    break;
                default:
                    TIPO_INFO = -1;
                    break;
            }
            // The second switch keeps 0 to 3 and turns -1 into 0, so an unknown name is handled
            // like a person answer. Only a plate answer clears detailCatched here; a person answer
            // leaves it set until retorno runs.
            switch (TIPO_INFO) {
                case 3:
                    TIPO_INFO = 3;
                    break;
                case 0:
                    TIPO_INFO = 0;
                    break;
                case 1:
                    TIPO_INFO = 1;
                    detailCatched = false;
                    break;
                case 2:
                    TIPO_INFO = 2;
                    break;
                default:
                    TIPO_INFO = 0;
                    break;
            }

            // Every kind of answer is read from the same stored response.
            String xml = SingletonWsRespostes.getInstance().getWsConsultarMatricula();

            // A response containing ERROR anywhere ends the query: a toast is shown, the dialog is
            // closed, and detailCatched is cleared so a new query can be sent.
            if (xml.contains("ERROR")) {
                Toast.makeText(getApplication(), "ERROR " + getApplication().getResources().getString(R.string.obteniendo_datos_dgt), Toast.LENGTH_LONG).show();
                myprogress.cancel();
                detailCatched = false;
                return;
            }

            // The camera is closed before any result is shown, including for kinds 2 and 3, where
            // only the no-data toast follows.
            closeOCR();

            // The plate answer is parsed as MATRICULA and the DNI answer as PERSONA, and the
            // result is published through SingletonDgt, where the new fragment reads it.
            if(TIPO_INFO == 1){
                DGT dgt;
                dgt = new xmlToObjectDGT(xml,1).getDGT();
                dgt.setXml(xml);

                SingletonDgt.getInstance().setDgt(dgt);

                fragmentMAT = new fragmentDadesDGT();
                // commitAllowingStateLoss lets the fragment swap happen even after the activity
                // state has been saved, since an answer can arrive at any moment.
                getSupportFragmentManager().beginTransaction().replace(dgtMAT.getId(), fragmentMAT).commitAllowingStateLoss();

                dgtDNI.setVisibility(View.INVISIBLE);
                dgtMAT.setVisibility(View.VISIBLE);

            }else if(TIPO_INFO == 0){
                DGT dgt;
                dgt = new xmlToObjectDGT(xml,xmlToObjectDGT.PERSONA).getDGT();
                dgt.setXml(xml);

                SingletonDgt.getInstance().setDgt(dgt);

                fragmentDNI = new fragmentDadesDGTDNI();
                getSupportFragmentManager().beginTransaction().replace(dgtDNI.getId(), fragmentDNI).commitAllowingStateLoss();
                // Gives the panel its back callback; with no X2P1 result its fields come from
                // SingletonDgt.
                fragmentDNI.setInformacion(null, xml, inicializarNovaDen, retorno);

                dgtDNI.setVisibility(View.VISIBLE);
                dgtMAT.setVisibility(View.INVISIBLE);

            }else{
                Toast.makeText(mContext, getResources().getString(R.string.no_datos_dgt), Toast.LENGTH_LONG).show();
                detailCatched = false;
                if (ocrMLKitFragment != null)
                    ocrMLKitFragment.setnDeteccionsActuals(0);
            }

            // Closing the dialog makes the guard at the top drop any later answer until a new
            // query is sent.
            myprogress.cancel();

        });


        // Handles answers from the WSCalls path. For the four Retrofit-style names it only closes
        // the camera. For X1p1 and X2p1 it only needs a progress dialog to have been created,
        // whether or not it is still showing.
        wsDisposable = WSCalls.mObservable.subscribe((s) -> {
            if (s.equals("GETPersonaPDA") || s.equals("GETMatriculaPDA") || s.equals("GETPropVehiclePDA") || s.equals("GETEucarisPDA")) {
                switch (s) {
                    case "GETPersonaPDA":
                        break;
                    case "GETMatriculaPDA":
                        break;
                    case "GETPropVehiclePDA":
                        break;
                    case "GETEucarisPDA":
                        break;
                }

                String xml = SingletonWsRespostes.getInstance().getWsConsultarMatricula();

                closeOCR();

            } else if (s.equals("X1p1") && myprogress != null) {

                // false makes the parser step into CriteriosConsultaVehiculo instead of doi.
                RespuestaSimple respuesta = getSimpleResponse(SingletonWsRespostes.getInstance().getWsx1p1(), false);

                // Null when resultado is false or when building the vehicle record throws.
                informacionVehiculo = getCarInfo(respuesta);

                if (respuesta.resultado&& informacionVehiculo != null) {


                    closeOCR();

                    dgtMAT.bringToFront();

                    fragmentMAT = new fragmentDadesDGT();
                    getSupportFragmentManager().beginTransaction().replace(dgtMAT.getId(), fragmentMAT).commitAllowingStateLoss();

                    // The plate text and the reading code from the intent go to the fragment along
                    // with the parsed record and the raw respuesta text.
                    fragmentMAT.setInformacion(informacionVehiculo, respuesta.respuesta, inicializarNovaDen, retorno, matricula, codigoLectura);

                    dgtDNI.setVisibility(View.INVISIBLE);
                    dgtMAT.setVisibility(View.VISIBLE);


                } else {
                    // A failed or unparsed answer leaves the form open, frees the button and
                    // resets the detection count so the camera can read again.
                    Toast.makeText(mContext, getResources().getString(R.string.no_datos_dgt), Toast.LENGTH_LONG).show();
                    detailCatched = false;
                    if (ocrMLKitFragment != null)
                        ocrMLKitFragment.setnDeteccionsActuals(0);
                }
                myprogress.cancel();

            } else if (s.equals("X2p1") && myprogress != null) {

                // true makes the parser step into doi instead of CriteriosConsultaVehiculo.
                RespuestaSimple respuesta = getSimpleResponse(SingletonWsRespostes.getInstance().getWsx2p1(), true);

                informacionUser = getUserInfo(respuesta);

                if (respuesta.resultado&& informacionUser != null) {


                    closeOCR();

                    fragmentDNI = new fragmentDadesDGTDNI();
                    getSupportFragmentManager().beginTransaction().replace(dgtDNI.getId(), fragmentDNI).commitAllowingStateLoss();

                    // The number that was typed for this query, as kept in dni when it was sent.
                    fragmentDNI.setDNI(dni);

                    fragmentDNI.setInformacion(informacionUser, respuesta.respuesta, inicializarNovaDen, retorno);

                    dgtMAT.setVisibility(View.INVISIBLE);
                    dgtDNI.setVisibility(View.VISIBLE);



                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_datos_dgt), Toast.LENGTH_LONG).show();
                    detailCatched = false;
                    if (ocrMLKitFragment != null)
                        ocrMLKitFragment.setnDeteccionsActuals(0);
                }
                myprogress.cancel();

            }
        });
    }

    /**
     * With any Google account on the device, the account is marked valid and OCR starts at once.
     * Otherwise sign-in is offered. An account already signed in through this client also starts OCR.
     */
    private void manageGoogleAccounts() {
        try {
            AccountManager accountManager = AccountManager.get(this);
            // Any account of the com.google type on the device is enough to skip sign-in.
            Account[] accArray = accountManager.getAccountsByType("com.google");
            if (accArray.length > 0) {
                GoogleCredentials.getInstance().setAccountalidation(true);
                startOcr();
            } else {
                // Configure sign-in to request the user's ID, email address, and basic
                // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

                // Build a GoogleSignInClient with the options specified by gso.
                mGoogleSignInClient = GoogleSignIn.getClient(this, gso);


                // With no previous sign-in, the sign-in screen is launched, and its result comes
                // back to onActivityResult under RC_SIGN_IN.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                if (account == null) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                } else {
                    GoogleCredentials.getInstance().setAccountalidation(true);
                    startOcr();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the person record by having ResultadoX2P1 parse the respuesta text as XML. Returns
     * null when resultado is false or when parsing throws.
     */
    public ResultadoX2P1 getUserInfo(RespuestaSimple respuestaSimple) {
        try {
            try {
                if (respuestaSimple.resultado) {
                    return new ResultadoX2P1(respuestaSimple.respuesta);
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Returns null when the constructor throws. For example, a null input fails in getBytes, which
     * runs before the constructor's own try block.
     */
    public RespuestaSimple getSimpleResponse(String respuesta, Boolean solicita_doi) {
        RespuestaSimple simple = null;

        try {
            simple = new RespuestaSimple(respuesta, solicita_doi);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return simple;
    }

    /**
     * Builds the vehicle record from the respuesta text in the same way as getUserInfo, returning
     * null when resultado is false or construction throws.
     */
    public ResultadoX1P1 getCarInfo(RespuestaSimple respuestaSimple) {
        try {
            try {
                if (respuestaSimple.resultado) {
                    return new ResultadoX1P1(respuestaSimple.respuesta);
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Throwable th) {
            return null;
        }
    }


    /**
     * Acts only when the institution's OCR option is "1" and the camera is open. It removes the
     * fragment, empties the container and clears both open flags, so inicialitzarOCR can start the
     * camera again. An exception is printed, and the state stays as far as it got.
     */
    private void closeOCR() {

        try {
            if (IniciBBDD.institucio.getOpcOCR().equals("1")) {
                if (ocrOpen) {

                    ocrLayout.setVisibility(View.INVISIBLE);
                    imatgeMatricula.setVisibility(View.INVISIBLE);

                    if (ocrMLKitFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(ocrMLKitFragment).commitAllowingStateLoss();
                        ocrMLKitFragment = null;
                    }
                    ocrLayout.removeAllViews();
                    ocrOpen = false;
                    isOpenOcr = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the preview container and routes each plate read to matriculaObtenida through
     * CustomBundleAsync. It then attaches a new LivePreviewFragment configured through a Bundle.
     * The camera sensor orientation sets rotation: 90 gives 1, 270 gives 2, and other values keep
     * the current code. The institution record travels through DataEasyEntranceBundle instead of
     * the Bundle.
     */
    private void startOcr() {
        ocrLayout.setVisibility(View.VISIBLE);
        imatgeMatricula.setVisibility(View.VISIBLE);

        CustomBundleAsync.getInstance().setListener(f -> matriculaObtenida(f));

        FragmentManager fm = getSupportFragmentManager();
        ocrMLKitFragment = new LivePreviewFragment(0);

        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(findFrontFacingCameraID(), info);

        if (info.orientation == 90) {
            rotation = 1;
        } else if (info.orientation == 270) {
            rotation = 2;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("CameraHeightSize", cameraHeight);
        bundle.putInt("CameraWidthSize", cameraWidth);
        bundle.putInt("CameraRotation", rotation);
        // The active report type and its butlleti value come from NovaDenTab and
        // SingletonDenuncia, so a report must already exist in SingletonDenuncia.
        bundle.putString("TipusButlleti", NovaDenTab.TipusButlleti);
        bundle.putString("ButlletiActiu", SingletonDenuncia.getInstance().getDenuncia().getButlleti());


        ocrMLKitFragment.setArguments(bundle);

        DataEasyEntranceBundle.getInstance().setNuevoElemento("Institucio", IniciBBDD.institucio);

        fm.beginTransaction().add(ocrLayout.getId(), ocrMLKitFragment, ocrMLKitFragment.getTag()).commit();
        ocrOpen = true;
        isOpenOcr = true;
    }

    /**
     * Runs the account check, which leads to startOcr, only while the camera is not already open.
     * Any exception is logged rather than thrown.
     */
    private void inicialitzarOCR() {
        try {
            if (!ocrOpen) {
                manageGoogleAccounts();
            }
        } catch (Exception e) {

            Log.e("Vehicle.java", "inicialitzarOCR: " + e.getMessage());
        }
    }

    /**
     * Returns the index of the first camera whose facing is CAMERA_FACING_BACK, or 1 if none
     * matches or the query throws. For example, with camera 0 facing front and camera 1 facing
     * back, it returns 1.
     */
    private int findFrontFacingCameraID() {
        int cameraId = 1;

        try {
            // Search for the back facing camera
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cameraId;
    }


    /**
     * Handles a plate read by the camera. Hyphens are removed, the country goes into pais, and the
     * field gets the text without spaces: "12 AB-C" becomes "12 ABC" after the first step and
     * "12ABC" in the field. Because the comparison still includes spaces, a read containing spaces
     * always rewrites the field.
     */
    private void matriculaObtenida(Pair<String, String> dades) {
        String matriculaLlegida;
        matriculaLlegida = dades.first.replace("-", "");
        pais = dades.second;

        if (!textConsulta.getText().toString().equals(matriculaLlegida)) {
            textConsulta.setText(matriculaLlegida.trim().replace(" ", ""));
        }

        //desactivar imagen
        imatgeMatricula.setVisibility(View.INVISIBLE);

        // Manual mode stops here with the field filled. In automatic mode the query is sent as the
        // button would send it, without checking detailCatched, which is set afterwards.
        if (!deteccionManual) {

            if (spinnerConsulta.getSelectedItem().toString().equals("DNI")) {

                if (pais.equals("ESPANA")) {
                    myprogress = ProgressDialog.show(mContext, "", getString(R.string.obteniendo_datos_dgt), true);
                    detailCatched = true;

                    dni = textConsulta.getText().toString();

                    if (VERCONSULTA != 3) {

                        WSCalls wsCalls = new WSCalls();
                        wsCalls.x2p1(textConsulta.getText().toString(),
                                "som_pda",
                                Utilities.GetParametreTerminal("IDTERMINAL", SessionSingleton.getInstance().getSession()),
                                IniciBBDD.institucio.getCodInstit(),
                                "");

                    } else {

                        WsCallsRetrofit wsCalls = new WsCallsRetrofit();
                        wsCalls.dgtTest(0,textConsulta.getText().toString());

                    }

                } else {

                    Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.alerta_matricula_extranjera), Toast.LENGTH_LONG).show();
                }


            } else if (spinnerConsulta.getSelectedItem().toString().equals("MATRICULA")) {

                if (pais.equals("ESPANA")) {

                    myprogress = ProgressDialog.show(mContext, "", getString(R.string.obteniendo_datos_dgt), true);

                    detailCatched = true;

                    matricula = textConsulta.getText().toString();

                    if (VERCONSULTA != 3) {
                        WSCalls wsCalls = new WSCalls();
                        wsCalls.x1p1(textConsulta.getText().toString(),
                                "som_pda",
                                Utilities.GetParametreTerminal("IDTERMINAL", SessionSingleton.getInstance().getSession()),
                                IniciBBDD.institucio.getCodInstit(),
                                "");
                    } else {
                        WsCallsRetrofit wsCalls = new WsCallsRetrofit();
                        wsCalls.dgtTest(1,textConsulta.getText().toString());
                    }


                } else {

                    Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.alerta_matricula_extranjera), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observables are static: a recreated or closed screen must stop handling answers.
        if (rDisposable != null) rDisposable.dispose();
        if (wsDisposable != null) wsDisposable.dispose();
        if (orientationDisposable != null) orientationDisposable.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the orientation service when the screen leaves the foreground; the subscription to
        // its stream stays until onDestroy.
        stopService(new Intent(this, LVServiceOrientation.class));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            try {
                // getResult throws ApiException when sign-in fails or is cancelled, and the catch
                // marks the account invalid without a toast.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // The sign-in result records whether an account is valid, and a valid one starts
                // the preview.
                if (account != null) {
                    GoogleCredentials.getInstance().setAccountalidation(true);
                    startOcr();
                } else {
                    GoogleCredentials.getInstance().setAccountalidation(false);

                    Toast.makeText(getApplication(), "No se puede usar el servicio de ocr sin una cuenta Google", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                GoogleCredentials.getInstance().setAccountalidation(false);

                e.printStackTrace();
            }
        }
    }

    @Override
    public void noGoogleAcount() {
        closeOCR();
    }

    /**
     * Opens the new-report screen with the dgt flag, unless the institution's OpcDenunTran option,
     * trimmed, is "0".
     */
    public void goToPoliciaTab() {
        if (!SingletonInstitucion.getInstance().getInstitucio().getOpcDenunTran().trim().equals("0")) {

            Intent intent = new Intent(consultarDGT.this, NovaDenTab.class);
            intent.putExtra(NovaDenTab.SRC, ConstMENU.NOVADEN_ID);
            intent.putExtra("dgt", true);
            startActivity(intent);
        }
    }

    /**
     * Clears the field and the stored result, then rebuilds the activity. onDestroy disposes of
     * the subscriptions, and onCreate subscribes again and reopens the camera in plate mode.
     */
    public void inflateOcrFragment() {
        textConsulta.setText("");
        SingletonDgt.getInstance().setDgt(null);

        recreate();
    }

    /**
     * Person record read from the respuesta XML of an identity answer. Each field keeps its empty
     * string or false default when its element is missing.
     */
    public static class ResultadoX2P1 implements Serializable{
        private final String CONST_APELLIDO_1 = "apellido1";
        private final String CONST_APELLIDO_2 = "apellido2";
        private final String CONST_DNI = "idDocumento";
        private final String CONST_NOMBRE = "nombre";
        private final String CONST_INDICADOR_DEV_PJ = "indicadorDevPJ";
        private final String CONST_CALLE = "calle";
        private final String CONST_CODIGO_POSTAL = "codPostal";
        private final String CONST_MUNICIPIO = "municipio";
        private final String CONST_DESCRIPCION = "descripcion";
        private final String CONST_PROVINCIA = "provincia";

        public String apellido1 = "";
        public String apellido2 = "";
        public String dni = "";
        public String nombre = "";
        public boolean esPersonaJuridica = false;
        public String calle = "";
        public String codigoPostal = "";
        public String municipio = "";
        public String provincia = "";

        /**
         * A pull parser walks the events, with tag holding the name of the last opened element,
         * and TEXT events under it fill the fields. apellido1, apellido2, dni, nombre,
         * codigoPostal and provincia keep the first text found, while calle, municipio and
         * esPersonaJuridica take the latest. A parse error is printed and leaves the fields read
         * so far.
         */
        public ResultadoX2P1(String result) {
            InputStream stream = new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8));
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(stream, null);
                // Moves to the root start tag, so the loop begins on a START_TAG event.
                parser.nextTag();

                String tag = "";
                String form = "";

                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch(eventType){

                        case XmlPullParser.START_DOCUMENT:
                            break;

                        case XmlPullParser.START_TAG:
                            // A tag opened inside <provincia> keeps the provincia context
                            if (tag.equals(CONST_PROVINCIA)) {
                                form = CONST_PROVINCIA;
                            }
                            tag = parser.getName();
                            break;

                        case XmlPullParser.TEXT:

                            // provincia is only filled from a descripcion after some element has
                            // opened while tag was provincia. In
                            // <provincia><codigo>A</codigo><descripcion>B</descripcion></provincia>,
                            // opening codigo sets form, and B fills provincia; after that, form
                            // stays set.
                            if (tag.equals(CONST_APELLIDO_1) && this.apellido1.equals("")) {
                                this.apellido1 = parser.getText();
                            } else if (tag.equals(CONST_APELLIDO_2) && this.apellido2.equals("")) {
                                this.apellido2 = parser.getText();
                            } else if (tag.equals(CONST_DNI) && this.dni.equals("")) {
                                this.dni = parser.getText();
                            } else if (tag.equals(CONST_NOMBRE) && this.nombre.equals("")) {
                                this.nombre = parser.getText();
                            } else if (tag.equals(CONST_INDICADOR_DEV_PJ)) {
                                // True only for the exact text "true"; any other text, such as
                                // "TRUE", gives false.
                                this.esPersonaJuridica = parser.getText().equals("true");
                            } else if (tag.equals(CONST_CALLE)) {
                                this.calle = parser.getText();
                            } else if (tag.equals(CONST_CODIGO_POSTAL) && this.codigoPostal.equals("")) {
                                this.codigoPostal = parser.getText();
                            } else if (tag.equals(CONST_MUNICIPIO)) {
                                this.municipio = parser.getText();
                            } else if (tag.equals(CONST_DESCRIPCION) && form.equals(CONST_PROVINCIA) && this.provincia.equals("")) {
                                this.provincia = parser.getText();
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            // An end tag clears tag only while the last opened element is
                            // provincia, as in a provincia holding only text. Other end tags leave
                            // tag on the last opened name.
                            if (tag.equals(CONST_PROVINCIA)) {
                                tag = "";
                            }
                            break;

                    }

                    parser.next();
                    eventType = parser.getEventType();
                }
                stream.close();
            } catch (Exception xpe) {
                xpe.printStackTrace();
            }
        }
    }

    /**
     * Reads the answer envelope. resultado is true only when the text of the resultado element is
     * OK, and an Error element's text forces it to false. respuesta and matricula hold the text of
     * their elements.
     */
    public static class RespuestaSimple {
        public boolean resultado;
        public String respuesta;
        public String codigoLectura, matricula;
        private final String TAG__RESPUESTA = "respuesta";
        private final String TAG_RESULTADO = "resultado";
        private final String TAG_MATRICULA = "matricula";
        private final String TAG_ERROR = "Error";
        private final String TAG_OKAY = "OK";
        private final String TAG_IDUSER = "idUsuario";
        private final String TAG_IDORGANISMO_RESPONSABLE = "idOrganismoResponsable";
        private final String TAG_ID_RESPONSABLE = "idResponsable";
        private final String TAG_VERSION = "version";
        private final String TAG_CRITERIOS_CONSULTA_VEHICULO = "CriteriosConsultaVehiculo";
        private final String DOI = "doi";

        /**
         * Parsing stops at the end tag of respuesta, so elements after it are never read. For a
         * listed element, next() steps onto its text. For other elements, nextTag() skips
         * whitespace to the next tag and throws on any other text; the catch absorbs this and
         * keeps the fields read so far.
         */
        public RespuestaSimple(String result, Boolean solicita_doi) {


            InputStream stream = new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8));
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(stream, null);
                parser.nextTag();
                String tag = "";
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            if (tag.equals(TAG__RESPUESTA)){
                                return;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            if (tag.equals(TAG_MATRICULA)) {
                                this.matricula = parser.getText();
                            } else if (tag.equals(TAG_RESULTADO)) {
                                if (parser.getText().equals(TAG_OKAY)){ //"OK"
                                    this.resultado = true;
                                }else {
                                    this.resultado = false;
                                }

                            } else if (tag.equals(TAG__RESPUESTA)) {
                                this.respuesta = parser.getText();

                            } else if(tag.equals(TAG_ERROR)){ //"Error":
                                this.resultado = false;
                            }
                            break;

                    }
                    // For <resultado>OK</resultado>, the START_TAG matches, so next() lands on the
                    // OK text, which sets resultado to true. On that TEXT event the condition
                    // fails, so nextTag() moves on to the end tag.
                    if ( (tag.equals(TAG_MATRICULA) ||
                            tag.equals(TAG__RESPUESTA) ||
                            tag.equals(TAG_RESULTADO) ||
                            tag.equals(TAG_ERROR) ||
                            tag.equals(TAG_IDUSER) ||
                            tag.equals(TAG_IDORGANISMO_RESPONSABLE) ||
                            tag.equals(TAG_ID_RESPONSABLE) ||
                            tag.equals(TAG_VERSION) ||
                            (!solicita_doi && tag.equals(TAG_CRITERIOS_CONSULTA_VEHICULO)) ||
                            (solicita_doi && tag.equals(DOI))
                    ) && (eventType == XmlPullParser.START_TAG)){
                        parser.next();
                    }else {
                        parser.nextTag();
                    }
                    eventType = parser.getEventType();


                }
                stream.close();
            } catch (Exception xpe) {
                xpe.printStackTrace();
            }
        }

    }
}
