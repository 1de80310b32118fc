/*
 * Shows one stored ticket read from the BUTLLETA table and lets the agent ask a web service to
 * cancel it. onCreate reads the ticket number from the intent and binds the views, then calls
 * recuperarDenuncia. That method fills the views and calls selectinfrac to load the DETINFRAC row
 * into auxInfrac, then selectlegisla and getFetDenunciat, both of which read that array. The
 * cancel button either asks for a reason or reuses the one already stored in ANULMOTIU.
 * AnularDenuncia sends the request off the UI thread, marks the ticket as cancelled on success and
 * closes the screen whatever the result.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.SessionSingleton;
import com.UtlButlleti;
import com.UtlGravBut;
import com.utilities.Utilities;

import java.io.UnsupportedEncodingException;

public class Anular extends Activity {

    /**
     * Intent extra key under which callers pass the ticket number that this screen loads.
     */
    public static String IDBUTLLETA = "IDBUT";
    /**
     * Database holding the BUTLLETA table, taken from UtlGravBut; the infraction and legislation
     * tables are read from UtlButlleti.db_butlleti instead.
     */
    private SQLiteDatabase managerDBSdCard;

    // Controles de la Pantalla
    private TextView impbutlleti, impdata, imphora, impmat, imptipveh,
            impmarca, impcolor, impobv, impllocinf, impinfractor, impimport,
            imppuntos, impprecepte, impfetden, impnonoti, adrinfractor,
            codiagent, firmesinfo;
    private Button btnanular;

    /**
     * Copy of one DETINFRAC row made by selectinfrac: 0 legislation code, 1 article, 2 section, 3
     * option, 4 amount, 5 points, 6 IPRPORDES, 7 description, 8 type (A, V or S); entries stay
     * null until a row is found.
     */
    private String[] auxInfrac = new String[9];

    private String butlleti;
    private String motiu;

    /**
     * Reason read from ANULMOTIU; empty makes the button open the reason dialog, non-empty makes
     * it resend with this reason directly.
     */
    private String motiu_anulacio = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anular);
        managerDBSdCard = UtlGravBut.db_gravbut;

        // ** Recuperem la denuncia a anular **//
        Bundle extras = getIntent().getExtras();
        // Without extras butlleti stays null, and String.valueOf then binds the text "null" as the
        // query argument.
        if (extras != null) {
            butlleti = extras.getString(IDBUTLLETA);
        }

        // **Informació de Pantalla **//
        // Numero de butlleta
        impbutlleti = (TextView) findViewById(R.id.impbutlleti);
        // Data
        impdata = (TextView) findViewById(R.id.impdata);
        // Hora
        imphora = (TextView) findViewById(R.id.imphora);
        // Matricula
        impmat = (TextView) findViewById(R.id.impmat);
        // Tipusvhilcle
        imptipveh = (TextView) findViewById(R.id.imptipveh);
        // Marca
        impmarca = (TextView) findViewById(R.id.impmarca);
        // Color
        impcolor = (TextView) findViewById(R.id.impcolor);
        // Observacions
        impobv = (TextView) findViewById(R.id.impobv);
        // Localitzacio de la infraccio
        impllocinf = (TextView) findViewById(R.id.impllocinf);
        // Infractor
        impinfractor = (TextView) findViewById(R.id.impinfractor);
        // Import
        impimport = (TextView) findViewById(R.id.impimport);
        // Punts
        imppuntos = (TextView) findViewById(R.id.imppunts);
        // Precepte
        impprecepte = (TextView) findViewById(R.id.impprecepte);
        // Motiu Denunciat
        impfetden = (TextView) findViewById(R.id.impfetden);
        // Motiu Nonotificat
        impnonoti = (TextView) findViewById(R.id.impnonoti);
        // Adreça infractor
        adrinfractor = (TextView) findViewById(R.id.adrinfractor);
        // Codi Agent
        codiagent = (TextView) findViewById(R.id.codiagent);

        firmesinfo = (TextView) findViewById(R.id.denunciat);

        btnanular = (Button) findViewById(R.id.btn_nou);

        // Must run after every view above is bound, because it writes to all of them and may
        // relabel btnanular.
        recuperarDenuncia(butlleti);

        btnanular.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(Anular.this);
                dialog.setContentView(R.layout.anular_observ);
                dialog.setTitle(R.string.anular_dialog_title);

                final EditText dialogMotiu = (EditText) dialog.findViewById(R.id.anul_dialog_observ);

                Button btn_no;
                btn_no = (Button) dialog.findViewById(R.id.anul_dialog_btn_no);

                // Makes the keyboard appear with the dialog so the agent can type the reason at
                // once.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                btn_no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Decided at click time from the value recuperarDenuncia loaded, not when the
                // screen was built.
                if (motiu_anulacio.length() == 0) {

                    Button btn_ok;
                    btn_ok = (Button) dialog.findViewById(R.id.anul_dialog_btn_ok);

                    btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            motiu = dialogMotiu.getText().toString();
                            // More than five characters are required after trimming: "  robo  "
                            // trims to 4 and is rejected, "error mat" has 9 and is sent.
                            if (motiu.trim().length() > 5) {

                                // Argument order matches data[0] to data[4] in doInBackground:
                                // URL, institution code, ticket, agent, reason. execute returns at
                                // once, so the dialog closes and the reason is saved while the
                                // request is still running.
                                new AnularDenuncia().execute(IniciBBDD.institucio.getUrlWebService(), IniciBBDD.institucio.getCodInstit(), butlleti, Principal.agent, motiu);
                                dialog.dismiss();
                                // Saved locally whatever the web service later answers.
                                IniciBBDD.gb.updateButlletaMotiuAnullacio(butlleti, motiu);

                            } else {

                                Toast toastAnular = Toast.makeText(Anular.this, R.string.anular_dialog_motiucurt, Toast.LENGTH_LONG);
                                TextView v1 = (TextView) toastAnular.getView().findViewById(android.R.id.message);
                                v1.setTextColor(Color.rgb(247, 144, 47));
                                v1.setTextSize(12);
                                toastAnular.show();
                            }
                        }
                    });

                    dialog.show();

                } else {
                    // No dialog here: the stored reason is sent again as it is.
                    new AnularDenuncia().execute(IniciBBDD.institucio.getUrlWebService(), IniciBBDD.institucio.getCodInstit(), butlleti, Principal.agent, motiu_anulacio);
                }
            }
        });
    }

    public void recuperarDenuncia(String nButlleti) {

        SessionSingleton.getInstance();
        impbutlleti.setText(nButlleti);

        // The getString indexes below are positions in this array (14 NIF, 15 NOM, 16 AP1, 17 AP2,
        // 21 DBOINFRAC, 22 CODLISTDADES, 37 ANULMOTIU), so inserting a column shifts every later
        // read.
        String[] columns = {"DATAINFRAC", "HORAINFRAC", "MAT", "DESTIPVEH",
                "DESMARCA", "MODEL", "COLOR", "OBVINFRAC", "CARRER", "NUM",
                "LISTCARREREXT", "LISTSENTIT", "LISTCARRERDESTI",
                "LISTCARRERDESTIEXTERN", "NIF", "NOM", "AP1", "AP2", "BUTIMP",
                "IMPDENUNC", "IPRPUNTOS", "DBOINFRAC", "CODLISTDADES",
                "DESNONOTI", "LISTSIGLAINF", "CODCARRERINF", "CARRERINF",
                "NUMINF", "TOPONIMIA", "ESCALA", "PIS", "PORTA", "CP",
                "LISTPOB", "PROV", "PAIS", "CODIAGENT", "ANULMOTIU"};

        String select = " butlleti = ?";
        String ORDER_BY = " butlleti DESC ";

        // Filters on one ticket number; only the first row returned is read.
        Cursor c = managerDBSdCard.query("BUTLLETA", columns, select,
                new String[]{String.valueOf(nButlleti)}, null, null, ORDER_BY);

        // When no row matches, the views keep their layout text, but the cursor is still closed
        // and firmesinfo is still set below.
        if (c != null && c.moveToFirst()) {
            impdata.setText(c.getString(0));
            imphora.setText(c.getString(1));
            impmat.setText(c.getString(2));
            imptipveh.setText(c.getString(3));
            impmarca.setText(c.getString(4) + " " + c.getString(5));
            impcolor.setText(c.getString(6));
            impobv.setText(c.getString(7));
            impllocinf.setText(c.getString(8) + " " + c.getString(9) + " "
                    + c.getString(10) + " " + c.getString(11) + " "
                    + c.getString(12) + " " + c.getString(13));
            // Offender shown only when a NIF is present, as "NIF AP1 AP2, NOM".
            if (c.getString(14) != null && !c.getString(14).equals("")) {
                impinfractor.setText(c.getString(14) + " " + c.getString(16)
                        + " " + c.getString(17) + ", " + c.getString(15));
            }

            // Points come from the ticket's own IPRPUNTOS column, not from auxInfrac[5].
            imppuntos.setText(c.getString(20));

            // Failures are swallowed so that a missing detail row does not stop the rest of the
            // display.
            try {
                selectinfrac(c.getString(21));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
            // Built as "<article label> 94-2 (10-<legislation text>)" for article "94", section
            // "2", blank option and code "10"; the option is added only if it holds something
            // besides spaces, and an exception keeps whatever text was built so far.
            String arriculo = "";
            try {
                arriculo = getString(R.string.impbut_txtarticle) + " "
                        + auxInfrac[1] + "-" + auxInfrac[2];
                if (auxInfrac[3].replace(" ", "").length() > 0) {
                    arriculo = arriculo + "-" + auxInfrac[3];
                }
                arriculo = arriculo + " (" + auxInfrac[0] + "-"
                        + selectlegisla(auxInfrac[0]) + ")";
            } catch (Exception e) {

            }
            // One try block for all these fields: an exception at any step, such as a null
            // CODLISTDADES reaching getFetDenunciat, skips every field after it.
            try {

                impprecepte.setText(arriculo);
                String fetDenunciat = getFetDenunciat(c.getString(22),
                        nButlleti);
                impfetden.setText(fetDenunciat);
                impnonoti.setText(c.getString(23));
                // Address pieces are joined with spaces except for two pairs (columns 28-29 and
                // 32-33), which are concatenated directly.
                adrinfractor.setText(c.getString(24) + " " + c.getString(25)
                        + " " + c.getString(26) + " " + c.getString(27) + " "
                        + c.getString(28) + c.getString(29) + " "
                        + c.getString(30) + " " + c.getString(31) + " "
                        + c.getString(32) + c.getString(33) + " "
                        + c.getString(34) + " " + c.getString(35));
                codiagent.setText(c.getString(36));
                // Shows the amount and the IPRPORDES value, each formatted with
                // Utilities.FormatStrToStrMoneda and separated by " / ".
                impimport.setText(Utilities.FormatStrToStrMoneda(
                        auxInfrac[4])
                        + " / "
                        + Utilities.FormatStrToStrMoneda(auxInfrac[6]));

            } catch (Exception e) {

            }

            // Kept in a try block of its own so that motiu_anulacio is reset to "" if reading it
            // fails.
            try {
                motiu_anulacio = c.getString(37);
                if (motiu_anulacio == null) motiu_anulacio = "";

                // The relabelled button tells the agent that pressing it resends the cancellation
                // without asking again.
                if (motiu_anulacio.length() > 0) {
                    btnanular.setText(getString(R.string.anular_btn_anular_comprobar));
                }

            } catch (Exception e) {
                e.printStackTrace();
                motiu_anulacio = "";
            }
        }

        if (c != null) {
            c.close();
        }

        firmesinfo
                .setText(getString(R.string.pa_firmes_info_agnotif));
    }

    /**
     * Recuperem la informacio de la infraccio de bbdd per mostrar la en db.
     */

    public void selectinfrac(String dboinfrac) throws UnsupportedEncodingException {
        Log.i("ANULAR", dboinfrac);
        // Looks up the detail row by IPRDBOIDE; its nine columns are copied into auxInfrac in the
        // same order.
        Cursor c = UtlButlleti.db_butlleti.query("DETINFRAC", new String[]{
                        "IPRCODLEG", "IPRARTICU", "IPRAPARTA", "IPROPCION",
                        "IPRIMPORT", "IPRPUNTOS", "IPRPORDES", "IPRDESCRI",
                        "IPRTIPINFR"}, "IPRDBOIDE=?",
                new String[]{dboinfrac}, null, null, null);

        if (c != null) {
            // With no match, auxInfrac keeps the values it already held (nulls on first use).
            if (c.moveToFirst()) {
                auxInfrac[0] = c.getString(0);
                auxInfrac[1] = c.getString(1);
                auxInfrac[2] = c.getString(2);
                auxInfrac[3] = c.getString(3);
                auxInfrac[4] = c.getString(4);
                auxInfrac[5] = c.getString(5);
                auxInfrac[6] = c.getString(6);
                auxInfrac[7] = c.getString(7);
                auxInfrac[8] = c.getString(8);
            }
            c.close();
        } else {
            Log.i("ANULAR", "null");
        }
    }

    /*
     * Consultem la taula Legislacio de bd per mostrar
     *
     * */
    public String selectlegisla(String codileg) {

        // Returns "" when no LEGISLACIO row matches, so the article text still ends as "(code-)".
        Cursor cur = UtlButlleti.db_butlleti
                .rawQuery(
                        " SELECT LEGDESLEG FROM LEGISLACIO WHERE LEGCODLEG = ?",
                        new String[]{String.valueOf(codileg)});
        String descripcio;
        if (cur.moveToFirst()) {
            descripcio = cur.getString(0);
        } else {
            descripcio = "";
        }
        cur.close();
        return descripcio;
    }

    /**
     * Starts from the description in auxInfrac[7]. When aparell (CODLISTDADES) is non-empty, it
     * appends device and measurement text filled into string templates by replacing the #
     * placeholders. The type code in auxInfrac[8] selects the columns: A for the two timed
     * readings, V for vehicle speed against the limit, S for a single level.
     */
    public String getFetDenunciat(String aparell, String nButlleti) {
        // Mirem segons el tipus i recuperem la informacio del aparell

        String old, vel, sil, cap, tip;
        old = " ";
        vel = sil = cap = tip = "";

        String strdescripcio = auxInfrac[7];
        tip = auxInfrac[8];

        // An empty aparell returns the description alone, with no device query.
        if (!aparell.equals("")) {

            String[] columnsaux = null;
            String select = " butlleti = " + nButlleti;

            // Any type code other than A, V or S leaves columnsaux null.
            if (tip.equals("A")) {

                columnsaux = new String[]{"CODMARCADIS", "CODMODELO",
                        "CODNUMSER", "CODDATAREV", "PRIMERAH", "PRIMERA",
                        "SEGONAH", "SEGONA"};
            } else if (tip.equals("V")) {
                columnsaux = new String[]{"CODMARCADIS", "CODMODELO",
                        "CODNUMSER", "CODDATAREV", "VELVEH", "VELLIM"};
            } else if (tip.equals("S")) {
                columnsaux = new String[]{"CODMARCADIS", "CODMODELO",
                        "CODNUMSER", "CODDATAREV", "VELLIM"};
            }
            String ORDER_BY = " butlleti DESC ";

            Cursor cursor = managerDBSdCard.query("BUTLLETA", columnsaux,
                    select, null, null, null, ORDER_BY);

            // The device template is filled from columns 0 to 3, which all three lists share; then
            // only the block matching the type adds its measurements.
            if (cursor != null && cursor.moveToFirst()) {
                old = getString(R.string.impbut_descripextend_txtaparell)
                        .replace("#APARELLTIPUS#", aparell)
                        .replace("#APARELLMARCA#", cursor.getString(0))
                        .replace("#APARELLMODEL#", cursor.getString(1))
                        .replace("#APARELLNUMSERIE#", cursor.getString(2))
                        .replace("#APARELLDATACALIB#", cursor.getString(3));

                if (tip.equals("A")) {
                    cap = getString(R.string.impbut_descripextend_txtmesuresalc)
                            .replace("#PRIMERAH#", cursor.getString(4))
                            .replace("#PRIMERA#", cursor.getString(5))
                            .replace("#SEGONAH#", cursor.getString(6))
                            .replace("#SEGONA#", cursor.getString(7));
                }

                if (tip.equals("V")) {
                    vel = getString(R.string.impbut_descripextend_txtmesuresvel)
                            .replace("#VELVEH#", cursor.getString(4))
                            .replace("#VELLIM#", cursor.getString(5));
                }

                if (tip.equals("S")) {
                    // For S, column 4 is VELLIM in the list above, and its value fills #NIVELLDB#.
                    sil = getString(R.string.impbut_descripextend_txtmesuressoroll)
                            .replace("#NIVELLDB#", cursor.getString(4));
                }

                // The result is the description, then the device text, then the alcohol, speed and
                // noise parts; at most one of those three is non-empty.
                strdescripcio = strdescripcio + old + cap + vel + sil;
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return strdescripcio;
    }

    /**
     * Shows the progress dialog on the UI thread, performs the web call in doInBackground and
     * handles the reply back on the UI thread in onPostExecute.
     */
    private class AnularDenuncia extends AsyncTask<String, Void, String> {

        private ProgressDialog prog = new ProgressDialog(Anular.this,
                R.style.AlertDialog);

        @Override
        protected void onPreExecute() {

            String text = Anular.this.getResources().getString(
                    R.string.anular_dialog_anulando);

            prog.setMessage(text);
            // Not cancellable, so the agent cannot leave before the reply arrives.
            prog.setCancelable(false);
            prog.show();
        }

        @Override
        protected String doInBackground(String... data) {

            WSCalls ws = new WSCalls();
            // The returned text decides the outcome below: "OK", any text containing "Anulado", or
            // anything else treated as an error.
            String result = ws.SendSingleAnulacion(data[0], data[1], data[2],
                    data[3], data[4], getApplicationContext());
            Log.i("ANUL WSRESUTL:", result);
            return result;
        }

        @Override
        protected void onPostExecute(String data) {

            // Both success branches mark the ticket as cancelled locally and show a green toast.
            if (data.equals("OK")) {

                IniciBBDD.gb.updateButlletaAnulada(butlleti);

                Toast toastAnular = Toast.makeText(Anular.this, R.string.anular_dialog_anulada, Toast.LENGTH_LONG);
                TextView v1 = (TextView) toastAnular.getView().findViewById(android.R.id.message);
                v1.setTextColor(Color.GREEN);
                v1.setTextSize(12);
                toastAnular.show();

            } else if (data.contains("Anulado")) {

                IniciBBDD.gb.updateButlletaAnulada(butlleti);

                Toast toastAnular = Toast.makeText(Anular.this, R.string.anular_dialog_anulada, Toast.LENGTH_LONG);
                TextView v1 = (TextView) toastAnular.getView().findViewById(android.R.id.message);
                v1.setTextColor(Color.GREEN);
                v1.setTextSize(12);
                toastAnular.show();

            } else
            // El resultado es ERROR o no se ha conectado
            {

                // Strips the error prefix, so "Error#Timeout" is shown in red as "Timeout".
                String error = data.replace("Error#", "").replace("ERROR#", "");

                Toast toastAnular = Toast.makeText(Anular.this, error, Toast.LENGTH_LONG);
                TextView v1 = (TextView) toastAnular.getView().findViewById(android.R.id.message);
                v1.setTextColor(Color.RED);
                v1.setTextSize(12);
                toastAnular.show();
            }

            // Runs on every outcome, so after a failure the agent must reopen the screen to try
            // again.
            prog.dismiss();
            Anular.this.finish();
        }

    }
}
