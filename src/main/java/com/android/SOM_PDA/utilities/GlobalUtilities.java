/*
 * Produces the next bulletin number for the current institution. It picks a generator from the
 * institution's numeric format and gives it the session, a UtlGravBut database helper and static
 * state from NovaDenTab and Principal. Any exception in the first attempt triggers one retry with
 * format 0, and an exception in that retry reaches the caller.
 */
package com.android.SOM_PDA.utilities;

import android.content.Context;

import com.FactoryGeneradorNumButlleti;
import com.SessionSingleton;
import com.UtlGravBut;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.SingletonInstitucion;
import com.beans.Institucio;
import com.iGeneradorNumButlleti;

public class GlobalUtilities {

    public static String generateNextNumButlleti(Context context) {
        String numButlleti = "";
        Institucio inst = SingletonInstitucion.getInstance().getInstitucio();
        UtlGravBut butBD = new UtlGravBut(context, SessionSingleton.getInstance().getSession());
        iGeneradorNumButlleti generadorBulleti;
        try {
            // A non-numeric format such as "A" makes parseInt throw and sends control to the
            // fallback, while "2" passes 2 to the factory.
            generadorBulleti = FactoryGeneradorNumButlleti.generaNumButlleti(Integer.parseInt(inst.getFormatButlleta()));
            SessionSingleton sesUtil = SessionSingleton.getInstance();
            // Without a session, or when the factory returns null, the result stays an empty
            // string.
            if (sesUtil.hasSession() && generadorBulleti != null) {
                numButlleti = generadorBulleti.generaNumButlleti("", inst, NovaDenTab.TipusButlleti, sesUtil.getSession(), butBD, NovaDenTab.ButExist, Principal.idterminal);
            }
        } catch (Exception e) {
            // Si el format del butlleti no es pot fer servir, s'usa el generador per defecte (0)
            generadorBulleti = FactoryGeneradorNumButlleti.generaNumButlleti(0);
            SessionSingleton sesUtil = SessionSingleton.getInstance();
            if (sesUtil.hasSession() && generadorBulleti != null) {
                numButlleti = generadorBulleti.generaNumButlleti("", inst, NovaDenTab.TipusButlleti, sesUtil.getSession(), butBD, NovaDenTab.ButExist, Principal.idterminal);
            }
        }
        return numButlleti;
    }
}
