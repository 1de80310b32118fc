/*
 * Shows a live camera preview and feeds its frames to one of two recognizers: a text processor or
 * a QR code detector. In text mode, each accepted result plays a tone and may save the frame as an
 * image. The result pair then goes to CustomBundleAsync. In QR mode, each code that passes the
 * institution's pattern is stored on the current denuncia and pushed through the static
 * qrObservable. onCreateView reads the arguments and the institution, then either builds the
 * camera source or asks for permissions; onResume starts the preview and onPause stops it.
 * createCameraSource builds one CameraSource and later only replaces its frame processor, so mode
 * changes and rotation changes reuse that source.
 */
package com.example.ocr;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.SessionSingleton;
import com.SingletonDenuncia;
import com.beans.Institucio;
import com.beans.Session;
import com.example.ocr.camera.CameraSource;
import com.example.ocr.camera.CameraSourcePreview;
import com.example.ocr.procesamiento.imagen.FrameMetadata;
import com.example.ocr.qrrecognition.BarcodeScanningProcessor;
import com.example.ocr.textrecognition.TextRecognitionProcessor;
import com.example.ocr.utilidades.CustomBundleAsync;
import com.example.ocr.utilidades.DataEasyEntranceBundle;
import com.example.ocr.utilidades.GoogleCredentials;
import com.example.ocr.utilidades.HelperImagenes;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.utilities.RxObject;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the permission-result callback and the selection listener that switches recognition
 * mode.
 */
