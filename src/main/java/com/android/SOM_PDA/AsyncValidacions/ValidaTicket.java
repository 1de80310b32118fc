/*
 * Validates a plate on a background thread and records the attempt in the current offence's
 * parking history and, when a session exists, in the app log. It then calls one WSCalls validation
 * method, chosen by the offence's section and by the institution settings. params[0] is the plate,
 * params[1] the zone and params[2] is passed through unchanged. Results travel outside this class,
 * because doInBackground always returns an empty string.
 */
package com.android.SOM_PDA.AsyncValidacions;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.WSCalls;
import com.beans.Institucio;
import com.utilities.Utilities;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Clase para realizar las validaciones y evaluar entre las diferentes llamadas al servicio web
 */
public class ValidaTicket extends AsyncTask<String, Void, String> {

    private Context  context;
    private Institucio institucio;

    private String local_zona;
    private Denuncia denuncia;

    public static Subject<String> mObservable = PublishSubject.create();

    /**
     * Captures the institution and offence held by their singletons at construction, so a task
     * built earlier keeps using those objects.
     */
    public ValidaTicket(Context context){
        this.context=context;
        institucio= SingletonInstitucion.getInstance().getInstitucio();
        denuncia= SingletonDenuncia.getInstance().getDenuncia();
    }

    @Override
    protected void onPreExecute() { }
    @Override
    protected String doInBackground(String... params) {
        try {
            Log.i("WSCall valida: ", params[0]+" "+params[1]);

            escriureHistoricAparcare("Validant matricula: "+params[0], "");
            SessionSingleton session= SessionSingleton.getInstance();
            if(session.hasSession()) Utilities.escriureLog("Validant matricula: "+params[0], session.getSession());
            this.local_zona=params[1];
            WSCalls wsCalls = new WSCalls();
            // A section on the offence takes priority: validation is then done against that
            // section's GPS polygon, identified by its somid.
            if(denuncia.getTramo()!=null && String.valueOf(denuncia.getTramo().getSomid()).length()>0) {
                wsCalls.wsValidaTicketFinalGpsPoligono(params[0], params[1], params[2], String.valueOf(denuncia.getTramo().getSomid()));
            } else {
                // Institution code 88700, or a visor setting of 2, 3 or 4, sends the plate to
                // validarTicketFinal. The inner choice reads IniciBBDD.institucio rather than the
                // captured field.
                if(!institucio.getCodInstit().equals("88700") && !institucio.getVer_visor_cercador().equals("2") && !institucio.getVer_visor_cercador().equals("4") && !institucio.getVer_visor_cercador().equals("3")){
                    // Within that choice, an annulment code of 4 selects V4, a visor value other
                    // than 1 selects V2 and a visor value of 1 selects V3.
                    if(IniciBBDD.institucio.getCodiAnulacio().equals("4")){
                        wsCalls.validarTicketV4(params[0], params[1], params[2]);
                    } else {
                        if (!IniciBBDD.institucio.getVer_visor_cercador().equals("1")) {
                            wsCalls.validarTicketV2(params[0], params[1], params[2], 1);
                        } else {
                            if (IniciBBDD.institucio.getVer_visor_cercador().equals("1")) {
                                wsCalls.validarTicketV3(params[0], params[1], params[2]);
                            }else{
                                mObservable.onNext("wsRespostaZero");
                            }
                        }
                    }
                }else{
                    wsCalls.validarTicketFinal(params[0], params[1], params[2]);
                }
            }
        }catch (Exception e){
            Log.i("ZBSearch", "doInBackground() " + e.getMessage());
        }
        return "";
    }

    protected void onPostExecute() { }


    /**
     * Newlines in the entry become spaces, so each entry stays on one history line.
     */
    private void escriureHistoricAparcare(String string, String tab){
        try {
            String aparcareCC=denuncia.getHistoricAparcare();
            aparcareCC=aparcareCC+"\n"+string.replace("\n", " ");
            denuncia.setHistoricAparcare(aparcareCC);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
