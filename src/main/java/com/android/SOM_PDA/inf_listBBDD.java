/*
 * Shows a list of infractions read from two SQLite databases and returns the one the user picks to
 * the calling screen. onResume opens both databases read-only if they are not already open. It
 * then fills the list in one of three ways: favourites (first from INFRACCIONS_FAVORITES, then
 * DETINFRAC rows flagged FAVORITA), a filtered search of DETINFRAC driven by intent extras, or
 * distinct ALIAS_GRUA values. The label strings in results and the identifiers in dboides are
 * appended in the same loop iteration, so position i in one matches position i in the other. A tap
 * copies the chosen infraction's data into the shared Denuncia, sets the result and finishes; in
 * favourites mode a long press offers to delete the favourite.
 */
package com.android.SOM_PDA;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.Agents.SingletonAgent;
import com.android.SOM_PDA.Constants.Params;
import com.beans.IdiomaSingleton;
import com.utilities.Utilities;

import java.util.ArrayList;
import java.util.Locale;

public class inf_listBBDD extends ListActivity {

    /**
     * These are static, so every instance shares them. They start from IniciBBDD's handles and are
     * replaced in onResume only when null or closed.
     */
    public static SQLiteDatabase db_butlleti =IniciBBDD.dt.db_butlleti;
    public static SQLiteDatabase db_gravbut =IniciBBDD.gb.db_gravbut;



    /**
     * Filled from the CODLEGI extra in getListInfraccions. When it is non-null and does not
     * contain "TO" (case-insensitive), it becomes a prefix filter on IPRCODLEG.
     */
    public String CheckORD = "";

    /**
     * Identifiers that run parallel to the adapter rows; the favourites and search builders fill
     * it. Alias mode leaves it empty and resolves the identifier from the alias text instead.
     */
    private ArrayList<String> dboides;
    private Denuncia denuncia;

    private static final String TAG = "inf_listBBDD";

    /**
     * Set only in favourites mode; the long-press handler does nothing unless it is true.
     */
    private boolean favorit = false;

    /**
     * Holds the long-pressed position so the dialog's accept callback can read it after the
     * listener has returned.
     */
    private int pos = 0;

    /**
     * True between onResume and onPause. The "no results" alert is shown only while it is true.
     */
    private boolean isActivityRunning;

