/*
 * Builds and sends the terminal's SOAP requests through ksoap2, in two styles. Blocking methods
 * create their own envelope and transport, call the service on the caller's thread and return the
 * answer text, or an error string when something fails. Fire-and-forget methods put the request
 * into the shared at_envelope and at_transporte fields and start a SetWsAsyncTask. That task sends
 * the request in the background, stores the answer in SingletonWsRespostes and then emits the
 * method name, or an error event, on the static mObservable subject. Final ticket validation holds
 * the WSCallsSemafor loading flag from task creation until its result is handled, and the polling
 * calls for tasks, GPS and chat drop their request while that flag is set.
 */
package com.android.SOM_PDA;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.SessionSingleton;
import com.UtlButlleti;
import com.android.SOM_PDA.Agents.SingletonAgent;
import com.android.SOM_PDA.Chat.ChatUtils;
import com.android.SOM_PDA.Chat.SingletonChat;
import com.android.SOM_PDA.Entities.ResultadoValidacion;
import com.android.SOM_PDA.Entities.ResultadoValidacionTicket;
import com.android.SOM_PDA.Errors.ErrorsHttp;
import com.android.SOM_PDA.GPS.SingletonGpsLocation;
import com.android.SOM_PDA.MockDeltacar.MockJsonTasques;
import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.Session;
import com.constants.ConstIMG;
import com.google.gson.Gson;
import com.utilities.Utilities;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WSCalls {
    /**
     * Method name, namespace, URL and SOAP action most recently set by a blocking call. They are
     * instance state, so a later reader sees whatever the latest call on this object stored, or an
     * empty string if none ran yet. The validation methods log URL this way, so their log line
     * shows an earlier call's address rather than their own endpoint. SOAP_ACTION is also
     * rewritten by the background tasks just before each send.
     */
    String METHOD_NAME = "";
    String NAMESPACE = "";
    String URL = "";
    String URL1 = "";
    String SOAP_ACTION = "";
    Boolean isLoading = false;
    /**
     * Timeout in milliseconds, used only by the validarTicket overload that takes a Context. The
     * other calls pass their own value to HttpTransportSE or none, in which case the library
     * default applies.
     */
    int WS_Timeout_Limit = 40000;
    /**
     * Event stream for the asynchronous calls. It carries method names such as "wsGetFileChat" or
     * error names such as "errorWSCalls", and listeners read the matching payload from
     * SingletonWsRespostes. As a PublishSubject it delivers only events emitted after a subscriber
     * joins. As a static field it is shared by every WSCalls instance.
     */
    public static Subject<String> mObservable = PublishSubject.create();
    /**
     * Context handed to the final-validation tasks, which pass it on when they store their result.
     */
    private Context context;
    private Session session;

    /**
     * Institution captured by the constructor. Methods that use this field keep working with that
     * object, while others read IniciBBDD.institucio or SingletonInstitucion at call time.
     */
    Institucio institucio;

    String at_METHOD_NAME = "";
    /**
     * Envelope and transport of the pending asynchronous call. Each fire-and-forget method
     * overwrites both, and a task reads them only when its background step runs, not when the task
     * is created. Another request must therefore not be prepared on the same instance before the
     * previous task has sent.
     */
    SoapSerializationEnvelope at_envelope;
    HttpTransportSE at_transporte;

    /**
     * Reads the institution and session from their singletons once. Both must be set up before
     * construction for the methods that use these fields.
     */
    public WSCalls() {
        institucio = SingletonInstitucion.getInstance().getInstitucio();
        session = SessionSingleton.getInstance().getSession();
    }

    /**
     * Asks the license server whether the fixed client and project are licensed, waiting at most
     * 10 seconds. It returns the answer text, or on any failure the exception's toString(). That
     * error text has no "Error#" prefix, so callers can only tell the two cases apart by content.
     */
    public String CheckLicenciaInterna() {
        METHOD_NAME = "wsCheckLicenses";
        NAMESPACE = "http://tempuri.org/";
        URL = "http://203.0.113.10:10556/LicenseServer/wsLector.asmx";
        SOAP_ACTION = NAMESPACE + METHOD_NAME;

        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("client_id", "99999");
            request.addProperty("project_id", "99999");
            request.addProperty("api_key", "LICENSE_KEY_PLACEHOLDER");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            // dotNet makes ksoap2 write the body the way .NET ASMX services expect. bodyIn starts
            // out as the request and is replaced by the parsed answer once call() returns, which
            // is what getResponse() reads.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.bodyIn = request;

            // Waits 10 seconds at most. A timeout throws and becomes the returned exception text.
            HttpTransportSE transporte = new HttpTransportSE(URL, 10000);

            transporte.call(SOAP_ACTION, envelope);

            String resultstring = envelope.getResponse().toString();
            return resultstring;

        } catch (Exception ex) {
            return ex.toString();
        }

    }

    /**
     * Registers lectorId as a device for the fixed project, with product code 1, on the same
     * license server and with the same 10-second limit. Like CheckLicenciaInterna, it returns the
     * answer or the exception's toString().
     */
    public String ActivateLicenciaInterna(String lectorId) {

        METHOD_NAME = "wsActivateLicense";
        NAMESPACE = "http://tempuri.org/";
        URL = "http://203.0.113.10:10556/LicenseServer/wsLector.asmx";
        SOAP_ACTION = NAMESPACE + METHOD_NAME;

        try {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("client_id", "99999");
            request.addProperty("project_id", "99999");
            request.addProperty("project_key", "LICENSE_KEY_PLACEHOLDER");
            request.addProperty("product_code", 1);
            request.addProperty("device_id", lectorId);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.bodyIn = request;

            HttpTransportSE transporte = new HttpTransportSE(URL, 10000);

            transporte.call(SOAP_ACTION, envelope);

            String resultstring = envelope.getResponse().toString();
            return resultstring;

        } catch (Exception ex) {
            return ex.toString();
        }
    }

    /**
     * Sends oldPass and newPass through ChangePasswordV2 together with the device, institution,
     * terminal and agent ids held in Principal and IniciBBDD. It waits up to 30 seconds and
     * returns the service text, or "Error#PDA " followed by the exception message on any failure.
     */
    public String ChangePassword(String oldPass, String newPass) {
        try {
            METHOD_NAME = "ChangePasswordV2";
            NAMESPACE = "http://tempuri.org/";
            URL = IniciBBDD.institucio.getUrlWebService();
            URL1 = "http://notify-ws.example:8090/WS/serviceNotify.asmx";
            // When the institution's service URL contains the integration host name, the request
            // goes to the fixed URL1 address instead. Every other URL is used as it is.
            if (URL.indexOf("integration-ws.example") != -1) {
                URL = URL1;
            }
            SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("pstrDeviceId", Principal.DeviceId);
            request.addProperty("pstrCodIns", IniciBBDD.institucio.getCodInstit());
            request.addProperty("pstrNumPDA", Principal.idterminal);
            request.addProperty("pstrCodiAgent", Principal.agent);
            request.addProperty("pstrPasswordActual", oldPass);
            request.addProperty("pstrPasswordNou", newPass);
            // The test flag defaults to "0". If the institution getter throws, that default is
            // sent instead of aborting the request.
            String anyTest = "0";
            try {
                anyTest = IniciBBDD.institucio.getXalocTest();
            } catch (Exception e) {

            }
            request.addProperty("pXalocTEST ", anyTest);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.bodyIn = request;

            // A 30-second limit, with no extra pause after the answer, unlike most blocking calls
            // below.
            HttpTransportSE transporte = new HttpTransportSE(URL, 30000);
            transporte.call(SOAP_ACTION, envelope);

            String resultstring = envelope.getResponse().toString();
            Log.i("GSANC", "Resposta WS: " + resultstring);

            return resultstring;

        } catch (Exception ex) {

            return "Error#PDA " + ex.getMessage();
        }
    }

    /**
     * Uploads one notification XML to strURL through TransfXMLDen and returns the raw answer, or
     * "Error#" plus the exception message. Besides the XML, it sends the stored last-update time
     * as a number, the URL_DOWNLOADDATA parameter, the institution id DBOIDInstit and an MD5 built
     * from the XML, a fixed marker and that id. The terminal and device come from the arguments
     * and from context.
     */
    public String SendSingleNotification(String strURL, String strCodIns,
                                         String strNumPDA, String strXMLTransf, Context context, String DBOIDInstit) {
        String soapActionE = "http://tempuri.org/" + "TransfXMLDen";
        String URL_DownloadData = "";
        String ultimaActualitzacio = "";
        // Without a session, or if reading either parameter throws, the last-update text stays
        // empty, and pstrDate is then sent as 0.
        try {
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            if (sessionSingleton.hasSession()) {
                Session session = sessionSingleton.getSession();
                URL_DownloadData = UtlButlleti.get_instiparametre("URL_DOWNLOADDATA", session);
                ultimaActualitzacio = UtlButlleti.get_instiparametre("ULTIMA_ACTUALITZACIO", session);
            } else {
                URL_DownloadData = "";
                ultimaActualitzacio = "";
            }
        } catch (Exception e) {
            ultimaActualitzacio = "";
        }


        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "TransfXMLDen");
            // The stored time has the form yyyy/MM/dd HH:mm:ss. It is rewritten as the 14 digits
            // yyyyMMddHHmmss and sent as a long, so a time of 14:30:05 becomes that day's eight
            // date digits followed by 143005. A stored value that does not match the pattern makes
            // parse throw, which aborts the whole send with an "Error#" result.
            if (!ultimaActualitzacio.equals("")) {
                String pattern = "yyyy/MM/dd HH:mm:ss";
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
                Date date = sdf.parse(ultimaActualitzacio);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                final String datePaght = dateFormat.format(date);
                request.addProperty("pstrDate", Long.parseLong(datePaght));
            } else
                request.addProperty("pstrDate", 0);

            request.addProperty("pstrDeviceId", Utilities.getDeviceId(context));
            request.addProperty("pstrCodIns", strCodIns);
            request.addProperty("pstrNumPDA", strNumPDA);
            request.addProperty("pstrNotification", strXMLTransf);
            request.addProperty("pstrSom_xlt_url", URL_DownloadData);
            request.addProperty("pstrDBOIDInstitucion", DBOIDInstit);
            // The hash is built from the exact XML string sent in pstrNotification, so any change
            // to that text changes the hash too.
            String md5 = Utilities.MD5(strXMLTransf + "SOMHASH" + DBOIDInstit);
            request.addProperty("pstrHash", md5);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Waits up to 60 seconds for the answer, then pauses another 10 seconds on this thread
            // before reading it. The caller is therefore blocked for at least those 10 seconds
            // even when the service answers at once.
            HttpTransportSE transporte = new HttpTransportSE(strURL, 60000);
            transporte.call(soapActionE, envelope);
            Utilities.Sleep(10000);

            String resultado = envelope.getResponse().toString();
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            if (sessionSingleton.hasSession()) {
                Utilities.escriureLog("Resposta TransfXMLDen: " + resultado, sessionSingleton.getSession());
            }
            // The check is case-insensitive because the answer is upper-cased first. A hit is
            // recorded three ways: terminal parameter ERROR set to 5 through the session captured
            // at construction, a counter log line, and the error field of the current session
            // singleton.
            if (resultado.toUpperCase().contains("ERROR5")) {
                Utilities.SetParametreTerminal("ERROR", "5", session);
                Utilities.escriureLogContador("Error:TransfXMLDen - " + resultado, sessionSingleton.getSession());
                SessionSingleton.getInstance().getSession().setError("5");
            }
            Log.i("WSResp", resultado);
            return resultado;

        } catch (Exception ex) {
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            if (sessionSingleton.hasSession()) {
                Utilities.escriureLog("Error TransfXMLDen: " + ex.getMessage(), sessionSingleton.getSession());
            }
            return "Error#" + ex.getMessage();
        }

    }

    /**
     * Sends one part of a video, as Base64 text, to the institution's service through
     * TransfPartialVideo. It gives the part number, the total number of parts, the video name and
     * butlleti. The wait is 50 seconds at most, followed by a 30-second pause on the calling
     * thread, and the method returns the answer or "Error#" plus the message.
     */
    public String SendPartialVideo(String strCodIns, String strNumPDA, String butlleti, String strBase64Body, String sizeZise, String part, String name) {
        SessionSingleton sessionSingleton = SessionSingleton.getInstance();
        try {

            // The endpoint is read from the institution singleton on every call, not from the
            // institucio field.
            String strURL = SingletonInstitucion.getInstance().getInstitucio().getUrlWebService();

            String soapActionE = "http://tempuri.org/" + "TransfPartialVideo";
            SoapObject request = new SoapObject("http://tempuri.org/", "TransfPartialVideo");
            if (sessionSingleton.hasSession())
                Utilities.escriureLog("Enviament TransfIMGDen: " + strURL + "TransfPartialVideo", sessionSingleton.getSession());

            request.addProperty("pstrCodIns", strCodIns);
            request.addProperty("pstrNumPDA", strNumPDA);
            request.addProperty("pstrPartesTotal", sizeZise);
            request.addProperty("pstrPart", part);
            request.addProperty("pstrNameVideo", name);
            request.addProperty("pstrNumButlleti", butlleti);
            // The request is logged before the Base64 body is added, so the log holds only the
            // metadata of the part, not its content.
            Utilities.escriureLog("Crida  TransVideoPart: " + request.toString(), sessionSingleton.getSession());
            request.addProperty("pstrBase64Body", strBase64Body);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(strURL, 50000);
            transporte.call(soapActionE, envelope);
            Utilities.Sleep(30000);

            String resultado = envelope.getResponse().toString();
            if (sessionSingleton.hasSession())
                Utilities.escriureLog("Resposta TransVideoPart: " + resultado, sessionSingleton.getSession());
            return resultado;

        } catch (Exception ex) {
            if (sessionSingleton.hasSession())
                Utilities.escriureLog("Error TransVideoPart: " + ex.getMessage(), sessionSingleton.getSession());
            return "Error#" + ex.getMessage();
        }

    }

    /**
     * Uploads one image as Base64 text through TransfIMGDenV2, with its name, terminal,
     * institution and the given device id. The wait is 50 seconds and there is no pause
     * afterwards. It returns the answer or "Error#" plus the message.
     */
    public String SendSingleImage(String strURL, String strCodIns, String strNumPDA, String strImgName, String strImgData, String devideId) {
        SessionSingleton sessionSingleton = SessionSingleton.getInstance();
        // Only names ending in one of the three image suffixes from ConstIMG are sent. Any other
        // name returns at once without a network call, and that error text does not start with
        // "Error#".
        if (!strImgName.endsWith(ConstIMG.JPG_FILE_SUFFIX)
                && !strImgName.endsWith(ConstIMG.PNG_FILE_SUFFIX) && !strImgName.endsWith(ConstIMG.JPEG_FILE_SUFFIX))
            return "ERROR:No es una imatge!!";


        try {
            String soapActionE = "http://tempuri.org/" + "TransfIMGDenV2";
            SoapObject request = new SoapObject("http://tempuri.org/", "TransfIMGDenV2");
            if (sessionSingleton.hasSession())
                Utilities.escriureLog("Enviament TransfIMGDen: " + strURL + "TransfIMGDenV2", sessionSingleton.getSession());

            request.addProperty("pstrDeviceId", devideId);
            request.addProperty("pstrCodIns", strCodIns);
            request.addProperty("pstrNumPDA", strNumPDA);
            request.addProperty("pstrImgName", strImgName);
            request.addProperty("pstrImgData", strImgData);

            // The test flag is "0" unless a session exists and its xaloctest institution parameter
            // can be read. A read failure is printed and the default is kept.
            String anyTest = "0";
            try {
                if (sessionSingleton.hasSession()) {
                    Session sessionImg = sessionSingleton.getSession();
                    anyTest = UtlButlleti.get_instiparametre("xaloctest", sessionImg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            request.addProperty("pXalocTEST ", anyTest);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(strURL, 50000);
            transporte.call(soapActionE, envelope);


            String resultado = envelope.getResponse().toString();
            if (sessionSingleton.hasSession())
                Utilities.escriureLog("Resposta TransfIMGDen: " + resultado, sessionSingleton.getSession());
            return resultado;

        } catch (Exception ex) {

            if (sessionSingleton.hasSession())
                Utilities.escriureLog("Error TransfIMGDen: " + ex.getMessage(), sessionSingleton.getSession());
            return "Error#" + ex.getMessage();
        }

    }

    /**
     * Sends TransfXMLWhite with the XML name NomXML, terminal, institution and device, and an
     * empty hash. Only the name is sent, not any file content. It uses the library's default
     * timeout, pauses 30 seconds before reading the answer, and returns it or "Error#" plus the
     * message.
     */
    public String SendSingleResidents(String strURL, String NomXML, String StrCodIns, String StrNumPDA, String devideId) {
        try {
            // For one institution code a start line goes to the session log. The request itself is
            // the same for every institution.
            if (StrCodIns.equals("17991")) {
                SessionSingleton sessionSingleton = SessionSingleton.getInstance();
                if (sessionSingleton.hasSession())
                    Utilities.escriureLog("Enviament de residents ", sessionSingleton.getSession());
            }

            String soapActionE = "http://tempuri.org/" + "TransfXMLWhite";
            SoapObject request = new SoapObject("http://tempuri.org/", "TransfXMLWhite");
            request.addProperty("pstrXmlName", NomXML);
            request.addProperty("pstrDeviceId", devideId);
            request.addProperty("pstrCodIns", StrCodIns);
            request.addProperty("pstrNumPDA", StrNumPDA);
            request.addProperty("pstrHash", "");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(strURL);
            transporte.call(soapActionE, envelope);

            Utilities.Sleep(30000);
            String resultado3 = envelope.getResponse().toString();
            return resultado3;

        } catch (Exception ex) {
            return "Error#" + ex.getMessage();
        }

    }

    /**
     * Sends wsAnularDenunciaV2 for butlleti, with agent and observacio as pstrMotiu, and writes
     * the URL, request and answer to the anulacion log. On any failure it returns "Error#"
     * followed by the localized connection-error text from context, not the exception message, so
     * context must not be null.
     */
    public String SendSingleAnulacion(String url, String institucio, String butlleti, String agent, String observacio, Context context) {
        String anyTest = "0";
        SessionSingleton sessionSingleton = SessionSingleton.getInstance();
        try {
            String soapActionE = "http://tempuri.org/" + "wsAnularDenunciaV2";
            Utilities.escriureLogAnulacion(url + "wsAnularDenunciaV2");
            SoapObject request = new SoapObject("http://tempuri.org/", "wsAnularDenunciaV2");
            // A terminal id that starts with "0" is cut to its second and third characters, so
            // "012" becomes "12" and "0123" also becomes "12". An empty id, or one starting with
            // "0" but shorter than three characters, throws here and ends in the connection-error
            // result.
            String PDA = Principal.idterminal;
            String primerCaracter = Principal.idterminal.substring(0, 1);
            if (primerCaracter.equals("0")) {
                PDA = Principal.idterminal.substring(1, 3);
            }

            // The device id is read from context again for the log line below, so both reads must
            // give the same value.
            request.addProperty("pstrDeviceId", Utilities.getDeviceId(context));
            request.addProperty("pstrCodIns", institucio);
            request.addProperty("pstrButlleti", butlleti);
            request.addProperty("pstrAgent", agent);
            request.addProperty("pstrMotiu", observacio);
            request.addProperty("pstrNumPDA", PDA);

            try {
                if (sessionSingleton.hasSession()) {
                    Session sessionAnularDenuncia = sessionSingleton.getSession();
                    anyTest = UtlButlleti.get_instiparametre("xaloctest", sessionAnularDenuncia);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The test flag stays "0" unless the session's xaloctest parameter can be read, as in
            // SendSingleImage.
            request.addProperty("pXalocTEST ", anyTest);
            Utilities.escriureLogAnulacion(request.toString());
            Log.i("WSVars", Utilities.getDeviceId(context) + " " + institucio + " " + butlleti + " " + agent + " " + observacio);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Uses the library's default timeout, then pauses 10 seconds before reading the
            // answer.
            HttpTransportSE transporte = new HttpTransportSE(url);
            transporte.call(soapActionE, envelope);
            Utilities.Sleep(10000);

            String resultado = envelope.getResponse().toString();
            Log.i("WSResp", resultado);
            if (sessionSingleton.hasSession())
                Utilities.escriureLog("WSResp" + resultado, sessionSingleton.getSession());
            Utilities.escriureLogAnulacion(resultado);
            return resultado;

        } catch (Exception ex) {
            if (sessionSingleton.hasSession())
                Utilities.escriureLog("WSResp  ERROR" + ex.getMessage(), sessionSingleton.getSession());
            return "Error#" + context.getString(R.string.error_connexio);
        }

    }

    /**
     * Sends PayReceipt with importe, formaPago and observacion for butlleti numDen. It sets the
     * shared METHOD_NAME, URL and SOAP_ACTION fields, uses the default timeout and returns the
     * answer at once, without the usual pause, or "Error#" plus the message.
     */
    public String SendSinglePayment(String url, String institucio, String numDen, String importe, String formaPago, String observacion, Context context) {
        try {
            METHOD_NAME = "PayReceipt";
            NAMESPACE = "http://tempuri.org/";
            URL = url;
            SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("pstrDeviceId", Utilities.getDeviceId(context));
            request.addProperty("pstrCodIns", institucio);
            request.addProperty("pstrButlleti", numDen);
            request.addProperty("pstrImport", importe);
            request.addProperty("pstrFormaPag", formaPago);
            request.addProperty("pstrObserv", observacion);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.bodyIn = request;

            HttpTransportSE transporte = new HttpTransportSE(URL);
            transporte.call(SOAP_ACTION, envelope);

            String resultado3 = envelope.getResponse().toString();

            return resultado3;

        } catch (Exception ex) {
            return "Error#" + ex.getMessage();
        }
    }


    /**
     * Sends GetInfoNIF for nif to the institution's service, with the device, institution and
     * terminal ids from Principal and IniciBBDD. It returns the answer or "Error#" plus the
     * message, and also prints the envelope encoding and the answer to standard output.
     */
    public String Get_PDTE_NIF(String nif) {
        try {
            METHOD_NAME = "GetInfoNIF";
            NAMESPACE = "http://tempuri.org/";
            URL = IniciBBDD.institucio.getUrlWebService();
            SOAP_ACTION = NAMESPACE + METHOD_NAME;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("pstrDeviceId", Principal.DeviceId);
            request.addProperty("pstrCodIns", IniciBBDD.institucio.getCodInstit());
            request.addProperty("pstrNumPDA", Principal.idterminal);
            request.addProperty("pstrNIF", nif);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.bodyIn = request;

            HttpTransportSE transporte = new HttpTransportSE(URL);

            System.out.print("BODY: " + envelope.enc);
            transporte.call(SOAP_ACTION, envelope);
            String resultado = envelope.getResponse().toString();
            System.out.print("Recepcio correcta: " + resultado + "\n");
            return resultado;

        } catch (Exception ex) {
            return "Error#" + ex.getMessage();
        }
    }

    /**
     * Blocking wsValidaTicketV2 check of pstrMatricula in pstrZona. Institutions of client type 3
     * or 4 are asked on their own service with codIns. Every other type goes to the fixed parking
     * service, with the institution id taken from the session's dboidinstit parameter.
     */
    public String validarTicket(String pstrMatricula, String pstrZona, String codIns, String pstrCodigoPotencial) {
        try {

            Log.e("Error tiket: ", URL);

            String soapActionE = "http://tempuri.org/" + "wsValidaTicketV2";
            SoapObject request = new SoapObject("http://tempuri.org/", "wsValidaTicketV2");
            String Url = "https://parking-ws.example/parking_ws/DataEntryServices.asmx";
            String id_instit = "";
            String testUrl = "";

            if (IniciBBDD.institucio.getTipoCliente() == 3 || IniciBBDD.institucio.getTipoCliente() == 4) {
                Url = IniciBBDD.institucio.getUrlWebService();
                request.addProperty("pstrCodIns", codIns);
            } else {
                SessionSingleton sessionSingleton = SessionSingleton.getInstance();
                if (sessionSingleton.hasSession()) {
                    Session sessionIntit = sessionSingleton.getSession();
                    id_instit = UtlButlleti.get_instiparametre("dboidinstit", sessionIntit);
                }


                // For one institution code a fixed institution id and zone replace the session
                // value and the pstrZona argument.
                if (IniciBBDD.institucio.getCodInstit().equals("88850")){
                    id_instit="100105220425938306120";
                    pstrZona="11001";
                }

                request.addProperty("pstrIdInstit", id_instit);
            }
            // The probe only feeds an ErrorsHttp report when the status is not "200". A failed
            // probe leaves testUrl empty, which counts as not 200, and the call below is still
            // attempted.
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("wsValidaTicketV2", Url, testUrl);
                eh.getStr_result();
            }

            request.addProperty("pstrMatricula", pstrMatricula);
            request.addProperty("pstrZona", pstrZona);
            request.addProperty("pStrHash", "");
            request.addProperty("pstrIdioma", "");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Waits up to 30 seconds for the transport.
            HttpTransportSE transporte = new HttpTransportSE(Url, 30000);
            String resultado = "No s'ha rebut resposta";

            // A transport failure returns at once with a fixed transport-error text. A failure
            // while reading the answer, which happens after the 10-second pause, becomes the
            // result text instead, without the "Error#" prefix.
            try {

                transporte.call(soapActionE, envelope);

            } catch (Exception ex) {
                return "Error#Error en la capa de transport. Revisi 3G i cobertura.";
            }

            Utilities.Sleep(10000);

            try {
                Object resp = envelope.getResponse();
                // A null answer keeps the default "no answer" text.
                if (resp != null) resultado = resp.toString();
            } catch (Exception ex) {
                resultado = "Error en rebre la resposta. ConexiÃ³ perduda. Revisi 3G i cobertura." + ex.getMessage();
            }

            Log.e("WSValidaTicket:Result: ", resultado + "\n");
            return resultado;

        } catch (Exception ex) {

            return "Error#" + ex.getMessage();
        }

    }

    /**
     * The same check as the four-argument overload, with these differences. The institution id
     * comes directly from IniciBBDD, the timeout is WS_Timeout_Limit (40 seconds), the pause is 15
     * seconds, and the request and answer go to the parking log. Exceptions outside the inner
     * blocks are only logged, so the method returns the default "no answer" text instead of
     * throwing.
     */
    public String validarTicket(String pstrMatricula, String
            pstrZona, String codIns, String pstrCodigoPotencial, Context context) {
        String resultado = "No s'ha rebut resposta";
        try {
            Log.e("Error tiket: ", URL);
            String soapActionE = "http://tempuri.org/" + "wsValidaTicketV2";
            SoapObject request = new SoapObject("http://tempuri.org/", "wsValidaTicketV2");
            String Url = "https://parking-ws.example/parking_ws/DataEntryServices.asmx";
            String id_instit = "";
            String testUrl = "";
            if (IniciBBDD.institucio.getTipoCliente() == 3 || IniciBBDD.institucio.getTipoCliente() == 4) {
                Url = IniciBBDD.institucio.getUrlWebService();
                request.addProperty("pstrCodIns", codIns);
            } else {
                id_instit = IniciBBDD.institucio.getDboIdInstit();
                if (IniciBBDD.institucio.getCodInstit().equals("88850")){
                    id_instit="100105220425938306120";
                    pstrZona="11001";
                }
                request.addProperty("pstrIdInstit", id_instit);
            }
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("wsValidaTicketV2", Url, testUrl);
                eh.getStr_result();
            }

            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            if (sessionSingleton.hasSession()) {
                Utilities.escriureLogParkeon("URL - " + Url + ", Method - wsValidaTicketV2, pstrMatricula - " + pstrMatricula + ", pstrZona - " + pstrZona, sessionSingleton.getSession());
            }

            request.addProperty("pstrMatricula", pstrMatricula);
            request.addProperty("pstrZona", pstrZona);
            request.addProperty("pStrHash", "");
            request.addProperty("pstrIdioma", "");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transporte = new HttpTransportSE(Url, WS_Timeout_Limit);
            try {
                transporte.call(soapActionE, envelope);
            } catch (Exception ex) {
                // A transport failure returns the localized connection error straight away and
                // skips the RESP log line at the end.
                return "Error#" + context.getString(R.string.error_connexio);
            }
            Utilities.Sleep(15000);
            try {
                Object resp = envelope.getResponse();
                if (resp != null) resultado = resp.toString();
            } catch (Exception ex) {
                resultado = "Error en rebre la resposta. ConexiÃ³ perduda. Revisi 3G i cobertura." + ex.getMessage();
            }
            Log.e("WSValidaTicket:Result: ", resultado + "\n");
        } catch (Exception ex) {
            Log.e("Error#", ex.getMessage());
        }

        SessionSingleton sessionSingleton = SessionSingleton.getInstance();
        if (sessionSingleton.hasSession()) {
            Utilities.escriureLogParkeon(" RESP: " + resultado, sessionSingleton.getSession());
        }
        return resultado;
    }

    /**
     * Starts an asynchronous wsReservaSalidaQR request to the institution's QR reader URL. It
     * sends idInstit, codTerminal, codAgente as pStrCodigoQr, the current language and
     * isDefinitiva. onPostExecute renames this method to wsReservaLecturaQR, so the answer arrives
     * under that event and one listener serves both QR calls.
     */
    public void salidaReservaQR(String idInstit, String codTerminal, String codAgente, String isDefinitiva) {

        try {
            Log.e("Error tiket: ", URL);

            SoapObject request = new SoapObject("http://tempuri.org/", "wsReservaSalidaQR");
            String Url = institucio.getRutaQrLector();

            SessionSingleton sessionSingleton = SessionSingleton.getInstance();

            request.addProperty("pStrIdInstit", idInstit);
            request.addProperty("pStrTerminal", codTerminal);
            request.addProperty("pStrCodigoQr", codAgente);
            // The language code is read from IdiomaSingleton at send time, so it follows the
            // user's current language choice.
            request.addProperty("pstrIdioma", IdiomaSingleton.getInstance().getCodidioma());
            request.addProperty("pstrIsDefinitiva", isDefinitiva);
            Utilities.escriureLogLecturaReserva(request.toString());
            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);
            at_transporte = new HttpTransportSE(Url);
            // debug keeps the raw HTTP exchange in the transport. For QR methods, doInBackground
            // falls back to responseDump when the answer cannot be handled normally.
            at_transporte.debug = true;

            // Build.VERSION_CODES.CUPCAKE is API level 3, the level that introduced AsyncTask, so
            // on any device at that level or later the task is started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask("wsReservaSalidaQR").execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as salidaReservaQR without the isDefinitiva value. The answer is published as
     * wsReservaLecturaQR.
     */
    public void validarQRLectura(String idInstit, String codTerminal, String codAgente) {

        try {
            Log.e("Error tiket: ", URL);

            SoapObject request = new SoapObject("http://tempuri.org/", "wsReservaLecturaQR");
            String Url = institucio.getRutaQrLector();
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();

            request.addProperty("pStrIdInstit", idInstit);
            request.addProperty("pStrTerminal", codTerminal);
            request.addProperty("pStrCodigoQr", codAgente);
            request.addProperty("pstrIdioma", IdiomaSingleton.getInstance().getCodidioma());
            Utilities.escriureLogLecturaReserva(request.toString());
            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);
            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask("wsReservaLecturaQR").execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Asynchronous form of the wsValidaTicketV2 check, published as a wsValidaTicketV2 event. It
     * uses the institucio field, takes the HTTP status from ZBSearch.http_mode instead of probing
     * the URL, and uses the library's default timeout.
     */
    public void validarTicketV2(
            String pstrMatricula, String pstrZona, String pstrCodInstit,
            Integer pstrCodigoPotencial) {
        try {
            Log.e("Error tiket: ", URL);
            SoapObject request = new SoapObject("http://tempuri.org/", "wsValidaTicketV2");
            String Url = "https://parking-ws.example/parking_ws/DataEntryServices.asmx";
            String id_instit = "";
            String testUrl = "";

            if (institucio.getTipoCliente() == 3 || institucio.getTipoCliente() == 4) {
                Url = institucio.getUrlWebService();
                request.addProperty("pstrCodIns", pstrCodInstit);
            } else {
                // Without a session the institution id stays empty, unless the fixed-code override
                // below applies.
                SessionSingleton sessionSingleton = SessionSingleton.getInstance();
                if (sessionSingleton.hasSession()) {
                    id_instit = institucio.getDboIdInstit();
                }

                if (institucio.getCodInstit().equals("88850")){
                    id_instit="100105220425938306120";
                    pstrZona="11001";
                }

                request.addProperty("pstrIdInstit", id_instit);
            }
            // ZBSearch.http_mode holds a status recorded elsewhere. If it is null, equals throws
            // and the method ends in the catch below without starting a task.
            testUrl = ZBSearch.http_mode;
            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("wsValidaTicketV2", Url, testUrl);
                eh.getStr_result();
            }

            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            if (sessionSingleton.hasSession()) {
                Utilities.escriureLogParkeon("URL -" + Url + ", Method - wsValidaTicketV2, pstrMatricula - " + pstrMatricula + ", pstrZona - " + pstrZona, sessionSingleton.getSession());
                Utilities.escriureLogParkeon(" pstrZona - " + pstrZona + ", pstrCodIns - " + pstrCodInstit, sessionSingleton.getSession());
            }

            request.addProperty("pstrMatricula", pstrMatricula);
            request.addProperty("pstrZona", pstrZona);
            request.addProperty("pStrHash", "");
            request.addProperty("pstrIdioma", "");
            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);
            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask("wsValidaTicketV2").execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Starts a lookup on the institution's plate-query service, where x selects the method: 0
     * GETPersonaPDA, 1 GETMatriculaPDA, 2 GETPropVehiclePDA, 3 GETEucarisPDA. Any other x leaves
     * the method name empty. The answer is published under the chosen name.
     */
    public void dgtTest(int x, String a){

        try {
            String typeLookup = "";
            switch (x) {
                case 0: typeLookup = "GETPersonaPDA"; break;
                case 1: typeLookup = "GETMatriculaPDA"; break;
                case 2: typeLookup = "GETPropVehiclePDA"; break;
                case 3: typeLookup = "GETEucarisPDA"; break;
            }

            String METHOD_NAME = typeLookup;
            // The lookup goes to getUrlConsultaMatricula, not to the general service URL used by
            // most calls here.
            String Url = institucio.getUrlConsultaMatricula();

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

            String testUrl;
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
                testUrl = "";
            }

            if (!testUrl.equals("200")){
                ErrorsHttp eh = new ErrorsHttp(METHOD_NAME, Url, testUrl);
                eh.getStr_result();
            }

            String instal =  SingletonInstitucion.getInstance().getInstitucio().getCodInstit();
            request.addProperty("instituciocurta", instal);

            String deviceID = Principal.DeviceId;
            request.addProperty("DeviceId", "DEVICE_ID_PLACEHOLDER");

            // The value a is sent as DNI only when x is 0, and as matricula for every other x.
            if (x==0)
                request.addProperty("DNI", a);
            else
                request.addProperty("matricula", a);

            // This request alone uses a SOAP 1.2 envelope; every other call in this class uses
            // SOAP 1.1.
            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask(METHOD_NAME).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends X1p1's companion call X2p1 to the TestEntryPoint service under the URLDGT terminal
     * parameter. pda, devId, instit, xalocTest and versionApp become param1 to param5 in that
     * order, and the answer arrives as an X2p1 event.
     */
    public void x2p1(String xalocTest,String devId, String instit, String pda, String versionApp) {

        try {

            // The endpoint is the URLDGT value with the service file name appended, so that
            // parameter must end with a slash for the result to be a valid path.
            String Url = Utilities.GetParametreTerminalOcr("URLDGT", SessionSingleton.getInstance().getSession())+"TestEntryPoint.asmx";
            String METHOD_NAME = "X2p1";

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

            String testUrl = "";
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!testUrl.equals("200")){
                ErrorsHttp eh = new ErrorsHttp(METHOD_NAME, Url, testUrl);
                eh.getStr_result();
            }

            request.addProperty("param1", pda);
            request.addProperty("param2", devId);
            request.addProperty("param3", instit);
            request.addProperty("param4", xalocTest);
            request.addProperty("param5", versionApp);

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask(METHOD_NAME).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Convenience overload that fills in the terminal from Principal and the institution code from
     * the singleton.
     */
    public void wsGetDeltaCarTasks(Long lastSomId, Context context) {
        wsGetDeltaCarTasks(Principal.idterminal, SingletonInstitucion.getInstance().getInstitucio().getCodInstit(), lastSomId, context);
    }


    /**
     * Same convenience for wsGetDeltaCarTasksV2, passing tipoMensaje as the message type.
     */
    public void wsGetDeltaCarTasksV2(String tipoMensaje, Long lastSomId, Context context) {
        wsGetDeltaCarTasksV2(Principal.idterminal, SingletonInstitucion.getInstance().getInstitucio().getCodInstit(), lastSomId, tipoMensaje, context);
    }

    /**
     * Context-free variant. The task then stores its answer through the plain two-argument path.
     */
    public void wsGetDeltaCarTasks(Long lastSomId) {
        wsGetDeltaCarTasks(Principal.idterminal, SingletonInstitucion.getInstance().getInstitucio().getCodInstit(), lastSomId, null);
    }


    /**
     * Asks wsGetDeltaCarTasksConTexto on the data-entry service for tasks newer than LastSomId for
     * this terminal and institution. onPostExecute maps the long name back, so the answer is
     * published as wsGetDeltaCarTasks.
     */
    public void wsGetDeltaCarTasks(String idTerminal, String CodiInstitucio, Long LastSomId, Context context) {

        try {
            String Url = institucio.getUrlWebServiceDataEntryServices();

            SoapObject request = new SoapObject("http://tempuri.org/", "wsGetDeltaCarTasksConTexto");

            String testUrl = "";
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("wsGetDeltaCarTasksConTexto", Url, testUrl);
                eh.getStr_result();
            }

            request.addProperty("CodiInstitucio", CodiInstitucio);
            request.addProperty("IdTerminal", idTerminal);
            // LastSomId travels as a Long, so the request carries it as a number rather than as
            // text.
            request.addProperty("LastSomId", LastSomId);

            Utilities.escriureLogDC("Method wsGetDeltaCarTasksConTexto, URL " + Url + ", Params " + request.toString());

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;
            // While a ticket validation holds the semaphore, the poll is dropped and logged as
            // rejected, and no event follows. The caller must poll again later.
            if (WSCallsSemafor.getInstance().GetLoading()) {
                Utilities.escriureLogWsCrides("WS rejected - wsgetMessage", SessionSingleton.getInstance().getSession());
                return;
            }
            // With a context the answer is stored together with it. Without one it goes through
            // the plain two-argument path.
            if (context != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    new SetWsAsyncTask("wsGetDeltaCarTasksConTexto", context).execute();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    new SetWsAsyncTask("wsGetDeltaCarTasksConTexto").execute();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The same poll through wsGetDeltaCarTasksV2 with the extra value tipo. The event keeps the
     * name wsGetDeltaCarTasksV2, and the task starts without the API-level check.
     */
    public void wsGetDeltaCarTasksV2(String idTerminal, String CodiInstitucio, Long LastSomId, String tipoMensaje, Context context) {

        try {
            String Url = institucio.getUrlWebServiceDataEntryServices();

            SoapObject request = new SoapObject("http://tempuri.org/", "wsGetDeltaCarTasksV2");

            String testUrl = "";
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("wsGetDeltaCarTasksV2", Url, testUrl);
                eh.getStr_result();
            }

            request.addProperty("CodiInstitucio", CodiInstitucio);
            request.addProperty("IdTerminal", idTerminal);
            request.addProperty("LastSomId", LastSomId);
            request.addProperty("tipo", tipoMensaje);

            Utilities.escriureLogDC("Method wsGetDeltaCarTasksV2, URL " + Url + ", Params " + request.toString());

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;
            if (WSCallsSemafor.getInstance().GetLoading()) {
                Utilities.escriureLogWsCrides("WS rejected - wsgetMessage", SessionSingleton.getInstance().getSession());
                return;
            }
            if (context != null) {
                new SetWsAsyncTask("wsGetDeltaCarTasksV2", context).execute();
            } else {
                new SetWsAsyncTask("wsGetDeltaCarTasksV2").execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a wsGetDeltaCarFotos request for the ids in idFotos, then passes to
     * SetWsTestSyncTask. For this name that task stores and emits an empty result at once, on the
     * calling thread.
     */
    public void wsGetDeltaCarFotos(String idTerminal, String CodiInstitucio, String[] idFotos) {

        try {
            String Url = IniciBBDD.institucio.getUrlWebService();
            SoapObject request = new SoapObject("http://tempuri.org/", "wsGetDeltaCarFotos");

            String testUrl = "";
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("wsGetDeltaCarFotos", Url, testUrl);
                eh.getStr_result();
            }

            request.addProperty("strCodiInstitucio", CodiInstitucio);
            request.addProperty("strIdTerminal", idTerminal);
            // The whole array is added as a single property, and its serialization is left to
            // ksoap2.
            request.addProperty("strArrFotos", idFotos);

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            new SetWsTestSyncTask("wsGetDeltaCarFotos", request);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends X1p1 to the TestEntryPoint service under URLDGT. rstTest1, rstTest2, param1, param2
     * and param3 become param1 to param5, so the argument names and the element names do not line
     * up. The answer arrives as an X1p1 event.
     */
    public void x1p1(String rstTest1, String rstTest2, String param1, String param2, String param3) {

        try {

            String Url = Utilities.GetParametreTerminalOcr("URLDGT", SessionSingleton.getInstance().getSession())+"TestEntryPoint.asmx";
            String METHOD_NAME = "X1p1";

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

            String testUrl = "";
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!testUrl.equals("200")){
                ErrorsHttp eh = new ErrorsHttp(METHOD_NAME, Url, testUrl);
                eh.getStr_result();
            }

            request.addProperty("param1", rstTest1);
            request.addProperty("param2", rstTest2);
            request.addProperty("param3", param1);
            request.addProperty("param4", param2);
            request.addProperty("param5", param3);

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask(METHOD_NAME).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous wsValidaTicketV4 check on the institution's own service for every client type,
     * sending matricula, short institution code and zone. Unlike V3 it has no client-type branch
     * and no API-level check, and it uses the default timeout.
     */
    public void validarTicketV4(String pstrMatricula, String pstrZona, String pstrCodigoCorto) {
        try {
            Log.e("Error tiket: ", URL);
            SoapObject request = new SoapObject("http://tempuri.org/", "wsValidaTicketV4");

            String Url = IniciBBDD.institucio.getUrlWebService();
            String testUrl = "";

            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("wsValidaTicketV4", Url, testUrl);
                eh.getStr_result();
            }

            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            if (sessionSingleton.hasSession()) {
                Utilities.escriureLogParkeon("URL -" + Url + ", Method - wsValidaTicketV4, pstrMatricula - " + pstrMatricula + ", pstrZona - " + pstrZona, sessionSingleton.getSession());
                Utilities.escriureLogParkeon(" pstrZona - " + pstrZona + ", pstrCodIns - " + pstrCodigoCorto, sessionSingleton.getSession());
            }

            // Element names must match the service exactly, since XML is case-sensitive. This call
            // sends zonaSomId, while V3 sends zonaSOMId.
            request.addProperty("matricula", pstrMatricula);
            request.addProperty("codigoInstitucionCorto", pstrCodigoCorto);
            request.addProperty("zonaSomId", pstrZona);

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);
            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            new SetWsAsyncTask("wsValidaTicketV4").execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asynchronous wsValidaTicketV3 check with a 30-second timeout. Client types 3 and 4 use their
     * own service and send the short code as pstrCodIns. Other types use the fixed parking service
     * and send the institution id. The short code also goes out in every case as
     * codigoInstitucionCorto.
     */
    public void validarTicketV3(String pstrMatricula, String pstrZona,
                                String pstrCodigoCorto) {

        try {
            Log.e("Error tiket: ", URL);
            SoapObject request = new SoapObject("http://tempuri.org/", "wsValidaTicketV3");

            String Url;
            String testUrl = "";

            if (institucio.getTipoCliente() == 3 || institucio.getTipoCliente() == 4) {
                Url = institucio.getUrlWebService();
                request.addProperty("pstrCodIns", pstrCodigoCorto);
            } else {
                Url = "https://parking-ws.example/parking_ws/DataEntryServices.asmx";
                String id_instit = "";
                SessionSingleton sessionSingleton = SessionSingleton.getInstance();
                if (sessionSingleton.hasSession()) {
                    id_instit = institucio.getDboIdInstit();
                }

                if (institucio.getCodInstit().equals("88850")){
                    id_instit="100105220425938306120";
                    pstrZona="11001";
                }
                request.addProperty("pstrIdInstit", id_instit);
            }
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("wsValidaTicketV3", Url, testUrl);
                eh.getStr_result();
            }
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            if (sessionSingleton.hasSession()) {
                Utilities.escriureLogParkeon("URL -" + Url + ", Method - wsValidaTicketV3, pstrMatricula - " + pstrMatricula + ", pstrZona - " + pstrZona, sessionSingleton.getSession());
                Utilities.escriureLogParkeon(" pstrZona - " + pstrZona + ", pstrCodIns - " + pstrCodigoCorto, sessionSingleton.getSession());
            }
            request.addProperty("matricula", pstrMatricula);
            request.addProperty("zonaSOMId", pstrZona);
            request.addProperty("codigoInstitucionCorto", pstrCodigoCorto);

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);
            at_transporte = new HttpTransportSE(Url, 30000);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask("wsValidaTicketV3").execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asynchronous final validation of matr in zona for short code ci, inside polygon pgnSomId. It
     * also sends the current location, the agent code and the terminal. onPostExecute publishes
     * the outcome as wsValidaTicketFinal, so one listener handles every final-validation variant.
     */
    public void wsValidaTicketFinalGpsPoligono(String matr, String zona, String ci, String pgnSomId) {

        try {
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Utilities.escriureLogParkeon("Comencamen de la crida ", sessionSingleton.getSession());
            // The three values are joined with "||" so the task can split them again. For
            // "ABC123||Z1||C1", index 0 gives "ABC123", which is the key the result is stored
            // under.
            String parametres = matr + "||" + zona + "||" + ci;

            String at_METHOD_NAME = "wsValidaTicketFinalGpsPoligono";

            Log.e("Error tiket: ", URL);
            SoapObject request = new SoapObject("http://tempuri.org/", at_METHOD_NAME);

            // In test mode the URL is first rewritten by replaceUrlIfTest, so the probe and the
            // call both use the rewritten address.
            String Url = replaceUrlIfTest(institucio.getUrlWebService());
            String testUrl = "";

            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp(at_METHOD_NAME, Url, testUrl);
                eh.getStr_result();
                Utilities.escriureLogWsCrides("Error url connect - " + eh.getStr_result(), SessionSingleton.getInstance().getSession());
            }

            sessionSingleton = SessionSingleton.getInstance();
            request.addProperty("matricula", matr);
            request.addProperty("zonaSomId", zona);
            request.addProperty("codigoCortoInstitucion", ci);
            request.addProperty("codigoPoligono", pgnSomId);
            // The location singleton is read again for each coordinate after the null check.
            // Without a location, both values are sent as "0".
            Location location = SingletonGpsLocation.getInstance().getLocation();
            String SPoLat = "0";
            String SPoLon = "0";
            if (location != null) {
                SPoLat = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLatitude());
                SPoLon = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLongitude());
            }
            request.addProperty("latitud", SPoLat);
            request.addProperty("longitud", SPoLon);
            // SingletonAgent must hold an agent. A null agent throws here and the catch below ends
            // the call without starting a task.
            request.addProperty("agente", SingletonAgent.getInstance().agent.getCodi());
            request.addProperty("pda", institucio.getIdTerminal());

            if (sessionSingleton.hasSession()) {
                Utilities.escriureLogParkeon("URL -" + Url + ", Crida - " + request.toString(), sessionSingleton.getSession());
            }

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);
            // Waits 20 seconds at most, shorter than the other validation calls.
            at_transporte = new HttpTransportSE(Url, 20000);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {

                // The four-argument constructor sets the WSCallsSemafor loading flag for any name
                // containing wsValidaTicketFinal. Task, GPS and chat polls are rejected from then
                // until onPostExecute clears the flag.
                new SetWsAsyncTask(at_METHOD_NAME, parametres, context, 0).execute();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Defaults to asking for coordinates, which selects the GPS variant.
     */
    public void validarTicketFinal(String matr, String zona, String ci) {
        validarTicketFinal(matr, zona, ci, true);
    }

    /**
     * Asynchronous final validation. wsValidaTicketFinalGps is used when the viewer setting is "4"
     * or demanarCoordenades is true. Plain wsValidaTicketFinal is used only when the argument is
     * false and the setting is something else, which is what the retry after a GPS failure passes.
     * Location, agent and terminal are sent with an x prefix on their names.
     */
    public void validarTicketFinal(String matr, String zona, String ci, Boolean demanarCoordenades) {

        try {
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Utilities.escriureLogParkeon("Comencamen de la crida ", sessionSingleton.getSession());
            String parametres = matr + "||" + zona + "||" + ci;

            String at_METHOD_NAME = "wsValidaTicketFinal";
            // The setting is compared by calling equals on it, so a null setting throws, the catch
            // below prints it, and no task starts.
            if (institucio.getVer_visor_cercador().equals("4") || demanarCoordenades) {
                at_METHOD_NAME = "wsValidaTicketFinalGps";
            }
            Log.e("Error tiket: ", URL);
            SoapObject request = new SoapObject("http://tempuri.org/", at_METHOD_NAME);

            String Url = replaceUrlIfTest(institucio.getUrlWebService());
            String testUrl = "";

            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp(at_METHOD_NAME, Url, testUrl);
                eh.getStr_result();
                Utilities.escriureLogWsCrides("Error url connect - " + eh.getStr_result(), SessionSingleton.getInstance().getSession());
            }

            sessionSingleton = SessionSingleton.getInstance();
            request.addProperty("matricula", matr);
            request.addProperty("zonaSomId", zona);
            request.addProperty("codigoCortoInstitucion", ci);
            Location location = SingletonGpsLocation.getInstance().getLocation();
            // Without a location both coordinates are sent as "0"; wsGetAlarmasDgt and WsSendAvis
            // send empty strings instead.
            String SPoLat = "0";
            String SPoLon = "0";
            if (location != null) {
                SPoLat = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLatitude());
                SPoLon = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLongitude());
            }
            request.addProperty("xLatitud", SPoLat);
            request.addProperty("xLongitud", SPoLon);
            request.addProperty("xAgente", SingletonAgent.getInstance().agent.getCodi());
            request.addProperty("xPDA", institucio.getIdTerminal());

            if (sessionSingleton.hasSession()) {
                Utilities.escriureLogParkeon("URL -" + Url + ", Crida - " + request.toString(), sessionSingleton.getSession());
            }

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);
            // Waits 20 seconds at most, the same as the polygon variant.
            at_transporte = new HttpTransportSE(Url, 20000);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {

                new SetWsAsyncTask(at_METHOD_NAME, parametres, context, 0).execute();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocking wsValidaTicket check. Client types 3 and 4 use their own service with codIns; other
     * types go to the test parking service with the institution id. pstrIdioma is sent only on
     * that second branch. It uses the default timeout, pauses 10 seconds and returns result texts
     * in the same shape as validarTicket.
     */
    public String validarTicketTest(String pstrMatricula, String pstrZona, String codIns, String pstrCodigoPotencial, Context context) {
        try {
            Log.e("Error tiket: ", URL);
            String soapActionE = "http://tempuri.org/" + "wsValidaTicket";
            SoapObject request = new SoapObject("http://tempuri.org/", "wsValidaTicket");
            String Url;
            if (IniciBBDD.institucio.getTipoCliente() == 3 || IniciBBDD.institucio.getTipoCliente() == 4) {
                Url = IniciBBDD.institucio.getUrlWebService();
                request.addProperty("pstrCodIns", codIns);
            } else {
                Url = "http://parking-ws-test.example/parking_ws/DataEntryServices.asmx";
                String id_instit = IniciBBDD.institucio.getDboIdInstit();
                request.addProperty("pstrIdioma", "");
                request.addProperty("pstrIdInstit", id_instit);
            }
            request.addProperty("pstrMatricula", pstrMatricula);
            request.addProperty("pstrZona", pstrZona);
            request.addProperty("pStrHash", "");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transporte = new HttpTransportSE(Url);
            String resultado = "No s'ha rebut resposta";
            try {
                transporte.call(soapActionE, envelope);
            } catch (Exception ex) {
                return "Error#" + context.getString(R.string.error_connexio);
            }
            Utilities.Sleep(10000);
            try {
                Object resp = envelope.getResponse();
                if (resp != null) resultado = resp.toString();
            } catch (Exception ex) {
                resultado = "Error en rebre la resposta. ConexiÃ³ perduda. Revisi 3G i cobertura." + ex.getMessage();
            }
            Log.e("WSValidaTicket:Result: ", resultado + "\n");
            return resultado;
        } catch (Exception ex) {
            return "Error#" + ex.getMessage();
        }
    }

    /**
     * Blocking wsSomTicket call to the test parking service that creates a ticket. The institution
     * codes, amount, language and ticket id are fixed values, the terminal and agent come from
     * Principal, and only matricula, zone and tariff come from the arguments.
     */
    public String generarTicketAparcare(String pstrMatricula, String pstrIdZona, String codIns, String pstrIdTarifa, String importe, Context context) {
        try {
            Log.e("Error tiket: ", URL);
            String soapActionE = "http://tempuri.org/" + "wsSomTicket";
            SoapObject request = new SoapObject("http://tempuri.org/", "wsSomTicket");
            request.addProperty("pstrCodigoLargo", "999999999999999999998");
            request.addProperty("pstrCodigoCorto", "99998");
            request.addProperty("pstrPda", Principal.idterminal);
            request.addProperty("pstrCodigoAgente", Principal.agent);
            String fechaInicio = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // In a SimpleDateFormat pattern only letters are fields, so the digits 235959 are
            // copied as they stand. The end time is therefore today's date followed by 235959, the
            // last second of the day, while the start time is the current moment to the second.
            String fechaFin = new SimpleDateFormat("yyyyMMdd235959").format(new Date());
            request.addProperty("pstrFechaInicio", fechaInicio);
            request.addProperty("pstrFechaFin", fechaFin);
            request.addProperty("pstrImporte", "5");
            request.addProperty("pstrHash", "");
            request.addProperty("pstrIdioma", "CA");
            request.addProperty("pstrMatricula", pstrMatricula);
            request.addProperty("pstrIdZona", pstrIdZona);
            request.addProperty("pstrIdTarifa", pstrIdTarifa);
            request.addProperty("pstrIdTiquet", "1");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Uses the default timeout, then pauses 10 seconds. A transport failure returns the
            // localized connection error, so context must not be null.
            HttpTransportSE transporte = new HttpTransportSE("http://parking-ws-test.example/PARKING_WS/DataEntryServices.asmx");
            String resultado = "No s'ha rebut resposta";
            try {
                transporte.call(soapActionE, envelope);
            } catch (Exception ex) {
                ex.getMessage();
                return "Error#" + context.getString(R.string.error_connexio);
            }
            Utilities.Sleep(10000);
            try {
                Object resp = envelope.getResponse();
                if (resp != null) resultado = resp.toString();
            } catch (Exception ex) {
                resultado = "Error#Error en rebre la resposta. ConexiÃ³ perduda. Revisi 3G i cobertura." + ex.getMessage();
            }
            Log.e("WSValidaTicket:Result: ", resultado + "\n");
            return resultado;
        } catch (Exception ex) {
            return "Error#" + ex.getMessage();
        }
    }

    /**
     * Blocking wsValidaReincidents call for pstrMatricula. It sends the XML file name relative to
     * the app's transfer root, together with the given hash, pauses 10 seconds and returns the
     * answer or "Error#" plus the message.
     */
    public String validarReincidents(String codIns, String pstrMatricula, String xmlPath, String hash) {
        try {
            String Url = IniciBBDD.institucio.getUrlWebService();
            Log.e("Error tiket: ", Url);
            String soapActionE = "http://tempuri.org/" + "wsValidaReincidents";
            SoapObject request = new SoapObject("http://tempuri.org/", "wsValidaReincidents");
            // Removing the transfer root leaves the relative name: with root /a/transf/, the path
            // /a/transf/x.xml becomes x.xml. Every occurrence of the root is removed, and a path
            // that does not contain it is sent unchanged.
            String nomXml = xmlPath.replace(IniciBBDD.session.getArrelApp_transf(), "");
            request.addProperty("pstrMatricula", pstrMatricula);
            request.addProperty("pstrCodIns", codIns);
            request.addProperty("pstrXmlName", nomXml);
            request.addProperty("pstrHash", hash);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transporte = new HttpTransportSE(Url);
            transporte.call(soapActionE, envelope);
            Utilities.Sleep(10000);
            return envelope.getResponse().toString();
        } catch (Exception ex) {
            return "Error#" + ex.getMessage();
        }
    }

    /**
     * Blocking wsExisteDenunciaZB check for pstrMatricula in this institution. The answer must be
     * a SoapPrimitive. Any other type, like any failure of the call, is caught and returned as
     * "Error#" plus the message.
     */
    public String wsExisteDenunciaZB(String pstrMatricula) {
        String Url = IniciBBDD.institucio.getUrlWebService();
        SoapObject request = new SoapObject("http://tempuri.org/", "wsExisteDenunciaZB");
        request.addProperty("pstrMatricula", pstrMatricula);
        request.addProperty("pstrCodIns", IniciBBDD.institucio.getCodInstit());
        request.addProperty("pStrHash", "");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // The transport is built before the try block, so only the call, the pause and the cast
        // are covered by the catch.
        HttpTransportSE transporte = new HttpTransportSE(Url);
        transporte.debug = true;
        try {
            transporte.call("http://tempuri.org/wsExisteDenunciaZB", envelope);
            Utilities.Sleep(10000);
            return ((SoapPrimitive) envelope.getResponse()).toString();
        } catch (Exception ex) {
            return "Error#" + ex.getMessage();
        }
    }

    /**
     * Asynchronous form of the same check using the institution captured at construction. The
     * answer is published as wsExisteDenunciaZB.
     */
    public void wsExisteDenunciaZBV2(String pstrMatricula) {
        String Url = institucio.getUrlWebService();
        SoapObject request = new SoapObject("http://tempuri.org/", "wsExisteDenunciaZB");
        request.addProperty("pstrMatricula", pstrMatricula);
        request.addProperty("pstrCodIns", institucio.getCodInstit());
        request.addProperty("pStrHash", "");
        at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        at_envelope.dotNet = true;
        at_envelope.setOutputSoapObject(request);
        at_transporte = new HttpTransportSE(Url);
        at_transporte.debug = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
            new SetWsAsyncTask("wsExisteDenunciaZB").execute();
    }

    /**
     * Asynchronously sends GetAlarmasDgt for matricula with terminal, agent and current location.
     * The coordinates are empty strings when no location is available.
     */
    public void wsGetAlarmasDgt(String matricula) {
        String Url = institucio.getUrlWebService();
        Location location = SingletonGpsLocation.getInstance().getLocation();
        String SPoLat = "";
        String SPoLon = "";
        if (location != null) {
            SPoLat = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLatitude());
            SPoLon = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLongitude());
        }
        SoapObject request = new SoapObject("http://tempuri.org/", "GetAlarmasDgt");
        request.addProperty("codigoPda", Principal.idterminal);
        request.addProperty("codigoAgente", Principal.agent);
        request.addProperty("matricula", matricula);
        request.addProperty("latitud", SPoLat);
        request.addProperty("longitud", SPoLon);
        at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        at_envelope.dotNet = true;
        at_envelope.setOutputSoapObject(request);
        at_transporte = new HttpTransportSE(Url);
        at_transporte.debug = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
            new SetWsAsyncTask("GetAlarmasDgt").execute();
    }

    /**
     * Asynchronously sends wsGetNotificacionsGrua with terminal, institution code and id, and
     * agent, and writes the request to the Grua proposals log. The answer is published under the
     * same name.
     */
    public void wsGetNotificacionsGrua() {
        String Url = institucio.getUrlWebService();
        SoapObject request = new SoapObject("http://tempuri.org/", "wsGetNotificacionsGrua");
        request.addProperty("numPDA", Principal.idterminal);
        request.addProperty("pstrCodIns", institucio.getCodInstit());
        request.addProperty("pstrIdInstit", institucio.getDboIdInstit());
        request.addProperty("pstrTecnic", Principal.agent);
        Utilities.escriureLogGetPropostesGrua(request.toString());
        at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        at_envelope.dotNet = true;
        at_envelope.setOutputSoapObject(request);
        at_transporte = new HttpTransportSE(Url);
        at_transporte.debug = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
            new SetWsAsyncTask("wsGetNotificacionsGrua").execute();
    }

    /**
     * Asynchronously sends getNewLicencia for idTerminal, idInstit and deviceId to the fixed
     * data-entry service, published as getNewLicencia.
     */
    public void wsGetNewLicenciaOcr(String deviceId, String idInstit, String idTerminal) {
        institucio.getDboIdInstit();
        SoapObject request = new SoapObject("http://tempuri.org/", "getNewLicencia");
        request.addProperty("pstrIdTerminal", idTerminal);
        request.addProperty("pstrIdIntit", idInstit);
        request.addProperty("pstrDeviceId", deviceId);
        request.addProperty("pstrHash", "");
        at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        at_envelope.dotNet = true;
        at_envelope.setOutputSoapObject(request);
        at_transporte = new HttpTransportSE("http://dataentry-ws.example/WS/DataEntryServices.asmx");
        at_transporte.debug = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
            new SetWsAsyncTask("getNewLicencia").execute();
    }

    /**
     * Blocking variant that sends on the caller's thread. On success it stores the answer in
     * SingletonWsRespostes and emits wsGetNotificacionsGrua itself on that same thread. Only
     * IOException, which covers ksoap2's SoapFault, and XmlPullParserException are caught; a
     * non-primitive answer throws ClassCastException to the caller. Nothing is published on
     * failure.
     */
    public void wsGetNotificacionsGruaVOld() {
        String Url = IniciBBDD.institucio.getUrlWebService();
        SoapObject request = new SoapObject("http://tempuri.org/", "wsGetNotificacionsGrua");
        // Only the second and third characters of the terminal id are sent, so "012" goes out as
        // "12". An id shorter than three characters throws before any request is made.
        request.addProperty("numPDA", Principal.idterminal.substring(1, 3));
        request.addProperty("pstrCodIns", IniciBBDD.institucio.getCodInstit());
        request.addProperty("pstrIdInstit", IniciBBDD.institucio.getDboIdInstit());
        request.addProperty("pstrTecnic", Principal.agent);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transporte = new HttpTransportSE(Url);
        transporte.debug = true;
        try {
            transporte.call("http://tempuri.org/wsGetNotificacionsGrua", envelope);
            String resultado = ((SoapPrimitive) envelope.getResponse()).toString();
            SingletonWsRespostes.getInstance().setWsGetNotificacionsGrua(resultado);
            mObservable.onNext("wsGetNotificacionsGrua");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronously sends wsFinalitzarNotificacioGrua for codi with fechaRetirada and returns an
     * empty string at once. The real outcome arrives later as the wsFinalitzarNotificacioGrua
     * event.
     */
    public String finalitzarNotificacioGrua(String codi, String fechaRetirada) {
        String Url = institucio.getUrlWebService();
        SoapObject request = new SoapObject("http://tempuri.org/", "wsFinalitzarNotificacioGrua");
        request.addProperty("pstrCodIns", institucio.getCodInstit());
        request.addProperty("pstrCodigoLargoInstit", institucio.getDboIdInstit());
        request.addProperty("pstrFechaRetirada", fechaRetirada);
        request.addProperty("codi", codi);
        at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        at_envelope.dotNet = true;
        at_envelope.setOutputSoapObject(request);
        at_transporte = new HttpTransportSE(Url);
        at_transporte.debug = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
            new SetWsAsyncTask("wsFinalitzarNotificacioGrua").execute();
        return "";
    }

    /**
     * Like finalitzarNotificacioGrua, but with explicit institution code and id plus tipo, and
     * logged to the Grua log. onPostExecute renames its event to wsFinalitzarNotificacioGrua, so
     * both variants reach the same listener.
     */
    public String wsFinalitzarNotificacioGruaConTipo(String codIns, String codiLlargInstit, String codi, String fechaRetirada, String tipo) {
        String Url = institucio.getUrlWebService();
        Utilities.escriureLogGrua("Start wsFinalitzarNotificacioGruaConTipo with url - " + Url);
        SoapObject request = new SoapObject("http://tempuri.org/", "wsFinalitzarNotificacioGruaConTipo");
        request.addProperty("pstrCodIns", codIns);
        request.addProperty("pstrCodigoLargoInstit", codiLlargInstit);
        request.addProperty("pstrFechaRetirada", fechaRetirada);
        request.addProperty("codi", codi);
        request.addProperty("pstrTipo", tipo);
        Utilities.escriureLogGrua("Values - " + request.toString());
        at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        at_envelope.dotNet = true;
        at_envelope.setOutputSoapObject(request);
        at_transporte = new HttpTransportSE(Url);
        at_transporte.debug = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
            new SetWsAsyncTask("wsFinalitzarNotificacioGruaConTipo").execute();
        return "";
    }

    /**
     * Blocking wsActualitzarPropostaGrua call sending marca, model, color, matricula and numcarrer
     * for proposal codi and somid. It pauses 10 seconds and returns the primitive answer or
     * "Error#" plus the message.
     */
    public String actualitzarPropostaGrua(String codi, String somid, String marca, String color, String model, String matricula, String numcarrer) {
        String Url = IniciBBDD.institucio.getUrlWebService();
        SoapObject request = new SoapObject("http://tempuri.org/", "wsActualitzarPropostaGrua");
        request.addProperty("pstrCodIns", IniciBBDD.institucio.getCodInstit());
        request.addProperty("codi", codi);
        request.addProperty("somid", somid);
        request.addProperty("numpda", Principal.idterminal);
        request.addProperty("marca", marca);
        request.addProperty("model", model);
        request.addProperty("color", color);
        request.addProperty("matricula", matricula);
        request.addProperty("numcarrer", numcarrer);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transporte = new HttpTransportSE(Url);
        try {
            transporte.call("http://tempuri.org/wsActualitzarPropostaGrua", envelope);
            Utilities.Sleep(10000);
            return ((SoapPrimitive) envelope.getResponse()).toString();
        } catch (Exception ex) {
            return "Error#" + ex.getMessage();
        }
    }

    /**
     * Blocking wsGetNumNotifiacions call to the fixed data-entry service for terminal, institution
     * id and agent. It pauses 10 seconds and returns the primitive answer or "Error#" plus the
     * message.
     */
    public String wsGetNumNotifiacions() {
        SoapObject request = new SoapObject("http://tempuri.org/", "wsGetNumNotifiacions");
        request.addProperty("numpda", Principal.idterminal);
        request.addProperty("pstrInstit", IniciBBDD.institucio.getDboIdInstit());
        request.addProperty("pstrCodiAgent", Principal.agent);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transporte = new HttpTransportSE("http://dataentry-ws.example/WS/DataEntryServices.asmx");
        try {
            transporte.call("http://tempuri.org/wsGetNumNotifiacions", envelope);
            Utilities.Sleep(10000);
            return ((SoapPrimitive) envelope.getResponse()).toString();
        } catch (Exception ex) {
            return "Error#" + ex.getMessage();
        }
    }

    /**
     * Blocking wsGetNotificacions call to the fixed data-entry service for the same three values.
     * The institution id is read from the singleton rather than IniciBBDD. Results follow the same
     * pause and error conventions.
     */
    public String wsGetNotificacions() {
        SoapObject request = new SoapObject("http://tempuri.org/", "wsGetNotificacions");
        String idterminal = Principal.idterminal;
        String dboIdInstit = SingletonInstitucion.getInstance().getInstitucio().getDboIdInstit();
        String agent = Principal.agent;
        request.addProperty("numpda", idterminal);
        request.addProperty("pstrInstit", dboIdInstit);
        request.addProperty("pstrCodiAgent", agent);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transporte = new HttpTransportSE("http://dataentry-ws.example/WS/DataEntryServices.asmx");
        transporte.debug = true;
        try {
            transporte.call("http://tempuri.org/wsGetNotificacions", envelope);
            Utilities.Sleep(10000);
            return ((SoapPrimitive) envelope.getResponse()).toString();
        } catch (Exception ex) {
            return "Error#" + ex.getMessage();
        }
    }

    /**
     * Blocking wsAcceptarPropostaGrua call for somId by the current agent and terminal. It pauses
     * 10 seconds and returns the primitive answer or "Error#" plus the message.
     */
    public String wsAcceptarPropostaGrua(String somId) {
        String Url = IniciBBDD.institucio.getUrlWebService();
        SoapObject request = new SoapObject("http://tempuri.org/", "wsAcceptarPropostaGrua");
        request.addProperty("pstrCodIns", IniciBBDD.institucio.getCodInstit());
        request.addProperty("pstrCodiAgent", Principal.agent);
        request.addProperty("pstrNumPda", Principal.idterminal);
        request.addProperty("pstrSomID", somId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transporte = new HttpTransportSE(Url);
        transporte.debug = true;
        try {
            transporte.call("http://tempuri.org/wsAcceptarPropostaGrua", envelope);
            Utilities.Sleep(10000);
            return ((SoapPrimitive) envelope.getResponse()).toString();
        } catch (Exception ex) {
            return "Error#" + ex.getMessage();
        }
    }

    /**
     * Blocking wsRespostaNotificacioPush call sending resposta for somId to the fixed data-entry
     * service. It follows the same pause and error conventions.
     */
    public String wsRespostaNotificacioPush(String resposta, String somId) {
        SoapObject request = new SoapObject("http://tempuri.org/", "wsRespostaNotificacioPush");
        request.addProperty("pstrSOMID", somId);
        request.addProperty("pstrResposta", resposta);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transporte = new HttpTransportSE("http://dataentry-ws.example/WS/DataEntryServices.asmx");
        transporte.debug = true;
        try {
            transporte.call("http://tempuri.org/wsRespostaNotificacioPush", envelope);
            Utilities.Sleep(10000);
            return ((SoapPrimitive) envelope.getResponse()).toString();
        } catch (Exception ex) {
            return "Error#" + ex.getMessage();
        }
    }

    /**
     * Blocking status report to the fixed data-entry service. It sends device, institution,
     * terminal and agent code plus the counts butError, imgPendents and transf. It probes the URL
     * first and pauses 30 seconds after the call. On failure it writes to the session log, when a
     * session exists, before returning "Error#" plus the message.
     */
    public String updateAgentZZGsancTerminals(int butError, int imgPendents, int transf) {
        try {
            String soapActionE = "http://tempuri.org/" + "updateAgentZZGsancTerminals";
            String testUrl = "";
            try {
                testUrl = Utilities.testURL("http://dataentry-ws.example/WS/DataEntryServices.asmx");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("updateAgentZZGsancTerminals", "http://dataentry-ws.example/WS/DataEntryServices.asmx", testUrl);
                eh.getStr_result();
            }
            SoapObject request = new SoapObject("http://tempuri.org/", "updateAgentZZGsancTerminals");
            request.addProperty("pstrDeviceId", Principal.DeviceId);
            request.addProperty("pstrCodIns", IniciBBDD.institucio.getCodInstit());
            request.addProperty("pstrNumPDA", Principal.idterminal);
            // SingletonAgent must already hold an agent; otherwise this throws and ends in the
            // error result.
            request.addProperty("pstrNomAgent", SingletonAgent.getInstance().agent.getCodi());
            request.addProperty("butError", butError);
            request.addProperty("IMGpendents", imgPendents);
            request.addProperty("Transf", transf);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transporte = new HttpTransportSE("http://dataentry-ws.example/WS/DataEntryServices.asmx");
            transporte.call(soapActionE, envelope);
            Utilities.Sleep(30000);
            return envelope.getResponse().toString();
        } catch (Exception ex) {
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            if (sessionSingleton.hasSession())
                Utilities.escriureLog("Error en guardar agente: " + ex.getMessage(), sessionSingleton.getSession());
            return "Error#" + ex.getMessage();
        }
    }

    /**
     * Blocking wsPagarDenunciaRedsys call with a fixed type, merchant data and amount, using an
     * order number taken from the clock. It pauses 30 seconds and returns the answer or "Error#"
     * plus the message.
     */
    public String wsPagarDenunciaRedsys() {
        try {
            String soapActionE = "http://tempuri.org/" + "wsPagarDenunciaRedsys";
            // The order number is ddMMyyHHmm of the current time, 10 digits, so two calls in the
            // same minute send the same number.
            String pedido = new SimpleDateFormat("ddMMyyHHmm").format(new Date());
            SoapObject request = new SoapObject("http://tempuri.org/", "wsPagarDenunciaRedsys");
            request.addProperty("pstrPedido", pedido);
            request.addProperty("pstrTIPO", "PAYMENT_KEY_PLACEHOLDER");
            request.addProperty("pstrIdInstit", IniciBBDD.institucio.getDboIdInstit());
            request.addProperty("pstrParametrosURL", "?cod_institucio=" + IniciBBDD.institucio.getCodInstit());
            request.addProperty("pstrMerchantData", "cod_institucio=17102|id_user=250000000191|alias_user=aa");
            request.addProperty("pstrAmount", "125");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transporte = new HttpTransportSE("http://dataentry-ws.example/WS/DataEntryServices.asmx");
            transporte.call(soapActionE, envelope);
            Utilities.Sleep(30000);
            return envelope.getResponse().toString();
        } catch (Exception ex) {
            return "Error#" + ex.getMessage();
        }
    }

    /**
     * Asynchronously sends the answer resposta for somId with terminal, session user and long
     * institution id, published as wsRespostaNotificacioPushV2. Without a session, getUsuari
     * throws, the stack trace is printed and no task starts.
     */
    public void wsRespostaNotificacioPushV2(String somId, String resposta) {
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "wsRespostaNotificacioPushV2");
            String testUrl = "";
            try {
                testUrl = Utilities.testURL("http://dataentry-ws.example/WS/DataEntryServices.asmx");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("wsRespostaNotificacioPushV2", "http://dataentry-ws.example/WS/DataEntryServices.asmx", testUrl);
                eh.getStr_result();
            }
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Institucio inst = SingletonInstitucion.getInstance().getInstitucio();
            request.addProperty("pstrSOMID", somId);
            request.addProperty("pstrTerminal", inst.getIdTerminal());
            request.addProperty("pstrAgent", sessionSingleton.getSession().getUsuari());
            request.addProperty("pstrSOMID", somId);
            request.addProperty("pstrCodInstLlarg", SingletonInstitucion.getInstance().getInstitucio().getDboIdInstit());
            request.addProperty("pstrResposta", resposta);
            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);
            at_transporte = new HttpTransportSE("http://dataentry-ws.example/WS/DataEntryServices.asmx");
            at_transporte.debug = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask("wsRespostaNotificacioPushV2").execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronously sends wsSetDeltaCarTask for task somId. accept gives the decision, and
     * idTipusNoAccept with observacioNoAccept carry the details when it is false. somId is sent
     * both as a number (SomId) and as text (CodiDenuncia).
     */
    public void wsSetDeltaCarTask(String somId, boolean accept, int idTipusNoAccept, String observacioNoAccept) {
        try {
            Log.e("Error tiket: ", URL);
            SoapObject request = new SoapObject("http://tempuri.org/", "wsSetDeltaCarTask");
            String Url = replaceUrlIfTest(this.institucio.getUrlWebServiceDataEntryServices());
            String testUrl = "";
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("wsSetDeltaCarTask", Url, testUrl);
                eh.getStr_result();
            }
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Institucio inst = SingletonInstitucion.getInstance().getInstitucio();
            request.addProperty("CodiInstitucio", inst.getCodInstit());
            request.addProperty("idTerminal", inst.getIdTerminal());
            request.addProperty("Agent", sessionSingleton.getSession().getUsuari());
            // somId must be a decimal number. A value such as "A12" throws NumberFormatException,
            // which the catch below prints, and no task is started.
            request.addProperty("SomId", Long.valueOf(somId));
            request.addProperty("CodiDenuncia", somId);
            request.addProperty("Accept", accept);
            request.addProperty("IdTipusNoAccept", idTipusNoAccept);
            request.addProperty("ObservacioNoAccept", observacioNoAccept);
            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);
            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask("wsSetDeltaCarTask").execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronously fetches GetAgentesCliente for the institution. A failure is renamed
     * GetAgentesClienteError with the error flag cleared. It therefore goes through the normal
     * result path and is emitted under that name, unless its text contains "ERROR".
     */
    public void wsGetAgentesCliente() {
        try {
            Log.e("Error tiket: ", URL);
            SoapObject request = new SoapObject("http://tempuri.org/", "GetAgentesCliente");
            String Url = replaceUrlIfTest(institucio.getUrlWebServiceDataEntryServices());
            String testUrl = "";
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("GetAgentesCliente", Url, testUrl);
                eh.getStr_result();
            }
            SessionSingleton.getInstance();
            request.addProperty("CodigoInstitucion", SingletonInstitucion.getInstance().getInstitucio().getCodInstit());
            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);
            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask("GetAgentesCliente").execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronously sends wsGetFotos for numDenuncia. The number is also handed to the task as
     * its parameter, so the answer is stored with numDenuncia and context through the
     * four-argument setMethodRevolver.
     */
    public void wsGetFotos(String numDenuncia, Context context) {
        try {
            Log.e("Error tiket: ", URL);
            SoapObject request = new SoapObject("http://tempuri.org/", "wsGetFotos");
            String Url = replaceUrlIfTest(this.institucio.getUrlWebServiceDataEntryServices());
            String testUrl = "";
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("wsGetFotos", Url, testUrl);
                eh.getStr_result();
            }
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Institucio inst = SingletonInstitucion.getInstance().getInstitucio();
            request.addProperty("Agent", sessionSingleton.getSession().getUsuari());
            request.addProperty("InstitucioLlarg", inst.getDboIdInstit());
            request.addProperty("NumDenuncia", numDenuncia);
            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);
            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask("wsGetFotos", numDenuncia, context).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronously sends wsGPSGetInfo for codiInstit and pda with empty timeout, pooling and
     * hash values. A failure reading the URL leaves it empty, and the poll is dropped while a
     * ticket validation holds the semaphore.
     */
    public void wsGPSGetInfo(String codiInstit, String pda) {
        try {
            String Url;
            try {
                Url = SingletonInstitucion.getInstance().getInstitucio().getUrlWebService();
            } catch (Exception e) {
                e.getMessage();
                Url = "";
            }
            String testUrl;
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
                testUrl = "";
            }
            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("wsGPSGetInfo", Url, testUrl);
                eh.getStr_result();
            }
            SoapObject request = new SoapObject("http://tempuri.org/", "wsGPSGetInfo");
            request.addProperty("pstrInstit", codiInstit);
            request.addProperty("pstrPDA", pda);
            request.addProperty("FechaFinTimeOut", "");
            request.addProperty("Pooling", "");
            request.addProperty("HASH", "");
            Utilities.escriureLogTracking("wsGPSGetInfo - " + request.toString());
            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);
            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;
            // When rejected, the envelope and transport built above stay in the shared fields
            // until another call overwrites them.
            if (WSCallsSemafor.getInstance().GetLoading()) {
                Utilities.escriureLogWsCrides("WS rejected - wsgetMessage", SessionSingleton.getInstance().getSession());
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask("wsGPSGetInfo").execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronously sends wsGPSTrackAlways with codiInstit, pda and pooling. It follows the same
     * URL and semaphore rules as wsGPSGetInfo.
     */
    public void wsGPSTrackAlways(String codiInstit, String pda, String pooling) {
        try {
            String testUrl = "";
            String Url;
            try {
                Url = SingletonInstitucion.getInstance().getInstitucio().getUrlWebService();
            } catch (Exception e) {
                e.getMessage();
                Url = "";
            }
            SoapObject request = new SoapObject("http://tempuri.org/", "wsGPSTrackAlways");
            // The request is logged before its properties are added below, so the log line shows
            // only the method element.
            Utilities.escriureLogTracking("wsGPSTrackAlways - " + request.toString());
            try {
                testUrl = Utilities.testURL(Url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!testUrl.equals("200")) {
                ErrorsHttp eh = new ErrorsHttp("wsGPSTrackAlways", Url, testUrl);
                eh.getStr_result();
            }
            SessionSingleton.getInstance();
            SingletonInstitucion.getInstance().getInstitucio();
            request.addProperty("pstrInstit", codiInstit);
            request.addProperty("pstrPDA", pda);
            request.addProperty("Pooling", pooling);
            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);
            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;
            if (WSCallsSemafor.getInstance().GetLoading()) {
                Utilities.escriureLogWsCrides("WS rejected - wsgetMessage", SessionSingleton.getInstance().getSession());
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask("wsGPSTrackAlways").execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts ValidacionSeguridadContadorPda for the institution code and terminal. It returns true
     * once the task is started, not when the answer is known. A failed task has its error text
     * stored under this method's name, and that text itself is then emitted as the event, so
     * listeners get an event that is not a method name.
     */
    public boolean wsGetContadorBoletin_server() {

        try {
            String Url = "";
            try {
                Url = institucio.getUrlWebService();
            } catch (Exception e) {
                e.getMessage();
            }

            String at_METHOD_NAME = "ValidacionSeguridadContadorPda";

            SoapObject request = new SoapObject("http://tempuri.org/", at_METHOD_NAME);

            String instal = SingletonInstitucion.getInstance().getInstitucio().getCodInstit();
            request.addProperty("codigoCortoInstitucion", instal);

            String deviceID = Principal.idterminal;
            request.addProperty("numeroPda", deviceID);
            // Uses the session captured at construction, not the current singleton, for the
            // counter log.
            Utilities.escriureLogContador(request.toString(), session);
            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask(at_METHOD_NAME).execute();
            // False comes back only when building the request throws, for example with no
            // institution in the singleton.
            return true;

        } catch (Exception a) {
            Utilities.escriureLog("Error obtencion contador:" + a.getMessage().toString(), session);
            a.printStackTrace();
            return false;
        }

    }


    /**
     * Asynchronously sends wsNotiAgentPDA with device, institution, session user, terminal and a
     * fixed hash. onPostExecute only logs the answer and returns, so no result is stored and no
     * event follows.
     */
    public void wsNotiAgentPDA() {
        try {
            String Url = "";
            try {
                Url = institucio.getUrlWebService();
            } catch (Exception e) {
                e.getMessage();
            }

            String at_METHOD_NAME = "wsNotiAgentPDA";

            SoapObject request = new SoapObject("http://tempuri.org/", at_METHOD_NAME);

            SingletonInstitucion singletonInstitucion = SingletonInstitucion.getInstance();
            Institucio inst = singletonInstitucion.getInstitucio();
            String instal = inst.getCodInstit();

            request.addProperty("pstrDeviceId", Principal.DeviceId);
            request.addProperty("pstrCodIns", instal);
            request.addProperty("pstrAgent", SessionSingleton.getInstance().getSession().getUsuari());
            request.addProperty("pstrNumPDA", Principal.idterminal);
            request.addProperty("pstrHash", "12345");

            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Utilities.escriureLogNotifPda("Method " + at_METHOD_NAME + " - " + request.toString(), sessionSingleton.getSession());

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask(at_METHOD_NAME).execute();
        } catch (Exception a) {
            a.printStackTrace();
        }
    }

    /**
     * Asynchronously sends wsGPSCrearAlarmas for terminal numpda at pstrDataHora with the given
     * coordinates and the current agent's code. The URL and the request go to the alarm log.
     */
    public void enviarAlarma(String numpda, String pstrDataHora, String Latitud, String Longitud, String codiIns) {
        try {
            String Url = "";
            try {
                Url = institucio.getUrlWebService();
            } catch (Exception e) {
                e.getMessage();
            }

            String at_METHOD_NAME = "wsGPSCrearAlarmas";

            SoapObject request = new SoapObject("http://tempuri.org/", at_METHOD_NAME);


            request.addProperty("pstrInstit", codiIns);
            request.addProperty("pstrPDA", numpda);
            request.addProperty("pstrDataHora", pstrDataHora);
            request.addProperty("Latitud", Latitud);
            request.addProperty("Longitud", Longitud);
            request.addProperty("pstrAgente", SingletonAgent.getInstance().agent.getCodi());
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Utilities.escriureLogAlarmPda("METHOD " + at_METHOD_NAME + " URL " + Url, sessionSingleton.getSession());
            Utilities.escriureLogAlarmPda("METHOD " + at_METHOD_NAME + " " + request.toString(), sessionSingleton.getSession());

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask(at_METHOD_NAME).execute();
        } catch (Exception a) {
            a.printStackTrace();
        }
    }

    /**
     * Asynchronously sends wsSendMessage with pda, message, dirigidoA and instiCurta, without the
     * API-level check. The answer is published as wsSendMessage.
     */
    public void sendMessage(String pda, String message, String dirigidoA, String instiCurta) {

        try {
            String Url = "";
            try {
                Url = institucio.getUrlWebServiceDataEntryServices();
            } catch (Exception e) {
                e.getMessage();
            }

            String at_METHOD_NAME = "wsSendMessage";

            SoapObject request = new SoapObject("http://tempuri.org/", at_METHOD_NAME);

            request.addProperty("PDA", pda);
            request.addProperty("Message", message);
            request.addProperty("Desti", dirigidoA);
            request.addProperty("instCurta", instiCurta);
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Utilities.escriureLogMissatges("METHOD " + at_METHOD_NAME + " " + request.toString(), sessionSingleton.getSession());

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            new SetWsAsyncTask(at_METHOD_NAME).execute();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void getChatMessages(Context context) {
        // Terminal id and institution code are cached in the default shared preferences. When
        // empty, they are filled from the institution and written back, so later calls read them
        // from there.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String idTerminal = prefs.getString("IDTERMINAL", "");
        String codiInstitucio = prefs.getString("CODIINSTITUCIO", "");
        // Without a terminal id in either place, no request is made and no event is emitted.
        if(TextUtils.isEmpty(idTerminal)) {
            if(institucio != null && institucio.getIdTerminal() != null) {
                idTerminal = institucio.getIdTerminal();
                prefs.edit().putString("IDTERMINAL", idTerminal).apply();
            } else {
                return;
            }
        }
        // With the terminal id taken from preferences and a null institucio, this line throws out
        // of the method, since nothing here catches it.
        if(TextUtils.isEmpty(codiInstitucio)) {
            codiInstitucio = institucio.getCodInstit();
            prefs.edit().putString("CODIINSTITUCIO", codiInstitucio).apply();
        }
        // FirstRead is always "0"; LastRead is the id of the newest message SingletonChat knows
        // about.
        getMessage(idTerminal,
                SingletonChat.getInstance().getStrUltimMessageId(),
                "0",
                codiInstitucio, context);
    }

    /**
     * Asynchronously sends wsGetMessage for pda between lastRead and firstRead, with a 10-second
     * timeout. The task gets the context, so a success is stored with it. A failure is logged and
     * returns without any event.
     */
    public void getMessage(String pda, String lastRead, String firstRead, String instiCurta, Context context) {

        try {
            String Url = "";
            try {
                Url = institucio.getUrlWebServiceDataEntryServices();
            } catch (Exception e) {
                e.getMessage();
            }

            String at_METHOD_NAME = "wsGetMessage";

            SoapObject request = new SoapObject("http://tempuri.org/", at_METHOD_NAME);

            request.addProperty("PDA", pda);
            request.addProperty("LastRead", lastRead);
            request.addProperty("FirstRead", firstRead);
            request.addProperty("instCurta", instiCurta);
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Utilities.escriureLogMissatges("METHOD wsgetMessage " + request.toString(), sessionSingleton.getSession());

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url,
                    10000);
            at_transporte.debug = true;

            // Dropped while a ticket validation holds the semaphore, so the chat does not poll
            // during a validation.
            if (WSCallsSemafor.getInstance().GetLoading()) {
                Utilities.escriureLogWsCrides("WS rejected - wsgetMessage", SessionSingleton.getInstance().getSession());
                return;
            }

            new SetWsAsyncTask(at_METHOD_NAME, context).execute();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads a Base64 file attached to chat message idMessage. The request is logged before the
     * file content is added, so the log holds only the id, name and institution.
     */
    public void SendFileChat(String idMessage, String nomFitxer, String base64String, String instiCurta) {
        try {
            String Url = "";
            try {
                Url = institucio.getUrlWebServiceDataEntryServices();
            } catch (Exception e) {
                e.getMessage();
            }

            String at_METHOD_NAME = "wsSendFile";

            SoapObject request = new SoapObject("http://tempuri.org/", at_METHOD_NAME);

            request.addProperty("IdMessage", idMessage);
            request.addProperty("NomFitxer", nomFitxer);
            request.addProperty("instCurta", instiCurta);
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Utilities.escriureLogMissatges("METHOD wsSendMessage " + request.toString(), sessionSingleton.getSession());
            request.addProperty("Fitxer", base64String);

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask(at_METHOD_NAME).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests chat file IdFitxer through wsGetFile. SetWsAsyncTaskGetFile then saves the answer
     * under nomFitxer and publishes wsGetFileChat.
     */
    public void GetFileChat(String IdFitxer, String nomFitxer, String instCurta) {
        try {
            String Url = "";
            try {
                Url = institucio.getUrlWebServiceDataEntryServices();
            } catch (Exception e) {
                e.getMessage();
            }

            String at_METHOD_NAME = "wsGetFile";

            SoapObject request = new SoapObject("http://tempuri.org/", at_METHOD_NAME);

            request.addProperty("IdFitxer", IdFitxer);
            request.addProperty("instCurta", instCurta);
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Utilities.escriureLogMissatges("METHOD " + at_METHOD_NAME + " " + request.toString(), sessionSingleton.getSession());


            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                new SetWsAsyncTaskGetFile(IdFitxer, nomFitxer).execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole stream as text with the platform default charset and appends \n after every
     * line, the last one included. The stream is closed whatever happens. A read error is printed,
     * and the text read up to that point is returned.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Asynchronously sends wsReadMessage to mark chat message IdMessage as read for this terminal
     * and institution. The answer is published as wsReadMessage.
     */
    public void UltimReadChatMessage(String IdMessage) {
        try {
            String Url = "";
            try {
                Url = institucio.getUrlWebServiceDataEntryServices();
            } catch (Exception e) {
                e.getMessage();
            }

            String at_METHOD_NAME = "wsReadMessage";

            SoapObject request = new SoapObject("http://tempuri.org/", at_METHOD_NAME);

            request.addProperty("IdMessage", IdMessage);
            request.addProperty("PDA", institucio.getIdTerminal());
            request.addProperty("instCurta", institucio.getCodInstit());
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Utilities.escriureLogMissatges("METHOD " + at_METHOD_NAME + " " + request.toString(), sessionSingleton.getSession());

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask(at_METHOD_NAME).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronously sends wsSetAvis of type strTipusAvis with two notes, the current agent, the
     * terminal and the location, which is empty when unavailable. A failure while building the
     * request is reported at once as errorWSCalls data plus a wsSetAvisError event.
     */
    public void WsSendAvis(String strTipusAvis, String strObservacions1, String strObservacions2) {
        try {
            Location location = SingletonGpsLocation.getInstance().getLocation();
            String SPoLat = "";
            String SPoLon = "";
            if (location != null) {
                SPoLat = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLatitude());
                SPoLon = String.valueOf(SingletonGpsLocation.getInstance().getLocation().getLongitude());
            }
            String Url = "";
            try {
                Url = institucio.getUrlWebServiceDataEntryServices();
            } catch (Exception e) {
                e.getMessage();
            }

            String at_METHOD_NAME = "wsSetAvis";

            SoapObject request = new SoapObject("http://tempuri.org/", at_METHOD_NAME);

            // SingletonAgent must hold an agent; otherwise this throws and ends in the
            // wsSetAvisError report below.
            request.addProperty("Agent", SingletonAgent.getInstance().agent.getCodi());
            request.addProperty("PDA", institucio.getIdTerminal());
            request.addProperty("TipusAvis", strTipusAvis);
            request.addProperty("Observacio", strObservacions1);
            request.addProperty("Observacio2", strObservacions2);
            request.addProperty("Latitud", SPoLat);
            request.addProperty("Longitud", SPoLon);
            request.addProperty("instCurta", institucio.getCodInstit());
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Utilities.escriureLogAvisos("METHOD wsSendMessage " + request.toString(), sessionSingleton.getSession());

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask(at_METHOD_NAME).execute();

        } catch (Exception e) {
            e.printStackTrace();
            SingletonWsRespostes.getInstance().setMethodRevolver("errorWSCalls", e.getMessage());
            mObservable.onNext("wsSetAvisError");
        }
    }

    /**
     * Uploads a Base64 file for avis idAvis through wsAvisSendFile. The id is passed as the task
     * parameter with a null context, so the answer is stored with idAvis through the four-argument
     * setMethodRevolver.
     */
    public void WsAvisSendFile(String idAvis, String nomFitxer, String base64String) {
        try {
            String Url = "";
            try {
                Url = institucio.getUrlWebServiceDataEntryServices();
            } catch (Exception e) {
                e.getMessage();
            }

            String at_METHOD_NAME = "wsAvisSendFile";

            SoapObject request = new SoapObject("http://tempuri.org/", at_METHOD_NAME);

            request.addProperty("IdAvis", idAvis);
            request.addProperty("NomFitxer", nomFitxer);
            request.addProperty("Fitxer", base64String);
            request.addProperty("instCurta", institucio.getCodInstit());
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Utilities.escriureLogAvisos("METHOD wsSendMessage " + request.toString(), sessionSingleton.getSession());

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask(at_METHOD_NAME, idAvis, null).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronously sends GetTipusAvisos for the institution code, published as GetTipusAvisos.
     */
    public void WsGetTipusAvisos() {
        try {
            String Url = "";
            try {
                Url = institucio.getUrlWebServiceDataEntryServices();
            } catch (Exception e) {
                e.getMessage();
            }

            String at_METHOD_NAME = "GetTipusAvisos";
            SoapObject request = new SoapObject("http://tempuri.org/", at_METHOD_NAME);
            request.addProperty("instCurta", institucio.getCodInstit());
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            Utilities.escriureLogAvisos("METHOD wsSendMessage " + request.toString(), sessionSingleton.getSession());

            at_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            at_envelope.dotNet = true;
            at_envelope.setOutputSoapObject(request);

            at_transporte = new HttpTransportSE(Url);
            at_transporte.debug = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                new SetWsAsyncTask(at_METHOD_NAME).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background task behind GetFileChat. It sends the shared at_envelope through at_transporte
     * and turns the answer into a saved chat file.
     */
    private class SetWsAsyncTaskGetFile extends AsyncTask<String, String, String> {
        String idFitxer = "";
        String nomFitxer = "";

        public SetWsAsyncTaskGetFile(String IdFitxer, String nomFitxer) {
            idFitxer = IdFitxer;
            this.nomFitxer = nomFitxer;
            // Writes a start line to the call log as soon as the task is created, before it runs.
            Utilities.escriureLogWsCrides("Start - wsGetFile", SessionSingleton.getInstance().getSession());
        }

        @Override
        protected String doInBackground(String... params) {
            String resultado = null;
            SOAP_ACTION = "http://tempuri.org/wsGetFile";
            try {
                at_transporte.call(SOAP_ACTION, at_envelope);
                // A non-primitive answer or any failure of the call is only logged, and resultado
                // stays null for onPostExecute.
                SoapPrimitive resultsResponse4 = (SoapPrimitive) at_envelope.getResponse();
                String respuesta4 = resultsResponse4.toString();
                resultado = respuesta4;
            } catch (NullPointerException ex) {
                Utilities.escriureLogMissatges("NullPointerException AsyncTaskGetFile", SessionSingleton.getInstance().getSession());
            } catch (Exception ex) {
                Utilities.escriureLogMissatges("Cath AsyncTaskGetFile" + ex.getMessage(), SessionSingleton.getInstance().getSession());
            }
            return resultado;
        }

        @Override
        protected void onPostExecute(String result) {
            String at_METHOD_NAME = "wsGetFile";
            Utilities.escriureLogWsCrides("Stop - " + at_METHOD_NAME, SessionSingleton.getInstance().getSession());
            // A null result emits wsGetFileChatResulNull. A text containing "ERROR" is only
            // logged, with no event. Any other text is taken as the file content, saved by
            // ChatUtils under idFitxer and nomFitxer, and announced as wsGetFileChat.
            if (result == null) {
                mObservable.onNext("wsGetFileChatResulNull");
            } else if (result != null && result.contains("ERROR")) {
                Utilities.escriureLogMissatges("ERROR in result - " + result, SessionSingleton.getInstance().getSession());
            } else {
                ChatUtils.guardaFileForChat(idFitxer, nomFitxer, result);
                mObservable.onNext("wsGetFileChat");
            }
        }
    }

    /**
     * Sends the request held in at_envelope and at_transporte on a background thread. Then, on the
     * main thread, it routes the answer to SingletonWsRespostes and mObservable under the method
     * name, with the renames applied in onPostExecute.
     */
    public class SetWsAsyncTask extends android.os.AsyncTask<String, String, String> {

        String method = "";
        Boolean lError = false;
        String sError = "";
        /**
         * Extra data for the result, such as "matr||zona||ci" for final validation or a
         * numDenuncia or idAvis value. When it is non-empty it selects the four-argument
         * setMethodRevolver.
         */
        String parametres = "";
        private boolean isMessageLoading = false;
        Context context;
        Handler handler;
        int NErrors;

        public SetWsAsyncTask(String method) {
            this.method = method;
            Utilities.escriureLogWsCrides("Start - " + method, SessionSingleton.getInstance().getSession());

        }

        public SetWsAsyncTask(String method, Context context) {
            Utilities.escriureLogWsCrides("Start - " + method, SessionSingleton.getInstance().getSession());
            this.method = method;
            this.context = context;
        }

        /**
         * Unlike the other constructors, this one writes no start line to the call log.
         */
        public SetWsAsyncTask(String method, Handler handler) {
            this.method = method;
            this.handler = handler;
        }

        /**
         * Sets the loading flag only for the exact name wsValidaTicketFinal, whereas the
         * four-argument constructor matches any name containing it.
         */
        public SetWsAsyncTask(String method, String params, Context context) {
            if (method.equals("wsValidaTicketFinal")) {
                WSCallsSemafor.getInstance().SetLoading();
            }
            Utilities.escriureLogWsCrides("Start - " + method, SessionSingleton.getInstance().getSession());
            this.method = method;
            this.parametres = params;
            this.context = context;
        }

        public SetWsAsyncTask(String method, String params, Context context, int N_errors) {
            if (method.indexOf("wsValidaTicketFinal") != -1) {
                WSCallsSemafor.getInstance().SetLoading();
            }
            Utilities.escriureLogWsCrides("Start - " + method, SessionSingleton.getInstance().getSession());
            this.method = method;
            this.parametres = params;
            this.context = context;
            this.NErrors = N_errors;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String resultado = null;
            // Every service here shares one namespace, so the SOAP action is that namespace
            // followed by the method name.
            SOAP_ACTION = "http://tempuri.org/" + method;
            SoapPrimitive resultsResponse4;
            try {
                if (method.equals("wsNotiAgentPDA")) {
                    Utilities.escriureLogNotifPda("Resposta - " + "", SessionSingleton.getInstance().getSession());
                }
                if (method.equals("wsNotiAgentPDA"))
                    Utilities.escriureLogGrua("Resposta - " + "");
                if (method.equals("GetTipusAvisos")) Log.e("GetTipusAvisos", "");
                if (method.equals("wsSendAvis")) Log.e("wsSendAvis", "");

                // call() blocks this worker thread until the answer arrives or the transport's
                // timeout runs out.
                at_transporte.call(SOAP_ACTION, at_envelope);
                try {
                    // Answers are normally primitives. If that cast fails, the raw response is
                    // cast to String. If that fails too, the ClassCastException reaches the
                    // generic handler below and the call counts as an error.
                    resultsResponse4 = (SoapPrimitive) at_envelope.getResponse();
                    String respuesta4 = at_envelope.toString();
                    resultado = resultsResponse4.toString();

                } catch (Exception ex) {
                    resultado = (String) at_envelope.getResponse();
                }
            } catch (NullPointerException ex) {
                // The result is the exception message, which may be null. In that case
                // onPostExecute takes the empty-result path instead of the error path.
                lError = true;
                resultado = ex.getMessage();
                Utilities.escriureLog(ex.getStackTrace().toString(), SessionSingleton.getInstance().getSession());
                sError = ex.toString();
            } catch (Exception ex) {
                // lError stays false on this branch, so the dump is later stored and published as
                // a normal wsReservaLecturaQR answer.
                if (method.equals("wsReservaLecturaQR") || method.equals("wsReservaSalidaQR")) {
                    // QR services answer with a raw response that is kept as is
                    resultado = at_transporte.responseDump;
                    Utilities.escriureLogLecturaReserva(resultado);
                } else {
                    lError = true;
                    resultado = ex.toString();
                    sError = ex.toString();

                    if (method.equals("wsValidaTicketFinal")) {
                        resultado.contains("timeout");
                    }

                    // Failures of the other methods go both to the session log and to LogService
                    // under WS_ERRORS.
                    Utilities.escriureLog(resultado, SessionSingleton.getInstance().getSession());
                    LogService.escriureLog(LogLevel.ERROR, resultado, LogType.WS_ERRORS);


                }
            }
            return resultado;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The renames map variant services onto one event each. The ConTexto task poll becomes
            // wsGetDeltaCarTasks, the ConTipo Grua close becomes wsFinalitzarNotificacioGrua, a
            // failed GetAgentesCliente becomes GetAgentesClienteError with its error cleared, and
            // wsReservaSalidaQR becomes wsReservaLecturaQR.
            String at_METHOD_NAME = method;
            if (at_METHOD_NAME.equals("wsGetDeltaCarTasksConTexto"))
                at_METHOD_NAME = "wsGetDeltaCarTasks";
            if (at_METHOD_NAME.equals("wsFinalitzarNotificacioGruaConTipo"))
                at_METHOD_NAME = "wsFinalitzarNotificacioGrua";
            if (at_METHOD_NAME.equals("GetAgentesCliente") && lError) {
                lError = false;
                at_METHOD_NAME = "GetAgentesClienteError";
            }

            if (at_METHOD_NAME.equals("wsReservaSalidaQR")) {
                at_METHOD_NAME = "wsReservaLecturaQR";
            }

            Utilities.escriureLogWsCrides("Stop - " + at_METHOD_NAME, SessionSingleton.getInstance().getSession());

            // Per-method logging. wsNotiAgentPDA stops here, so its answer is never stored or
            // published.
            if (at_METHOD_NAME.equals("wsGetMessage")) {
                Utilities.escriureLogMissatges("Respota wsGetMessage", SessionSingleton.getInstance().getSession());
                isMessageLoading = false;
            } else if (at_METHOD_NAME.equals("wsReservaLecturaQR")) {
                Utilities.escriureLogDC("Respota wsSetDeltaCarTask" + result);
            } else if (at_METHOD_NAME.equals("wsSetDeltaCarTask")) {
                Utilities.escriureLogDC("Respota wsSetDeltaCarTask" + result);
            } else if (at_METHOD_NAME.equals("wsNotiAgentPDA")) {
                Utilities.escriureLogNotifPda("Respota wsSetDeltaCarTask" + result, SessionSingleton.getInstance().getSession());
                return;
            }


            // Three outcomes follow: a non-empty error text, a non-empty answer, or a null or
            // empty result, which always ends in the errorWSCalls event.
            if (result != null && !result.isEmpty()) {
                if (lError) {
                    try {
                        Utilities.escriureLog("Error " + result + ". In method - " + at_METHOD_NAME, SessionSingleton.getInstance().getSession());
                    } catch (Exception exlog) {

                    }

                    // Every error is first stored under errorWSCalls with the method name in front
                    // of the text. The branches below then choose the event, and methods they do
                    // not list emit none.
                    SingletonWsRespostes.getInstance().setMethodRevolver("errorWSCalls", at_METHOD_NAME + " - " + result);
                    // On GPS validation failure, retry without coordinates
                    if (at_METHOD_NAME.indexOf("wsValidaTicketFinalGps") != -1 && !"4".equals(institucio.getVer_visor_cercador())) {
                        // The indexOf test also matches wsValidaTicketFinalGpsPoligono, whose
                        // parameters have the same three parts. The retry builds a new plain
                        // wsValidaTicketFinal request on this instance, because only setting "4"
                        // would force GPS again and that setting is excluded here.
                        String[] p = parametres.split("\\|\\|");
                        Boolean demanarCoordenades = false;
                        validarTicketFinal(p[0], p[1], p[2], demanarCoordenades);
                    }

                    // Polygon failures are published as wsValidaTicketFinal, so the
                    // final-validation listener receives them as well.
                    if (at_METHOD_NAME.equals("wsValidaTicketFinalGpsPoligono")) {
                        at_METHOD_NAME = "wsValidaTicketFinal";
                    }


                    // Final-validation failures release the semaphore and become a
                    // ResultadoValidacion whose ticket is marked isError and not statusCorrect,
                    // serialized with Gson. The ticket's matricula holds the whole parametres
                    // string, while the key passed to setMethodRevolver is only the part before
                    // the first "||".
                    if (at_METHOD_NAME.indexOf("wsValidaTicketFinal") != -1) {
                        WSCallsSemafor.getInstance().DeleteLoading();
                        ResultadoValidacionTicket ticketResult = new ResultadoValidacionTicket();
                        ticketResult.isError = true;
                        ticketResult.statusCorrect = false;
                        ticketResult.matricula = parametres;

                        ResultadoValidacion resultado = new ResultadoValidacion();
                        resultado.ResultadoValidacion = ticketResult;

                        String resValFinal = "";
                        try {
                            Gson gson = new Gson();
                            resValFinal = gson.toJson(resultado);
                        } catch (Exception exResVal) {
                            Utilities.escriureLogParkeon("error convert rvt to string", SessionSingleton.getInstance().getSession());
                        }

                        String matricula = parametres.split("\\|\\|")[0];
                        SingletonWsRespostes.getInstance().setMethodRevolver(at_METHOD_NAME, resValFinal, matricula, context);
                        mObservable.onNext(at_METHOD_NAME);

                        SessionSingleton sessionSingleton = SessionSingleton.getInstance();
                        Utilities.escriureLogParkeon("ws Response - " + result, sessionSingleton.getSession());

                    } else if (at_METHOD_NAME.equals("wsSetAvis")) {
                        SingletonWsRespostes.getInstance().setMethodRevolver("errorWSCalls", at_METHOD_NAME + " - " + result);
                        mObservable.onNext("wsSetAvisError");
                        Utilities.escriureLogAvisos(result, SessionSingleton.getInstance().getSession());
                    } else if (at_METHOD_NAME.equals("wsGetMessage")) {
                        return;
                    } else if (at_METHOD_NAME.equals("ValidacionSeguridadContadorPda")) {

                        SingletonWsRespostes.getInstance().setMethodRevolver("ValidacionSeguridadContadorPda", result);
                        mObservable.onNext(result);
                    }
                } else {
                    // Success path: the final-validation semaphore is released first, then the
                    // answer is stored according to what the task carries.
                    if (at_METHOD_NAME.indexOf("wsValidaTicketFinal") != -1) {
                        WSCallsSemafor.getInstance().DeleteLoading();
                    }
                    // With a context and no parametres, the answer is stored with the context.
                    // With parametres, it is stored with them and with the given context, which
                    // may be null.
                    if (context != null && parametres.length() == 0) {
                        SingletonWsRespostes.getInstance().setMethodRevolver(at_METHOD_NAME, result, context);
                        mObservable.onNext(at_METHOD_NAME);
                    } else if (parametres.length() > 0) {
                        // Only the first part is kept, so "ABC123||Z1||C1" is stored as "ABC123".
                        if (at_METHOD_NAME.indexOf("wsValidaTicketFinal") != -1) {
                            String[] p = parametres.split("\\|\\|");
                            parametres = p[0];
                        }
                        SingletonWsRespostes.getInstance().setMethodRevolver(at_METHOD_NAME, result, parametres, context );
                        // The polygon answer is stored under its own name but announced as
                        // wsValidaTicketFinal.
                        if (at_METHOD_NAME.equals("wsValidaTicketFinalGpsPoligono")) {
                            at_METHOD_NAME = "wsValidaTicketFinal";
                        }
                        mObservable.onNext(at_METHOD_NAME);
                    } else {
                        // Without context or parametres the answer is always stored. An answer
                        // containing upper-case ERROR emits no event, though, so listeners see
                        // nothing for it; wsGetFile answers of that kind are written to the
                        // message log.
                        SingletonWsRespostes.getInstance().setMethodRevolver(at_METHOD_NAME, result);
                        if (result == null) result = "";
                        if (result.contains("ERROR")) {
                            if (at_METHOD_NAME.equals("wsGetFile"))
                                Utilities.escriureLogMissatges(result, SessionSingleton.getInstance().getSession());
                        } else {
                            try {
                                // Any exception escaping onNext is logged under WS_ERRORS instead
                                // of ending onPostExecute.
                                mObservable.onNext(at_METHOD_NAME);
                            } catch(Exception e) {
                                LogService.escriureLog(LogLevel.ERROR, "Error WSCalls: mObservable.onNext(method). Method: " +
                                    at_METHOD_NAME + " | Result: " + result + " | EX: " + e.getMessage(), LogType.WS_ERRORS);
                            }
                        }
                    }
                }
                // This log line uses the URL field, which holds the last blocking call's address,
                // not this task's endpoint.
                Log.e("Crida ", URL + at_METHOD_NAME + " " + result);
            } else {
                // Null or empty answer: release the validation semaphore and emit errorWSCalls
                // with a text naming the method.
                if (at_METHOD_NAME.indexOf("wsValidaTicketFinal") != -1) {
                    WSCallsSemafor.getInstance().DeleteLoading();
                }
                SingletonWsRespostes.getInstance().setMethodRevolver("errorWSCalls", "resposta del method " + at_METHOD_NAME + " - vacio");
                mObservable.onNext("errorWSCalls");
            }

        }

    }

    // In test mode the web service URL points to the DEV services
    private String replaceUrlIfTest(String urlWebService) {
        // Test mode means the test flag is exactly "1". With any other value, or null, the URL is
        // returned unchanged.
        if (institucio.getTest() != null && institucio.getTest().equals("1")) {
            // When rewritten, the whole URL comes back in upper case, so a URL containing som_ws
            // returns fully upper-cased with that segment turned into SOM_WS_DEV. SOM_WS is
            // checked before SOM_XLT, so a URL holding both has only SOM_WS replaced. A URL
            // holding neither keeps its original case.
            String urlToModify = urlWebService.toUpperCase();
            final String devSoapA = "SOM_WS_DEV";
            final String devSoapB = "SOM_XLT_DEV";
            if (urlToModify.contains("SOM_WS"))
                urlWebService = urlToModify.replace("SOM_WS", devSoapA);
            else if (urlToModify.contains("SOM_XLT"))
                urlWebService = urlToModify.replace("SOM_XLT", devSoapB);
        }

        return urlWebService;
    }

    /**
     * Alternative to SetWsAsyncTask that sends the shared request on a plain thread. The
     * constructing thread waits for the answer and then emits the event itself.
     */
    private class ThreadSoapCalls {
        String method = "";
        Boolean lError = false;
        String sError = "";
        String parametres = "";
        Handler handler;
        String result = "";
        Context context;

        /**
         * The call starts from the constructor. For wsValidaTicketFinal it first takes the
         * validation semaphore, which startThread releases.
         */
        public ThreadSoapCalls(String method, String params, Context context) {
            if (method.equals("wsValidaTicketFinal")) {
                WSCallsSemafor.getInstance().SetLoading();
            }
            Utilities.escriureLogWsCrides("Start - " + method, SessionSingleton.getInstance().getSession());
            this.method = method;
            this.parametres = params;
            this.context = context;
            startThread();
        }

        /**
         * Returns without sending while a validation holds the semaphore. This form sets
         * SOAP_ACTION itself; the three-argument form does not, so that form sends whatever action
         * was last stored.
         */
        public ThreadSoapCalls(String method, Context context){
            if(WSCallsSemafor.getInstance().GetLoading()){
                return;
            }
            Utilities.escriureLogThreadCrides("Start - " + method, SessionSingleton.getInstance().getSession());
            this.method = method;
            this.context = context;
            SOAP_ACTION = "http://tempuri.org/" + method;
            startThread();
        }

        void startThread(){
            try {
                Thread h = new Thread(new Runnable() {
                    SoapPrimitive resultsResponse;

                    @Override
                    public void run() {
                        try {
                            // A failure leaves result empty, so the waiting loop cannot tell a
                            // failure from a slow answer.
                            at_transporte.call(SOAP_ACTION, at_envelope);

                            resultsResponse = (SoapPrimitive) at_envelope.getResponse();
                            result = resultsResponse.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                h.start();
                // Waits up to 10 seconds for the response
                int count = 10;
                // Sleeps in 1-second steps while result is empty, at most 10 times. The
                // constructing thread is therefore blocked for about 10 seconds at most and
                // carries on even if the call is still running.
                while (result.isEmpty() && count > 0) {
                    try {
                        Thread.sleep(1000);
                        count--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                Utilities.escriureLogThreadCrides("Stop - " + method, SessionSingleton.getInstance().getSession());
                // Only wsGetMessage and wsValidaTicketFinal publish. For validation the stored
                // value is parametres, not the answer, and the answer is only logged.
                if (method.equals("wsGetMessage")) {
                    mObservable.onNext("wsGetMessage");
                } else if (method.equals("wsValidaTicketFinal")) {
                    WSCallsSemafor.getInstance().DeleteLoading();
                    SingletonWsRespostes.getInstance().setMethodRevolver(method, parametres, context);
                    mObservable.onNext(method);

                    SessionSingleton sessionSingleton = SessionSingleton.getInstance();
                    Utilities.escriureLogParkeon("ws Response - " + result, sessionSingleton.getSession());
                }

            } catch (Exception e) {
                Log.d("Ws Calls", "error thread soap");
            }
        }
    }

    // Publishes mocked responses instead of calling the web service
    public class SetWsTestSyncTask {
        String method = "";
        Boolean lError = false;
        String sError = "";
        String result = "";

        /**
         * Works synchronously inside the constructor. wsGetDeltaCarTasks gets its text from
         * MockJsonTasques, while wsGetDeltaCarFotos and any other name store and emit an empty
         * string, all on the constructing thread.
         */
        public SetWsTestSyncTask(String method, SoapObject request) {

            this.method = method;
            switch (method) {
                case "wsGetDeltaCarFotos":
                    break;
                case "wsGetDeltaCarTasks":

                    result = new MockJsonTasques().getTasquesDeltaCar();

                    break;
            }
            SingletonWsRespostes.getInstance().setMethodRevolver(method, result);
            mObservable.onNext(method);

        }
    }
}
