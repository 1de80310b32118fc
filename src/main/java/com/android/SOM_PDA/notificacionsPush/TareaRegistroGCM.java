/*
 * Off the UI thread, sends a SOAP request that registers this terminal's Google id with the
 * institution's data-entry web service. On success it saves the id through
 * UtlButlleti.updateInstparamCamp under ID_GOOGLE. The constructor reads the current institution
 * and session from their singletons, so it must be built after they are set. doInBackground calls
 * registroServidor, which accepts only the literal reply "OK" and logs the call's start and stop.
 * The task returns an empty string whatever the outcome.
 */
package com.android.SOM_PDA.notificacionsPush;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.SessionSingleton;
import com.UtlButlleti;
import com.android.SOM_PDA.SingletonInstitucion;
import com.beans.Institucio;
import com.beans.Session;
import com.utilities.Utilities;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TareaRegistroGCM extends AsyncTask<String, Integer, String> {
    private Context context;
    
    private String TAG = "TareaRegistroGCM";
    
    private Institucio institucio;
    private Session session;
    
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public TareaRegistroGCM(Context context) {
        // The institution and session are captured when the task is built, so the task does not
        // see singleton changes made after that.
        institucio = SingletonInstitucion.getInstance().getInstitucio();
        session = SessionSingleton.getInstance().getSession();
        
        this.token = "";
        
        this.context = context;
               
        institucio = SingletonInstitucion.getInstance().getInstitucio();
    }

    @Override
    protected String doInBackground(String... params) {
      
        // Registramos el terminal en el servidor con su id de Google.
        boolean bRet = registroServidor(institucio.getIdTerminal(),institucio.getId_google());
        // The id is written only when the server answered "OK"; a failed or rejected call makes no
        // update.
        if(bRet == true)
            UtlButlleti.updateInstparamCamp("ID_GOOGLE",institucio.getId_google(),"",institucio);
        return "";
    }

    private boolean registroServidor(String strIdTerminal, String strIdGoogle){
        String NAMESPACE = "http://tempuri.org/";
        // The endpoint comes from the institution's configuration, so each institution can point
        // at its own service.
        String URL = institucio.getUrlWebServiceDataEntryServices();

        String METHOD_NAME = "regsitrarPDAnotificacionsPush";

        Utilities.escriureLogWsCrides("Start - " + METHOD_NAME, SessionSingleton.getInstance().getSession());

        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Sends three properties: the terminal number, the Google id and the institution's DBO
            // id. The service receives them under these names.
            Request.addProperty("numpda", strIdTerminal);
            Request.addProperty("codi", strIdGoogle);
            Request.addProperty("pstrInstit", institucio.getDboIdInstit());

        SoapSerializationEnvelope sampleEnvelop = new SoapSerializationEnvelope( 110 );
                                  // dotNet makes ksoap2 serialize the request in the form a .NET
                                  // web service expects.
                                  sampleEnvelop.dotNet = true;
                                  sampleEnvelop.setOutputSoapObject(Request);

        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        boolean bRet = false;

        try {
            // The SOAP action is the namespace followed by the method name.
            String SOAP_ACTION = NAMESPACE + "regsitrarPDAnotificacionsPush";
            httpTransport.call(SOAP_ACTION, sampleEnvelop);
            // The response is cast to SoapPrimitive. A different response type, a network error or
            // a null reply all land in the catch and leave bRet false.
            SoapPrimitive resultsString = (SoapPrimitive) sampleEnvelop.getResponse();
            if(resultsString.toString().equals("OK"))
            {
                Log.d(TAG, "Registrat correctament.");
                bRet = true;
            }            
        }
        catch (Exception ex) {
            Log.d(TAG, "Error en el registre: " + ex.getCause() + " || " + ex.getMessage());            
        }

        // Reached on both paths because the catch does not return, so every start entry gets a
        // matching stop entry.
        Utilities.escriureLogWsCrides("Stop - " + METHOD_NAME, SessionSingleton.getInstance().getSession());
        return bRet;
    }
}
