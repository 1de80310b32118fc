/*
 * Parses a JSON array of proposals into PropostaCar objects by reflection. Each JSON key is mapped
 * by BinderGravbut.bindCampsPropostaCar to a field name, turned into a setter name, and that
 * setter is called with the key's string value. The FOTOS field is handled apart: its entries are
 * added to the proposal and, with Som_Id and the time from Fecha, passed to
 * FileUtilities.createFotoPaths. Each proposal is then typed POL or ZB, marked unread and not
 * deleted, and kept only when it has at least one photo. A null or unparseable string leaves the
 * list empty; an element that fails is logged and skipped.
 */
package com.android.SOM_PDA.DeltaCar;

import android.util.Log;

import com.android.SOM_PDA.PropostaCar.Utilities.FileUtilities;
import com.android.SOM_PDA.PropostaCar.Utilities.PropostaCarUtilities;
import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;
import com.beans.PropostaCar.PropostaCar;
import com.beans.PropostaCar.TipoPropostaCar;
import com.utilities.database.BinderGravbut;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropostesCar {
    private ArrayList<PropostaCar> propostes = new ArrayList<>();

    public ArrayList<PropostaCar> getPropostesList()
    {
        return propostes;
    }

    public PropostesCar(String str){
        // A null input leaves the list empty.
        if (str == null)
            return;
        try {
            JSONArray jsonArray = new JSONArray(str);
            FileUtilities fileUtilities = new FileUtilities();

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                    PropostaCar novaProposta = new PropostaCar();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ArrayList<String> keysArray = new ArrayList<>();
                    Iterator<String> iterator = jsonObject.keys();

                    //Add keys of the object in to ArrayList;
                    while (iterator.hasNext()) keysArray.add(iterator.next());

                    Class<?> clazz = null;
                    try {
                        // If the class cannot be loaded, clazz stays null and every setter call
                        // below throws; those errors are caught for each key.
                        clazz = Class.forName("com.beans.PropostaCar.PropostaCar");
                    } catch (ClassNotFoundException e) {
                        LogService.escriureLog(LogLevel.ERROR, e.getMessage(), LogType.PROPOSTES);
                        e.printStackTrace();
                    }
                    // A failure on one key, such as no matching setter or a value that is not a
                    // string, is printed and that key skipped; the rest of the object is still
                    // read.
                    for (String key : keysArray) { // key nom dels paràmetres, value valor dels paràmetres.

                        try {
                            String methodeName = BinderGravbut.bindCampsPropostaCar(key);
                            // A mapped name such as matricula gives setMatricula.
                            String methodName = getNormalizedMethodNameSetter(methodeName);

                            // The check is on the mapped name, not on the raw JSON key, and
                            // ignores case.
                            if (!methodeName.equalsIgnoreCase("FOTOS")) {
                                // Only setters taking one String are looked up; a setter with
                                // another parameter type is not found.
                                Method method = clazz.getDeclaredMethod(methodName, String.class);
                                method.invoke(novaProposta, jsonObject.getString(key));
                            } else {
                                JSONArray mJSONArray = jsonObject.getJSONArray(key);
                                // Photo paths are created only for a non-empty array. The keys
                                // "Som_Id" and "Fecha" are read directly, so a missing key throws
                                // and is caught for this key alone.
                                if (mJSONArray.length() > 0) {
                                    String hora = PropostaCarUtilities.getHoraInfraccioFoto(jsonObject.getString("Fecha"));
                                    fileUtilities.createFotoPaths(jsonObject.getString("Som_Id"), hora, mJSONArray);
                                }
                                for (int index = 0; index < mJSONArray.length(); index++) {
                                    novaProposta.addFoto(mJSONArray.getString(index));
                                }
                            }
                        } catch (Throwable e) {
                            System.err.println(e);
                        }
                    }
                    // A non-empty infraction description makes the proposal POL; otherwise it is
                    // ZB. A null description throws, and the element is dropped.
                    if (!novaProposta.getDescInfraccio().isEmpty()) {
                        novaProposta.setTipoProposta(TipoPropostaCar.POL.value);
                    } else {
                        novaProposta.setTipoProposta(TipoPropostaCar.ZB.value);
                    }
                    novaProposta.setRead(false);
                    novaProposta.setDeleted("0");
                    // Reads the exact key "Fotos". A missing key throws, and the element is logged
                    // and dropped; an empty photo array drops it silently.
                    if (jsonObject.getJSONArray("Fotos").length()>0)  propostes.add(novaProposta);
                    } catch (Throwable t) {
                        Log.e("PropostesCar", "Could not process element " + i, t);
                    }
                }
            }
        } catch (Throwable t) {
            Log.e("ResultValidacioTicket", "Could not parse malformed JSON: \"" + str + "\"");
        }
    }

    private String getNormalizedMethodNameSetter(String name) {
        return "set" + getNormalizedMethodName(name);
    }

    private String getNormalizedMethodName(String name) {
        // The first character is upper-cased with Locale.ROOT, so the result does not depend on
        // the device locale. An empty name throws StringIndexOutOfBoundsException.
        return name.substring(0, 1).toUpperCase(java.util.Locale.ROOT) + name.substring(1);
    }

}
