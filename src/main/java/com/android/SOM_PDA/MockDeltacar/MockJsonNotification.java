/*
 * Builds a fixed JSON payload once in the constructor and returns it through one getter. Two
 * records are built as separate JSONObjects, collected in a JSONArray and wrapped under the key
 * "Students". The first record holds infraction-style fields, and the second holds an unrelated
 * set of keys.
 */
package com.android.SOM_PDA.MockDeltacar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MockJsonNotification {

    private JSONObject studentsObj;


    public MockJsonNotification(){

        // create a JSONObject to hold all of the data for a single student
        JSONObject student1obj = new JSONObject();

        try {

            // Every value is stored as a string, including flags such as "False" and coordinates
            // that use a comma as the decimal separator, so readers must parse them themselves.
            student1obj.put("CODI","0379290027");
            student1obj.put("SOM_ID","203300000029");
            student1obj.put("MATRICULA","TEST1810");
            student1obj.put("LONGITUD","2,841450");
            student1obj.put("LATITUD","41,954010");
            student1obj.put("VALIDA","False");
            student1obj.put("FINALITZADA","False");
            student1obj.put("REVISADA","False");
            student1obj.put("INFRACCIO","SENSE ASSEGURAN\u00c7A");
            student1obj.put("TIPO","Z");
            student1obj.put("CARRER","AV CAL PEROTET");
            student1obj.put("DBOIDEINFRAC","9909");
            student1obj.put("NUMCARRER","Z");
            student1obj.put("IMPLICADENUNCIA","AV CAL PEROTET");
            student1obj.put("MARCA","FERRARI");
            student1obj.put("MODEL","");
            student1obj.put("COLOR","");
            student1obj.put("OBSERVACIONS","");
            // Putting an existing key again replaces its value, so COLOR and NUMPDA each end up as
            // a single entry.
            student1obj.put("COLOR","");
            student1obj.put("ORIGEN","DELTACAR");
            student1obj.put("DELTACOTCHE","9");
            student1obj.put("NUMPDA","992");
            student1obj.put("DATAPROPOSTA","22/01/2019 18:10:00");
            student1obj.put("NUMPDA","992");


            JSONArray student1Classes = new JSONArray();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // create another JSONObject to hold the data for student 2
        JSONObject student2obj = new JSONObject();
        try {
            // This record shares none of the first record's keys, so code that reads fields such
            // as CODI finds nothing here.
            student2obj.put("id", "2");
            student2obj.put("name", "NAME OF STUDENT2");
            student2obj.put("year", "4rd");
            student2obj.put("curriculum", "scicence");
            student2obj.put("birthday", "5/5/1993");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // create a JSONArray that holds each student JSONObject
        JSONArray allstudents = new JSONArray();
        allstudents.put(student1obj);
        allstudents.put(student2obj);

        // This is assigned before the put, so the getter returns a non-null object even if the put
        // throws.
        studentsObj = new JSONObject();
        try {
            studentsObj.put("Students", allstudents);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public JSONObject getDeltaCarNotifications(){
        // Returns the held object itself, so any change a caller makes is seen by later calls.
        return this.studentsObj;
    }

}
