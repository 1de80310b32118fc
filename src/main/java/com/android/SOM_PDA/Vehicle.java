/*
 * Activity screen where the vehicle part of a complaint is entered: plate, country, brand, model,
 * colour and vehicle type, read from and written back to the shared complaint held by
 * SingletonDenuncia. On create the views are bound, filled from the complaint or from global
 * values, and listeners are attached. On each resume, values left by other screens, the OCR
 * reading and the last DGT result are copied into the fields, and on pause the fields are saved
 * back into the complaint. Plates can be read by an embedded OCR camera fragment that reports
 * through CustomBundleAsync, and checked against DGT web services whose answers arrive through
 * RxJava observables subscribed while the activity is resumed.
 */
package com.android.SOM_PDA;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.Denuncia;
import com.SessionSingleton;
import com.DalnoTro.ResultadoX1P1;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.Agents.SingletonAgent;
import com.android.SOM_PDA.DGT.DGT;
import com.android.SOM_PDA.DGT.DadesDGT;
import com.android.SOM_PDA.DGT.SingletonDgt;
import com.android.SOM_PDA.DGT.VisualizadorHtmlActivity;
import com.android.SOM_PDA.DGT.consultarDGT;
import com.android.SOM_PDA.DGT.xmlToObjectDGT;
import com.android.SOM_PDA.adapters.CustomPaisAdapterV2;
import com.android.SOM_PDA.beans.DenunciaSomOcr;
import com.android.SOM_PDA.beans.SiglaPais;
import com.android.SOM_PDA.beans.SiglasPais;
import com.android.SOM_PDA.data.AlarmaDgt;
import com.android.SOM_PDA.dataHelpers.HelperAlarmaDGT;
import com.android.SOM_PDA.reconeixementImatges.LVServiceOrientation;
import com.android.SOM_PDA.utilities.GlobalEnum;
import com.android.SOM_PDA.utilities.MatriculaUtils;
import com.android.SOM_PDA.utilities.StringConvertors;
import com.android.SOM_PDA.utilities.ViewUtils;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.example.ocr.LivePreviewFragment;
import com.example.ocr.utilidades.CustomBundleAsync;
import com.example.ocr.utilidades.DataEasyEntranceBundle;
import com.example.ocr.utilidades.GoogleCredentials;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Also implements the OCR fragment's missing-Google-account callback, which is answered by closing
 * the OCR preview.
 */
public class Vehicle extends FragmentActivity implements LivePreviewFragment.NoGoogleAccountError {

    /**
     * The complaint being edited, taken from SingletonDenuncia in onCreate; field values are
     * written into it on pause and by the DGT dialog buttons.
     */
    private Denuncia denuncio;

    /**
     * Country entries shown by the spinner; spinner positions index this list directly, so the
     * selection handlers and gestionarMatriculaPais rely on adapter and list keeping the same
     * order.
     */
    public List<SiglaPais> siglasPaisList;

    /**
     * Working values saved into the complaint on pause: strSpinnerResult holds the chosen country
     * sigla, strTipVeh the type id and strDesTipVeh its description, and strMarca the brand id
     * rather than the text shown.
     */
    public String strSpinnerResult,  strTipVeh, strDesTipVeh, strMarca;
    private EditText objMat;
    private AutoCompleteTextView objColor,objModel, objListTipVeh,objListMarca;
    private Spinner objSiglaPais;
    private ImageView alertMatricula, alertMarca, alertTipVeh;
    private Animation AlertInAnim, AlertOutAnim;
    private Button btnOCR;

    private ImageButton btnDGT;
    private ImageButton btnEsborrarMatricula;
    private ImageButton btnEsborrarMarcaModel;
    public static int[] flags={
            R.drawable.ic_ca,
            R.drawable.ic_de,
            R.drawable.ic_en,
            R.drawable.ic_es,
            R.drawable.ic_fr
    };

    public static String[] ArrSiglaPais;
    private LivePreviewFragment ocrMLKitFragment;

    SiglasPais siglasPaisBuilder;
    /**
     * True while the OCR preview fragment is shown; matriculaObtenida only copies a plate reading
     * into the field while it is set.
     */
    private boolean ocrOpen=false;
    /**
     * Rotation passed to the OCR camera; -1 means not computed yet, so getCameraConfigBundle
     * derives it once from the sensor orientation, and the orientation observable overwrites it
     * afterwards.
     */
    private int rotation=-1;
    private FrameLayout ocrLayout;
    /**
     * Tracks whether the plate field has gained focus since the last resume; the DGT alarm check
     * on focus loss runs only in ERA_FOCUS.
     */
    private EraFocus eraMatFocus;
    /**
     * Subscriptions made by setObservables, disposed in onPause.
     */
    private ArrayList<Disposable> disposables=new ArrayList<>();
    /**
     * Guard that keeps setObservables from subscribing twice, since it runs in both onCreate and
     * onResume.
     */
    private boolean observablesSeted =false;



    /**
     * Progress dialog of a DGT query; the X1p1, GETMatriculaPDA and GETPersonaPDA handlers act
     * only while it is non-null.
     */
    ProgressDialog myprogress;
    /**
     * Request code for the Google sign-in activity, matched in onActivityResult.
     */
    private final static int RC_SIGN_IN=10;


    /**
     * Read from the launching intent; when true, the plate comes from the complaint itself and the
     * country is recomputed from it on each resume.
     */
    boolean isPropostaCarDenuncia = false;
    private int frames;
    /**
     * Focus states of the plate field: NO_ERA_FOCUS becomes ERA_FOCUS when the field gains focus,
     * while NO_IMPORTA_FOCUS, set on resume when the plate already matches the complaint, stays
     * until the next resume and suppresses the DGT alarm check.
     */
    public enum EraFocus{
      NO_ERA_FOCUS,ERA_FOCUS,NO_IMPORTA_FOCUS
    }

    private Institucio institucio;

