/*
 * Turns a response string into an AlarmaDgt, parsing it with Gson only when JsonUtils judges it
 * valid JSON and otherwise returning the default instance made in the constructor.
 */
package com.android.SOM_PDA.dataHelpers;

import com.android.SOM_PDA.data.AlarmaDgt;
import com.android.SOM_PDA.utilities.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class HelperAlarmaDGT {

    private final Gson gson;
    private AlarmaDgt adgt;
    private String soapResposta;

    public HelperAlarmaDGT(String respostaSOAP)
    {
        soapResposta = respostaSOAP;
        gson = new GsonBuilder()
                .create();

        adgt = new AlarmaDgt();
    }

    public AlarmaDgt get()
    {
        if (JsonUtils.isJSONValid(soapResposta)) {
            adgt = gson.fromJson(soapResposta, AlarmaDgt.class);
        }
        return adgt;
    }
}
