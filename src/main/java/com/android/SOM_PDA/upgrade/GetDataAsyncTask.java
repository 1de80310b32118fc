package com.android.SOM_PDA.upgrade;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.SessionSingleton;
import com.UtlButlleti;
import com.android.SOM_PDA.SingletonInstitucion;
import com.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads the master-data changes since ULTIMA_ACTUALITZACIO and writes them into butlleti.db
 * with UpgradeDataBulk (the answer format is described there).
 *
 * Request: HTTP GET on URL_DOWNLOADDATA with the query parameters dboIdInstit, idTerminal and
 * ultimaActualitzacio ("yyyy/MM/dd HH:mm:ss"; "2000/01/01 00:00:00" when unknown, i.e. everything).
 * The answer is 200 with the XML dump in UTF-8; an empty body means nothing to update.
 *
 * Handler messages: 16 checking, 1 downloading, 99 download percent (obj String, when the size is
 * known), 2 updating, 10 update percent (from UpgradeDataBulk), then 3 updated, 5 nothing to update,
 * or on error 155 (download) / 103 (writing); origin "inici" also gets 101 (close the dialog, enable
 * login) after 3 or an error, other origins get 0 (close the dialog) after an error.
 */
public class GetDataAsyncTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "GetDataAsyncTask";
    private static final String ERROR_DESCARREGA = "ErrorDescarrega";
    private static final String DATA_INICIAL = "2000/01/01 00:00:00";

    private Context context;
    private String url;
    private String dboIdInstit;
    private String idTerminal;
    private String ultimaActualitzacio;
    private Handler handler;
    private String origen;

    public GetDataAsyncTask(Context context, String url, String dboIdInstit, String idTerminal, String ultimaActualitzacio, Handler handler, String origen) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.dboIdInstit = dboIdInstit;
        this.idTerminal = idTerminal;
        this.ultimaActualitzacio = ultimaActualitzacio;
        this.handler = handler;
        this.origen = origen;
    }

    @Override
    protected void onPreExecute() {
        handler.sendEmptyMessage(16);
    }

    @Override
    protected String doInBackground(Void... params) {
        handler.sendEmptyMessage(1);
        String resposta;
        try {
            resposta = descarrega();
        } catch (Exception e) {
            Log.e(TAG, "descarrega: " + e.toString());
            log("GetDataAsyncTask " + origen + " Error descarrega: " + e.toString());
            return ERROR_DESCARREGA;
        }
        if (resposta.trim().length() == 0) {
            return UpgradeDataBulk.RES_SENSE_DADES;
        }

        handler.sendEmptyMessage(2);
        String result = new UpgradeDataBulk(resposta, handler, context, origen).UpdateData();
        if (result.equals(UpgradeDataBulk.RES_OK)) {
            try {
                SingletonInstitucion.getInstance().getInstitucio().setUltimaActualitzacio(
                        UtlButlleti.get_instiparametre("ULTIMA_ACTUALITZACIO", SessionSingleton.getInstance().getSession()));
            } catch (Exception e) {
                Log.e(TAG, "ULTIMA_ACTUALITZACIO: " + e.toString());
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.equals(UpgradeDataBulk.RES_OK)) {
            handler.sendEmptyMessage(3);
            if (origen.equals("inici")) {
                handler.sendEmptyMessage(101);
            }
        } else if (result.equals(UpgradeDataBulk.RES_SENSE_DADES)) {
            handler.sendEmptyMessage(5);
        } else if (result.equals(UpgradeDataBulk.RES_AUTOUPGRADE)) {
            // UpgradeDataBulk has already told the caller to hand over to the AutoUpgrade app.
        } else {
            handler.sendEmptyMessage(result.equals(ERROR_DESCARREGA) ? 155 : 103);
            if (origen.equals("inici")) {
                handler.sendEmptyMessageDelayed(101, 2000);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    private String descarrega() throws Exception {
        String data = (ultimaActualitzacio == null || ultimaActualitzacio.length() == 0) ? DATA_INICIAL : ultimaActualitzacio;
        String query = "dboIdInstit=" + URLEncoder.encode(dboIdInstit == null ? "" : dboIdInstit, "UTF-8")
                + "&idTerminal=" + URLEncoder.encode(idTerminal == null ? "" : idTerminal, "UTF-8")
                + "&ultimaActualitzacio=" + URLEncoder.encode(data, "UTF-8");
        URL urlData = new URL(url.trim() + (url.contains("?") ? "&" : "?") + query);

        HttpURLConnection connection = (HttpURLConnection) urlData.openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            long llegits = 0;
            int ultimPercent = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                llegits += len;
                if (total > 0) {
                    int percent = (int) (llegits * 100 / total);
                    if (percent >= ultimPercent + 10) {
                        ultimPercent = percent;
                        handler.sendMessage(handler.obtainMessage(99, String.valueOf(percent)));
                    }
                }
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void log(String text) {
        try {
            Utilities.escriureLog(text, SessionSingleton.getInstance().getSession());
        } catch (Exception e) {
            Log.e(TAG, "escriureLog: " + e.getMessage());
        }
    }
}
