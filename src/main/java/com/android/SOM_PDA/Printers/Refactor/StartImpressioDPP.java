/*
 * Prepares the shared print object for the current complaint and opens the Bluetooth print screen.
 * The constructor reads the complaint, institution and session from their singletons. It refines
 * the requested print type from the complaint's additional bulletin type and copies the
 * institution's barcode and cancellation settings into the shared ImpressioDPPObject.
 * Zone-specific JSON settings then override those values, a helper for the chosen type is built,
 * and ImprimirActivityDPP is started. Zone settings are applied after the institution defaults, so
 * a zone value always wins.
 */
package com.android.SOM_PDA.Printers.Refactor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.android.SOM_PDA.BluetoothDevice;
import com.android.SOM_PDA.SingletonInstitucion;
import com.beans.Institucio;
import com.beans.Session;
import com.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartImpressioDPP {

    /**
     * Comes from a singleton, so values this class does not overwrite are still those of the
     * previous print.
     */
    private ImpressioDPPObject impressioDPPObject;
    private BluetoothDevice device;
    private final Context context;
    private final Denuncia denuncia;
    private final Institucio institucio;
    private final Session session;


    public StartImpressioDPP (Context context, BluetoothDevice device, int tipoImpresio, String referenciaPago){
        this.context = context;
        this.device = device;
        this.impressioDPPObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();
        this.denuncia = SingletonDenuncia.getInstance().getDenuncia();
        this.institucio = SingletonInstitucion.getInstance().getInstitucio();
        this.session = SessionSingleton.getInstance().getSession();
        // The type must be refined before it is stored and switched on; otherwise an "A", "V",
        // "DR" or "S2" bulletin would print with its base layout.
        tipoImpresio = this.checkAddObjectTypes(tipoImpresio);
        this.impressioDPPObject.setPrinterObjectType(tipoImpresio);
        this.updateImpressioDppObjectParams(denuncia,institucio,referenciaPago);
        this.updateCustomInstitucionPrintParams(institucio,denuncia);
        // Only the construction of each helper is used, since the instance is not kept. A type
        // outside 1 to 9, such as 0 for an unknown bulletin, builds no helper but still prints.
        switch (tipoImpresio){
            case 1:{ new HelperPrinterObjectDenuncia(denuncia, institucio);}break;
            case 2:{ new HelperPrinterObjectConvivencia(denuncia, institucio);}break;
            case 3:{ new HelperPrinterObjectVelocitat(denuncia, institucio);}break;
            case 4:{new HelperPrinterObjectAlcolemia(denuncia, institucio);}break;
            case 5:{ new HelperPrinterObjectDrogues(denuncia, institucio);}break;
            case 6:{ new HelperPrinterObjectZB(denuncia, institucio);}break;
            case 7:{ new HelperPrinterObjectRebut(denuncia);}break;
            case 8:{ new HelperPrinterObjectConvivencia2(denuncia, institucio);}break;
            case 9:{ new HelperPrinterObjectGrua(denuncia);}break;
        }
        // context must be an Activity, because imprimir casts it to start the print screen.
        this.imprimir(context);

    }

    private void updateImpressioDppObjectParams(Denuncia denuncia, Institucio institucio, String referenciaPago) {
        this.impressioDPPObject.setCodianulacio(institucio.getCodiAnulacio());
        this.impressioDPPObject.setPagcodibarres(institucio.getPagCodiBarres());
        this.impressioDPPObject.setAnulcodibarres(institucio.getCodiBarresAnulacio());
        this.impressioDPPObject.setModalitat(institucio.getPagModalitat());
        this.impressioDPPObject.setNoprintRotulAnul(institucio.isNoPrintRotulAnulacio());
        this.impressioDPPObject.setEntitatAnulacio(denuncia.getEntitatCodiAnulacio());
        // A null reference leaves whatever reference the shared object already held.
        if (referenciaPago != null) this.impressioDPPObject.setReferenciaPago(referenciaPago);
    }

    // The additional bulletin type refines the printer object type
    private int checkAddObjectTypes(int tipo){
        if (1 == tipo){
            if (denuncia.getAddTipusButlleti().equals("A")) {
                return 4;
            }else if (denuncia.getAddTipusButlleti().equals("V")) {
                return 3;
            }else if(denuncia.getAddTipusButlleti().equals("DR")){
                return 5;
            }
        }else if (2 == tipo){
            if (denuncia.getAddTipusButlleti().equals("S2")){
                return 8;
            }
        }
        return tipo;
    }

    private void imprimir(Context context){
        Intent i = new Intent(context,ImprimirActivityDPP.class);
        i.putExtra("CONNECTION_STRING", "bth://" + device.getAddress());
        ((Activity) context).startActivity(i);
    }

    // Applies the print settings configured for the zone of the complaint
    private void updateCustomInstitucionPrintParams(Institucio inst, Denuncia d) {

        // Runs only when the institution has zone settings and the complaint's zone matches one of
        // them.
        if (inst.getZonas_adjust().length() > 0){
            JSONArray an = Utilities.isSameZona(d.getZona(), inst.getZonas_adjust());
            if (an!=null){
                for(int k=0; k<an.length(); k++)
                {
                    try {

                        JSONObject obj = an.getJSONObject(k);

                        // Only one key of each object is read, and it is taken as the setting
                        // name. Names that match no case are ignored.
                        String actionName = obj.keys().next();

                        switch (actionName){
                            case "entitatanulacio": {
                                impressioDPPObject.setEntitatAnulacio(obj.getString(actionName));
                                // When the cancellation entity is "5", the cancellation heading is
                                // also suppressed. A later noprintRotulAnul entry can undo this,
                                // because entries are applied in array order.
                                if (impressioDPPObject.getEntitatAnulacio().equals("5")) impressioDPPObject.setNoprintRotulAnul(true);
                            } break;
                            case "codianulacio": {
                                impressioDPPObject.setCodianulacio(obj.getString(actionName));
                            } break;
                            case "pagcodibarres": {
                                impressioDPPObject.setPagcodibarres(Integer.valueOf(obj.getString(actionName)));
                            } break;
                            case "anulcodibarres": {
                                impressioDPPObject.setAnulcodibarres(obj.getString(actionName));
                            } break;
                            case "tallcodibarres": {
                                impressioDPPObject.setTallAnulcodibarres(obj.getString(actionName));
                            } break;
                            case "modalitat": {
                                impressioDPPObject.setModalitat(obj.getString(actionName));
                            } break;
                            case "noprintRotulAnul": {
                                //l'hem de passar false, si val 1 ho farem true
                                impressioDPPObject.setNoprintRotulAnul(obj.getString(actionName).equals("1"));
                            } break;
                            case "tipocodi": {
                                // With "curt", the barcode number is replaced by the complaint's
                                // identification. Other values leave the barcode as it is.
                                if (obj.getString(actionName).equals("curt")){
                                    this.impressioDPPObject.setIsClauCurt(true);
                                    d.setBarCodeNumber(d.getIdentificacio());
                                }
                            } break;
                        }
                        obj.getString(actionName);

                    } catch (JSONException e) {
                        // The exception is caught for each entry, so one bad entry does not stop
                        // the rest from being applied.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