public final class LivePreviewFragment extends Fragment
        implements ActivityCompat.OnRequestPermissionsResultCallback, AdapterView.OnItemSelectedListener  {
    private static final String TAG = "LivePreviewFragment";
    private static final int PERMISSION_REQUESTS = 1;
    /**
     * Keys for the arguments Bundle read in onCreateView; Institucion is instead a key into
     * DataEasyEntranceBundle.
     */
    public static final String CameraHeiht = "CameraHeightSize";
    public static final String CameraWidth = "CameraWidthSize";
    public static final String Rotation = "CameraRotation";
    public static final String Butlleti = "ButlletiActiu";
    public static final String TipusButlleti = "TipusButlleti";
    public static final String Institucion = "Institucio";
    private Context mContext;
    private Button zoomButton = null;
    private CameraSource cameraSource = null;
    private CameraSourcePreview preview;
    private static final String TEXT_DETECTION = "Text Detection";
    private static final String TEXT_QR_DETECTION = "Text & Qr detection";
    /**
     * Checked by the switch in createCameraSource; a value equal to neither mode constant installs
     * no processor and is only logged.
     */
    private String selectedModel = TEXT_DETECTION;
    private Boolean isZoomed = false;
    private int cameraHeight = 0;
    private int cameraWidth = 0;
    /**
     * Counts accepted text results. With the maximum of 1, every later result is dropped until the
     * host lowers the count through setnDeteccionsActuals.
     */
    private int nDeteccionsActuals = 0;
    private int nDeteccionsMaximes = 1;
    /**
     * Last accepted value, compared case-insensitively, so "abc123" arriving after "ABC123" is
     * rejected even when the count allows another.
     */
    private String matriculaActual = "";
    /**
     * Passed to the CameraSource constructor and to each processor; it starts at 1 and is replaced
     * by the argument or by rotationChanged.
     */
    private int rotation = 1;
    String butlletiActiu = "";
    String tipusButlleti = "";
    Institucio institucio = null;
    private Session session;

    private TextRecognitionProcessor textRecognitionProcessor = null;

    private ToneGenerator toneGenerator = null;

    private boolean isQrRecognition = false;

    /**
     * Static, so every instance and subscriber share one stream; QR results are emitted as
     * RxObject values keyed "zonaDescarrega".
     */
    public static Subject<RxObject> qrObservable = PublishSubject.create();

    /**
     * Assigned in onAttach from the host activity; onCreateView calls it on Android 8+ when no
     * Google account is found.
     */
    public NoGoogleAccountError noGoogleAccountError;

    public interface NoGoogleAccountError{
        public void noGoogleAcount();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // If the activity does not implement NoGoogleAccountError, the cast exception is
            // printed and the field stays null.
            noGoogleAccountError = (NoGoogleAccountError) context;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Used when the system re-creates the fragment; the mode comes back from the saved state.
     */
    public LivePreviewFragment() {
        // Delegates with 0, which selects text detection.
        this(0);
    }

    /**
     * Only 2 selects text and QR mode; every other value, including the 0 from the no-argument
     * constructor, selects text detection.
     */
    public LivePreviewFragment(int numImagen) {
        if(numImagen == 2)
            this.selectedModel = TEXT_QR_DETECTION;
        else
            this.selectedModel = TEXT_DETECTION;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_live_preview, container, false);
        // A saved mode takes precedence over the constructor's choice, because re-creation goes
        // through the no-argument constructor.
        if (savedInstanceState != null)
            selectedModel = savedInstanceState.getString("selectedModel", selectedModel);
        Log.d(TAG, "onCreateView");
        preview = (CameraSourcePreview) fragmentView.findViewById(R.id.firePreview);
        if (preview == null) {
            Log.d(TAG, "Preview is null");
        }
        //Cogemos las cuentas de google
        AccountManager mAccountManager = AccountManager.get(getActivity());

        //Chequeo para android 8 o superior para ver el ocr
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O){
            //Array de cuentas
            Account[] accounts = mAccountManager.getAccountsByType("com.google");
            //Si está vacío mandamos un mensaje
            if(accounts == null || accounts.length < 1){
                Toast.makeText(getActivity(),R.string.must_login,Toast.LENGTH_LONG).show();
                noGoogleAccountError.noGoogleAcount();
            }
        }



        ArrayList<String> options = new ArrayList<>();
        options.add(TEXT_DETECTION);

        // getArguments() is dereferenced directly, so arguments must be set. When the Bundle is
        // empty, the sizes stay 0 and rotation stays 1 for the CameraSource constructor.
        if(!getArguments().isEmpty()) {
            cameraHeight = getArguments().getInt(CameraHeiht);
            cameraWidth = getArguments().getInt(CameraWidth);
            rotation = getArguments().getInt(Rotation);
            butlletiActiu = getArguments().getString(Butlleti);
            tipusButlleti = getArguments().getString(TipusButlleti);
        }

        // May yield null; the text callback checks for that before saving images.
        institucio = (Institucio) DataEasyEntranceBundle.getInstance().getElementoTransferencia(Institucion);

        // Creating the camera source depending on the selected model
        if (cameraPermissionGranted()) {
            createCameraSource(selectedModel);
        } else {
            getRuntimePermissions();
        }

        // Must be set before setupOrientationSettings, which reads the content resolver through
        // it.
        mContext = getActivity();

        zoomButton = fragmentView.findViewById(R.id.buttonX5);

        //Chequeo para android 8 o superior para ver el ocr
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O){
            //Comprobamos que haya alguna cuenta validada
            if(!(GoogleCredentials.getInstance().isAccountValidated())){
                Toast.makeText(getActivity(),"No hay cuenta Google registrada, el ocr podria fallar",Toast.LENGTH_LONG).show();
            }
        }


        setupOrientationSettings();

        return fragmentView;
    }

    /**
     * Cambia el modelo de reconocimiento seleccionado y reinicia la camara
     */
    @Override
    public synchronized void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The item's string must equal one of the mode constants to take effect in
        // createCameraSource.
        selectedModel = parent.getItemAtPosition(pos).toString();
        Log.d(TAG, "Selected model: " + selectedModel);
        // The preview is stopped before the processor is replaced on the reused source, then
        // restarted with the new one.
        preview.stop();
        if (cameraPermissionGranted()) {
            createCameraSource(selectedModel);
            startCameraSource();
        } else {
            getRuntimePermissions();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a re-created fragment restore the mode, since its constructor argument is not kept.
        outState.putString("selectedModel", selectedModel);
    }

    @Override
    public void onPause() {
        super.onPause();
        preview.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
        // Does nothing while cameraSource is null, for example before permission is granted or
        // after a failed start.
        startCameraSource();
    }

    /**
     * Arranca el servicio del motor de procesaimiento de imagenes
     */
    private void startCameraSource() {
        if (cameraSource != null) {
            try {
                if (preview == null) {
                    Log.d(TAG, "resume: Preview is null");
                }
                preview.start(cameraSource, new CameraSourcePreview.CambiosAspectRatioDelegate() {
                    @Override
                    public void aspectRatioChanged(int cameraWidth, int cameraHeight, int screenWidth, int screenHeigt) {
                    }
                });
            } catch (IOException e) {
                // On failure the source is released and cleared, so the next createCameraSource
                // call builds a new one.
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The camera source is released but its reference is kept; the tone generator exists only
        // if a text result was accepted, hence the null check.
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        }
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    /**
     * Cuando el dispositivo rota se llama a este menu para dirigir la imagen de nuevo al motor de reconocimiento
     * @param rotation
     */
    public void rotationChanged(int rotation) {
        // Stored so that a camera source built later receives the new value.
        this.rotation = rotation;

        // In text mode this builds the source once; afterwards only the rotation is updated. In QR
        // mode no text processor exists unless one was built earlier, so each rotation installs a
        // fresh barcode processor with the new rotation.
        if(textRecognitionProcessor == null)
            createCameraSource(selectedModel);

        if(textRecognitionProcessor != null)
            textRecognitionProcessor.setRotation(rotation);

    }


    /**
     * Devuelve el oberver para informar a la activity
     * @return
     */
    public BarcodeScanningProcessor.BarcodeResultListener getBarcodeResultListener() {
        // Returns a new listener on each call. For each barcode, a non-empty institution pattern
        // must match the whole raw value (String.matches); with pattern "Z\\d+", "Z12" passes and
        // "AZ12" does not. An empty pattern accepts any raw value. institucio must be non-null
        // when results arrive.
        return new BarcodeScanningProcessor.BarcodeResultListener() {

            @Override
            public void onSuccess(FrameMetadata frameMetadata, List<FirebaseVisionBarcode> barcode) {

                for (FirebaseVisionBarcode item : barcode) {
                    String zonaDescarga = "";
                    if(institucio.getPatroZonasDescarrega().length()>0) {
                        if(item.getRawValue().matches(institucio.getPatroZonasDescarrega()))
                            zonaDescarga = item.getRawValue();
                        else
                            zonaDescarga = "";
                    }else {
                        zonaDescarga = item.getRawValue();
                    }
                    // Only non-empty accepted values reach the denuncia and the observable;
                    // rejected codes are just logged.
                    if(zonaDescarga != null && zonaDescarga.length() > 0) {
                        SingletonDenuncia.getInstance().getDenuncia().setZonaDescarrega(zonaDescarga);
                        RxObject rxObject = new RxObject("zonaDescarrega", zonaDescarga);
                        qrObservable.onNext(rxObject);
                    }
                    Log.d(TAG, "onSuccess: " + item.getRawValue());
                    Log.d(TAG, "onSuccess: " + item.getFormat());
                    Log.d(TAG, "onSuccess: " + item.getValueType());


                }
            }

            // Detection failures are ignored.
            @Override
            public void onFailure(Exception e) {
            }
        };
    }

    /**
     * The host uses this to reopen acceptance; setting 0 lets the next distinct value through.
     */
    public void setnDeteccionsActuals(int nDeteccionsActuals) {
        this.nDeteccionsActuals = nDeteccionsActuals;
    }

    /**
     * Crea el motor de procesamiento de imagenes de la camara
     * @param model
     */
    private void createCameraSource(String model) {
        // If there's no existing cameraSource, create one.
        if (cameraSource == null) {
            // Built only once, so later changes to size or rotation reach processors through
            // setRotation and never reach this constructor.
            cameraSource = new CameraSource(getActivity(),cameraHeight,cameraWidth,getActivity(), rotation);
        }


        switch (model) {
            case TEXT_DETECTION:
                Log.i(TAG, "Using Text Detector Processor");
                textRecognitionProcessor = new TextRecognitionProcessor(getActivity(),
                        new TextRecognitionProcessor.TextRecognitionProcessorListener() {
                            @Override
                            public void matriculaObtenida(String mat,String niv,FirebaseVisionImage visionImage) {
                                //Si ya se han agregado el máximo de matrículas o la matrícula ya ha sido agregada, rechazamos.
                                if(nDeteccionsActuals >= nDeteccionsMaximes || matriculaActual.toUpperCase().equals(mat.toUpperCase()))
                                    return;
                                else {

                                    // Incremented first, so an accepted result counts even if the
                                    // image save below is skipped.
                                    nDeteccionsActuals++;

                                    // Añadir sonido para indicar que lo reconoce
                                    if (toneGenerator == null)
                                        toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
                                    toneGenerator.startTone(93, 200);
                                    matriculaActual = mat;

                                    SessionSingleton sessionInstance = SessionSingleton.getInstance();

                                    // Saves the frame only when a session exists, an institution
                                    // is loaded and a butlleti is active; the file uses the "OCR_"
                                    // prefix and the recognized value.
                                    if(sessionInstance.hasSession() && institucio != null && !butlletiActiu.equals("") ) {
                                        HelperImagenes.getInstance().guardarImagenEnDispositivoPDA(sessionInstance.getSession(), visionImage,
                                                getActivity(), true, institucio, butlletiActiu,
                                                tipusButlleti, "OCR_", mat);
                                    }

                                    // The recognized pair is handed over whether or not the image
                                    // was saved.
                                    CustomBundleAsync.getInstance().setNewObjectTransfer(new Pair<>(mat, niv));
                                }

                            }
                        });
                cameraSource.setMachineLearningFrameProcessor(textRecognitionProcessor);

                if(textRecognitionProcessor != null)
                    textRecognitionProcessor.setRotation(rotation);
                break;

            case TEXT_QR_DETECTION:
                Log.i(TAG, "Using QR Processor");
                // Restricts the detector to QR codes, so other barcode formats are never reported.
                FirebaseVisionBarcodeDetectorOptions options = new FirebaseVisionBarcodeDetectorOptions.Builder()
                        .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE)
                        .build();
                FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance().getVisionBarcodeDetector(options);
                BarcodeScanningProcessor barcodeScanningProcessor = new BarcodeScanningProcessor(detector);
                barcodeScanningProcessor.setBarcodeResultListener(getBarcodeResultListener());
                cameraSource.setMachineLearningFrameProcessor(barcodeScanningProcessor);
                barcodeScanningProcessor.setRotation(rotation);
                isQrRecognition = false;
                Log.d("PPP : ", "456");
                break;

            default:
                Log.e(TAG, "Unknown model: " + model);
        }
    }

    private void setupOrientationSettings() {
            try {
                // If auto-rotate is off, it is switched on and a message is shown. Writing system
                // settings can throw SecurityException when the app may not modify them; that
                // exception is caught and printed.
                if(android.provider.Settings.System.getInt(
                        mContext.getContentResolver(),
                        android.provider.Settings.System.ACCELEROMETER_ROTATION) == 0){

                    android.provider.Settings.System.putInt(
                            mContext.getContentResolver(),
                            android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);

                    Toast.makeText(mContext, this.getResources().getString(R.string.mensaje_rotacion_settings), Toast.LENGTH_LONG).show();
                }
            } catch (Settings.SettingNotFoundException | SecurityException e) {
                e.printStackTrace();
            }
    }

    /**
     * Returns every permission declared in the app's manifest, or an empty array when none are
     * declared or the lookup throws.
     */
    private String[] getRequiredPermissions() {
        try {
            PackageInfo info =
                    getActivity().getPackageManager()
                            .getPackageInfo(getActivity().getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] ps = info.requestedPermissions;
            if (ps != null && ps.length > 0) {
                return ps;
            } else {
                return new String[0];
            }
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Checks only the camera permission; the other declared permissions do not gate source
     * creation.
     */
    private boolean cameraPermissionGranted() {
        int result = getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Collects every declared permission not yet granted and asks for all of them in one request
     * with code PERMISSION_REQUESTS; when all are granted, nothing is requested.
     */
    private void getRuntimePermissions() {
        List<String> allNeededPermissions = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (!isPermissionGranted(getActivity(), permission)) {
                allNeededPermissions.add(permission);
            }
        }

        if (!allNeededPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(
                    getActivity(), allNeededPermissions.toArray(new String[0]), PERMISSION_REQUESTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // The result arrays and request code are not inspected; camera permission is checked again
        // directly. The source is created here but not started, so the preview starts at the next
        // onResume.
        Log.i(TAG, "Permission granted!");
        if (cameraPermissionGranted()) {
            createCameraSource(selectedModel);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission granted: " + permission);
            return true;
        }
        Log.i(TAG, "Permission NOT granted: " + permission);
        return false;
    }

    /**
     * Keeps the current mode when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
