/*
 * Shows a preview screen built from the activity_preview layout and publishes some of its views
 * through static fields, so other code can reach them while the screen exists. The class also
 * holds static, process-wide state that does not depend on any instance: string fields, the dades
 * and alerts maps, fixed-size string arrays preset to empty strings, and two flags. onCreate binds
 * the layout and assigns the static view fields. onDestroy clears each of those fields only if it
 * still points at this instance's view, so the views of a newer instance stay in place.
 */
package com.android.SOM_PDA;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

public class NewImpBut extends AppBaseActivity {
    ProgressDialog myprogress;
    public String multa;
    public int llargada;
    public String strCosButlleta;
    Handler progresshandler;
    private Button btn_nou;
    public Message msg = new Message();

    public static String Identificacio;
    public static String PathFitxer;

    public static String butlleti;
    public static String butdescompte;
    public static String butlloc;
    public static String velveh;
    public static String vellim;
    public static String precepte;
    public static String butimport;

    public static String RefAmbBon;
    public static TextView lb_impmat, lb_imptipveh, lb_impmarca, lb_impcolor, lb_punts, lb_nonoti;
    public static TextView txt_punts, txt_impnonoti;


    /**
     * These maps are static and shared by every instance and by any code that writes them. Nothing
     * here clears them, so entries last for the life of the process.
     */
    public static Map<String, String> dades = new HashMap<String, String>();
    public static Map<String, Boolean> alerts = new HashMap<String, Boolean>();

    /**
     * The arrays start with lengths 8, 3, 1 and 1, filled with empty strings, so any index within
     * those lengths reads "" rather than null until it is written.
     */
    public static String[] auxInfrac = {"", "", "", "", "", "", "", ""};
    public static String[] auxVeloc = {"", "", ""};
    public static String[] auxLegisla = {""};
    public static String[] auxDescri = {""};
    public static String auxObserv = "";

    /**
     * Both flags start false and nothing in this class changes them.
     */
    public static boolean EsRepetida = false;
    public static boolean EsDesada = false;

	/**
	 * When the system delivers a configuration change here instead of recreating the activity, the
	 * base handling runs first and then Utilities.SetIdioma is called with the application
	 * context.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utilities.SetIdioma(getApplicationContext());
	}

    @Override
    protected void onDestroy() {
        // The check compares by identity with this activity's own views. If instance A is created,
        // instance B then overwrites the fields, and A is destroyed, the comparison fails and B's
        // views stay published.
        if (lb_impmat == findViewById(R.id.lb_impmat)) lb_impmat = null;
        if (lb_imptipveh == findViewById(R.id.lb_imptipveh)) lb_imptipveh = null;
        if (lb_impmarca == findViewById(R.id.lb_impmarca)) lb_impmarca = null;
        if (lb_impcolor == findViewById(R.id.lb_impcolor)) lb_impcolor = null;
        if (lb_punts == findViewById(R.id.lb_punts)) lb_punts = null;
        if (lb_nonoti == findViewById(R.id.NONOTI)) lb_nonoti = null;
        // txt_punts holds the same imppunts view that onCreate also reads into a local, so it is
        // cleared by the same identity rule.
        if (txt_punts == findViewById(R.id.imppunts)) txt_punts = null;
        if (txt_impnonoti == findViewById(R.id.impnonoti)) txt_impnonoti = null;
        super.onDestroy();
    }

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup returns null.
        setContentView(R.layout.activity_preview);
        TextView impbutlletiView     = (TextView) findViewById(R.id.impbutlleti);
        TextView impdataView        = (TextView) findViewById(R.id.impdata);
        TextView imphoraView         = (TextView) findViewById(R.id.imphora);
        TextView impmatView         = (TextView) findViewById(R.id.impmat);
        TextView imptipvehView     = (TextView) findViewById(R.id.imptipveh);
        TextView impmarcaView     = (TextView) findViewById(R.id.impmarca);
        TextView impcolorView     = (TextView) findViewById(R.id.impcolor);

        TextView impobvView         = (TextView) findViewById(R.id.impobv);
        TextView impllocinfView     = (TextView) findViewById(R.id.impllocinf);
        TextView impinfractorView     = (TextView) findViewById(R.id.impinfractor);
        TextView imppmportView    = (TextView) findViewById(R.id.impimport);
        TextView impuntsView    = (TextView) findViewById(R.id.imppunts);
        TextView impprecepteView    = (TextView) findViewById(R.id.impprecepte);
        TextView impfetdenView    = (TextView) findViewById(R.id.impfetden);
        TextView impnonotiView    = (TextView) findViewById(R.id.impnonoti);
        TextView adrinfractorView = (TextView) findViewById(R.id.adrinfractor);
        TextView codiagentView     = (TextView) findViewById(R.id.codiagent);
        TextView denunciatView     = (TextView) findViewById(R.id.denunciat);

        TextView impemissoraView     = (TextView) findViewById(R.id.impemissora);
        TextView impmodView     = (TextView) findViewById(R.id.impmod);
        TextView impreferenciaView     = (TextView) findViewById(R.id.impreferencia);

        TextView impidentificacioView     = (TextView) findViewById(R.id.impidentificacio);
        TextView impbcoView     = (TextView) findViewById(R.id.impbco);

        new TextView(this);
        new Toast(this);

        // These static fields point at views of the most recently created instance only, until it is destroyed.
        lb_impmat = (TextView) findViewById(R.id.lb_impmat);
        lb_imptipveh = (TextView) findViewById(R.id.lb_imptipveh);
        lb_impmarca = (TextView) findViewById(R.id.lb_impmarca);
        lb_impcolor = (TextView) findViewById(R.id.lb_impcolor);
        lb_punts = (TextView) findViewById(R.id.lb_punts);
        lb_nonoti = (TextView) findViewById(R.id.NONOTI);
        txt_punts = (TextView) findViewById(R.id.imppunts);
        txt_impnonoti = (TextView) findViewById(R.id.impnonoti);

        // The button is only looked up and enabled here; no click listener is attached to it in
        // this class.
        btn_nou = (Button) findViewById(R.id.btn_nou);
        btn_nou.setEnabled(true);

	}
	}
