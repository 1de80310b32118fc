/*
 * Looks up a street typed as free text in the local CARRER table and reports the match to an
 * optional listener. doInBackground strips address prefixes, splits off a number after the first
 * comma, removes accents and runs a LIKE query, storing codes, name and number in fields that
 * onPostExecute then hands to the listener on the UI thread. The first constructor sets no
 * listener, so its results go unreported.
 */
package com.android.SOM_PDA.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import com.android.SOM_PDA.ButlletiDao;
import com.android.SOM_PDA.GoogleMaps.PrefixesMap;
import com.android.SOM_PDA.PreviewActivity;
import com.android.SOM_PDA.interfaces.SearchAddressListener;

import java.text.Normalizer;

public class SearchAddressTask extends AsyncTask<String, String, Boolean> {

    private String dboCarrer, codCarrer, carrer, denunciaNum, resultNumCarrer, resultCarrerCode, resultCarrerName;
    private Context context;
    private SearchAddressListener searchAddressListener;

    public SearchAddressTask(Context context, String dboCarrer, String codCarrer, String carrer, String denunciaNum){

        this.dboCarrer = dboCarrer;
        this.codCarrer = codCarrer;
        this.carrer = carrer;
        this.denunciaNum = denunciaNum;
    }

    public SearchAddressTask(Context context, String dboCarrer, String codCarrer, String carrer, String denunciaNum, SearchAddressListener searchAddressListener){

        this.dboCarrer = dboCarrer;
        this.codCarrer = codCarrer;
        this.carrer = carrer;
        this.denunciaNum = denunciaNum;
        this.searchAddressListener = searchAddressListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... strings) {
        boolean buscat = false;

        try {
            // Each prefix is removed everywhere it occurs in the text, not only at the start.
            String n = carrer;
            String[] listPrefix = PrefixesMap.getAddressPrefixes();
            for (String prefix : listPrefix) {
                n = n.replace(prefix, "");
            }

            // The number is cut from the original carrer after its first comma: "Major, 12" gives
            // n "Major" and resultNumCarrer " 12".
            if (n.contains(",")) {
                n = n.substring(0, n.indexOf(","));
                resultNumCarrer = carrer.substring(carrer.indexOf(",") + 1);
            }

            // NFD splits accented letters into a base letter plus combining mark and the regex
            // drops the non-ASCII marks, so "Plaça" becomes "Placa".
            String s1 = Normalizer.normalize(n, Normalizer.Form.NFD);
            String s2 = s1.replaceAll("[^\\p{ASCII}]", "");

            // The escaped pattern matches any street name containing the cleaned text; the
            // getString indexes below rely on the column order CALDBOIDE, CALCODCAL, CALNOMCAL,
            // CALCODSIG.
            Cursor cur = ButlletiDao.requestCursorForQuery("SELECT CALDBOIDE,CALCODCAL,CALNOMCAL, CALCODSIG FROM CARRER WHERE CALNOMCAL LIKE " + DatabaseUtils.sqlEscapeString("%" + s2.trim() + "%") + " COLLATE NOACCENTS", context);
            if (cur != null) {
                try {

                if (cur.moveToFirst()) {

                    // Taken from the first row even when several streets match.
                    dboCarrer = cur.getString(0);
                    codCarrer = cur.getString(1);

                    PreviewActivity.alerts.put("CARRER", false);
                    resultNumCarrer = resultNumCarrer == null ? "" : resultNumCarrer.replace(",", "");


                    // A number parsed from the text is replaced by denunciaNum when both are
                    // non-empty; without a comma the number stays empty even if denunciaNum is
                    // set.
                    if (!resultNumCarrer.isEmpty() && !denunciaNum.isEmpty()) {
                        resultNumCarrer = denunciaNum;
                    }


                    //several streets match: keep the searched name and leave the code unset
                    if (cur.getCount() > 1) {
                        resultCarrerName = s2.toUpperCase();
                    } else {
                        // A single match is shown as CALCODSIG, a space, then CALNOMCAL.
                        resultCarrerName = cur.getString(3) + " " + cur.getString(2);
                        resultCarrerCode = codCarrer;
                    }
                    buscat = true;
                }

                } finally {
                    // Runs in finally so the cursor is closed even when reading a column throws.
                    cur.close();
                }
            }


        } catch (Exception e) {
            // Any failure before buscat is set is logged here and the task returns false.
            Log.e("LLOC", "buscarCarrerGPS: " + e.getLocalizedMessage());
        }


        return buscat;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // Only successful searches reach the listener; a miss or failure produces no callback.
        if(aBoolean){

            if(searchAddressListener!=null){
                searchAddressListener.searchEnded(dboCarrer, resultCarrerCode, resultCarrerName, resultNumCarrer);
            }
        }
    }



}
