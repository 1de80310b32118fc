package com.android.SOM_PDA.notificacionsPush;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.SessionSingleton;
import com.UtlButlleti;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.SingletonInstitucion;
import com.beans.Institucio;
import com.beans.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.utilities.Utilities;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Registers this terminal for push messages when it is built, but only if no registration ID is
 * stored yet.
 */
public class GCM {
    public static final String EXTRA_MESSAGE = "message";
    /**
     * 1000 * 3600 * 24 * 7 = 604,800,000 ms, which is seven days. The product fits in an int, so
     * it is exact before it widens to long.
     */
    public static final long EXPIRATION_TIME_MS = 1000 * 3600 * 24 * 7;
    /**
     * Sender ID of the project at the messaging service.
     */
    String SENDER_ID = "YOUR_SENDER_ID";
    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";
    private GoogleCloudMessaging gcm;
    private String regid;
    private Context context;
    private Session session;
    private Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
    /**
     * Variables DLP
     */
    private static final String PROPERTY_USER = "user";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_EXPIRATION_TIME =
            "onServerExpirationTimeMs";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Creates an empty Session when none exists, so that a session is in place before it is read
     * below.
     */
    public GCM(Context context){
        this.context=context;

        if(!SessionSingleton.getInstance().hasSession())
            SessionSingleton.getInstance().setSession(new Session());
        session = SessionSingleton.getInstance().getSession();
        // Without usable Play Services nothing is registered, and gcm and regid stay null.
        if(checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);
            regid = getRegistrationId(context);
            // An empty stored ID starts the registration on a background task, because both the
            // registration and the web-service call block.
            if (regid.equals("")) //obligo a registrar
                new TareaRegistroGCM().execute(institucio.getIdTerminal());
        }
    }
    //region Registre GCM
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        // Reads the stored ID from IniciBBDD.institucio, not from the institucio field of this
        // object.
        String registrationId = IniciBBDD.institucio.getId_google();
        // Returns "" rather than null when nothing is stored, so the caller can compare with
        // equals.
        if (registrationId.length() == 0) {
            Log.d(TAG, "Registro GCM no encontrado.");
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        Session session = SessionSingleton.getInstance().getSession();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Utilities.escriureLog("Error al obtener versi\u00ef\u00bf\u00bdn",session);
            // Logs and then rethrows as unchecked. Failing to look up this app's own package is
            // not recovered from.
            throw new RuntimeException("Error al obtener versi\u00ef\u00bf\u00bdn: " + e);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * Logs the error when the device is not supported.
     */
    private boolean checkPlayServices() {
        // Returns false for every code other than SUCCESS. Only errors the user cannot recover
        // from are logged.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i(TAG, "Dispositivo no soportado.");
                Utilities.escriureLog("GooglePlay Services no instalat",session);
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the terminal's GCM registration ID on the web service.
     *
     * @param numPda terminal number
     * @param regId registration ID
     * @return true if the web service answered "OK"
     */
    private boolean registroServidor(String numPda, final String regId) {
        // Calls the SOAP 1.1 method on the institution's web service. The property names must
        // match the server's parameter names exactly.
        String NAMESPACE = "http://tempuri.org/";
        String METHOD_NAME = "regsitrarPDAnotificacionsPush";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = IniciBBDD.institucio.getUrlWebService();

        Utilities.escriureLogWsCrides("Start - " + METHOD_NAME, SessionSingleton.getInstance().getSession());

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("numpda", numPda);
        request.addProperty("codi", regId);
        request.addProperty("pstrInstit", IniciBBDD.institucio.getDboIdInstit());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With dotNet set, ksoap2 writes the request in the form a .NET service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transporte = new HttpTransportSE(URL);

        // Stays false on any exception or any answer other than "OK". Network and parse errors are
        // logged, not thrown.
        boolean registrat = false;
        try {
            transporte.call(SOAP_ACTION, envelope);

            // The answer must be a primitive. Any other type throws ClassCastException, which is
            // caught and gives false.
            SoapPrimitive resultado_xml = (SoapPrimitive) envelope.getResponse();
            String result = resultado_xml.toString();

            Utilities.escriureLogWsCrides("Start - " + METHOD_NAME, SessionSingleton.getInstance().getSession());
            // Exact, case-sensitive match on "OK".
            if(result.equals("OK")) {
                Log.d(TAG, "Registrat correctament.");
                registrat = true;
            }
        }catch(Exception ex){
            Log.d(TAG, "Error en el registre: " + ex.getCause() + " || " + ex.getMessage());
        }
        return registrat;
    }
    //endregion

    /**
     * Registro en GCM.
     */
    private class TareaRegistroGCM extends AsyncTask<String,Integer,String> {
        /**
         * The ID is saved to ID_GOOGLE only after the server accepts it. A rejected or failed
         * registration leaves the stored ID empty, so the next GCM construction tries again.
         * Always returns "".
         */
        @Override
        protected String doInBackground(String... params) {
            String msg = "";
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                // Blocks on the network, so this must stay off the main thread.
                regid = gcm.register(SENDER_ID);
                msg = "Registrado en GCM: registration_id=" + regid;
                Log.d(TAG, msg);

                // Me registro en el servidor.
                //actualiza cloud
                if(registroServidor(Utilities.GetParametreTerminal("IDTERMINAL", session),regid))
                    UtlButlleti.updateInstparamCamp("ID_GOOGLE", regid, "", institucio);

            } catch (IOException ex) {
                msg = "Error registro en GCM:" + ex.getMessage();
                //No continua si hay error en el registro.
                Utilities.escriureLog("Error registrant:" + ex.getMessage(), session);
                Log.d(TAG, msg);
                // An IOException here skips the server registration and the local save.
                return "";
            }
            return "";
        }
    }
}