	private ArrayList<String> results = new ArrayList<String>();

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        // Reapplies the app language after a configuration change, such as a rotation or a locale
        // change.
        Utilities.SetIdioma(getApplicationContext());
    }

    @Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.list_inf);
		// Fetched once. refrescaDadesIfracioPerDboide later writes the selected infraction into
		// this same object.
		denuncia = SingletonDenuncia.getInstance().getDenuncia();
		results = new ArrayList<String>();
		dboides = new ArrayList<String>();
	}

    /**
     * If the handle is already open, only its locale is reset to the current language code.
     * Otherwise the file at dbPath is opened read-only, write-ahead logging is disabled and the
     * locale is set. On any exception the error is logged and the incoming handle is returned
     * unchanged, which may be null or closed.
     */
    private SQLiteDatabase openDb(SQLiteDatabase sqLiteDatabase, String dbPath) {
	    try {
	        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                sqLiteDatabase.setLocale(new Locale(IdiomaSingleton.getInstance().getCodidioma()));
            } else {
                sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
                sqLiteDatabase.disableWriteAheadLogging();
                sqLiteDatabase.setLocale(new Locale(IdiomaSingleton.getInstance().getCodidioma()));
            }
        } catch (Exception ex) {
	        Log.e(TAG, "onResume: " + ex.getLocalizedMessage());
        }

	    return sqLiteDatabase;
    }

	@Override
	protected void onResume() {
        super.onResume();

        isActivityRunning = true;
        // Each list builder only appends to dboides, so it must be emptied here. Without this, a
        // second resume would leave old identifiers in front and break the row-to-identifier
        // alignment.
        dboides.clear();

        if (db_butlleti == null || !db_butlleti.isOpen()) {
	        db_butlleti = openDb(db_butlleti, SessionSingleton.getInstance().getSession().getRutaArxiu_butlleti());
        }

        if (db_gravbut == null || !db_gravbut.isOpen()) {
            db_gravbut = openDb(db_gravbut, SessionSingleton.getInstance().getSession().getRutaArxiu_gravbut());
        }

        if (getIntent().getBooleanExtra("favorites", false)) {
            try {
                results = getListInfraccionsFavorites();
                // Appends to the list from the first call, so favourites from
                // INFRACCIONS_FAVORITES come first and DETINFRAC favourites follow.
                results = getListInfraccionsFavoritesButlleti(results);

                // An empty favourites list shows an alert whose accept button finishes the
                // activity.
                if(results.size() == 0 && isActivityRunning) {
                    MostraAlerta(this, "", getResources().getString(R.string.app_lst_noresults));
                }
            } catch(Exception e) {
                Log.e("inf_Favor", e.toString());
            }

            favorit = true;

        } else {
            // TipusButlleti defaults to "D" when unset. The session's type is set to "D" whatever
            // TipusButlleti holds.
            if (NovaDenTab.TipusButlleti  == null) NovaDenTab.TipusButlleti = "D"; //por defecto multas
            IniciBBDD.session.setTipusButlleti("D");

            try { //Obtenim les dades de la BBDD
                // Alias mode applies only when the type is "G" and the institution's
                // solicitud_infraccion_isAlias() returns true.
                if (NovaDenTab.TipusButlleti.equals("G") && IniciBBDD.institucio.solicitud_infraccion_isAlias())
                    results = getListAliasInfraccions();
                else
                    results = getListInfraccions();

            } catch (Exception ex) {
                Log.e("inf_listBBDD", "obtener infracciones(but="+NovaDenTab.TipusButlleti+"): "+ex.getLocalizedMessage());
                // finish() only schedules the close, so the adapter below is still set with
                // whatever results holds.
                finish();
            }
        }

        //ArrayAdapter amb l'array d'Strings que ens retorna la consulta
        setListAdapter(new ArrayAdapter<String>(this, R.layout.llistaelements, results));
        this.getListView().setLongClickable(true);
        // The same listener runs in every mode but acts only when favorit is true. Returning true
        // consumes the long press.
        this.getListView().setOnItemLongClickListener((av, v, pos, id) -> {
            if (favorit) {
                try {
                    this.pos = pos;
                    new AlertDialog.Builder(this, R.style.AlertDialog).setMessage(getString(R.string.eliminar_favorit_preg))
                            .setPositiveButton(R.string.app_acceptar, (dialog, which) -> {
                                // The deletion runs only if IniciBBDD.gb reports this identifier
                                // as a favourite. Otherwise an error toast is shown and nothing is
                                // removed.
                                if (IniciBBDD.gb.esInfraccioFavorita(dboides.get(this.pos))) {
                                    IniciBBDD.gb.eliminarInfraccioFavorita(dboides.get(this.pos));
                                    Toast.makeText(getApplicationContext(), getString(R.string.eliminar_favorit), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_eliminar_favorit_defecte), Toast.LENGTH_SHORT).show();
                                }
                            }).setNegativeButton("Cancelar", (dialog, which) -> {

                            }).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_eliminar_favorit), Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        });
	}

	@Override
	public void onListItemClick(ListView listView, View v, int pos, long id) {
		Intent intent = new Intent();

        try {
            String id_dboide;
            // In alias mode, results holds alias texts, not labels. The first matching IPRDBOIDE
            // is looked up, and the intent carries both that identifier and the alias.
            if(NovaDenTab.TipusButlleti.equals("G") && IniciBBDD.institucio.solicitud_infraccion_isAlias()) {
                id_dboide = this.results.get(pos);
                id_dboide = obtainFirstIprdboideOfAlias(id_dboide);
                intent.putExtra(Params.INFOID_RETURN, id_dboide);
                intent.putExtra("ALIAS", this.results.get(pos));
            } else {
                // In every other mode, dboides supplies the identifier, relying on its alignment
                // with the list rows.
                id_dboide = this.dboides.get(pos);
                intent.putExtra(Params.INFOID_RETURN, this.dboides.get(pos));
            }
            // Denuncia is updated before setResult, so the caller sees the new infraction data
            // when it receives RESULT_OK.
            refrescaDadesIfracioPerDboide(id_dboide);
            setResult(RESULT_OK, intent);
        } catch (Exception err) {
            // If anything above throws, no result is set and the caller receives the default
            // cancelled result, because finish() still runs.
            Log.e("ERR####:", err.getMessage());
        }

		finish();
	}

	@Override
    protected void onPause() {
		super.onPause();
		isActivityRunning = false;
	}


	/**
	 * A modal alert whose accept button closes the activity. It is used when the favourites list
	 * comes back empty.
	 */
	public void MostraAlerta(Context context, String titulo, String mensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
		builder.setTitle(titulo).
				setMessage(mensaje).
				setPositiveButton(R.string.app_acceptar,
						(dialog, which) -> finish()
                ).
				show();
	}

	
	/**
	 * Reads the first DETINFRAC row for the identifier and copies the legal code, apartado,
	 * article, option and mandatory-observation value into Denuncia, then sets its infraction id.
	 * If no row matches, Denuncia is left untouched. Errors are logged, and the cursor is closed
	 * in every case.
	 */
	private void refrescaDadesIfracioPerDboide(String dboide){
        Cursor cursorObserv = null;

        try {

            String query_infrac = "SELECT IPRCODLEG,IPRAPARTA,IPRARTICU,IPROPCION,OBSERVACIO_OBLIGATORIA  FROM DETINFRAC WHERE IPRDBOIDE = ? LIMIT 1";
            cursorObserv = db_butlleti.rawQuery(query_infrac, new String[]{dboide});

            if ((cursorObserv != null)) {

                if (cursorObserv.moveToFirst()) {
                    denuncia.setDenCodLeg(cursorObserv.getString(0));
                    denuncia.setDenApartat(cursorObserv.getString(1));
                    denuncia.setDenArticle(cursorObserv.getString(2));
                    denuncia.setDenOpcio(cursorObserv.getString(3));
                    denuncia.setObservacioInfraccioObligatori(cursorObserv.getString(4));

                    denuncia.setIdInfraccio(dboide);
                }
            }
        }catch(Exception e){
            Log.e(TAG, "refrescaDadesIfracioPerDboide: " + e.getLocalizedMessage());
        } finally {
            if (cursorObserv != null && !cursorObserv.isClosed()) {
                cursorObserv.close();
            }
        }
	}

    /**
     * Returns the distinct ALIAS_GRUA values that are neither empty nor null, sorted ascending. No
     * rows leads to one closing dialog and an exception to another; either way, whatever was
     * collected is returned. dboides is not touched.
     */
    private ArrayList<String> getListAliasInfraccions() {
        ArrayList<String> elementslist = new ArrayList<String>();
        Cursor c = null;

        try {

            c = db_butlleti.rawQuery("SELECT DISTINCT ALIAS_GRUA FROM DETINFRAC WHERE ALIAS_GRUA <> '' AND ALIAS_GRUA IS NOT NULL ORDER BY ALIAS_GRUA ASC", null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        elementslist.add(c.getString(0));
                    } while (c.moveToNext());

                } else {
                    show_finish_error(getResources().getString(R.string.alias_notWork), getResources().getString(R.string.alias_vacios_message));
                }
            }
        } catch(Exception ex) {
            show_finish_error(getResources().getString(R.string.alias_notFound),getResources().getString(R.string.alias_notFound_message));
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return elementslist;
    }

    /**
     * Returns IPRDBOIDE from one row with this alias, or null if there is none. Because LIMIT 1
     * has no ORDER BY, SQLite chooses which row is returned when several rows share the alias.
     */
    private String obtainFirstIprdboideOfAlias(String idAlias){
        Cursor c = null;
        String dboide = null;

        try {
            String queryAlias = "SELECT IPRDBOIDE FROM DETINFRAC WHERE ALIAS_GRUA = ? LIMIT 1";

            c = db_butlleti.rawQuery(queryAlias, new String[]{idAlias});
            if (c != null) {
                if (c.moveToFirst()) {
                    dboide = c.getString(0);
                } else {
                    show_finish_error(getResources().getString(R.string.alias_notWork), getResources().getString(R.string.alias_vacios_message));
                }
            }
        } catch(Exception ex) {
            show_finish_error(getResources().getString(R.string.alias_notFound),getResources().getString(R.string.alias_notFound_message));
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return dboide;
    }

	/**
	 * The query starts with "WHERE 1=1" so each optional filter can uniformly append " AND ...".
	 * Every "?" gets its value added to queryArgs in the same order the placeholders appear.
	 */
	private ArrayList<String> getListInfraccions() {
        String importe;
		ArrayList<String> elementslist = new ArrayList<String>();
		ArrayList<String> queryArgs = new ArrayList<String>();
		    
    	String COD_INF = getIntent().getStringExtra("CODIINF");
    	String COD_APA = getIntent().getStringExtra("CODAPART");
        String COD_DES = getIntent().getStringExtra("CODIDESC");
        // An agent of type "G" sees only rows with IPRTIPINFR = 'Y'; any other agent sees only
        // rows where it differs.
        Boolean isGrua = (SingletonAgent.getInstance().agent.getTipo().equals("G"));

        this.CheckORD = getIntent().getStringExtra("CODLEGI");
        String query_infrac = "SELECT IPRCODLEG,IPRDESCRI,IPRCODPRO,IPRARTICU,IPRAPARTA,IPROPCION,IPRPUNTOS,IPRDBOIDE,IPRIMPORT  FROM DETINFRAC WHERE 1=1 ";
        if (this.CheckORD != null) {
            // Example: CODLEGI "to" adds no filter, while "LS" adds IPRCODLEG LIKE 'LS%'.
            if (!this.CheckORD.toUpperCase().contains("TO")){
                // This assigns the same text the query already holds at this point, so nothing
                // appended earlier is lost.
                query_infrac = "SELECT IPRCODLEG,IPRDESCRI,IPRCODPRO,IPRARTICU,IPRAPARTA,IPROPCION,IPRPUNTOS,IPRDBOIDE,IPRIMPORT  FROM DETINFRAC WHERE 1=1 ";
                query_infrac += " AND IPRCODLEG LIKE ? || '%'";
                queryArgs.add(this.CheckORD);
            }
        }  
    			
		if (COD_INF != null)
		{
            query_infrac += " AND IPRCODPRO = ?";
            queryArgs.add(COD_INF);
		} 
		
		if (COD_APA != null)
		{
			// An empty apartado is treated like a missing one, and no filter is added.
			if (COD_APA.length() > 0){
				query_infrac += " AND IPRAPARTA = ?";
				queryArgs.add(COD_APA);
			}
		}
		
		if (isGrua) {
             query_infrac += " AND IPRTIPINFR = 'Y'";
		} else {
             query_infrac += " AND IPRTIPINFR <> 'Y'";
		}
		
		if (COD_DES != null)
		{
            COD_DES = COD_DES.toLowerCase();
			String acentos[] = {"à", "á", "a", "è", "é", "e", "í", "ì", "i", "ù", "ú", "ü", "u", "ò", "ó", "o", "ñ", "ç"};

            // The regex accepts digits with an optional decimal part, such as "12" or "12.5", but
            // not "12." or "abc". A numeric search matches substrings of the article, amount or
            // IPRCODPRO, which is why the value is bound three times.
            if (COD_DES.matches("\\d+(?:\\.\\d+)?")) {
                query_infrac += " AND ( IPRARTICU LIKE '%' || ? || '%'";
                query_infrac += " OR IPRIMPORT LIKE '%' || ? || '%'";
                query_infrac += " OR IPRCODPRO LIKE '%' || ? || '%' ) ";
                queryArgs.add(COD_DES);
                queryArgs.add(COD_DES);
                queryArgs.add(COD_DES);
            } else {
                // Comparacio sense accents entre la descripcio i el text cercat
                if (COD_DES.length() > 2) {
                    // Both sides drop the same accents: SQL replace() on the lowered description
                    // and Java replace() on the search text. Example: "Semàfor" becomes "semafor"
                    // and matches a description "Semàfor vermell". The letters ñ and ç are left
                    // unchanged on both sides. Only searches of three or more characters filter at
                    // all.
                    query_infrac += " AND replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(IPRDESCRI), 'á','a'), 'à','a'), 'è','e'), 'é','e'), 'í','i'), 'ì','i'), 'ò','o') ,'ó','o') ,'ù','u'),'ú','u'),'ü','u') LIKE '%' || ? || '%' ";
                    queryArgs.add(COD_DES.replace('á', 'a').replace('à', 'a').replace('è', 'e').replace('é', 'e')
                            .replace('í', 'i').replace('ì', 'i').replace('ò', 'o').replace('ó', 'o')
                            .replace('ù', 'u').replace('ú', 'u').replace('ü', 'u'));
                } else {
                    // Two characters or fewer add no description filter.
                }
            }
		}

		
		// Para asegurarnos que solo cargamos respuestas adecuadas al tipo.
		if (NovaDenTab.TipusButlleti.equals("D") || NovaDenTab.TipusButlleti.equals("G")) {
			// Types "D" and "G" keep rows whose LEGTRAFICO holds any of four true spellings; any
			// other type keeps the four false spellings.
			query_infrac += " AND (LEGTRAFICO = 'T' OR  LEGTRAFICO = 'True'  OR  LEGTRAFICO = 'true' OR  LEGTRAFICO = '1')";
		} else {
            query_infrac += " AND (LEGTRAFICO = 'F' OR  LEGTRAFICO = 'False'  OR  LEGTRAFICO = 'false' OR  LEGTRAFICO = '0')";
		}

        // date(iprfechas,'+1 day') yields 'YYYY-MM-DD' for the next day, and it is compared as
        // text with 'YYYY-MM-DD HH:MM:SS' for now. A row dated day X therefore stays listed
        // through the whole of day X and disappears on day X+1. Rows with a null date always stay.
        query_infrac +=  " AND (date(iprfechas,'+1 day') > datetime('now','localtime') or date(iprfechas,'+1 day') is null )";
        query_infrac +=  " AND (SOM_AZUL != 1 OR SOM_AZUL IS NULL)";

        query_infrac +=  " ORDER BY " + " IPRARTICU ASC, IPRAPARTA, IPRDESCRI ";
        // At most 200 rows are returned, after sorting by article, apartado and description.
        query_infrac +=  " LIMIT 200";
	
		Log.i("GSANC","SQl: " + query_infrac);	
		Cursor c = db_butlleti.rawQuery(query_infrac, queryArgs.toArray(new String[0]));
        if (c != null) {
            try {
            // A null or empty apartado or option becomes "" and is left out of the label.
            if ((c.getCount() != 0) && c.moveToFirst()) {
                do {
                    Log.i("GSANC", "SQl RES: " + c.getString(0) + ","
                            + c.getString(1) + "," + c.getString(2) + "," + c.getString(3) +
                            "," + c.getString(4) + "," + c.getString(5) + "," + c.getString(6) + "," +
                            c.getString(7) + "," + c.getString(8) + ",");
                    // Codigo de infraccion
                    String codLeg = c.getString(0);
                    String desInf = c.getString(1);
                    String codPro = c.getString(2);
                    String artDesc = c.getString(3).trim();
                    String apartado;
                    if (c.getString(4) != null)
                        apartado = c.getString(4).trim();
                    else
                        apartado = "";

                    String opcion;
                    if (c.getString(5) != null)
                        opcion = c.getString(5).trim();
                    else
                        opcion = "";

                    String dboide = c.getString(7).trim();

                    // Example: amount "80" is shown as "(80€)".
                    importe = c.getString(8).trim() + "€";

                    // Añadimos los campos a los arrays
                    String articuloPuntos = "Art." + artDesc;
                    // Example: article "7", apartado "1" and an empty option give "Art.7 Apt.1".
                    // The full label is short legal name, "(IPRCODPRO)", article part and amount,
                    // then the description on a second line.
                    if (!apartado.equals(""))
                        articuloPuntos += " Apt." + apartado;
                    if (!opcion.equals(""))
                        articuloPuntos += " Opc." + opcion;

                    // One lookup per row through IniciBBDD.dt turns IPRCODLEG into the short legal
                    // name shown first in the label.
                    String legNomCorto = IniciBBDD.dt.selectlegnomleg(codLeg);

                    elementslist.add(legNomCorto + " (" + codPro + ") " + articuloPuntos + " (" + importe + ")\n" + desInf);
                    // Added in the same iteration as the label, so both lists keep the same length
                    // and order.
                    dboides.add(dboide);

                } while (c.moveToNext());
            }
            } finally {
                c.close();
            }
        }

		return elementslist;
    }

	
	/** Carga las infracciones busqueda favoritos
	 */	
	private ArrayList<String> getListInfraccionsFavorites() {
        String importe;

        String tabla = "INFRACCIONS_FAVORITES";

		ArrayList<String> elementslist = new ArrayList<String>();
		String query_infrac = "";
		
    	Boolean isGrua = getIntent().getBooleanExtra("grua", false);
   		
 		query_infrac = "SELECT IPRCODLEG,IPRDESCRI,IPRCODPRO,IPRARTICU,IPRAPARTA,IPROPCION,IPRPUNTOS,IPRDBOIDE,IPRIMPORT  FROM " + tabla + " WHERE 1=1 ";
		
		if (NovaDenTab.TipusButlleti.equals("D")) {
			query_infrac += " AND(LEGTRAFICO = 'T' OR  LEGTRAFICO = 'True'  OR  LEGTRAFICO = 'true' OR  LEGTRAFICO = '1')";
		} else {
            query_infrac += " AND (LEGTRAFICO = 'F' OR  LEGTRAFICO = 'False'  OR  LEGTRAFICO = 'false' OR  LEGTRAFICO = '0')";
		}
		
		if (isGrua) {
             query_infrac += " AND IPRTIPINFR = 'Y'";
		} else {
             query_infrac += " AND IPRTIPINFR != 'Y'";
		}

        query_infrac +=  " AND (SOM_AZUL != 1 OR SOM_AZUL IS NULL)";

		query_infrac +=  " ORDER BY "+ InfraccioBBDD.ParamOrdre1Infrac;	
		query_infrac += " , IPRARTICU, IPRAPARTA, IPRDESCRI ";
		
		Log.i("GSANC","SQl: " + query_infrac);
        try {
            Cursor c = db_gravbut.rawQuery(query_infrac, null);
            if ((c != null)) {
                try {
                if (c.moveToFirst()) {
                    do {
                        String dboide = c.getString(7).trim();

                        // A favourite is listed only when UtlButlleti.existeixInfraccio returns
                        // true for its identifier, article, apartado and option. Skipped rows add
                        // nothing to either list.
                        if (UtlButlleti.existeixInfraccio(dboide, c.getString(3), c.getString(4), c.getString(5))) {
                            Log.i("GSANC", "SQl RES: " + c.getString(0) + ","
                                    + c.getString(1) + "," + c.getString(2) + "," + c.getString(3) +
                                    "," + c.getString(4) + "," + c.getString(5) + "," + c.getString(6) + "," +
                                    c.getString(7) + "," + c.getString(8) + ",");
                            // Codigo de infraccion
                            String codLeg = c.getString(0);
                            String desInf = c.getString(1);
                            String codPro = c.getString(2);
                            String artDesc = c.getString(3).trim();
                            String apartado;
                            if (c.getString(4) != null)
                                apartado = c.getString(4).trim();
                            else
                                apartado = "";

                            String opcion;
                            if (c.getString(5) != null)
                                opcion = c.getString(5).trim();
                            else
                                opcion = "";

                            importe = c.getString(8).trim() + "€";

                            // Añadimos los campos a los arrays
                            String articuloPuntos = "Art." + artDesc;
                            if (!apartado.equals(""))
                                articuloPuntos += " Apt." + apartado;
                            if (!opcion.equals(""))
                                articuloPuntos += " Opc." + opcion;

                            String legNomCorto = IniciBBDD.dt.selectlegnomleg(codLeg);

                            elementslist.add(legNomCorto + " (" + codPro + ") " + articuloPuntos + " (" + importe + ")\n" + desInf);

                            dboides.add(dboide);
                        }
                    } while (c.moveToNext());
                }
                } finally {
                    c.close();
                }
            }
        } catch (SQLException err) {
            Log.e("Error favorites", err.toString());
        }

		return elementslist;
	}

    /**
     * Appends DETINFRAC rows whose FAVORITA holds any true form to the list passed in, and adds
     * their identifiers to dboides. It has no IPRTIPINFR filter and no existence check, and it
     * uses the same ordering as the favourites table.
     */
    private ArrayList<String> getListInfraccionsFavoritesButlleti(ArrayList<String> elementslist) {
        String importe;
        String query_infrac = "SELECT IPRCODLEG,IPRDESCRI,IPRCODPRO,IPRARTICU,IPRAPARTA,IPROPCION,IPRPUNTOS,IPRDBOIDE,IPRIMPORT  FROM DETINFRAC WHERE 1=1 ";

        // Para asegurarnos que solo cargamos respuestas adecuadas al tipo.
        if (NovaDenTab.TipusButlleti.equals("D")) {
            query_infrac += " AND (LEGTRAFICO = 'T' OR  LEGTRAFICO = 'True'  OR  LEGTRAFICO = 'true' OR  LEGTRAFICO = '1')";
        } else {
            query_infrac += " AND (LEGTRAFICO = 'F' OR  LEGTRAFICO = 'False' OR  LEGTRAFICO = 'false' OR  LEGTRAFICO = '0')";
        }

        query_infrac += " AND (SOM_AZUL != 1 OR SOM_AZUL IS NULL)";
        // FAVORITA=1 lets SQLite's type affinity match a stored numeric or text 1 alongside the
        // text spellings.
        query_infrac += " AND (FAVORITA='true' OR FAVORITA='True' OR FAVORITA='T' OR FAVORITA=1)";

        query_infrac +=  " ORDER BY "+ InfraccioBBDD.ParamOrdre1Infrac;
        query_infrac += " , IPRARTICU, IPRAPARTA, IPRDESCRI ";

        Log.i("GSANC","SQl: " + query_infrac);
        Cursor c = db_butlleti.rawQuery(query_infrac, null);
        if ((c != null)) {
            try {
            if (c.moveToFirst()) {
                do {
                    Log.i("GSANC", "SQl RES: " + c.getString(0) + ","
                            + c.getString(1) + "," + c.getString(2) + "," + c.getString(3) +
                            "," + c.getString(4) + "," + c.getString(5) + "," + c.getString(6) + "," +
                            c.getString(7) + "," + c.getString(8) + ",");
                    // Codigo de infraccion
                    String codLeg = c.getString(0);
                    String desInf = c.getString(1);
                    String codPro = c.getString(2);
                    String artDesc = c.getString(3).trim();
                    String apartado;
                    if (c.getString(4) != null)
                        apartado = c.getString(4).trim();
                    else
                        apartado = "";

                    String opcion;
                    if (c.getString(5) != null)
                        opcion = c.getString(5).trim();
                    else
                        opcion = "";

                    String dboide = c.getString(7).trim();

                    importe = c.getString(8).trim() + "€";


                    // Añadimos los campos a los arrays
                    String articuloPuntos = "Art." + artDesc;
                    if (!apartado.equals(""))
                        articuloPuntos += " Apt." + apartado;
                    if (!opcion.equals(""))
                        articuloPuntos += " Opc." + opcion;

                    String legNomCorto = IniciBBDD.dt.selectlegnomleg(codLeg);

                    elementslist.add(legNomCorto + " (" + codPro + ") " + articuloPuntos + " (" + importe + ")\n" + desInf);

                    dboides.add(dboide);

                } while (c.moveToNext());
            }
            } finally {
                c.close();
            }
        }

        return elementslist;
    }

    /**
     * Shows a warning dialog whose accept button finishes the activity. The call does not block,
     * so the caller keeps running and returns what it has collected.
     */
    private void show_finish_error(String titulo, String mensaje) {
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle(titulo).setMessage(mensaje)
                .setPositiveButton(R.string.app_acceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)	{
                        finish();
                    }
                }).show();
    }

}