    /**
     * Views are bound first because every later step writes into them. Listeners are attached only
     * after the initial plate text is set, so that setText does not run the TextWatcher's country
     * lookup.
     */
    @Override
    public void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);

        setContentView(R.layout.vehicle);

        //Singletons
        denuncio        =SingletonDenuncia.getInstance().getDenuncia();
        institucio      =SingletonInstitucion.getInstance().getInstitucio();

        initViews();


        Bundle params = getIntent().getExtras();

        if (params != null) {
            // Missing extras and a missing key both leave the flag false.
            isPropostaCarDenuncia = params.getBoolean("isPropostaCarDenuncia", false);
        } else
            isPropostaCarDenuncia = false;


        if(isPropostaCarDenuncia)
            omplirDadesPropostaCar();
        else
            omplirDades();

        // Runs after the plate is filled. It also sets the type field to the first known type,
        // which the proposal case then replaces with the complaint's own type description.
        fillViewCommonData();
        setCEventClicks();
        // Subscribing here and again in onResume does not double the handlers, because of the
        // observablesSeted guard.
        setObservables();

    }



    @Override
    public void onResume(){
        super.onResume();

        // The orientation service feeds LVServiceOrientation.mObservable, which setObservables
        // uses to rotate the OCR preview; the service is stopped again in onPause.
        startService(new Intent(this, LVServiceOrientation.class));
        String matText=objMat.getText().toString();
        // Example: a plate field holding "1234ABC" equal to the complaint's plate gives
        // NO_IMPORTA_FOCUS, so leaving the field will not query DGT alarms; an empty or different
        // plate starts at NO_ERA_FOCUS, and the check runs once the field has been focused and
        // left.
        if(matText.equals(denuncio.getMatricula()) && !matText.equals(""))
          eraMatFocus=EraFocus.NO_IMPORTA_FOCUS;
        else
          eraMatFocus=EraFocus.NO_ERA_FOCUS;

        // Global values, the OCR reading and the DGT result are applied in this order, so for the
        // same field a later source overwrites an earlier one, with the DGT result winning.
        updateGlobals();
        focusToRequiredField();
        updateFieldsFromDenunciaSomOCR();
        updateUiDgt();
        setObservables();
        // Redraws the required-field alerts from the shared PreviewActivity.alerts map after the
        // fields are refreshed.
        updateFieldErrors();

        if(isPropostaCarDenuncia)
            gestionarMatriculaPais();
    }

    @Override
    protected void onPause(){

      super.onPause();
      ViewUtils.hideKeyboardFrom(Vehicle.this,objColor);
      // Fields are copied into the complaint before the OCR is closed and the subscriptions
      // dropped, so the values typed so far persist while another screen is open.
      updateDenunciaVehicleFields();
      closeOCR();

      // Disposing clears the guard so that the next onResume subscribes again.
      for (Disposable d :disposables) {
          if(!d.isDisposed()){
              d.dispose();
              observablesSeted(false);
          }
      }
        stopService(new Intent(this, LVServiceOrientation.class));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app language through Utilities.SetIdioma on every configuration change.
        Utilities.SetIdioma(getApplicationContext());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 carries a plate under "matriculaOCR"; tornarOCR is set on NovaDenTab_POL for
        // complaint type "G" and on NovaDenTab otherwise.
        switch (requestCode){
            case 1:
                if(data!=null) {
                    objMat.setText(data.getStringExtra("matriculaOCR"));
                    if(denuncio.getTipusbutlleti().equals("G"))
                        NovaDenTab_POL.tornarOCR=true;
                    else
                        NovaDenTab.tornarOCR=true;
                }
                break;
            case RC_SIGN_IN:
                   try {
                       // getResult throws ApiException when sign-in failed or was cancelled; the
                       // catch below then marks the account as not validated and shows the same
                       // message as a null account.
                       GoogleSignInAccount googleSignInAccount=GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                       GoogleCredentials.getInstance().setAccountalidation(googleSignInAccount==null?false:true);
                       if(googleSignInAccount!=null)
                           startOcr();
                       else
                           Toast.makeText(getApplication(), "No se puede usar el servicio de ocr sin una cuenta Google", Toast.LENGTH_SHORT).show();

                   }
                   catch (Exception e)
                   {
                       GoogleCredentials.getInstance().setAccountalidation(false);
                       Toast.makeText(getApplication(), "No se puede usar el servicio de ocr sin una cuenta Google", Toast.LENGTH_SHORT).show();
                       Log.e("Vehicle.java","inicialitzarOCR: " + e.getLocalizedMessage());
                   }
                   break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //region Boton(Volver al inicio)
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back shows a confirmation instead of leaving; true is returned so the default back
            // handling, which would finish the activity, does not run.
            new AlertDialog.Builder(this,R.style.AlertDialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.menu_tornarinici)
                    .setMessage(R.string.main_sortirbut_msg)
                    .setPositiveButton(R.string.msg_si, (dialog,which) -> {
                        // On yes, images of the current bulletin are removed only when a session
                        // exists, the repeated-data state and the NovaDenTab singletons are reset,
                        // and the main screen starts.
                        SessionSingleton session=SessionSingleton.getInstance();
                        if(session.hasSession())
                          Utilities.EsborraImgsButActual(session.getSession());
                        Principal.inicialitzaRepetits();

                        //region Borrado de Singletons
                        NovaDenTab.finalizarNovaDen();
                        //endregion

                        startActivity(new Intent(getApplication(), Principal.class));
                    })

                    .setNegativeButton(R.string.msg_no, null)
                    .show();
            return true;
        }
            return super.onKeyDown(keyCode, event);
        //endregion
    }

    /**
     * Order matters: the view is cleared and shown, the result listener is registered before the
     * fragment can produce readings, and the camera arguments are built before the fragment is
     * added. Any exception, for example from a non-numeric OCR height or width in the institution,
     * is logged and gives false with ocrOpen unchanged.
     */
    private boolean inicialitzarOCR(){
        try {
            inicializarVistaDeteccion();
            configurarBundleAsincrono();

            // The fragment gets its camera size, rotation and active bulletin through its
            // arguments, and the Institucio through DataEasyEntranceBundle.
            ocrMLKitFragment = new LivePreviewFragment(0);
            ocrMLKitFragment.setArguments(getCameraConfigBundle());

            DataEasyEntranceBundle.getInstance().setNuevoElemento("Institucio",institucio);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(ocrLayout.getId(), ocrMLKitFragment, ocrMLKitFragment.getTag());
            ft.commit();

            ocrOpen=true;
            // Keeps the information container drawn above the camera preview that was just added.
            findViewById(R.id.vehicle_contenedor_informacion).bringToFront();
            return true;
        }
        catch (Exception e)
        {
            Log.e("Vehicle.java","inicialitzarOCR: " + e.getLocalizedMessage());
            return false;
        }
    }
    /**
     * Example: sensor orientation 90 gives rotation 1, 270 gives 2, and any other value leaves -1.
     * Height and width are parsed from the institution's strings and throw when those are not
     * numbers.
     */
    private Bundle getCameraConfigBundle(){
        if(rotation == -1){
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(findFrontFacingCameraID(), cameraInfo);
            int orientation = cameraInfo.orientation;
            if (orientation == 90){
                rotation = 1;
            }else if(orientation == 270){
                rotation = 2;
            }
        }
        int height = Integer.parseInt(institucio.getHeightOCR());
        int width = Integer.parseInt(institucio.getWidthOCR());
        Bundle bundle = new Bundle();
        bundle.putInt("CameraHeightSize",height);
        bundle.putInt("CameraWidthSize",width);
        bundle.putInt("CameraRotation",rotation);
        bundle.putString("ButlletiActiu",SingletonDenuncia.getInstance().getDenuncia().getButlleti());
        // The bulletin type comes from NovaDenTab's static field, while the bulletin itself comes
        // from the complaint singleton.
        bundle.putString("TipusButlleti",NovaDenTab.TipusButlleti);
        return bundle;
    }
    private void configurarBundleAsincrono(){
        // Each OCR reading arrives as a pair of plate text and country name.
        CustomBundleAsync.getInstance().setListener(dato -> matriculaObtenida(dato));
    }
    /**
     * Handles each OCR reading; the fragment is removed first so no further readings arrive while
     * fields change. Example: ("1234-ABC", "FRANCIA") with another plate in the field and OCR open
     * becomes "1234ABC" (7 characters, alphanumeric) and selects spinner position 2. A reading
     * over 9 characters after removing '-' leaves the plate unchanged but still sets the country.
     */
    private void matriculaObtenida(Pair<String,String> datoRecibido) {
        try {
            getSupportFragmentManager().beginTransaction().remove(ocrMLKitFragment).commit(); //Removemos el fragment antes de todo
            String textoMatricula = datoRecibido.first.replace("-", "");
            String textoPais = datoRecibido.second;
            if ((!objMat.getText().toString().equals(textoMatricula)))
                if (ocrOpen)
                    if (textoMatricula.length()<=9 && Utilities.isAlphaNumeric(textoMatricula))
                    {
                        // Spaces are stripped here, after the length and character checks were
                        // made on the text with only dashes removed.
                        objMat.setText(textoMatricula.trim().replace(" ", ""));
                    }

            int index=1;
            // The country list starts with "DES" (unknown), then "E" and "F": "FRANCIA" selects F,
            // every other country reading selects E.
            if(textoPais.equals("FRANCIA")) index=2;

            objSiglaPais.setSelection(index);
            closeOCR();
        }catch (Exception e){
            Log.e("Vehicle.java","matriculaObtenida: " + e.getLocalizedMessage());
        }
    }
    /**
     * Starting detection clears plate, model, colour and brand, so a reading is not mixed with
     * earlier values; the OCR button stays hidden until closeOCR.
     */
    private void inicializarVistaDeteccion(){
        ocrLayout.removeAllViews();
        btnOCR.setVisibility(View.INVISIBLE);
        ocrLayout.setVisibility(View.VISIBLE);
        restartScreenValues();
    }
    private void restartScreenValues(){
        objMat.setText("");
        objModel.setText("");
        objColor.setText("");
        // The false argument sets the brand text without filtering the dropdown.
        objListMarca.setText("",false);
    }

    private void cargarModelos (String marca){
            // The model dropdown depends on the brand id, so it is rebuilt whenever the brand
            // changes.
            objModel.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_list_item,ButlletiDao.getModelosFromMarca(marca,this)));
    }
    /**
     * Returns the index of the first camera whose facing is CAMERA_FACING_BACK; with none found,
     * or on an exception, it returns 1.
     */
    private int findFrontFacingCameraID (){
        try {
            int camId = 1;
            // Look for the first back-facing camera
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camId = i;
                    break;
                }
            }
            return camId;
        }catch (Exception e){
            Log.e("Vehicle","findFrontFacingCameraID: " + e.getLocalizedMessage());
        }
        return 1;
    }

    /**
     * Only acts when OCR is enabled for the institution ("1"): the button returns, the container
     * hides and empties, and the fragment is removed. commitAllowingStateLoss lets this run from
     * onPause without an exception when the activity state has already been saved.
     */
    private void closeOCR(){

        try {

            if(institucio.getOpcOCR().equals("1")){
                 btnOCR.setVisibility(View.VISIBLE);
                 ocrLayout.setVisibility(View.INVISIBLE);
                 ocrLayout.removeAllViews();
                 if(ocrMLKitFragment!=null){
                     getSupportFragmentManager().beginTransaction().remove(ocrMLKitFragment).commitAllowingStateLoss();
                     ocrMLKitFragment=null;
                 }
                 ocrOpen=false;
            }
        }
        catch (Exception e){

            // Failures go to the session log when a session exists, and always to logcat.
            SessionSingleton session=SessionSingleton.getInstance();
            if(session.hasSession())
              Utilities.escriureLog("Vehicle:closeOCR() " + e.getMessage(),session.getSession());
            Log.e("Vehicle.java","closeOCR: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void noGoogleAcount() {
        // Called by the OCR fragment when no Google account is available.
        closeOCR();
    }


    /**
     * Three subscriptions: device orientation, WSCalls events and WsCallsRetrofit events. The
     * event string only names which call finished; each handler reads the actual answer from
     * SingletonWsRespostes.
     */
    private void setObservables()
    {
        if(isSetedObservables())
            return;

        observablesSeted(true);
        // Maps orientation names to camera rotation (LANDSCAPE 2, PORTRAIT 1, REVERSE_LANDSCAPE 0,
        // anything else 3), and an open OCR fragment is told at once.
        Disposable d=LVServiceOrientation.mObservable.subscribe(string -> {
            switch (string){
                case "LANDSCAPE":
                    rotation=2;
                    break;
                case "PORTRAIT":
                    rotation=1;
                    break;
                case "REVERSE_LANDSCAPE":
                    rotation=0;
                    break;
                default:
                    rotation=3;
            }
            if(ocrMLKitFragment!=null)
                ocrMLKitFragment.rotationChanged(rotation);
        });

        disposables.add(d);


        d=WSCalls.mObservable.subscribe(str -> {

            // A successful X1P1 answer opens DadesDGT with the raw response, the parsed result and
            // the current plate; a failed parse or a false result shows the no-data toast.
            if (str.equals("X1p1") && (myprogress!=null)) {
                consultarDGT.RespuestaSimple respuestaSimple = getSimpleResponse(SingletonWsRespostes.getInstance().getWsx1p1());
                ResultadoX1P1 resultadoX1P1 = getCarInfo(respuestaSimple);

                if (resultadoX1P1 != null) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), DadesDGT.class);
                    intent.putExtra(VisualizadorHtmlActivity.CONST_CONTENT_XML, respuestaSimple.respuesta);
                    intent.putExtra("informacionDGT", resultadoX1P1);
                    intent.putExtra("informacionMatricula", objMat.getText().toString() );
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_datos_dgt), Toast.LENGTH_LONG).show();
                }
            }else if(str.equals("GetAlarmasDgt")){
                // Alarm answers show a dialog only when the alarm has information or is an error.
                HelperAlarmaDGT helperAlarmaDGT = new HelperAlarmaDGT(SingletonWsRespostes.getInstance().getWsGetAlarmasDgt());
                AlarmaDgt alarma = helperAlarmaDGT.get();

                if (alarma.getTieneInfo() || alarma.getError()) {
                    ad_alarmaDGT(alarma.getError(), alarma.getTexto());
                }
            }
        });

        disposables.add(d);

        d=WsCallsRetrofit.rObservable.subscribe(evento->{

            // Plate answer: the DGT button is enabled again, since its click disabled it. An
            // answer containing "ERROR" cancels the progress dialog, clears brand and model, and
            // stops here.
            if (evento.equals("GETMatriculaPDA") && (myprogress!=null)) {
                btnDGT.setEnabled(true);
                String respuStr=SingletonWsRespostes.getInstance().getWsConsultarMatricula();

                if(respuStr.contains("ERROR") ){
                    Toast.makeText(getApplication(), "ERROR " + getApplication().getResources().getString(R.string.obteniendo_datos_dgt), Toast.LENGTH_LONG).show();
                    if (myprogress != null)
                        myprogress.cancel();
                    initUI();
                    return;
                }
                // Mode 1 parses the vehicle answer; the result is stored in SingletonDgt, where
                // showDialog, updateUiDgt and emplenarDadesCoche read it.
                xmlToObjectDGT xObDGT =new xmlToObjectDGT(respuStr,1);
                DGT dgt=xObDGT.getDGT();
                dgt.setExportarVehicle(true);
                SingletonDgt.getInstance().setDgt(dgt);

                WsCallsRetrofit wsC = new WsCallsRetrofit();
                // A holder document whose characters 1 to 8 are not all digits, on a vehicle that
                // is not rented, triggers a second query for the person; the dialog then opens on
                // the GETPersonaPDA event.
                if(dgt.getDni().length()>0 && !Utilities.isNumeric(dgt.getDni().substring(1,9)) && !dgt.isRenting() ){
                    wsC.dgtTest(0,dgt.getDni());
                }else if(dgt.isRenting()){
                    Boolean rentingPersona=false;
                    for(DGT.Arrendatario a: dgt.getArrendatarios()){
                        if(a.getFechaFin().length()==0 && a.getFechaInicio().length()>0 && a.getPersonaFisica()){
                            rentingPersona=true;
                            wsC.dgtTest(0,a.getIDdocumento());
                            break;
                        }
                    }
                    if (!rentingPersona) {
                        showDialog();
                    }

                }else{
                    showDialog();
                }

            }else if (evento.equals("GETPersonaPDA") && (myprogress!=null)){

                // The person answer is read from the same response slot as the plate answer and
                // parsed in mode 0; showDialog takes the person from SingletonDgt. Both outcomes
                // open the dialog.
                String respuStr=SingletonWsRespostes.getInstance().getWsConsultarMatricula();
                xmlToObjectDGT xObDGT =new xmlToObjectDGT(respuStr,0);
                xObDGT.getDGT();

                if(respuStr.contains("ERROR") ){
                    showDialog();
                }else{

                    showDialog();
                }

            }else{
              // Any other Retrofit event clears brand and model.
              initUI();
            }


            // The progress dialog is cancelled when the one-second countdown ends; onTick does
            // nothing.
            if (myprogress != null) {
                CountDownTimer timer = new CountDownTimer(1000, 5000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        myprogress.cancel();
                    }
                };
                timer.start();
            }
        });
        disposables.add(d);
    }

    private void observablesSeted(boolean value){
        observablesSeted =value;
    }
    private boolean isSetedObservables(){return  observablesSeted;}


    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    /**
     * Builds the DGT summary dialog from the vehicle and person results held in SingletonDgt; its
     * buttons copy vehicle data, or vehicle and person data, into the complaint.
     */
    private void showDialog(){
       DGT dgt=SingletonDgt.getInstance().getDgt();
       DGT dgtPersona = SingletonDgt.getInstance().getDgtPersona();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        View dialogView = this.getLayoutInflater().inflate(R.layout.fragment_dades_dgt_popup, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        //Button btnGoToDenunciarPol -> Nuevos datos
        final Button btnGoToDenunciarPol = (dialogView).findViewById(R.id.btn_go_to_denunciar_pol);
        final Button btnGoToDenunciarPolPlusPersona = (dialogView).findViewById(R.id.btn_go_to_denunciar_pol_plus_persona);

        TextView matricula = dialogView.findViewById(R.id.matricula);
        TextView nombre = dialogView.findViewById(R.id.textNom);
        TextView direccion = (dialogView).findViewById(R.id.fragment_dades_dgt_direccion_text_view);
        TextView cp = (dialogView).findViewById(R.id.fragment_dades_dgt_cp_municipio);

        TextView dni = dialogView.findViewById(R.id.textDNI);
        TextView itvDesde = (TextView) dialogView.findViewById(R.id.fragment_dades_dgt_itv_desde_text_view);
        TextView segNombre = (TextView) dialogView.findViewById(R.id.fragment_dades_dgt_seguro_nombre);

        TextView itvHasta = (TextView) dialogView.findViewById(R.id.fragment_dades_dgt_itv_hasta_text_view);
        TextView segDesde = (TextView) dialogView.findViewById(R.id.fragment_dades_dgt_seguro_desde_text_view);
        TextView segHasta = (TextView) dialogView.findViewById(R.id.fragment_dades_dgt_seguro_hasta_text_view);
        Button btn_close =  (dialogView).findViewById(R.id.fragment_close);

        TextView bastidor=(TextView) (dialogView).findViewById(R.id.fragment_dades_dgt_bastidor_valor);
        TextView fechaMatric=(TextView) (dialogView).findViewById(R.id.fregmant_dades_dgt_matriculacion_fecha_valor);

        TextView tipVeh = dialogView.findViewById(R.id.fragment_dades_dgt_tipo_vehiculo_text_view);
        TextView marcMod = dialogView.findViewById(R.id.fragment_dades_dgt_marca_modelo_text_view);
        TextView color = dialogView.findViewById(R.id.fragment_dades_dgt_color_coche_text_view);

        ImageView itvCheck = (ImageView) dialogView.findViewById(R.id.fragment_dades_dgt_itv_checkbox);
        ImageView segCheck = (ImageView) dialogView.findViewById(R.id.fragment_dades_dgt_seguro_checkbox);
        EditText observaciones = (EditText)  dialogView.findViewById(R.id.fragment_dades_dgt_observaciones_edit_text);
        Boolean hasPersona = false;
        LinearLayout ll_permisos = (LinearLayout) dialogView.findViewById(R.id.ll_permisos);
        LinearLayout ll_titular = (LinearLayout) dialogView.findViewById(R.id.TITULAR);
        LinearLayout ll_vehicle = (LinearLayout) dialogView.findViewById(R.id.VEHICLE);

        matricula.setText(dgt.getMatricula());
        tipVeh.setText(dgt.getTipoVehiculo());
        bastidor.setText(dgt.getBastidor());
        marcMod.setText(dgt.getMarcaModelo());

        fechaMatric.setText(dgt.getFechaMatriculacion());


        // For a legal person or a renting, the company CIF and name are shown, unless a renting
        // has an active lessee whose document characters 1 to 8 are not all digits; then the
        // person result is shown. A natural person shows the person result, or the company fields
        // when no person result exists.
        if(dgt.isPersonaJuridica() || dgt.isRenting()) {
             if(dgt.isRenting()){
                 if(dgt.getArrendatarios().size()>0){
                     boolean arrendatariTrobat = false;
                     for (DGT.Arrendatario a : dgt.getArrendatarios()) {
                         if (a.getFechaFin().length() == 0 && Utilities.isNumeric(a.getIDdocumento().substring(1, 9)) == false) {
                             arrendatariTrobat = true;
                             dni.setText(dgtPersona.getDni());
                             nombre.setText(dgtPersona.getNombre() +" "+ dgtPersona.getApellido1() +" "+ dgtPersona.getApellido2() );
                             direccion.setText(dgtPersona.getPersonaAdressa());
                             if(dgtPersona.getPermisos().size()>0){
                                 ll_permisos.setVisibility(ViewGroup.VISIBLE);
                                 LayoutInflater l=null;
                                 l = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                 for(DGT.PermisoVigente p :dgtPersona.getPermisos()){
                                     View custom_ll = l.inflate(R.layout.custom_ll_list_permisos,null);
                                     TextView desc =(TextView) custom_ll.findViewById(R.id.custom_tv_permisos_desc);
                                     TextView desde =(TextView) custom_ll.findViewById(R.id.custom_tv_permisos_desde);
                                     TextView hasta =(TextView) custom_ll.findViewById(R.id.custom_tv_permisos_hasta);
                                     desc.setText(p.getTipoPermiso());
                                     desde.setText(p.getFechaInicio());
                                     hasta.setText(p.getFechaFin());
                                     ll_permisos.addView(custom_ll);
                                 }
                                 // For a renting, the person can only be filled in when it has permits
                                 hasPersona = true;
                             }
                             break;
                         }
                     }
                     if(!arrendatariTrobat){
                         dni.setText(dgt.getCif());
                         nombre.setText(dgt.getNombreEmpresa());
                     }
                 }else{
                     dni.setText(dgt.getCif());
                     nombre.setText(dgt.getNombreEmpresa());
             }
            }else{
                dni.setText(dgt.getCif());
                nombre.setText(dgt.getNombreEmpresa());
            }

        }else{
            // A natural person always keeps the button for copying person data, even when no
            // person result arrived.
            hasPersona = true;
            if(dgtPersona!=null){
                dni.setText(dgtPersona.getDni());
                nombre.setText(dgtPersona.getNombre() +" "+ dgtPersona.getApellido1() +" "+ dgtPersona.getApellido2() );
                direccion.setText(dgtPersona.getPersonaAdressa());
                if(dgtPersona.getPermisos().size()>0){
                    ll_permisos.setVisibility(ViewGroup.VISIBLE);
                    LayoutInflater l=null;
                    l = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for(DGT.PermisoVigente p :dgtPersona.getPermisos()){
                        View custom_ll = l.inflate(R.layout.custom_ll_list_permisos,null);
                        TextView desc =(TextView) custom_ll.findViewById(R.id.custom_tv_permisos_desc);
                        TextView desde =(TextView) custom_ll.findViewById(R.id.custom_tv_permisos_desde);
                        TextView hasta =(TextView) custom_ll.findViewById(R.id.custom_tv_permisos_hasta);
                        desc.setText(p.getTipoPermiso());
                        desde.setText(p.getFechaInicio());
                        hasta.setText(p.getFechaFin());
                        ll_permisos.addView(custom_ll);
                    }
                }
            }else{
                nombre.setText(dgt.getNombreEmpresa());
                dni.setText(dgt.getCif());
            }
        }



        // ITV dates appear only when both are present.
        if(dgt.getFechaItv()!=null && dgt.getFechaItvControl()!=null){
            itvDesde.setText(dgt.getFechaItv());
            itvHasta.setText(dgt.getFechaItvControl());
        }

        // The insurer name comes from getEntidatSeguros first, otherwise from getCompanyaDeSeguro,
        // which also fills the start date. The date pair below overwrites the dates whenever
        // getSeguroDesde is non-empty and getSeguroHasta is non-null.
        if(dgt.getEntidatSeguros()!=null && !dgt.getEntidatSeguros().equals("")){

            segNombre.setText(dgt.getEntidatSeguros());
        }else if(dgt.getCompanyaDeSeguro()!=null && !dgt.getCompanyaDeSeguro().equals("")){

            segNombre.setText(dgt.getCompanyaDeSeguro());
            segDesde.setText(dgt.getDesdeDeSeguro());
        }

        if(dgt.getSeguroDesde()!=null && !dgt.getSeguroDesde().equals("") && dgt.getSeguroHasta()!=null ){
            segDesde.setText(dgt.getSeguroDesde());
            segHasta.setText(dgt.getSeguroHasta());
        }

        // Without person data, the option to copy it into the complaint is hidden.
        if(hasPersona == false)
            btnGoToDenunciarPolPlusPersona.setVisibility(View.GONE);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The first button copies only vehicle data; the second also copies the person.
        btnGoToDenunciarPol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emplenarDadesCoche();
                dialog.dismiss();
            }
        });
        btnGoToDenunciarPolPlusPersona.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emplenarDadesCoche();
                emplenarDadesPersona();
                dialog.dismiss();
            }
        });
    }

    private void sendDialogDataToActivity(String data) {
        Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the DGT person into the complaint and marks it for export. Example: with a non-empty
     * CIF and a non-null DNI, the DNI wins because it is set second; a null field keeps the
     * complaint's earlier value. The country is always set from the str_espana resource.
     */
    private void emplenarDadesPersona(){

        DGT dgt= SingletonDgt.getInstance().getDgtPersona();
        if(dgt == null) return;
        dgt.setExportarPersona(true);

        if(dgt.getCif()!=null && !dgt.getCif().equals("")) {
            denuncio.setNif(dgt.getCif());
        }
        if(dgt.getDni()!=null)
            denuncio.setNif(dgt.getDni());

        if(dgt.getNombre()!=null)
            denuncio.setNom(dgt.getNombre());

        if(dgt.getApellido1()!=null)
            denuncio.setAp1(dgt.getApellido1());

        if(dgt.getApellido2()!=null)
            denuncio.setAp2(dgt.getApellido2());

        String paisEspana = getResources().getString(R.string.str_espana);
        denuncio.setPais(paisEspana);
    }

    /**
     * Writes the DGT plate, brand id, model and colour into both the complaint and the fields; the
     * brand id is found from the upper-cased brand description through Load_IdMarca.
     */
    private void emplenarDadesCoche(){

        DGT dgt= SingletonDgt.getInstance().getDgt();

        denuncio.setMatricula(dgt.getMatricula());
        objMat.setText(dgt.getMatricula());
        objListMarca.setText(dgt.getMarca());
        String codigomarca =Load_IdMarca( dgt.getMarca().toUpperCase());
        denuncio.setIdMarca(codigomarca);
        denuncio.setModel(dgt.getModelo());
        objModel.setText(dgt.getModelo());
        denuncio.setColor(dgt.getColor());
        objColor.setText(dgt.getColor());

    }
    /**
     * Looks up the MARCA code whose upper-cased TTIDESELE equals the argument, so callers pass
     * upper-case text. Returns the first match, or "" when none matches or the query fails; the
     * cursor is closed in both cases.
     */
    public String Load_IdMarca(String modelo){
            String TTICODELE = "";
            SQLiteDatabase db_butlleti  = UtlButlleti.db_butlleti;
            Cursor c=null;
            try{
            String sql= "SELECT TTICODELE FROM MARCA WHERE upper(TTIDESELE) = ?";
            c = db_butlleti.rawQuery(sql, new String[]{modelo});
            if (c != null) {
                if (c.moveToFirst()) {
                    TTICODELE = c.getString(0);
                }
            }
            }  catch (Exception e){
                Log.e("errSOM_PDA: ZonaBlava", "Load_IdMarca() " + e.getMessage().toString());
            }
            if (c!=null && !c.isClosed()) c.close();
        return TTICODELE;
    }
    private void setCEventClicks() {
        // A selected entry updates the complaint only when it has a sigla; when nothing is
        // selected, the first list entry is applied.
        objSiglaPais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SiglaPais pais = siglasPaisList.get(i);
                if (pais.getSiglaPais()!=null) {
                    strSpinnerResult = pais.getSiglaPais();
                    MatriculaUtils.setVehiclePais(pais,denuncio);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                MatriculaUtils.setVehiclePais(siglasPaisList.get(0),denuncio);
            }
        });

        // Every edit of the plate reruns the country detection, including text set by code after
        // this listener is attached.
        objMat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                gestionarMatriculaPais();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // On focus loss, a required but empty plate (DatVehReq "F") shows and records the
        // MATRICULA alert. Otherwise the alert clears, and an earlier record for the plate fills
        // brand, model, colour and type.
        objMat.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                boolean activo        = false;
                String strMat         = objMat.getText().toString();

                if (strMat.equals("") && InfraccioBBDD.DatVehReq.equals("F"))
                    activo = true;
                alertMatricula.setVisibility((activo) ? View.VISIBLE : View.GONE);
                PreviewActivity.alerts.put("MATRICULA",activo);

                if (activo) {
                    alertMatricula.startAnimation(AlertInAnim);
                    alertMatricula.startAnimation(AlertOutAnim);
                } else {
                    alertMatricula.clearAnimation();
                    searchOldComplaintForVehicle();

                }



               // A missing terminal id is treated as "".
               String idTerminal = Utilities.GetParametreTerminal("IDTERMINAL", SessionSingleton.getInstance().getSession());
               if(idTerminal==null)
                   idTerminal = "";

                    // The alarm check needs DGT enabled or terminal "995", more than 3 plate
                    // characters, and ERA_FOCUS. For terminal "995", a fixed alarm JSON built in
                    // the code is parsed and shown instead of calling the service.
                    if ((isDGTEnabled() || idTerminal.equals("995"))&&  objMat.getText().length() > 3 && eraMatFocus==EraFocus.ERA_FOCUS){
                        if(idTerminal.equals("995")){

                            String txt = "{\"isError\":false,\"matricula\":\"2926GGZ\",\"tieneSeguro\":false,\"tieneItv\":false,\"tieneInfo\":true," +
                                    "\"texto\":\"Vehicle sense asseguran\u00c3\u00a7a en curs. | Vehicle sense itv en curs.\"}";

                            HelperAlarmaDGT helperAlarmaDGT = new HelperAlarmaDGT(txt);
                            AlarmaDgt alarmaDgt = helperAlarmaDGT.get();
                            if (alarmaDgt.getTieneInfo() || alarmaDgt.getError()) {
                                ad_alarmaDGT(alarmaDgt.getError(), alarmaDgt.getTexto());
                            }

                        }else {
                            checkAlertaDGT(objMat.getText().toString());
                        }
                    }

            }else{
                // Gaining focus arms the check only from NO_ERA_FOCUS, so NO_IMPORTA_FOCUS stays
                // off until the next resume.
                if (eraMatFocus==EraFocus.NO_ERA_FOCUS)
                    eraMatFocus=EraFocus.ERA_FOCUS;
            }
        });

        // Giving focus to the plate field closes the OCR preview. The plate checks set above are
        // kept: this listener replaces that one and passes every change on to it.
        View.OnFocusChangeListener objMatFocusChecks = objMat.getOnFocusChangeListener();
        objMat.setOnFocusChangeListener((v,have)->{
            if(have)
             closeOCR();
            objMatFocusChecks.onFocusChange(v, have);
        });


        // Picking a brand resolves its id from the text, reloads and clears the models, clears the
        // MARCA alert and locks the brand field; the erase buttons unlock it.
        objListMarca.setOnItemClickListener((parent,view,position,id)-> {

             strMarca = ButlletiDao .getMarcaId(objListMarca.getText().toString(), this);
             cargarModelos(strMarca);
             objModel.setText("");
            alertMarca.clearAnimation();
            alertMarca.setVisibility(View.GONE);
            PreviewActivity.alerts.put("MARCA",false);

            objListMarca.requestFocus();

            setCampMarcaEditable(false);
        });

        // Picking a model locks the model field the same way.
        objModel.setOnItemClickListener(((parent,view,position,id)-> {
            setCampModelEditable(false);
        }));

        // Picking a type clears the TIPVEH alert and stores both the description and the id that
        // are saved on pause.
        objListTipVeh.setOnItemClickListener((parent,view,position,id)->{

            alertTipVeh.clearAnimation();
            alertTipVeh.setVisibility(View.GONE);

            PreviewActivity.alerts.put("TIPVEH",false);

            strDesTipVeh = objListTipVeh.getText().toString();
            strTipVeh    = ButlletiDao.getTipoVehiculoId(strDesTipVeh,this);

        });

        //region BtnOCR
        btnOCR.setOnClickListener((v)->{
            try {
                // OCR needs a Google account; manageGoogleAccounts either starts it or asks the
                // user to sign in.
                manageGoogleAccounts();
            }
            catch (Exception e){
                Log.e("Vehicle.java","btnOCR.onclick: " + e.getMessage());
            }
        });
        //endregion

        //region BtnDGT
        btnDGT.setOnClickListener(v -> {

            ViewUtils.hideKeyboardFrom(Vehicle.this,btnDGT);
            // The button stays disabled until a GETMatriculaPDA answer re-enables it, which blocks
            // a second query while one is running.
            btnDGT.setEnabled(false);

            // Only spinner positions 0 and 1, the unknown entry and E, start a query.
            if(objSiglaPais.getSelectedItemPosition() == 0 || objSiglaPais.getSelectedItemPosition() == 1 ) {

                myprogress = ProgressDialog.show(Vehicle.this, "", getString(R.string.obteniendo_datos_dgt), true);

                String matricula = objMat.getText().toString();

                WsCallsRetrofit wsC = new WsCallsRetrofit();
                // Mode 1 asks for vehicle data; the answer arrives as the GETMatriculaPDA event
                // handled in setObservables.
                wsC.dgtTest(1,matricula);

                closeOCR();
            }
            else{
                // No query is made, so the button must be usable again
                btnDGT.setEnabled(true);
                Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.alerta_matricula_extranjera), Toast.LENGTH_LONG).show();
            }
        });
        //endregion

        //region BtnEsborrarMatricula
        btnEsborrarMatricula.setOnClickListener((v) ->{
            // Clearing the plate resets the fields, the complaint's vehicle data and the stored
            // DGT result, so updateUiDgt does not refill them on the next resume.
            restartScreenValues();
            denuncio.resetVehicle();
            setCampMarcaEditable(true);
            setCampModelEditable(true);
            SingletonDgt.getInstance().resetDgt();


        } );
        //endregion

        //region BtnEsborrarMarcaModel
        btnEsborrarMarcaModel.setOnClickListener((v)->{
            // Clearing brand and model unlocks both fields and resets the complaint's vehicle
            // data, while the plate text stays.
            setCampMarcaEditable(true);
            setCampModelEditable(true);
            objListMarca.setText("");
            objModel.setText("");
            denuncio.resetVehicle();

        } );
        //endregion

    }

    /**
     * Detects the country from the plate text. With a valid format and a non-empty id that is in
     * the list, that position is selected and applied; an id missing from the list is only logged;
     * an invalid format or an empty id selects position 0.
     */
    private void gestionarMatriculaPais(){


        String idPais=MatriculaUtils.getIDPaisByMatricula(objMat.getText().toString(),getApplicationContext());

       if(MatriculaUtils.isFormatMatriculaValid(objMat.getText().toString()) && !idPais.isEmpty()) {
            try {
                int position = MatriculaUtils.getPaisIndex(siglasPaisList, idPais);
               if (position!= GlobalEnum.NO_TROBAT.value) {
                   SiglaPais text=siglasPaisList.get(position);
                   // A change of position also reaches the spinner listener, which sets
                   // strSpinnerResult.
                   objSiglaPais.setSelection(position);
                   MatriculaUtils.setVehiclePais(text,denuncio);
               }
               else {
                   Utilities.escriureLog("No s'ha trobat el pa\u00c3\u00ads amb ID: " + idPais.toString(),SessionSingleton.getInstance().getSession());
               }
            }catch (Exception e){
                Log.d("Vehicle error pais",e.toString());
            }
        }
       else
       {
            objSiglaPais.setSelection(0);
       }

    }
    /**
     * Default fill: plate from the global "matriculaTextView" value, and an empty model.
     */
    private void omplirDades(){
        objMat.setText(VariablesGlobals.getInstance().get("matriculaTextView"));
        objModel.setText("");
    }

    private void fillViewCommonData(){

        try {
            // A missing or non-numeric frame count falls back to 7.
            frames=Integer.parseInt(institucio.getFramesOCR());
        }catch (Exception e){frames=7;}
        //region Configurar partes de la view
        btnDGT.setVisibility(institucio.getConsultaDGT().equals("1") ? View.VISIBLE : View.GONE);
        // OCR button visibility follows the same OpcOCR "1" test that closeOCR and startOcr depend
        // on.
        btnOCR.setVisibility(institucio.getOpcOCR().equals("1") ? View.VISIBLE : View.GONE);

        AlertInAnim=AnimationUtils.loadAnimation(this, R.anim.alert_fade_in);
        AlertOutAnim=AnimationUtils.loadAnimation(this, R.anim.alert_fade_out);

        initSiglasPais();
        // The AllCaps filter upper-cases typed plate text.
        objMat.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        objListMarca.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_list_item, ButlletiDao.getMarcas(this)));
        strMarca = "";
        initTiposVehiculo();

        objColor.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_list_item, ButlletiDao.getColores(this)));

        // For complaint type "G", the DGT button starts disabled.
        if (denuncio.getTipusbutlleti().equals("G"))
            btnDGT.setEnabled(false);

        if(isPropostaCarDenuncia)
        {
            objListTipVeh.setText(denuncio.getDescripcioTipusVehicle());
        }
        //endregion
    }


    /**
     * Preselects the first known type and stores its id in the complaint; with an empty list,
     * strTipVeh stays "" and only the adapter is set.
     */
    private void initTiposVehiculo(){
        strTipVeh="";
        ArrayList<String> tipos_veh = ButlletiDao.getTiposVehiculo(this);
        if (tipos_veh.size() > 0) {
            objListTipVeh.setText(tipos_veh.get(0));
            strTipVeh=ButlletiDao.getTipoVehiculoId(tipos_veh.get(0),this);
            denuncio.setIdTipusVehicle(strTipVeh);
            strDesTipVeh=tipos_veh.get(0);
        }
        objListTipVeh.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_list_item, tipos_veh));

    }

    /**
     * The spinner adapter and siglasPaisList share the same list, which keeps positions aligned.
     */
    private void initSiglasPais(){


        siglasPaisBuilder = new SiglasPais(getApplicationContext());
        siglasPaisList=siglasPaisBuilder.getList();
        CustomPaisAdapterV2 customPaisAdapterV2 = new CustomPaisAdapterV2(getApplicationContext(), siglasPaisList);
        objSiglaPais.setAdapter(customPaisAdapterV2);

    }


    /**
     * Binds the views; the three alert icons start hidden and appear through the focus listener or
     * updateFieldErrors.
     */
    private void initViews(){
        objSiglaPais        =   (Spinner) findViewById(R.id.spinner);
        objMat              =   (EditText) findViewById(R.id.objMat);
        objColor            =   (AutoCompleteTextView) findViewById(R.id.objColor);
        objModel            =   (AutoCompleteTextView) findViewById(R.id.objModel);
        objListMarca        =   (AutoCompleteTextView) findViewById(R.id.objListMarca);
        objListTipVeh       =   (AutoCompleteTextView) findViewById(R.id.objListTipVeh);

        alertMatricula      =   (ImageView) findViewById(R.id.alert_matricula);
        alertMarca          =   (ImageView) findViewById(R.id.alert_marca);
        alertTipVeh         =   (ImageView) findViewById(R.id.alert_tipVeh);

        alertMatricula.setVisibility(View.GONE);
        alertMarca.setVisibility(View.GONE);
        alertTipVeh.setVisibility(View.GONE);

        btnOCR              =   (Button) findViewById(R.id.buttonOCR);
        btnDGT              =   (ImageButton) findViewById(R.id.btnDGT);
        ocrLayout           =   (FrameLayout) findViewById(R.id.consultar_dgt_container_ocr);
        btnDGT              =   (ImageButton) findViewById(R.id.btnDGT);

        btnEsborrarMatricula=   (ImageButton) findViewById(R.id.btnEsborrarMatricula);
        btnEsborrarMarcaModel=   (ImageButton) findViewById(R.id.btnEsborrarMarcaModel);

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so resources use the app language from IdiomaSingleton before the
        // layout loads.
        super.attachBaseContext(updateBaseContextLocale(base));
    }
    /**
     * Also sets the JVM default locale; from API level N the newer resource update path is used,
     * and below it the legacy one.
     */
    private Context updateBaseContextLocale(Context context) {
        Locale locale = IdiomaSingleton.getInstance().getCodidiomaLocale();
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleUtility.updateResourcesLocale(context, locale);
        }

        return LocaleUtility.updateResourcesLocaleLegacy(context, locale);
    }
    /**
     * DGT queries are enabled when the institution's ConsultaDGT value is "1".
     */
    private boolean isDGTEnabled() {
        SingletonInstitucion instance = SingletonInstitucion.getInstance();
        Institucio inst  = instance.getInstitucio();
        return  inst.getConsultaDGT().equals("1") ? true : false;
    }
    /**
     * Fills brand, model, colour and type from a stored record for the plate. The first part goes
     * through ButlletiDao.getMarca, and its result through getMarcaId, to get the brand id. Any
     * failure is only logged.
     */
    private void searchOldComplaintForVehicle() {
        try{
            String sDatVeh = IniciBBDD.gb.getDadesVehicle(objMat.getText().toString(),institucio);

            // The stored record is split on ';' as 0 brand, 1 model, 2 colour, 3 vehicle type. The
            // limit -1 keeps trailing empty fields, so an empty vehicle type still gives four parts.
            if (!sDatVeh.equals("")) {
                String arrDatVeh[] = sDatVeh.split(";", -1);

                ///region  // 0-Marca,1-Model,2-Color,3-tipusVehicle

                String str = arrDatVeh[0];
                str = ButlletiDao.getMarca(str,this);

                strMarca = ButlletiDao.getMarcaId(str,this);


                cargarModelos(strMarca);

                // Old values are cleared first, so parts that are empty in the record leave the
                // fields empty rather than stale.
                objColor.setText("");
                objModel.setText("");
                objListMarca.setText("");

                if (!str.equals("")) {
                    objListMarca.setText(str);
                }

                str = arrDatVeh[3];

                str = ButlletiDao.getTipoVehiculoDesc(str,this);
                if(!str.equals("")){
                    objListTipVeh.setText(str);
                    strDesTipVeh=str;
                    // The stored code is kept as the type id only when a description exists for
                    // it.
                    strTipVeh=arrDatVeh[3];
                }



                str = arrDatVeh[1];

                if (!str.equals("")) {
                    objModel.setText(str);
                }

                str = arrDatVeh[2];

                if (!str.equals("")) {
                    objColor.setText(str);
                }
                /// endregion


            }
        }catch (Exception e){
            Log.e("Vehicle","searchOldComplaintForVehicle: " + e.getLocalizedMessage());
        }
    }

    /**
     * Alarms are not requested for agents of type "G"; the answer comes back as the GetAlarmasDgt
     * event.
     */
    private void checkAlertaDGT(String matricula) {


        if(!SingletonAgent.getInstance().agent.getTipo().equals("G")){
            WSCalls wsC = new WSCalls();
            wsC.wsGetAlarmasDgt(matricula);
        }


    }

    /**
     * Restores the last DGT result on resume: a non-empty model, plate and brand are written back,
     * and the brand id is recomputed and saved in the complaint.
     */
    private void updateUiDgt(){
        DGT dgt=SingletonDgt.getInstance().getDgt();

        if(SingletonDgt.getInstance().getDgt()!=null){


            if(!TextUtils.isEmpty(dgt.getModelo()))
                objModel.setText(dgt.getModelo());


            if(!TextUtils.isEmpty(dgt.getMatricula()))
                objMat.setText(dgt.getMatricula());

            if(!TextUtils.isEmpty(dgt.getMarca())){
            objListMarca.setText(dgt.getMarca());
            strMarca = ButlletiDao.getMarcaId(dgt.getMarca(),this);
                denuncio.setIdMarca(strMarca);

        }

        }
    }

    /**
     * Clears brand and model; strMarca becomes whatever getMarcaId returns for an empty
     * description.
     */
    private void initUI(){

        objModel.setText("");
        objListMarca.setText("");

        strMarca=ButlletiDao.getMarcaId("",this);

    }

    /**
     * OCR starts only when its button is visible, that is when the institution enables OCR and no
     * preview is open.
     */
    private void startOcr(){
        if(btnOCR.getVisibility()==View.VISIBLE)
            if(inicialitzarOCR()){
                ocrLayout.setVisibility(View.VISIBLE);
                ocrOpen=true;
            }
    }

    /**
     * Returns null when the XML cannot be parsed, which getCarInfo treats like an unsuccessful
     * answer.
     */
    public consultarDGT.RespuestaSimple getSimpleResponse(String xml){
       try {
           consultarDGT.RespuestaSimple respuestaSimple = new consultarDGT.RespuestaSimple(xml, false);
           return respuestaSimple;
       }
       catch (Exception e)
       {
           Log.e("Vehicle","getSimpleResponse: " + e.getLocalizedMessage());
           return null;
       }
    }
    /**
     * Builds the X1P1 result only for a non-null answer whose resultado is true.
     */
    public ResultadoX1P1 getCarInfo(consultarDGT.RespuestaSimple respuestaSimple) {
        if (respuestaSimple != null && respuestaSimple.resultado == true) {
            ResultadoX1P1 resultado=new ResultadoX1P1(respuestaSimple.respuesta);
                return resultado;
        }

        return null;
    }

    /**
     * Applies the shared alerts map: true shows the icon with the fade animations, false hides it.
     * Example: with no TIPVEH key and an empty type field, TIPVEH=true is added without showing
     * the icon now; it shows on the next call.
     */
    private void updateFieldErrors(){

        Map<String,Boolean> mapErrors=PreviewActivity.alerts;

        if(mapErrors.containsKey("MATRICULA")){
            if(mapErrors.get("MATRICULA")){
                alertMatricula.setVisibility(View.VISIBLE);
                alertMatricula.startAnimation(AlertInAnim);
                alertMatricula.startAnimation(AlertOutAnim);
            }
            else
            {
                alertMatricula.clearAnimation();
                alertMatricula.setVisibility(View.GONE);
            }

        }

        if(mapErrors.containsKey("MARCA")){
            if(mapErrors.get("MARCA")){
                alertMarca.setVisibility(View.VISIBLE);
                alertMarca.startAnimation(AlertInAnim);
                alertMarca.startAnimation(AlertOutAnim);
            }
            else
            {
                alertMarca.clearAnimation();
                alertMarca.setVisibility(View.GONE);
            }

        }

        if(mapErrors.containsKey("TIPVEH")){
            if(mapErrors.get("TIPVEH")){
                alertTipVeh.setVisibility(View.VISIBLE);
                alertTipVeh.startAnimation(AlertInAnim);
                alertTipVeh.startAnimation(AlertOutAnim);
            }
            else
            {
                alertTipVeh.clearAnimation();
                alertTipVeh.setVisibility(View.GONE);
            }
        }
        else{
            if(objListTipVeh.getText().toString().equals(""))
                mapErrors.put("TIPVEH",true);
        }


    }
    /**
     * Applies a stored OCR reading only when its reading text is non-empty; the brand code is
     * taken from the reading instead of being looked up.
     */
    private void updateFieldsFromDenunciaSomOCR(){

        if(!TextUtils.isEmpty(SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().getLectura())){
           DenunciaSomOcr denunciaSomOcr=SingletonOcrDenuncia.getInstance().getDenunciaSomOcr();

            if(!TextUtils.isEmpty(denunciaSomOcr.getModel()))
                objModel.setText(denunciaSomOcr.getModel());

           if(!TextUtils.isEmpty(denunciaSomOcr.getMatricula()))
            objMat.setText(denunciaSomOcr.getMatricula());

           if(!TextUtils.isEmpty(denunciaSomOcr.getMarca())) {
               objListMarca.setText(denunciaSomOcr.getMarca());
               strMarca = denunciaSomOcr.getCodMarca();
           }
        }
    }
    /**
     * Focuses brand or plate when both a menu to open and a field to focus are set; other field
     * names are ignored.
     */
    private void focusToRequiredField(){
        SingletonMenu sM=SingletonMenu.getInstance();
        if(!TextUtils.isEmpty(sM.getMenu_to_open()) && !TextUtils.isEmpty(sM.getCamp_to_focus())){
            switch (sM.getCamp_to_focus()){
                case "marca":

                    objListMarca.requestFocus();
                    break;

                case "matricula":
                    objMat.requestFocus();
                    break;
            }
        }
    }

    /**
     * Each global value is applied once and then set to "", so a later resume does not apply it
     * again; the brand id is looked up from the description.
     */
    private void updateGlobals(){


        VariablesGlobals variablesGlobals=VariablesGlobals.getInstance();

       if(variablesGlobals!=null){

          if(!TextUtils.isEmpty(variablesGlobals.get("color"))){
              objColor.setText(variablesGlobals.get("color"));
              variablesGlobals.put("color","");
          }

           if(!TextUtils.isEmpty(variablesGlobals.get("model"))){
               objModel.setText(variablesGlobals.get("model"));
               variablesGlobals.put("model","");
           }

           if(!TextUtils.isEmpty(variablesGlobals.get("mat"))){
               objMat.setText(variablesGlobals.get("mat"));
               variablesGlobals.put("mat","");
           }

           if(!TextUtils.isEmpty(variablesGlobals.get("desmarca"))){
               objListMarca.setText(variablesGlobals.get("desmarca"));
               strMarca=ButlletiDao.getMarcaId(variablesGlobals.get("desmarca"),this);
               variablesGlobals.put("desmarca","");
           }
       }
   }
    /**
     * Collects field values for Denuncia.updatevehicle, replacing null with "", except the country
     * sigla, which is passed as it is; the plate is upper-cased.
     */
    private void updateDenunciaVehicleFields(){

        String strSpinnerResult = this.strSpinnerResult;

       EditText objMat = this.objMat!=null ? this.objMat : null;
       String strMatricula=objMat!=null ? objMat.getText().toString().toUpperCase() : "";

       String strTipVeh = this.strTipVeh!=null ? this.strTipVeh : "";

       String strMarca=this.strMarca!=null ? this.strMarca:"";

        AutoCompleteTextView objModelo=this.objModel!=null ? this.objModel : null;
        String strModel=objModelo!=null ? objModelo.getText().toString() : "";

       AutoCompleteTextView objColor=this.objColor!=null ? this.objColor : null;
       String strColor=objColor!=null ? objColor.getText().toString() : "";

      AutoCompleteTextView objMarca=this.objListMarca!=null ? this.objListMarca : null;
      String strMarcaDesc=objMarca!=null ? objMarca.getText().toString() : "";

      String strTipusVeh=this.strDesTipVeh!=null ? this.strDesTipVeh: "";


        denuncio.updatevehicle(strSpinnerResult,strMatricula,strTipVeh,strMarca,strModel,strColor,strMarcaDesc,strTipusVeh);

    }

      /**
       * Starts OCR when the device has an account of type "com.google" or a previous Google
       * sign-in exists. Otherwise it launches the sign-in activity, whose result comes back under
       * RC_SIGN_IN.
       */
      private void manageGoogleAccounts(){
        try{
            Account accounts[]= AccountManager.get(this).getAccountsByType("com.google");

            if(accounts.length>0){
                GoogleCredentials.getInstance().setAccountalidation(true);
                startOcr();
                return;
            }

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            GoogleSignInClient googleSignInClient=GoogleSignIn.getClient(this,gso);
            GoogleSignInAccount googleSignInAccount=GoogleSignIn.getLastSignedInAccount(this);

            if(googleSignInAccount==null){
               Intent intent=googleSignInClient.getSignInIntent();
               startActivityForResult(intent,RC_SIGN_IN);
            }
            else{
               GoogleCredentials.getInstance().setAccountalidation(true);
               startOcr();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


     /**
      * Error alarms are titled with the error string, others with the attention string; the
      * message goes through StringConvertors.strWin1252ToStrUtf8 before display.
      */
     private void ad_alarmaDGT(Boolean error, String mens) {



            String title_alert = getResources().getString(R.string.alert_title_atencion);

            if (error) {
                title_alert = getResources().getString(R.string.error);
            }

         new AlertDialog.Builder(this,R.style.AlertDialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(title_alert + " !")
                    .setMessage(StringConvertors.strWin1252ToStrUtf8(mens))
                    .setNegativeButton(R.string.OK_button, null)
                    .show();


    }

    /**
     * Turns all four interaction flags on or off together, so a locked field cannot be focused,
     * clicked or long-pressed.
     */
    private void setCampMarcaEditable(boolean value ){


       try {

           objListMarca.setFocusable(value);
           objListMarca.setClickable(value);
           objListMarca.setFocusableInTouchMode(value);
           objListMarca.setLongClickable(value);
       }catch (Exception ex)
       {
           Log.e("TEST",ex.getMessage());

       }

    }

    /**
     * Same locking as for the brand field, applied to the model field.
     */
    private void setCampModelEditable(boolean value){
        try {

            objModel.setFocusable(value);
            objModel.setClickable(value);
            objModel.setFocusableInTouchMode(value);
            objModel.setLongClickable(value);
        }catch (Exception ex)
        {
            Log.e("TEST",ex.getMessage());

        }

    }

    /**
     * In the proposal case, the plate comes from the complaint.
     */
    private void omplirDadesPropostaCar(){
        objMat.setText(denuncio.getMatricula());
    }

    //region PODUP
    public static class PopupDGT extends DialogFragment {


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        /**
         * Inflates the same layout as showDialog, without filling any of its fields.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_dades_dgt_popup, container, false);
        }
    }
    //endregion

}
