/*
 * Wraps one shared SQLite database file, held in the static db_butlleti, that stores reference
 * tables such as DETINFRAC, AGENT, CARRER, TIPVEH, NONOTI, MATRICULES_ESPECIALS and
 * INSTIPARAMETRES. Constructors, reopen and several helpers open that connection on demand from
 * the session's path, and any method may find it closed by another. Most methods splice their
 * arguments into SQL, read the first row or every row, and return strings, lists or positioned
 * cursors that the caller must close. Others copy infraction data into the Denuncia singleton or
 * alter the schema. The rest build ticket numbers and annulment keys from terminal counters,
 * institution settings and lookups in BUTLLETA.
 */
package com;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.Pair;

import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.beans.DenunciaSomOcr;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.MConsultaMatriculasEspeciales;
import com.beans.PropostaCar.MotiuDesestimacio;
import com.beans.Session;
import com.beans.dbObject;
import com.beans.dbObjectNonotify;
import com.constants.ConstSession;
import com.consultesSQL.LegislacioFactory;
import com.ipaulpro.afilechooser.R;
import com.utilities.Utilities;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UtlButlleti {

	// ////// CONSTANTS
	private String activityNom = "UtlButlleti";
	/**
	 * Single connection shared by every instance and every static method here. Any method that
	 * finds it null or closed may replace it, and get_instiparametre or crearTaulaifNoExsist may
	 * close or reopen it, so each caller sees whatever state the last one left.
	 */
	public static SQLiteDatabase db_butlleti;

	/**
	 * Holds the CNTBUT or CNTBUTSAN value read most recently by GeneraCodiDen or
	 * GeneraCodiDenDIBA; each of those calls overwrites it.
	 */
	public static String comptadorActual;
	/**
	 * Session whose butlletí path existeixCamp and getFineType use to reopen the database; the
	 * first constructor and the three-argument existeixCamp overwrite it.
	 */
	public static Session butlletíSession;
	// constants de la base de dades
	private static final String TABLE_NAME1 = "BUTLLETA";
	private static final int DATABASE_VERSION1 = 4;

	private Context context; 
	private boolean isChecked = false;
	private boolean test;
	private String TAGE = "UtlButlleti - ERROR";
	/**
	 * Minute-of-day value of the last key built by getClauAnulacioParkeon or
	 * getClauAnulacioParkeonActualitzat. It is shared across calls so that ajustarMin can force
	 * the minute field of each new key above the previous one.
	 */
	private static int minuts_ant_butlleta = 0;
	private IdiomaSingleton idiomaSingleton;
	 
	/**
	 * Opens the shared connection only when it is null or closed and the file exists under the
	 * session's path; when it is already open, it just reapplies the locale from IdiomaSingleton.
	 * isChecked becomes true whenever no exception is thrown, even if the file was missing and
	 * nothing was opened. Exceptions are swallowed and leave isChecked false.
	 */
	public UtlButlleti(Context context2, Session session) {
		context = context2;
		isChecked = false;
		try { 
			// Només necessito obrir el butlleti una vegada
			if (db_butlleti != null && db_butlleti.isOpen()) {
				Locale locale = new Locale(IdiomaSingleton.getInstance().getCodidioma());
				db_butlleti.setLocale(locale);
			} else { 
				String ruta = SessionSingleton.getInstance().getSession().getRutaArxiu_butlleti();
				File myButlleti = new File(ruta);
				// The file is made writable before it is opened read-write below.
				myButlleti.setWritable(true);
				if (checkDataBaseFile(ruta)) {
					db_butlleti = SQLiteDatabase.openDatabase(ruta, null, SQLiteDatabase.OPEN_READWRITE);
					db_butlleti.disableWriteAheadLogging();

					Locale locale = new Locale(IdiomaSingleton.getInstance().getCodidioma());

					db_butlleti.setLocale(locale);
				}
			}
			isChecked = true;
		} catch (Exception e) {
			e.getMessage();
		}

		// Runs after the try, so the static session is updated even when opening failed.
		butlletíSession= SessionSingleton.getInstance().getSession();

	}


	/**
	 * Opens the given path directly, without the existence check the other constructor makes. It
	 * leaves context null, and checkDataBaseFile dereferences context, so code that reaches
	 * checkDataBaseFile (tryOpenIfClosed or updateAgent while the connection is closed) depends on
	 * an instance built by the first constructor.
	 */
	public UtlButlleti(String ruta, Context context2) {
		isChecked = false;
		context2.getDatabasePath(ruta).getAbsolutePath();
		try { 
			if (db_butlleti != null && db_butlleti.isOpen()) {
				db_butlleti.setLocale(new Locale(IdiomaSingleton.getInstance().getCodidioma()));
			} else {
				File myPath = new File(ruta);
				myPath.setWritable(true);
				db_butlleti =  SQLiteDatabase.openDatabase(ruta, null, SQLiteDatabase.OPEN_READWRITE);
				db_butlleti.setLocale(new Locale(IdiomaSingleton.getInstance().getCodidioma()));
				db_butlleti.disableWriteAheadLogging();
			}
			isChecked = true;
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Picks the number generator from the institution's numeric format through
	 * FactoryGeneradorNumButlleti and falls back to format 0 when the format string cannot be
	 * parsed, for example when it is non-numeric. Generation runs only when SessionSingleton holds
	 * a session, with an empty origin field and origin type "N".
	 */
	public static void crearNumButlleta(Context context,  Institucio institucio,String butlleti) {
		UtlGravBut butlet = new UtlGravBut(context, SessionSingleton.getInstance().getSession());
		iGeneradorNumButlleti generadorButlleti = null;
		try{
			
			Integer formatButlleta = Integer.parseInt(institucio.getFormatButlleta());
			if(formatButlleta != null){
				generadorButlleti = FactoryGeneradorNumButlleti.generaNumButlleti(formatButlleta);
			}
		}catch(Exception ex){
			Log.e("Principal:", "crearNumButlleta() " + ex.getMessage().toString());
			generadorButlleti = FactoryGeneradorNumButlleti.generaNumButlleti(0);
		}
		
		SessionSingleton singletonSession = SessionSingleton.getInstance();
		if(singletonSession.hasSession()){
			String cmpOrigen = "";
			String tipusOrigen = "N";
			generadorButlleti.generaNumButlleti(cmpOrigen, institucio, butlleti, singletonSession.getSession(), butlet, tipusOrigen, institucio.getIdTerminal());
		}
		

	}

	/**
	 * valor is bound as a parameter, but the table and column names are concatenated, so they must
	 * be plain identifiers. Errors are logged and swallowed.
	 */
	public static void deleteFila(String taula,String id, String valor) {
		try {
			String sql= "DELETE  FROM "+taula+
					" WHERE "+id+" = ?";
			db_butlleti.execSQL(sql, new Object[] {valor});
		} catch (Exception ex) {
			Log.e("errSOM_PDA: ZonaBlava","selectZonaCarrer " + ex.getMessage().toString());
		}

	}


	/**
	 * Reads AGEAZUL for the agent code and reopens the shared connection read-only if it was
	 * closed. Returns true for the stored values "true", "1", "True" or "T", or when the code is
	 * "9998" even without a matching row. Any exception during the query returns false.
	 */
	public static boolean AgenteAzul(String agente) {
        String consulta = "";
        boolean esZonaAzul = false;
        Cursor cursor = null;
        
        String sql ="";
        try {
            sql = "SELECT AGEAZUL" +
                    " FROM" + 
                    " AGENT" + 
                    " WHERE CODIAGENT='" + agente + "'";

            // Obrim Base de dades
            if(!db_butlleti.isOpen()) {
                db_butlleti = db_butlleti.openDatabase(db_butlleti.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }
            cursor = db_butlleti.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst())  {
                consulta = cursor.getString(0);
            }           
        } catch (Exception ex) {
            return false;
        } finally {
            if (cursor != null){
                if (!cursor.isClosed()){
                    cursor.close();
                }
            }
        }
        
        if (consulta.equals("true") || consulta.equals("1") || consulta.equals("True") || consulta.equals("T") || agente.equals("9998")) {
            esZonaAzul=true;
        }
        return esZonaAzul;
    }


	/**
	 * Returns DESCRIPCION from the CFG_TRAMOS_PDA row whose SOM_ID equals ZonaId, or "" when no
	 * row matches.
	 */
	public static String getZonaPorArea(String ZonaId, UtlButlleti utlBut){
		String consulta = "";
		String group_id_From_Child = "";
		Cursor cursor = null;

		cursor  = db_butlleti.rawQuery("SELECT DESCRIPCION FROM CFG_TRAMOS_PDA WHERE SOM_ID ='" + ZonaId +"'", null);
		if (cursor != null){
			if(cursor.moveToFirst()){  
				consulta = cursor.getString(0);
				cursor.close();
				return consulta;
			}
			cursor.close();
		}          
		if(cursor.getCount() == 0){
			return "";
		}
		return group_id_From_Child; 
	}
	
	/**
	 * Loads every CFG_TRAMOS_PDA row of one zone into TramoPda objects. Each field is read inside
	 * its own try, so a missing column or a bad value is logged and leaves only that field unset,
	 * and the row is still added. A failing query is logged, and the method returns the rows
	 * gathered so far, possibly none.
	 */
	public List<TramoPda> getTramosPdaByZona(String zonaSomintec) {
		final String log_tag= "GSANC";
		final String tablename = "CFG_TRAMOS_PDA";
		final String KEY_SOM_ID ="SOM_ID";
		final String KEY_INSTIT_FK_ID ="ID_INST";
		final String KEY_DESCRIPTION ="DESCRIPCION";
		final String KEY_NUM_PLAZAS ="NUM_PLAZAS";
		final String KEY_FECHA_BAJA = "FECHA_BAJA";
		final String KEY_ZONA_SOMINTEC_FK ="ZONA_SOMINTEC_FK";
		final String KEY_TEMPORADA_FK ="TEMPORADA_FK";

		List<TramoPda> listaTramos = new ArrayList<TramoPda>();
		String columnas[]  = new String [] {
				KEY_SOM_ID,
				KEY_INSTIT_FK_ID,
				KEY_DESCRIPTION,
				KEY_NUM_PLAZAS,
				KEY_FECHA_BAJA,
				KEY_ZONA_SOMINTEC_FK,
				KEY_TEMPORADA_FK
		} ;

		Cursor mCursor;
		TramoPda tramoPda;

		try {
			mCursor = db_butlleti.rawQuery("select " +
					" " + KEY_SOM_ID + ", " +
					KEY_INSTIT_FK_ID + ", " +
					KEY_DESCRIPTION + ", " +
					KEY_NUM_PLAZAS + ", " +
					KEY_FECHA_BAJA + ", " +
					KEY_ZONA_SOMINTEC_FK + ", " +
					KEY_TEMPORADA_FK +
					" from " + tablename +
					" WHERE " + KEY_ZONA_SOMINTEC_FK + " = '" + zonaSomintec + "'", null );

			if (mCursor.moveToFirst()) {
				do {
					tramoPda = new TramoPda();
					// The columnas array drives the switch; a column selected in the SQL but left
					// out of this array is never copied.
					for (String columna: columnas ){
						try {
							int index = mCursor.getColumnIndex(columna);
							switch  (columna){
							case KEY_SOM_ID:
								tramoPda.setSomid(mCursor.getLong(index));
								break;
							case KEY_INSTIT_FK_ID:
								tramoPda.setInstit(mCursor.getString(index));
								break;
							case KEY_DESCRIPTION:
								tramoPda.setDescription(mCursor.getString(index));
								break;
							case KEY_NUM_PLAZAS:
								tramoPda.setNumPlazas(mCursor.getInt(index));
								break;
							case KEY_FECHA_BAJA:
								tramoPda.setFechaBaja(mCursor.getString(index));
								break;
							case KEY_ZONA_SOMINTEC_FK:
								tramoPda.setZonaSomintec(mCursor.getString(index));
								break;
							case KEY_TEMPORADA_FK:
								tramoPda.setTemporada(mCursor.getString(index));
								break;
							}
						} catch  (Exception ex){
							Log.e(TAGE, ex.getMessage());
						}
					}
					listaTramos.add(tramoPda);
				} while (mCursor.moveToNext());
				mCursor.close();
			} else {
				mCursor.close();
			}
		} catch (Exception e) {
			Log.e(log_tag, e.getMessage() );
		}

		return listaTramos;
	}

	/**
	 * Same lookup as AgenteAzul, on AGEGRUA, but it accepts only "1", "True" or "T", has no
	 * special agent code and expects the connection to be open already.
	 */
	public boolean AgenteGrua(String agente) {
        String consulta = "";
        boolean esZonaAzul = false;
        Cursor cursor = null;

        String sql ="";
        try {
            sql = "SELECT AGEGRUA FROM AGENT"
                + " WHERE CODIAGENT='" + agente + "'";

            cursor = db_butlleti.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst())  {
                consulta = cursor.getString(0);
            }
        } catch (Exception ex) {
            return false;
        } finally {
            if (cursor != null){
                if (!cursor.isClosed()){
                    cursor.close();
                }
            }
        }

        if (consulta.equals("1") || consulta.equals("True") || consulta.equals("T")) {
            esZonaAzul=true;
        }
        return esZonaAzul;
    }


	/**
	 * Joins the street prefix and the name with one space: CALCODSIG "C/" and CALNOMCAL "Major"
	 * give "C/ Major". Returns "" when no row matches or on error.
	 */
	public static String selectNomCarrer(String codigoCalle)
	{
		String NomCarrer = "";
		Cursor qcursor = null;


		try {
			String sql = "SELECT CALCODSIG,CALNOMCAL "+ 
					"FROM CARRER "+
					"WHERE CALDBOIDE='" + codigoCalle + "'";
			qcursor = db_butlleti.rawQuery(sql, null);

			if (qcursor!= null && qcursor.moveToFirst()) {
				NomCarrer = qcursor.getString(0)+" "+qcursor.getString(1);
			}
			if (qcursor != null) {
				qcursor.close();
			}
		} catch (Exception ex) {
			Log.e("errSOM_PDA: ZonaBlava","selectNomCarrer " + ex.getMessage().toString());
		}

		return NomCarrer; 
	}

	/**
	 * Returns CALCODCAL for the street id, or "" when there is no row or the query fails.
	 */
	public static String selectCodCarrer(String codigoCalle)
	{
		String CodCarrer = "";
		Cursor qcursor = null;
		try {
			String sql = "SELECT CALCODCAL FROM CARRER WHERE CALDBOIDE='" + codigoCalle + "'";
			qcursor = db_butlleti.rawQuery(sql, null);

			if (qcursor!= null) {
				if (qcursor.moveToFirst()) {
					CodCarrer = qcursor.getString(0) ;
				}
				qcursor.close();
			}
		} catch (Exception ex) {
			Log.e("errSOM_PDA: ZonaBlava","selectCodCarrer " + ex.getMessage().toString());
		}

		return CodCarrer;
	}




	/**
	 * Only rows with a non-null SOM_AZUL are considered; returns the description, or "" when there
	 * is no match or an error.
	 */
	public static String getInfraccio(String iprid) {
		String texto = "";
		Cursor cursor = null;

		try {
			cursor = db_butlleti.rawQuery(
	                  "SELECT IPRDESCRI"
	                + " FROM DETINFRAC"
	                + " WHERE SOM_AZUL is not NULL AND IPRDBOIDE= '" + iprid +"'", null);
			
			if (cursor != null && cursor.moveToFirst()) {
				texto = cursor.getString(0);
			}
			if (cursor != null) cursor.close();

		} catch (Exception ex) {
			Log.e("errSOM_PDA: ZonaBlava","onActivityResult " + ex.getMessage().toString());
		}

		return texto;
	}


	/**
	 * Finds the description by article, section and option instead of by id, again only among rows
	 * with SOM_AZUL set. The first match wins, and "" means there was no match or an error.
	 */
	public String getInfraccioDescByArticuloApartadoOpcion(String articulo,String apartado, String opcion) {
		String texto = "";
		Cursor cursor = null;

		try {
			cursor = db_butlleti.rawQuery(
	                  "SELECT IPRDESCRI"
	                + " FROM DETINFRAC"
	                + " WHERE SOM_AZUL is not NULL"
	           	    + " AND IPRARTICU = '"+articulo+"'"
	        	    + " AND IPRAPARTA = '"+apartado+"'"
	                + "  AND IPROPCION = '"+opcion+"'", null);
			
			if (cursor != null && cursor.moveToFirst()) {
				texto = cursor.getString(0);
			}
			if (cursor != null) cursor.close();

		} catch (Exception ex) {
			Log.e("errSOM_PDA: ZonaBlava","onActivityResult " + ex.getMessage().toString());
		}

		return texto;
	}
	
	/**
	 * Exact match on the brand description; selectCodeMarca is the partial-match variant.
	 */
	public static String getCodMarca(String DesMarca)
	{
		String CodMarca = "";
		Cursor qcursor = null;


		try {
			String sql ="SELECT TTICODELE"+ 
					" FROM MARCA"+
					" WHERE TTIDESELE='"+DesMarca+"'";
			qcursor = db_butlleti.rawQuery(sql,null);

			if (qcursor != null) {
				if (qcursor.moveToFirst()) {
					CodMarca= qcursor.getString(0) ;
				}
				qcursor.close();
			}

		} catch (Exception ex) {
			Log.e("errSOM_PDA: ZonaBlava","getCodMarca() " + ex.getMessage().toString());
		}

		return CodMarca; 
	}

	/**
	 * Returns IPRCODPRO for an infraction id among rows with SOM_AZUL set, and logs the id and the
	 * SQL at info level.
	 */
	public static String getCodInfraccio(String iprid) { 
		String texto = "";
		Cursor cursor = null;

		try {
			Log.i("INFRAC","dboId: "+iprid);
			String sql = "SELECT IPRCODPRO FROM DETINFRAC WHERE SOM_AZUL is not NULL"
					+ " AND IPRDBOIDE = '" + iprid + "'";
			Log.i("INFRAC","sql: "+sql);
			cursor = db_butlleti.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				texto = cursor.getString(0);
			}
			if (cursor != null) cursor.close();

		} catch (Exception ex) {
			Log.e("errSOM_PDA: ZonaBlava", "onActivityResult "
					+ ex.getMessage().toString());
		}

		return texto;
	}
	
	/**
	 * Returns SOM_AZUL as an int. The result is -1 when no row exists, when the value is NULL or
	 * when it is not an integer, because parseInt then throws into the catch.
	 */
	public int getSomAzulInfrac(String iprid) {
		Cursor cursor = null;
		int infracAzul = -1;
		try {
			String sql = "SELECT SOM_AZUL FROM DETINFRAC WHERE IPRDBOIDE = '" + iprid + "'";
			Log.i("getSomA","Sql: " + sql);
			cursor = db_butlleti.rawQuery(
					sql, null);

			if (cursor != null && cursor.moveToFirst()) {
				Log.i("getSomA","SomAzul:" + cursor.getString(0));
				infracAzul = Integer.parseInt(cursor.getString(0));
			}
			if (cursor != null) cursor.close();
			
		} catch (Exception ex) {
			Log.e("errSOM_PDA: ZonaBlava", "getSomAzulInfrac "
					+ ex.getMessage().toString());
		}

		return infracAzul;
	}
	
	// Compta quantes normes del butlletí compleixen la cerca
	public static Integer countListButlleti(String taula,String camps, String cerca, Session session) 
	{
		String sql="";
		Integer count = 0;
		String accents[] = new String[] { "á", "á", "a", "è", "é", "e",
				"í", "ì", "i", "ù", "ú", "ü", "u", "ò", "ó", "o", "ñ", "ç" };
		try {
			int llargada = cerca.length();
			cerca = cerca.toLowerCase();
			Integer nAccents = 0;
			// Counts the characters of the lower-cased search that are in accents. "áe" gives 2 of
			// 2, so no query runs, while "áx" gives 1 of 2, so the query does run.
			for (int i = 0; i < llargada; i++) {
				Character a = cerca.charAt(i);
				if (Arrays.asList(accents).contains(a.toString())) {
					nAccents++;
				}
			}
			if (nAccents == llargada) {
				// la cerca només conté vocals o accents: no es consulta
			} else {
				/*** Substituim les vocals per la versió sense accent *********************/
				String replace = "";

				/*** Controlem si només conte numero (looking for article number) *********************/
				if(!cerca.matches("\\d+(?:\\.\\d+)?") && cerca.length() > 0)
				{
					// Both sides are lower-cased and stripped of the listed accents, so the search
					// "estació" becomes "estacio" and matches a stored "Estació" through the same
					// replace chain.
					replace = "replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower("
							+ camps
							+ "), 'á','a'), 'à','a'), 'è','e'), 'é','e'), 'í','i'), 'ì','i'), 'ò','o') ,'ó','o') ,'ù','u'),'ú','u'),'ü','u') LIKE '%"
							+ cerca.replace('á', 'a').replace('à', 'a').replace('è', 'e').replace('é', 'e')
									.replace('í', 'i').replace('ì', 'i').replace('ò', 'o').replace('ó', 'o')
									.replace('ù', 'u').replace('ú', 'u').replace('ü', 'u')
							+ "%'";
				}
				sql = "select " + camps + " from "+taula+" WHERE ";
		
				try {
					// A search that parses as an integer leaves out the text clause. The catch
					// adds the clause only when it was built, and that needs a non-numeric search.
					Integer.parseInt(cerca);
				} catch (Exception ex) {
					if (replace.length() > 0) {
						sql = sql + replace + " OR";
					}
				}

				// Code, article and amount are matched with LIKE '%cerca%', so "12" counts rows
				// whose code, article or amount contains 12.
				sql = sql + " IPRCODPRO like '%" + cerca + "%' OR "
						+ " IPRARTICU like '%" + cerca + "%'  OR "
						+ " IPRARTICU like '%" + cerca + "%' OR"
						+ " IPRIMPORT like '%" + cerca + "%'";

				Utilities.escriureLog(sql,session);

				// Reopens the connection read-only from its previous path if another caller closed
				// it.
				if (!db_butlleti.isOpen()) {
					db_butlleti = db_butlleti.openDatabase(
							db_butlleti.getPath(), null,
							SQLiteDatabase.OPEN_READONLY);
				}

				Cursor c = db_butlleti.rawQuery(sql, new String[] {});
				c.moveToFirst();
				// The count is the number of rows the cursor returns, that is every matching row,
				// not the result of a SQL COUNT.
				count = (Integer) c.getCount();
				c.close();
			}
		} catch (Exception ex) {
			Utilities.escriureLog("Error encountListButlleti: "+ex.getMessage(),session );
			ex.getMessage();
		}

		return count;
	}

	/**
	 * Resolves DB_PATH through context.getDatabasePath and reports whether that file exists; it
	 * needs the context set by the first constructor.
	 */
	private boolean checkDataBaseFile(String DB_PATH){
		String DATABASE_NAME = DB_PATH;
		File dbFile = context.getDatabasePath(DATABASE_NAME); 
		return dbFile.exists();
	}

	/**
	 * After this, static methods that do not reopen the connection themselves need a constructor,
	 * reopen or one of the reopening helpers to run first.
	 */
	public static void closeIfOpened(){
		if(db_butlleti !=null && db_butlleti.isOpen()){ 
			db_butlleti.close();
		}
	}

	/**
	 * Writes nothing to the database; it only stamps the ticket number, the agent, and the
	 * institution id and code onto the Denuncia held by SingletonDenuncia.
	 */
	public void InsertNovaButlleta(String Butlleti,String codiagent,Institucio institucio)
	{
		//codi per crear nova butlleta
		
		Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
		denuncia.setButlleti(Butlleti);
		denuncia.setCodiagent(codiagent);
		denuncia.setInstit(institucio.getDboIdInstit());
		denuncia.setCodinstit(institucio.getCodInstit());
		
	}

	/**
	 * True when at least one row of taula has camp equal to value and that value is non-empty. Any
	 * error, including a missing table or column, gives false.
	 */
	public Boolean isValueInTableButlletiCamp(String taula, String camp, String value) {
		Boolean existeix = false;
		Cursor cursor = null;

		try {
			cursor = db_butlleti.rawQuery("SELECT " + camp +
					" FROM " + taula +
					" WHERE " + camp + " = '" + value + "' LIMIT 1", null);
			if (cursor.moveToFirst()) {
				if (cursor.getString(0).length()>0) {
					existeix = true;
				}
			}
			cursor.close();
		} catch(Exception e) {
			existeix = false;
		}

		return existeix; 
	}

	/**
	 * Vehicle type descriptions ordered by their code, so list positions follow code order; an
	 * empty table gives an empty list.
	 */
	public static ArrayList<String> getTiposVehiculo(){
		ArrayList<String> temp = new ArrayList<String>();

		Cursor cursor = db_butlleti.rawQuery("SELECT TTIDESELE FROM TIPVEH ORDER BY TTICODELE", null);
		if (cursor != null){
			if (cursor.moveToFirst()){  
				do  {
					temp.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}          
		return temp; 
	}


	/**
	 * Same lookup as selectCodCarrer, but it reopens the connection read-only when it is closed
	 * and lets exceptions propagate to the caller.
	 */
	public static String getCodCarrer(String codCarrer){
		String comando = "";
		Cursor cursor = null;
		if(!db_butlleti.isOpen()) {
			db_butlleti = db_butlleti.openDatabase(db_butlleti.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		}

		cursor = db_butlleti.rawQuery("SELECT CALCODCAL FROM CARRER WHERE CALDBOIDE='" + codCarrer + "'" , null);
		if (cursor != null){
			if (cursor.moveToFirst()) {
				comando = cursor.getString(0);
			}
			cursor.close();
		}          
		return comando; 

	}

	/**
	 * Inverse of getTiposVehiculo: maps a description back to its TTICODELE, or "" when it is
	 * unknown.
	 */
	public static String getTipoVehiculoId(String codigo){
		String consulta = "";
		Cursor cursor = db_butlleti.rawQuery("SELECT TTICODELE FROM TIPVEH WHERE TTIDESELE='" + codigo + "'", null);
		if (cursor != null){
			if (cursor.moveToFirst()) { 
				consulta = cursor.getString(0);
			}
			cursor.close();
		}          
		return consulta; 

	}

	/**
	 * Builds a new instance through the session constructor, which reopens the shared connection
	 * only if it is closed or null and otherwise just refreshes the locale.
	 */
	public static UtlButlleti reopen(Context myContext, Session mysession){
		UtlButlleti result;
		result = new UtlButlleti(myContext, mysession);

		return result;
	}

	/**
	 * Copies the chosen infraction into the Denuncia singleton and derives its annulment amount
	 * and deadline from DETINFRAC. The order of the steps matters: calcularDataAnulacio reads
	 * Horainfrac, which this method may set first.
	 */
	public  void updateinfraccio(String numeroButlleta, String dataInfraccio, String horainfrac, String codiNoNoti, String codInfraccio, String idInfraccio, String descripcioInfraccio, String descInfraccio, String iprpuntos)
	{
		Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
		SingletonAparcare.getInstance().getAparcare().getNumber();
		denuncia.getHorainfracAparcare().equals("");
		
		//en funcio del tiquet o no, emmagatzemem a un o altre lloc la data i el temps
		denuncia.setDataInfraccio(dataInfraccio);

		// When the Aparcare time holds a value, it is moved into ZbdataanulAparcare and cleared.
		// Otherwise Horainfrac is filled only if it is still empty, so an earlier time is kept. A
		// null value throws into the catch, which overwrites Horainfrac.
		try{
				String ultimahora = denuncia.getHorainfracAparcare();
				if (!ultimahora.equals("")){ 
					denuncia.setZbdataanulAparcare(ultimahora);
					denuncia.setHorainfracAparcare("");
				} else {
					if(denuncia.getHorainfrac().length() == 0)
						denuncia.setHorainfrac(horainfrac);
				}
			
		} catch (Exception e){
			denuncia.setHorainfrac(horainfrac);
		} 
		 
		 
		 denuncia.setCodiNoNoti(codiNoNoti);
		 denuncia.setCodInfraccio(codInfraccio);
		 denuncia.setIdInfraccio(idInfraccio);
		 denuncia.setDescripcioNoNoti(descripcioInfraccio);
		 // Replaces the &apos; entity and the angle brackets, so "x &apos;y&apos; <z>" becomes "x
		 // 'y' -z+".
		 descInfraccio = descInfraccio.replaceAll("&apos;", "'");
		 descInfraccio = descInfraccio.replaceAll("<", "-");
		 descInfraccio = descInfraccio.replaceAll(">", "+");
		 denuncia.setDescInfraccio(descInfraccio);
		 denuncia.setIprpuntos(iprpuntos);
			
			denuncia.setButlleti(numeroButlleta);

			String imAnulacio = getImportAnulacio(denuncia.getIdInfraccio());
			String difTempsAnulacio = getTempsAnulacio(denuncia.getIdInfraccio());

				// Null, "0" and "0,00" are stored as "", so only a real amount is kept.
				if(imAnulacio != null && !imAnulacio.equals("0") && !imAnulacio.equals("0,00"))
					denuncia.setZbimpanul(imAnulacio);
				else 
					denuncia.setZbimpanul("");

			// Only a non-null time other than "0" produces a deadline. Both inner branches compute
			// the same date, and the first also clears ZbdataanulAparcare.
			if (difTempsAnulacio != null && !difTempsAnulacio.equals("0")) {
				try{
					String ultimahora = denuncia.getZbdataanulAparcare();
					if (!ultimahora.equals("")){
						denuncia.setZbdataanul(calcularDataAnulacio(difTempsAnulacio));
						denuncia.setZbdataanulAparcare("");
					} else {
						denuncia.setZbdataanul(calcularDataAnulacio(difTempsAnulacio));
					}
				} catch (Exception e){
					denuncia.setZbdataanul(calcularDataAnulacio(difTempsAnulacio));
				}
			} else {
				denuncia.setZbdataanul("");
			}
	}

	/**
	 * Takes today's date, sets the hour and minute from Horainfrac when it contains a colon, adds
	 * difTempsAnulacio minutes and formats the result as dd/MM/yyyy HH:mm. Horainfrac "23:50" with
	 * "30" gives tomorrow at 00:20, because Calendar carries the overflow into the date. Without a
	 * colon, the current time is used. A non-integer minute count throws NumberFormatException to
	 * the caller.
	 */
	private String calcularDataAnulacio(String difTempsAnulacio) {
		if(difTempsAnulacio.equals(""))
			return "";

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
		Denuncia den = SingletonDenuncia.getInstance().getDenuncia();
		String hora = den.getHorainfrac();
		
		if(den.getHorainfrac().contains(":")){
			String[] valorHora = hora.split(":");
			int hours = Integer.parseInt(valorHora[0]);
			int minutes = Integer.parseInt(valorHora[1]);
			
			cal.set(cal.HOUR_OF_DAY, hours);
			cal.set(cal.MINUTE, minutes);
		}
		 
		cal.add(Calendar.MINUTE, Integer.parseInt(difTempsAnulacio));
		return (sdf.format(cal.getTime()));
	}

	/**
	 * Returns ZB_PRECIO_ANUL for the id among rows with SOM_AZUL set. The result is "" when there
	 * is no row and null when the column is NULL.
	 */
	public static String getImportAnulacio(String iprid) { 
		String imAnulacio = "";
		Cursor cursor = null;

		try {
			Log.i("INFRAC","dboId: "+iprid);
			String sql = "SELECT ZB_PRECIO_ANUL FROM DETINFRAC WHERE SOM_AZUL is not NULL"
					+ " AND IPRDBOIDE = '" + iprid + "'";
			Log.i("INFRAC","sql: "+sql);
			cursor = db_butlleti.rawQuery(sql, null);

			if (cursor != null && cursor.moveToFirst()) {
				imAnulacio = cursor.getString(0);
			}
			if (cursor != null) cursor.close();

		} catch (Exception ex) {
			Log.e("errSOM_PDA: ZonaBlava", "getImportAnulacio "
					+ ex.getMessage().toString());
		}

		return imAnulacio;
	}


	/**
	 * Returns false only when INSTIPARAMETRES exists and its first row has a non-empty CODIDIOMA.
	 * A missing table, no row, or a NULL value (which throws when its length is read) all give
	 * true.
	 */
	public static boolean isCorruptButlletiDb(){
		boolean result = true;  
		Cursor cursor = null;

		try {
			cursor = db_butlleti.rawQuery("SELECT CODIDIOMA" +
					" FROM INSTIPARAMETRES LIMIT 1", null);
			if (cursor.moveToFirst()) {
				if (cursor.getString(0).length()>0) {
					result = false;
				}
			}
			cursor.close();
		} catch (Exception e){
			return result;
		}

		return result;
	}

	/**
	 * Picks the language column by its suffix: realSufix "ES" reads IPRDESCRI_ES. An unknown
	 * suffix makes the query fail, which is logged, and the method returns "".
	 */
	public static String getIPRDESCRI(String iprid,String realSufix)
	{
		String texto = "";
		Cursor cursor = null;
		try { 
			cursor = db_butlleti.rawQuery(
					"select IPRDESCRI_"+realSufix+
					" from DETINFRAC" + 
					" WHERE IPRDBOIDE = '"+iprid+"'", null);
			if (cursor.moveToFirst()){
				texto = cursor.getString(0);
			} 
			cursor.close();
		} catch (Exception ex) {
			Log.e("GSANC",ex.getMessage());
		} 
		return texto;
	}

	
	/**
	 * Builds one DenunciaSomOcr for each infraction whose ALIAS_SOMOCR is non-empty. It passes the
	 * id, code, description and alias in that order and turns NULL columns into "". Errors are
	 * logged, and the method returns what it has collected so far.
	 */
	public  List<DenunciaSomOcr> getDenunciasParaSomOcr(){
		List<DenunciaSomOcr> listaDenunciaSomOcrs ;
		listaDenunciaSomOcrs = new ArrayList<DenunciaSomOcr>();

		Cursor cursors = null; 
		
		try {
			
			 cursors = db_butlleti.rawQuery(
					"select " +
					"IPRDBOIDE," +
					"IPRDESCRI," +
					"IPRCODPRO," +
					"ALIAS_SOMOCR" +
					" from DETINFRAC" +
					" WHERE LENGTH(ALIAS_SOMOCR) > 0", null);
				if (cursors.moveToFirst()){
					do	{
						
						String alias="";
						String codigoDenuncia="";
						String cardDescripcio="";
						String idCfg_somocr ="";
						
						if (cursors.getString(3)!= null){
							alias= cursors.getString(3);
						}
						if (cursors.getString(2)!= null){
							codigoDenuncia= cursors.getString(2);
						}
						if (cursors.getString(1)!= null){
							cardDescripcio= cursors.getString(1);
						}
						if (cursors.getString(0)!= null){
							idCfg_somocr= cursors.getString(0);
						}
						
						
						DenunciaSomOcr denunciaSomOcr = new DenunciaSomOcr();
						
						
						denunciaSomOcr.setDadesDenuncia(
								idCfg_somocr,
								codigoDenuncia,
								cardDescripcio,
								alias);
	
					
					listaDenunciaSomOcrs.add(denunciaSomOcr);

					} while (cursors.moveToNext());
				} else {
					cursors.close();
				}
			
			} catch (Exception e) {
				Log.e("GSANC", e.getMessage() );
			}
		return listaDenunciaSomOcrs;
	}
	

	/**
	 * Writes the language code into every INSTIPARAMETRES row whose DBOIDINSTIT differs from '0'.
	 */
	public static void updateIdiomaApp(String valorCamp)
	{
		try {
			db_butlleti.execSQL("UPDATE INSTIPARAMETRES SET CODIDIOMA = '"+valorCamp+"' WHERE DBOIDINSTIT <> '0'");
		} catch (Exception e) {
			Log.e("GSANC",e.getMessage());
		}
	}


	/**
	 * Sets ULTIMA_ACTUALITZACIO, on the same rows as updateIdiomaApp, to the fixed constant in the
	 * statement. The constant uses the yyyy/MM/dd HH:mm:ss layout that UpdateDataLastUpgrade
	 * writes.
	 */
	public static void initURLDownloadData()
	{
		try {
			db_butlleti.execSQL("UPDATE INSTIPARAMETRES SET ULTIMA_ACTUALITZACIO = '2000/01/01 00:00:00' WHERE DBOIDINSTIT <> '0'");
		} catch (Exception e) {
			Log.e("GSANC",e.getMessage());
		}
	}


	/**
	 * Checks the agent code and the access code with bound parameters. Returns "" when a matching
	 * agent exists, "Other" when none does, and the exception message when the query fails, so
	 * only "" means the pair is valid.
	 */
	public String validaagent(String codiagent, String codipas)
	{
		String result = "";
		Cursor cursor	= null;

		try {
			String campos[]  = new String [] {
					"CODIAGENT",
					"AGECODPAS"
			} ;
			String selectArgs[] = new String [] {
					codiagent,
					codipas
			} ;

			String condicion = campos[0] + " = ? AND " + campos[1] + " = ? LIMIT 1";

			String sql = "SELECT * FROM AGENT WHERE " + condicion;

			cursor = db_butlleti.rawQuery(sql, selectArgs);
			
			if (cursor.moveToFirst()) {
				cursor.close();
			} else {
				cursor.close();
				result = "Other";
			}
		} catch (Exception e) {
			result = e.getMessage();
		}

		return result;
	}

	
	/**
	 * Chooses the INFVEL row with the highest IVEVELLIM not above headlim whose
	 * IVEVELINF..IVEVELSUP range contains infvel. For headlim 50 and infvel 72, a limit-50 row
	 * whose range spans 72 wins over any lower limit. The returned cursor sits on that row, and
	 * the caller must close it. Null means an empty input or no match.
	 */
	public Cursor selectvelocitat(String headlim, String infvel) {
		Cursor cur = null;
		if (!headlim.equals("") && !infvel.equals("")) {
			String sql = "SELECT IVELEGISLA,IVEIMPORT,IVEPUNTOS"+
					" FROM INFVEL"+
					" WHERE IVEVELLIM <="+ headlim+""+
					" AND IVEVELINF <= "+ infvel+""+
					" AND IVEVELSUP >= "+ infvel +""+

					" ORDER BY IVEVELLIM DESC LIMIT 1"
					;

			cur = db_butlleti.rawQuery(
					sql,
					null);
			if (cur.moveToFirst()) {
				return cur;
			} else {
				cur.close();
			}
		}

		return null;
	}


	/**
	 * Returns ZB_TIEMPO_ANUL only when it parses as an integer; NULL, other text or a missing row
	 * give "0". getTempsAnulacio, by contrast, returns the raw value.
	 */
	public  String getTempInfracAnul(String dboiid)
	{
		String sql = "select ZB_TIEMPO_ANUL from detinfrac where iprdboide = '"+dboiid+"'";
		String result = "0";
		Cursor cursor = db_butlleti.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			try {
				Integer.parseInt(cursor.getString(0));
				result = cursor.getString(0);
			} catch (Exception e){

			}
		}

		cursor.close();

		return result;
	}


	/**
	 * Distinct speed limits as strings, highest first.
	 */
	public ArrayList<String> getVehLimits()
	{
		ArrayList<String> limits = new ArrayList<String>();
		Cursor cursor = db_butlleti.rawQuery(
				"SELECT IVEVELLIM"+
				" FROM INFVEL"+
				" GROUP BY IVEVELLIM"+
				" ORDER by IVEVELLIM DESC "
				, null);

		if (cursor.moveToFirst()) {
			do {
				limits.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return limits;
	}


	/**
	 * Returns a cursor positioned on the first DETINFRAC row with this id, holding the ten listed
	 * columns in order; the caller must close it. When no row matches, the cursor is closed here
	 * and null is returned.
	 */
	public Cursor selectinfrac(String iprid) throws  UnsupportedEncodingException {

		Cursor cursor = null;
		String campos[]  = new String [] {
				"IPRCODLEG", 
				"IPRARTICU", 
				"IPRAPARTA", 
				"IPROPCION", 
				"IPRIMPORT", 
				"IPRPUNTOS", 
				"IPRPORDES", 
				"IPRDESCRI",
				"IPRTIPINFR", 
				"IPRHASTA" 
		} ;
		
		String selectArgs[] = new String [] {
				iprid
		} ;

		cursor = db_butlleti.query("DETINFRAC", campos, "IPRDBOIDE=?", selectArgs, null,
				null, null);  
		if (cursor.moveToFirst()) {
			
			return cursor;
		}else {
			cursor.close();
		}

		return null; 
	}

	/**
	 * Same contract with six columns; IPRCODPRO is at index 4 and IPRDESCRI at index 5.
	 */
	public Cursor selectinfracOcr(String iprid) throws  UnsupportedEncodingException {

		Cursor cursor = null;
		String campos[]  = new String [] {
				"IPRCODLEG", 
				"IPRARTICU", 
				"IPRAPARTA", 
				"IPROPCION", 
				"IPRCODPRO",
				"IPRDESCRI"
		} ;
		
		String selectArgs[] = new String [] {
				iprid
		} ;
		 
		cursor = db_butlleti.query("DETINFRAC", campos, "IPRDBOIDE=?", selectArgs, null,
				null, null);  
		if (cursor.moveToFirst()) {
			
			return cursor;
		}else {
			cursor.close();
		}

		return null; 
	}
	
	/**
	 * True only when the row with this id exists and its article, section and option equal the
	 * given ones after both sides are trimmed, so " 10 " matches "10". A NULL column throws into
	 * the catch and gives false.
	 */
	public static boolean existeixInfraccio(String dboid,String article,String apartat,String opcio) {
		boolean existeix = false;
		String campos[]  = new String [] {
				"IPRARTICU",
				"IPRAPARTA", 
				"IPROPCION" 
		};
		try {
		String selectArgs[] = new String [] {
				dboid
		};
		Cursor cursor = db_butlleti.query("DETINFRAC", campos, "IPRDBOIDE=?", selectArgs, null, null, null);  
		if (cursor.moveToFirst()) {
			if (article.trim().equals(cursor.getString(0).trim()) && apartat.trim().equals(cursor.getString(1).trim()) && opcio.trim().equals(cursor.getString(2).trim())) {
				existeix = true;
			}
		} 
		cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return existeix;
	}
	
	/**
	 * Checks only that a row with this id exists.
	 */
	public static boolean existeixInfraccio(String dboid) {
		boolean existeix = false;
		String campos[]  = new String [] {
				"IPRARTICU",
				"IPRAPARTA", 
				"IPROPCION" 
		};
		try {
		String selectArgs[] = new String [] {
				dboid
		};
		Cursor cursor = db_butlleti.query("DETINFRAC", campos, "IPRDBOIDE=?", selectArgs, null, null, null);  
		if (cursor.moveToFirst()) {
				existeix = true;
		}
		cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return existeix;
	}
	

	/**
	 * Looks up the infraction id by its IPRCODPRO code; the result is "" when no row has the code.
	 */
	public static String selecDBOInfrac(String idNormaOcr) throws  UnsupportedEncodingException {
		
		String iprdboide = "";
		
		String campos[]  = new String [] {
				"IPRDBOIDE" 
		} ;
		
		String selectArgs[] = new String [] {
				idNormaOcr
		} ;
		  
		Cursor cursor = db_butlleti.query("DETINFRAC", campos, "IPRCODPRO=?", selectArgs, null,
				null, null);  
		if (cursor.moveToFirst()) {
			 iprdboide=	cursor.getString(0);
			 cursor.close();
		} 
		 
		if(cursor.getCount() > 1){ 
			iprdboide = "";  //evitem agafar el dbo id si hi ha diversos amb el mateix codi PRO
		} 
		return iprdboide;
	}
	
	/**
	 * idNormaOcr is placed in the SQL without quotes, so it must be numeric literal text. Returns
	 * the first match, or "" when there is none.
	 */
	public static String selecDBOInfracForImpBut(String idNormaOcr) throws  UnsupportedEncodingException {
		
		String result = "";
		String query = "SELECT IPRDBOIDE FROM DETINFRAC WHERE IPRCODPRO = "
				+ idNormaOcr + " limit 1";

		Cursor cursor = db_butlleti.rawQuery(query, null);

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Narrows the same lookup by legislation code, article, section and option; those four are
	 * quoted, while the code stays unquoted.
	 */
	public static String selecDBOInfracForImpBut(
			String idNormaOcr,
			String apartat,
			String articulo,
			String codLeg,
			String opcion) throws  UnsupportedEncodingException {
		String result = "";
		String query = "SELECT IPRDBOIDE FROM DETINFRAC WHERE IPRCODPRO = "
				+ idNormaOcr
                    + " AND IPRCODLEG = '"+ codLeg +"'"
                    + " AND IPRARTICU = '"+ articulo +"'"
                    + " AND IPRAPARTA = '" + apartat + "'"
                    + " and IPROPCION = '"+ opcion +"'" 
                    + " limit 1";
		Cursor cursor = db_butlleti.rawQuery(query, null);

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
				cursor.close();
			}
		}
		return result;
	}
	
	
	/**
	 * Same narrowed lookup without the code condition; returns the first IPRDBOIDE, or "".
	 */
	public static String selecDBOInfracForImpButArticle(
			String apartat,
			String articulo,
			String codLeg,
			String opcion) throws  UnsupportedEncodingException {
		String result = "";
		String query = "SELECT IPRDBOIDE FROM DETINFRAC WHERE "
				+ " IPRCODLEG = '"+ codLeg +"'"
                    + " AND IPRARTICU = '"+ articulo +"'"
                    + " AND IPRAPARTA = '" + apartat + "'"
                    + " and IPROPCION = '"+ opcion +"'" 
                    + " limit 1";
		Cursor cursor = db_butlleti.rawQuery(query, null);

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
				cursor.close();
			}
		}
		return result;
	}
	
	
	
	
	/**
	 * Copies the section, article, legislation code, option and description of the infraction into
	 * the Denuncia singleton and sets its id. Nothing changes when the id is unknown, and errors
	 * are logged.
	 */
	public static void refrescarDenunciaPerDbo(String idNormaOcr){
		
		String query = "SELECT IPRAPARTA, IPRARTICU, IPRCODLEG, IPROPCION ,IPRDESCRI FROM DETINFRAC WHERE IPRDBOIDE = '"
				+ idNormaOcr + "' limit 1"; 
		Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
		try {
			Cursor cursor;
			
			cursor = db_butlleti.rawQuery(query, null);

			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					denuncia.setDenApartat(cursor.getString(0));
					denuncia.setDenArticle(cursor.getString(1));
					denuncia.setDenCodLeg(cursor.getString(2));
					denuncia.setDenOpcio(cursor.getString(3));
					denuncia.setDescInfraccio(cursor.getString(4));
					denuncia.setIdInfraccio(idNormaOcr);
					cursor.close();
				}
			}

		} catch (Exception e) {
			Log.e("refrescarDenunciaPerDbo", e.toString());
		}
 
	}
	 
	/**
	 * Description of a NONOTI reason by its code, or "" when the code is unknown.
	 */
	public static String buscaDesNonotiPerCod(String nonoti) {
		String desc = "";
		
		Cursor cursor = db_butlleti
				.rawQuery(
						" SELECT NONDESNON"
								+ " FROM NONOTI"
								+ " WHERE NONCODNON ='"
								+ nonoti
								+ "'", null); 
		
		if(cursor.moveToFirst()) {
			desc = cursor.getString(0); 
		} 
		cursor.close();
		return desc; 
	}
		

	
	/**
	 * LIKE with wildcards on both sides returns the first country whose id merely contains
	 * dbo_iid.
	 */
	public static String getPaisFromDboide(String dbo_iid){
		String valorretorn = ""; 
		Cursor cursor = db_butlleti.rawQuery("SELECT PAINOMPAI, PAICODPAI FROM PAISES "
				+ " where PAIDBOIDE like '%"+ dbo_iid+"%'"
				+ " LIMIT 1", null);

		if (cursor.moveToFirst()) {
			valorretorn = cursor.getString(0); 
		}
		cursor.close();
		return valorretorn;
	}

	public static String getDboideFromPais(String nom_Pais){
		String valorretorn = "";
		String aux = nom_Pais;

		// Both spellings become "ESPAN", which the two-sided LIKE matches in either stored form.
		if (aux.equals("ESPAÑA") || aux.equals("ESPANA")) aux = "ESPAN";
		Cursor cursor = db_butlleti.rawQuery("SELECT PAIDBOIDE " 
				+ " FROM PAISES "
				+ " where PAINOMPAI like '%"+ aux+"%'"
				+ " LIMIT 1", null);

		if (cursor.moveToFirst()) {
			valorretorn = cursor.getString(0);
		} 

		cursor.close();
		return valorretorn;
	}


	/**
	 * Returns a cursor on the first row with the eighteen listed columns, in the order of campos;
	 * the caller closes it. Null means no row.
	 */
	public  Cursor selectDadesInfracc(String iprid) throws UnsupportedEncodingException{
		Cursor cursor = null; 
		String campos[]  = new String [] {
				"IPRDBOIDE", 
				"IPRPUNTOS", 
				"LEGTRAFICO", 
				"DATVEHREQ", 
				"IPRTIPINFR", 
				"IPRCODPRO", 
				"IPRARTICU", 
				"IPRAPARTA",
				"IPROPCION", 
				"IPRDESCRI", 
				"IPRCODLEG", 
				"IPRIMPORT", 
				"IPRPORDES", 
				"IPRHECDEN", 
				"IPRFECDES", 
				"IPRFECHAS", 
				"IPRHASTA", 
				"ALIAS_GRUA"
		} ;
		String selectArgs[] = new String [] {
				iprid
		} ;

		cursor = db_butlleti.query("DETINFRAC", campos, "IPRDBOIDE=?", selectArgs, null,
				null, null);
		if (cursor.moveToFirst()) {
			return cursor;
		} 
		return null;
	}

	/**
	 * Returns the pair (CALCODCAL, "CALCODSIG CALNOMCAL"), for example ("0123", "C/ Major"), or
	 * ("", "") when the street is not found. The finally block closes the cursor on the early
	 * return too.
	 */
	public static Pair<String,String> selectCarrer(String caldboide) {
		Cursor cur = null;
		String campos[]  = new String [] {
				"CALCODSIG", 
				"CALNOMCAL", 
				"CALCODCAL"
		} ;

		String selectArgs[] = new String [] {
				caldboide
		} ;  
		cur = db_butlleti.query("CARRER", campos, "CALDBOIDE=?", selectArgs, null,
				null, null); 
		try {
			if (cur.moveToFirst()) {	 
				String codCal = cur.getString(2);
				String carreraux = cur.getString(0)+" "+cur.getString(1);
				return new Pair<String,String>(codCal, carreraux);
			}
		} catch (Exception e) {
			Log.e("UtlButlleti", "selectCarrer: " +e.getLocalizedMessage());
		} finally {
			cur.close();
		}
		
		return new Pair<String,String>("","");
	}

	/**
	 * Cursor positioned on PRONOMPRO for the province id; the caller closes it. Null when there is
	 * no row or on error.
	 */
	public Cursor selectprov(String codpro) {
		Cursor cur = null;
		try {
		String campos[]  = new String [] {
				"PRONOMPRO"
		} ;
		String selectArgs[] = new String [] {
				codpro
		} ;

		cur = db_butlleti.query("PROVINCIA", campos, "PRODBOIDE=?", selectArgs, null,
				null, null);

	 	if (cur.moveToFirst()) { 
			return cur;
		} else {
			cur.close();
		} 
		
		} catch (Exception e) {
			Log.e("GSANC", e.getMessage() );
		}
		return null; 
	}


	/**
	 * Builds the query from the LEGCODLEG entry of LegislacioFactory plus the code and a closing
	 * quote, so that entry's SQL must end just before an opening quote. Returns the value found,
	 * "" when it is NULL or empty or on error, and the input unchanged when no row matches.
	 */
	public String selectlegisla(String iprLeg) {
		String altValor = "";
		try { 
			LegislacioFactory conslegis = new LegislacioFactory();
			
			String sql = conslegis.getLeg("LEGCODLEG").getConsulta() + iprLeg +"'"
					;

			Cursor cursor = db_butlleti.rawQuery(sql, null); 
	 
			if (cursor.moveToFirst()) { 
				iprLeg = cursor.getString(0) == null || cursor.getString(0).equals("")? "" : cursor.getString(0);
			}
				cursor.close(); 
		} catch (Exception e) {
			e.getMessage(); 
			iprLeg = altValor;
		}
		return iprLeg;
	}
	
	/**
	 * When LEGISLACIO has LEGNOMLEG, returns the name for a legislation code and keeps the code
	 * when no row matches or the name is empty. Returns "" when the column is missing. Errors keep
	 * the input.
	 */
	public String selectlegnomleg(String iprLeg ) {
		try {
			LegislacioFactory conslegis = new LegislacioFactory(); 
			if (existeixCamp("LEGISLACIO", "LEGNOMLEG")) { 
				String sql = conslegis.getLeg("LEGNOMLEG").getConsulta() + iprLeg + "'"; 
				Cursor cursor = db_butlleti.rawQuery(sql, null);
				if (cursor.moveToFirst()) {  
					iprLeg = cursor.getString(0) == null || cursor.getString(0).equals("") ? iprLeg : cursor.getString(0);
					cursor.close(); 
				}
			} else{
				iprLeg="";
			}
		} catch (Exception e) {
			
		}
		return iprLeg;
	}
	

	/**
	 * Cursor on the device row matching apacodapa, with description, brand, model, serial and
	 * revision columns; the caller closes it. Null when there is no match.
	 */
	public Cursor SelectAparell(String apaid) {
		 
		String sql = " SELECT APADESAPA,APAMARCA,APAMODELO,APANUMSER,APACADREV "
				+ "FROM APARAT"
				+ " WHERE  apacodapa = '"+ apaid+ "'"; 
			Cursor cursor = db_butlleti.rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				return cursor;
			} else {
				cursor.close();
			}
		return null;
	}



	/**
	 * Cursor on the NONDESNON of a reason code, or null; the caller closes it.
	 */
	public Cursor selectnonoti(String nonoti) {
		Cursor cursor = db_butlleti.rawQuery(
						" SELECT NONDESNON"
						+ " FROM NONOTI"
						+ " WHERE NONCODNON ='" + nonoti + "'", null);

		if (cursor.moveToFirst()) {
			return cursor;
		} else {
			cursor.close();
		}

		return null;
	}
	
	
	/**
	 * All NONOTI reasons as dbObjectNonotify objects (code, description, integration reference).
	 * The connection is reopened read-only from its previous path when it is closed.
	 */
	public ArrayList<dbObjectNonotify> getArrNonoti() {
		ArrayList<dbObjectNonotify> temp = new ArrayList<dbObjectNonotify>();
		if (!db_butlleti.isOpen()) {
			db_butlleti = SQLiteDatabase.openDatabase(db_butlleti.getPath(), null,
					SQLiteDatabase.OPEN_READONLY);
		}

		Cursor cursor = db_butlleti.rawQuery(
				"SELECT NONCODNON, NONDESNON, REFERENCIAINTEGRACION FROM NONOTI ", null);
		
		if (cursor.moveToFirst()) { 
			String nonoticodn = "";
			String nonoti = ""; 
			String rfll = "";
			do { 
				if (cursor.getString(2) != null) {
					rfll = cursor.getString(2);
				} 
				if (cursor.getString(1) != null) {
					nonoti = cursor.getString(1);
				} 
				if(cursor.getString(0) != null){
					nonoticodn = cursor.getString(0);
				}
				temp.add(new dbObjectNonotify(nonoticodn, nonoti, rfll));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return temp;
	}

	/**
	 * Same NONOTI rows as getArrNonoti, but returned as MotiuDesestimacio objects, ensuring the
	 * connection first through checkButlletiOpened.
	 */
	public static ArrayList<MotiuDesestimacio> getMotiusDesestimacio(){
		ArrayList<MotiuDesestimacio> temp = new ArrayList<MotiuDesestimacio>();

		checkButlletiOpened();
        
        Cursor cursor = db_butlleti.rawQuery(
                "SELECT NONCODNON, NONDESNON, REFERENCIAINTEGRACION FROM NONOTI ", null);
        
        if (cursor.moveToFirst()) { 
            String codiMotiu = "";
            String descripcio = ""; 
            String referenciaIntegracion = "";
            do { 
                if (cursor.getString(0) != null) {
                    codiMotiu = cursor.getString(0);
                } 
                if (cursor.getString(1) != null) {
                    descripcio = cursor.getString(1);
                } 
                if(cursor.getString(2) != null){
                    referenciaIntegracion = cursor.getString(2);
                }
                temp.add(new MotiuDesestimacio(codiMotiu, descripcio, referenciaIntegracion));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return temp;
	}
	
	/**
	 * Reopens read-only using the path of the current connection object, so db_butlleti must not
	 * be null.
	 */
	private static void checkButlletiOpened() {
		if (!db_butlleti.isOpen()) {
			db_butlleti = SQLiteDatabase.openDatabase(db_butlleti.getPath(), null, 
					SQLiteDatabase.OPEN_READONLY);
        }
	}

	
	/**
	 * Sets on the Denuncia the code and description of the NONOTI reason whose code equals iprid.
	 * Both become "" when no row matches.
	 */
	public void updatenonotiInf(String iprid){
		Cursor cursor = null;
		try {
			cursor = db_butlleti.rawQuery(
					" SELECT NONCODNON,NONDESNON"+
							" FROM NONOTI"+
							" WHERE NONCODNON ='"+ iprid +"'", null);
			
			String cod="";
			String desc="";
			if(cursor.moveToFirst()) { 
				cod = cursor.getString(0);
				desc = cursor.getString(1);
			} else {
				Log.w("GSANC", "Sense resultats de motiu NO-NOTI");
			}
				cursor.close();
				Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
				denuncia.setCodiNoNoti(cod);
				denuncia.setDescripcioNoNoti(desc);
		} catch (Exception e){
			Log.e("GSANC",e.getMessage());
		} 
	} 
	/**
	 * Checks a database file at dbpath separately from the shared connection. It removes a
	 * directory of that name (File.delete only removes an empty one), opens its own connection,
	 * and returns true when INSTIPARAMETRES has a row. A missing file, no row or a query error
	 * give false.
	 */
	public static boolean existeixButlletiDB(String dbpath){ 
		boolean existeix = false;
		Cursor cur = null;
		SQLiteDatabase thisdb = null;
		File dbFile = new File(dbpath);
		if (dbFile.isDirectory()) {
			dbFile.delete();
		}

		if (dbFile.exists()) {
			thisdb = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READWRITE);
			thisdb.disableWriteAheadLogging();
			try {
				cur = thisdb.rawQuery("select DBOIDINSTIT from INSTIPARAMETRES", null);

				if (cur.moveToFirst()) {
					cur.getString(0);
					cur.close();
					return true;
				} else {
					cur.close();
				}
			} catch (Exception e) {

			}
		}
		return existeix;

	}


	/**
	 * AGENT must have rows. When the terminal parameter VERDESCBUT is "2", CARRER and DETINFRAC
	 * must also have rows, and TIPVEH is queried as well. Each GROUP BY query returns one row per
	 * distinct id, so a count above 0 means the table is not empty. Errors, such as missing
	 * tables, are logged and give false.
	 */
	public static Boolean is_butlletiCorrecte() throws BDException {
		Boolean ret = false;
		Cursor cur = null;
			try {
				cur = db_butlleti.rawQuery("select COUNT('AGEDBOIDE') FROM agent GROUP BY AGEDBOIDE", null);
				Object parm = Utilities.GetParametreTerminal("VERDESCBUT", SessionSingleton.getInstance().getSession());
				String VERDESCBUT = parm.toString();
				if (cur.getCount() > 0) { 
					if (VERDESCBUT.equals("2")) {
						cur = null;
						cur = db_butlleti.rawQuery("select COUNT('CALDBOIDE') FROM carrer GROUP BY CALDBOIDE", null);
						if (cur.getCount() > 0) {
							cur = null;
							cur = db_butlleti.rawQuery("select COUNT('IPRDBOIDE') FROM detinfrac  GROUP BY IPRDBOIDE", null);
							if (cur.getCount() > 0) {
								ret = true;
							} else {
								Utilities.escriureLog("Faltan registros en butlleti.detinfrac", SessionSingleton.getInstance().getSession());
							}
							if (ret) {
								cur = null;
								cur = db_butlleti.rawQuery("select COUNT('TTICODELE') FROM TIPVEH  GROUP BY TTICODELE", null);
								if (cur.getCount() > 0) {
									ret = true;
								} else {
									Utilities.escriureLog("Faltan registros en butlleti.TIPVEH", SessionSingleton.getInstance().getSession());
								}
							}
						} else {
							Utilities.escriureLog("Faltan registros en butlleti.carrer", SessionSingleton.getInstance().getSession());
						}
					} else {
						ret = true;
					}
				}
				cur.close();
			} catch (Exception e) {
				Utilities.escriureLog("UtlButlleti catch is_butlletiCorrecte " + e.toString(), SessionSingleton.getInstance().getSession()); 
			}
		return ret;
	}
	 

	/**
	 * Reads param from the first INSTIPARAMETRES row. If the connection was null or closed, it
	 * opens the session's file and closes it again before returning. No row adds a VARCHAR(25)
	 * column of that name and returns "". A query error, typically a missing column, also adds the
	 * column and then throws BDException, except for txtpeu or TXTPEU, which return "".
	 */
	public static String get_instiparametre(String param, 
			Session session) throws BDException {
		String result = "";
		Boolean canvi_db_per_error = db_butlleti ==null || !db_butlleti.isOpen();
		if (canvi_db_per_error &&  db_butlleti!=null) {
			db_butlleti.close();
		}
		if (canvi_db_per_error) {
			File butlleti = new File(session.getRutaArxiu_butlleti());
			butlleti.setReadable(true);
			butlleti.setWritable(true);
			try {
				db_butlleti =  SQLiteDatabase.openDatabase(butlleti.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
				db_butlleti.disableWriteAheadLogging();
			}catch (Exception e){
				Utilities.escriureLog("Error connect SQL utlButlleti get_instiparametre  - " + e.toString(),session);
			}
		}
		try { 
			String sql = "select " + param + " from INSTIPARAMETRES ";
			Cursor cur = db_butlleti.rawQuery(sql, null); 
			if (cur == null || !cur.moveToFirst()) {
				putNouColumn("INSTIPARAMETRES", param);
				if (canvi_db_per_error){
					db_butlleti.close();
				}
				return "";
			}
			result = cur.getString(0);
			cur.close();
		} catch (Exception e) {
				Utilities.escriureLog("UtlButlleti catch get_instiparametre " + param + " - " + e.toString(), session); 
				putNouColumn("INSTIPARAMETRES", param);
				if (!param.equals("txtpeu") && !param.equals("TXTPEU")) {
					throw new BDException(param);
				}
				if (canvi_db_per_error) db_butlleti.close();
				return "";
		}
		if (canvi_db_per_error){
			db_butlleti.close();
		}
		return result;
	}
	

 
	/**
	 * Returns column 0 of the last CFGORIGENDENUNCIA row whose column 1 text is contained in an
	 * entry of pdas_origen_list, or "no" when no row qualifies. The check is a substring test, so
	 * a stored name "PHONE" also matches "SMARTPHONE".
	 */
	public static String get_origen_denuncia_per_pda(Session session){
		String result = "no";
		String sql;
		Cursor c;
		List<String> pdas_origen_list = new ArrayList<String>();
		pdas_origen_list.add("SMARTPHONE"); //Afegir aqui noms cfgorigens_denuncies per PDA
		try {
			sql = "select * from "
					+ "CFGORIGENDENUNCIA"
					+ " WHERE "
					+ "1 = 1";
			c = db_butlleti.rawQuery(sql, null);
			
			if (c.getCount() == 0){
				c.close(); 
				return "no";
			}
			
			if (c != null){
				if (c.moveToFirst()) {
					do {
						String o = c.getString(1);
						for (String str : pdas_origen_list) {
							if (str.contains(o)){
								result = c.getString(0);
							}
						}
					} while (c.moveToNext());
				}
			}  
			c.close();
		}catch (Exception e){
			Utilities.escriureLog("UtlButlleti catch cfgorigendenuncia " + e.toString(),session);
		}
		return result;
	}
	
	/**
	 * Maps each origin name (column 1) to its numeric id (column 0); a repeated name keeps the
	 * last id. A non-integer id throws, which is logged, and the entries added so far are
	 * returned.
	 */
	public static HashMap<String,Integer> get_origenes_denuncia(Session session){
		HashMap<String,Integer> origenes_denuncias_map = new HashMap<String, Integer>();
		String sql;
		Cursor c;

		try {
			sql = "select * from "
					+ "CFGORIGENDENUNCIA"
					+ " WHERE "
					+ "1 = 1";
			c = db_butlleti.rawQuery(sql, null);

			if (c.getCount() == 0){
				c.close(); 
				return origenes_denuncias_map;
			}

			if (c != null){
				if (c.moveToFirst()) {
					do {
						origenes_denuncias_map.put(c.getString(1), Integer.parseInt(c.getString(0)));
					} while (c.moveToNext());
				}
			}
			c.close();
		}catch (Exception e){
			Utilities.escriureLog("UtlButlleti catch hm origendenuncia " + e.toString(),session);
		}
		return origenes_denuncias_map;
	}
	 
	// Metode que utilitze si el tipus de dada es varchar i la seva llargada sera de 25 caracters
	public static boolean putNouColumn(String taula, String columna) {
		return putNouColumn(taula, columna, " VARCHAR", "25");
	}
	 
	
	// Metode que utilitze per afegir una columna del tipus i la grandaria que li passin per parametres
	public static boolean putNouColumn(String taula, String columna, String tipusColumna, String tamany_tipusColumna) {
		Boolean result = false;
		String sql = "";
		// Produces, for example, "ALTER TABLE INSTIPARAMETRES ADD COLUMN TXTPEU VARCHAR(25)";
		// tipusColumna must carry its own leading space.
		sql = "ALTER TABLE " + taula + " ADD COLUMN " + columna + tipusColumna + "("+tamany_tipusColumna+")";
		try {
			db_butlleti.execSQL(sql);
			ContentValues tblentries = new ContentValues(1);
			tblentries.put(columna, "");
			// An empty where clause makes Android update every row, so existing rows hold ""
			// instead of NULL in the new column. Adding a column that already exists throws and
			// returns false.
			db_butlleti.update(taula, tblentries,"",null);
			result = true;
		} catch (Exception e) {
			Log.e("GSANC", "Error de alter nou camp " + columna + " a base " + taula);
			result = false;
		}
		return result;
	}
	
	/**
	 * Reopens through reopen first, then adds a CHAR(25) column without filling the existing rows.
	 * A failure, such as a column that already exists, is only logged.
	 */
	public static void putNouColumn(Context context, String taula, String column, Session sesion) {
		
		String sql = "";
		sql = "ALTER TABLE " + taula + " ADD COLUMN " + column + " CHAR(25)";
		try {
			reopen(context,sesion);
			db_butlleti.execSQL(sql);
			new ContentValues(1);
		} catch (Exception e) {
			Log.e("GSANC", "Error de alter nou camp " + column + " a base " + taula);
		}
	}

	public static boolean isColumnExists(String taula, String column) {
		Cursor cursor  = db_butlleti.rawQuery("PRAGMA table_info(" + taula + ")", null); 
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if (column.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
	}	 
	
	public static  boolean isTaulaExists(String taula, Session session){ 
		Cursor c = null;
		boolean resultat = false;
		try {		
			c = db_butlleti.rawQuery ("PRAGMA table_info(" + taula + ")", null); 
				resultat = true;
				if (c != null) {
					if (c.getCount() == 0) {
						resultat = crearTaulaifNoExsist(taula,session);
					}
					c.close(); 
				}
		} catch (Exception ex) {
			resultat = false;
		}
		return resultat;
	}
	
	/**
	 * Creates CFGORIGENDENUNCIA with SOM_ID as the key and ORIGEN_NOMBRE, the two columns that
	 * get_origen_denuncia_per_pda and get_origenes_denuncia read by position. Errors are logged.
	 */
	public static void crearTaulaCfgOrigenDenuncia() {
		try{
			
			SQLiteStatement sql = db_butlleti.compileStatement("CREATE TABLE IF NOT EXISTS "+
					"CFGORIGENDENUNCIA( "+ 
					"SOM_ID data_type PRIMARY KEY, " +
					"ORIGEN_NOMBRE" + " STRING)");
			sql.execute();
		}catch (Exception ex){
			Log.d("UtlButlleti Error", ex.toString());
		}
	}
	 
	/**
	 * Closes the shared connection and reopens it read-write from the session path with the
	 * current locale. It then creates the upper-cased table with a single ID INTEGER PRIMARY KEY
	 * column. A plain CREATE TABLE throws when the table exists; that is logged and returns false.
	 */
	public static boolean crearTaulaifNoExsist(String taula, Session session) {
		taula = taula.toUpperCase();
		boolean resultat = false;
		try {	
			
			if(db_butlleti !=null && db_butlleti.isOpen()){
				db_butlleti.close();
			}			
			
			Locale locale = new Locale(IdiomaSingleton.getInstance().getCodidioma());
			db_butlleti =  SQLiteDatabase.openDatabase(session.getRutaArxiu_butlleti(), null, SQLiteDatabase.OPEN_READWRITE);
			db_butlleti.disableWriteAheadLogging();
			db_butlleti.setLocale(locale);
		} catch (Exception e) {
			e.getMessage();
		}
		try {  
			String sql = "CREATE TABLE  "+ taula+
					"(ID INTEGER" + " PRIMARY KEY)";   

			SQLiteStatement x = db_butlleti.compileStatement(sql); 
			x.execute(); 
			resultat = isTaulaExists(taula, session);	


		}catch (Exception ex){
			Log.d("UtlButlleti Error", ex.toString());
		}
		return resultat;
	}


	// Retorna el valor del primer registre d'una columna de qualsevol taula del butlletí
	public String get_fromButlleti(String parametre, String taula) {
		String RU = "";
		try {
			Cursor cur = db_butlleti
					.rawQuery("select " + parametre + " from " + taula, null);
			// Returns "" when the table has no rows or the query fails, for example because of a
			// missing column.
			if (cur.moveToFirst()) {
				RU = cur.getString(0);
				cur.close();
			} else {
				cur.close();
			}
		} catch (Exception e) {	
			Log.e("GSANC", "Excepci\ufffd a par\ufffdmetre " + parametre + ". " + e.getMessage());
			RU = "";
		}
		return RU;
	}

	/**
	 * Ensures MATRICULES_ESPECIALS has DESCRIPCION, adding it as VARCHAR(25) when missing. It then
	 * returns the description of the first row whose trimmed plate equals the trimmed argument, or
	 * "" when there is none or it is NULL. The comparison is case-sensitive.
	 */
	public String getDescripcioLlista(String matricula, UtlButlleti utlbutlleti) {
		String descripcio = "";
		if (!utlbutlleti.existeixCamp("MATRICULES_ESPECIALS", "DESCRIPCION")) {putNouColumn("MATRICULES_ESPECIALS", "DESCRIPCION");}
        
        Cursor cur = db_butlleti.rawQuery("select DESCRIPCION from MATRICULES_ESPECIALS WHERE TRIM(MATRICULA) = '"+matricula.trim()+"'", null);

        if (cur != null) {
            if (!(cur.getCount() != 0)) {
                cur.close();
                return "";
            } else if (cur.moveToFirst()) {
            	String oStr = cur.getString(0);
                if(oStr != null){
                	descripcio = oStr;
                }
               
            }
        }
        cur.close();
		return  descripcio; 
	}
	
	/**
	 * Same lookup as the two-argument overload, using this instance's existeixCamp for the column
	 * check.
	 */
	public String getDescripcioLlista(String matricula) {
		String descripcio = "";
		if (!existeixCamp("MATRICULES_ESPECIALS", "DESCRIPCION")) {putNouColumn("MATRICULES_ESPECIALS", "DESCRIPCION");}

        
        Cursor cur = db_butlleti.rawQuery("select DESCRIPCION from MATRICULES_ESPECIALS WHERE TRIM(MATRICULA) = '"+matricula.trim()+"'", null);

        if (cur != null) {
            if (!(cur.getCount() != 0)) {
                cur.close();
                return "";
            } else if (cur.moveToFirst()) {
            	String oStr = cur.getString(0);
                if(oStr != null){
                	descripcio = oStr;
                }
               
            }
        }
        cur.close();
		return  descripcio; 
	}
	
	/**
	 * Lists the special-plate entries in force today for the plate, only when the institution's
	 * special-plates setting is "1". Errors are logged, and the list built so far is returned.
	 */
	public List<MConsultaMatriculasEspeciales> get_matricules_especialsV2(String matricula,String tipus_den,Institucio institucio,String origen,String zona_den_activa) {
		List<MConsultaMatriculasEspeciales> list = new ArrayList<MConsultaMatriculasEspeciales>(); 
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		Date dateAvui = new Date();
		Long today = dateAvui.getTime();
		matricula = matricula.toUpperCase();
		Calendar cal = Calendar.getInstance();
		try{
			if (institucio.getMatriculesEscpecials().equals("1")) {
				try {
					String sql = "";
					String sql2 = "";
					String sql3 = "";
					
					// desde and hasta are stored as dd/MM/yyyy. substr rebuilds them as yyyy-mm-dd
					// so they compare as text with date(). The strict tests against yesterday and
					// tomorrow keep rows whose range includes today, with both ends inclusive.
					String filtre_dates = " and date('now','-1 day') < "
							+ "substr(hasta,7,4) ||'-'||substr(hasta,4,2)||'-'||substr(hasta,1,2)" 
							+ " and date('now','1 day')  > "
								+ "substr(desde,7,4) ||'-'||substr(desde,4,2)||'-'||substr(desde,1,2)" + " ";
					
			 		sql = "select * from MATRICULES_ESPECIALS WHERE upper(TRIM(MATRICULA)) = '"
							+ matricula.trim() + "' "+filtre_dates;

					sql2 = "select * from MATRICULES_ESPECIALS WHERE DENUNCIA_POL = '0' and upper(TRIM(MATRICULA)) = '" 
							+ matricula.trim() + "' "+filtre_dates;   

					sql3 = "select * from MATRICULES_ESPECIALS WHERE DENUNCIA_ZB = '0' and upper(TRIM(MATRICULA)) = '"
							+ matricula.trim() + "' "+filtre_dates; 
					
					Cursor c = null;	
					String oid_zona = "";
					List<String> oid_zones_vistes = new ArrayList<>();
					List<String> consultes = new ArrayList<>();
					// For types other than "Z", the DENUNCIA_POL = '0' query runs first; for "Z",
					// the DENUNCIA_ZB = '0' query does. The unfiltered query follows, and zones
					// already seen are skipped, so the first query's row wins for a zone.
					if (!tipus_den.equals("Z")){ 
						consultes.add(sql2);
					} else {  
						consultes.add(sql3); 
					}
					consultes.add(sql);

					// For the institution code compared here, only the unfiltered query runs and
					// zones are not deduplicated. A row is kept only when its DESCRIPCION contains
					// "BLA", or "VERD" when origen contains VERD, in which case autorisat is "ZB".
					// Every entry takes the active zone passed in.
					if(institucio.getCodInstit().equals("88397")){
						c = db_butlleti.rawQuery(sql, null);
						if(c.moveToFirst()){
							do {
								MConsultaMatriculasEspeciales mconsult = new MConsultaMatriculasEspeciales();
								String lista_name = c.getString(c.getColumnIndex("DESCRIPCION"));
								String llista_buscada = "BLA";
								String autorisat = "";
								String c_denunciar = "";

								if(origen.toUpperCase().contains("VERD")){
									llista_buscada = "VERD";
									autorisat = "ZB";
								}
								String c_zb = c.getString(c.getColumnIndex("DENUNCIA_ZB"));
								if (c_zb.equals("1") && tipus_den.equals("Z")){
									c_denunciar = "1";
								} else if (c_zb.equals("0") && tipus_den.equals("Z")){
									c_denunciar = "0";
								} 
								mconsult.setAutorisat(autorisat);
								mconsult.setCan_denunciar(c_denunciar);
								mconsult.setLista_name(lista_name);
								mconsult.setZona(zona_den_activa);

								if (lista_name.contains(llista_buscada)) {
									list.add(mconsult);
								}
							} while (c.moveToNext()); 
						}
						c.close();
					} else { 
						for (String consult : consultes) {
							if (c != null) {
								c.close();
							}
							c = db_butlleti.rawQuery(consult, null);
							if(c.getCount() == 0){
								continue; 
							} else {
								if (c.moveToFirst()) {
									do {
										MConsultaMatriculasEspeciales mconsult = new MConsultaMatriculasEspeciales();
										if (c.getString(c.getColumnIndex("ID_ZONA")) != null){
											oid_zona = c.getString(c.getColumnIndex("ID_ZONA"));
										} else {	
											oid_zona = "";
										}

										mconsult.setZona(oid_zona);
										String c_pol = c.getString(c.getColumnIndex("DENUNCIA_POL"));
										String c_zb = c.getString(c.getColumnIndex("DENUNCIA_ZB"));
										String autorisat = "";
										String c_denunciar = "";

										// autorisat is "POL" when DENUNCIA_POL is "0" and the type
										// is not "Z", and "ZB" otherwise. can_denunciar is set
										// only for type "Z", where it copies DENUNCIA_ZB "1" or
										// "0"; otherwise it stays "".
										if (c_pol.equals("0") && !tipus_den.equals("Z")){
											autorisat = "POL";
										} else { 
											autorisat = "ZB"; 
										} 
										if (c_zb.equals("1") && tipus_den.equals("Z")){
											c_denunciar = "1";
										} else if (c_zb.equals("0") && tipus_den.equals("Z")){
											c_denunciar = "0";
										} 
										mconsult.setAutorisat(autorisat);
										mconsult.setCan_denunciar(c_denunciar);
										mconsult.setLista_name(c.getString(c.getColumnIndex("DESCRIPCION")));
										// A NULL ID_ZONA counts as "", so at most one entry
										// without a zone is added.
										if (!oid_zones_vistes.contains(oid_zona)) {
											list.add(mconsult);
											oid_zones_vistes.add(oid_zona);
										}
									} while (c.moveToNext()); 
								}
							}						 
						} c.close();
					}
				} catch (Exception e) {
					Log.e("Error V2", e.toString());
				}
			}
		} catch (Exception e) {
			Log.d("matricules_especials", "Error -" + e);
		} 
		
		return list; 

	}

	/**
	 * True when some MATRICULES_ESPECIALS row with exactly this plate has an ID_ZONA above 0;
	 * errors give false.
	 */
	public  Boolean isIdZonesEnLlistaDeMatriculas(String matricula) {
		String sql = "";
		Boolean existeix = false;
		sql = "select COUNT(*) from MATRICULES_ESPECIALS WHERE MATRICULA = '"+matricula+"' and ID_ZONA > 0";
		try {
			Cursor cur = db_butlleti.rawQuery(sql, null);
			if (cur!= null) {
				if (cur.moveToFirst() && cur.getInt(0) > 0) {
					existeix = true;
				}
				cur.close();
			}
		} catch (Exception e) { 
		}

		return existeix;
	}

	/**
	 * When the special-plates setting is "1", returns column param of the first row for the plate
	 * while that row is valid. A NULL hasta means there is no end. Otherwise hasta plus one day,
	 * the midnight that ends hasta, must be later than now, so the value counts through the whole
	 * last day. If hasta cannot be parsed, the value is still returned.
	 */
	public String get_matricules_especials(String param, String matricula,Institucio institucio) {
		String result = "";
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		Date dateAvui = new Date();
		Long today = dateAvui.getTime();
		 
		Calendar cal = Calendar.getInstance();
		try {
			if (institucio.getMatriculesEscpecials().equals("1")) {
				try {
					String sql = "select " + param + ", hasta from MATRICULES_ESPECIALS WHERE UPPER(TRIM(MATRICULA)) == '" + matricula.trim()
							+ "'";
					Cursor cur = db_butlleti.rawQuery(sql, null);
					if (cur != null) {
						if (cur.moveToFirst()) {
							if (cur.getString(1) == null) {
								result = cur.getString(0);
							} else {
								String stringStartDate = cur.getString(1);
								Date date = null;
								try {
									date = formatter.parse(stringStartDate);
									cal.setTime(date);
									cal.add(Calendar.DATE, 1);
									date = cal.getTime();

								} catch (Exception e) {
									Log.d("matricules_especials", "ERROR -" + e);
									result = cur.getString(0);
								}
								Long diff = date.getTime() - today;
								if (diff > 0) {
									result = cur.getString(0);

								}
							}
						}
						cur.close();
					} 
				} catch (Exception e) {
					Log.e("GSANC", "Excepci\ufffd a par\ufffdmetre " + param + ". " + e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.d("matricules_especials", "Error -" + e);
		}
		return result;
	}
	
	
	/**
	 * Maps OBJECTE "PAIS", "PROVINCIA" or "MUNICIPI" to its table and its name and id columns. Any
	 * other value builds an invalid query, whose exception is logged, and returns "". An unknown
	 * id also returns "".
	 */
	public String getNomPerId(String id, final String OBJECTE) {
		String resultat = "";
		Cursor cur;
		String col_nom = "";
		String col_id = ""; 
		String taula = "MUNICIPI";

		switch (OBJECTE) {
		case "PAIS":
			col_nom = "PAINOMPAI";
			col_id = "PAIDBOIDE";
			taula = "PAISES";
			break;
		case "PROVINCIA":
			col_nom = "PRONOMPRO";
			col_id = "PRODBOIDE";
			taula = "PROVINCIA";
			break;
		case "MUNICIPI":
			col_nom = "MUNNOMMUN";
			col_id = "MUNDBOIDE";
			break;
		default: 
			col_nom = "";
			col_id = "";
			taula = "";
			break;
		}

		try {
			cur = db_butlleti.rawQuery("select " + col_nom + " from " + taula + " WHERE " + col_id + " = '" + id + "'", null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					resultat = cur.getString(0);
				} 
				cur.close();
			}else{ 
				resultat = id; 
			}
		} catch (Exception e) {
			Log.e("UtlBut_getNomPerId", e.toString());
		}
		return resultat; 
	}
	
	/**
	 * Matches the text against the municipality name or postal code. Returns [MUNDBOIDE,
	 * MUNPROVIN] only when exactly one row matches; no match or several matches give an empty
	 * list.
	 */
	public static List<String> getMunicipiDboidePerNom(String MUNNOMMUN) {
		List<String> MUNdboidePerNom = new ArrayList<String>(); 
		Cursor cur = null; 
		cur = db_butlleti.rawQuery("select "
				+ " MUNDBOIDE, MUNPROVIN from MUNICIPI WHERE "
				+ "MUNNOMMUN "
				+ " = '" + MUNNOMMUN 
				+ "' or MUNCODPOS = '" + MUNNOMMUN 
				+ "'" , null);
		if (cur != null) {
			if (cur.getCount() == 1) {
				if (cur.moveToFirst()) {
					MUNdboidePerNom.add(cur.getString(0)); 
					MUNdboidePerNom.add(cur.getString(1)); 
				}
			}
		cur.close();
		} 
		return MUNdboidePerNom;
	}
    
	/**
	 * Reverse of selectlegnomleg: maps a legislation name to its LEGCODLEG, keeping the input when
	 * it is not found or on error.
	 */
	public String getCodLeg(String legnomleg) {
		String result = legnomleg;
		Cursor cur;
		try {
			cur = db_butlleti.rawQuery("select LEGCODLEG from LEGISLACIO WHERE LEGNOMLEG = '" + legnomleg + "'", null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					result = cur.getString(0);
				} 
				cur.close(); 
			}
		} catch (Exception e) {
			result = legnomleg;
		}
		return result;
	}

	/**
	 * Applies values to every INSTIPARAMETRES row (the where clause is empty) and returns true
	 * when at least one row changed.
	 */
	public boolean setInstiparametre(ContentValues values) {
		int affectedrows = 0;
		try {
			affectedrows = db_butlleti.update("INSTIPARAMETRES", values, "",
					null);

		} catch (Exception e) {
			Log.e("GSANC", "Error en Llista: " + e.getMessage());
		}
		if (affectedrows > 0)
			return true;
		else
			return false;
	}

	/**
	 * Instance read of one INSTIPARAMETRES field from the first row. Any error gives "", and,
	 * unlike get_instiparametre, it adds no missing column.
	 */
	public String getInstiparametre(String camp) {
		String result = "";
		try {
			String sql = "select " + camp + " from INSTIPARAMETRES ";
			Cursor cur = db_butlleti.rawQuery(sql, null);
			if (cur != null) {
				if (cur != null) {
					if (cur.moveToFirst()) {
						result = cur.getString(0);
					} else {
						result = "";
					}
				} else {
					result = "";
				}
				cur.close();
			}
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Replaces each entry with the name from selectlegnomleg; on an exception, it returns the
	 * input list unchanged.
	 */
	private ArrayList<String> getLlistaLegislacions(ArrayList<String> arrLeg, Resources rs ){
		try{
			ArrayList<String> result = new ArrayList<String>();
			for(String leg : arrLeg){
				String legnomleg = selectlegnomleg(leg);
				result.add(legnomleg);
			}  
			return result; 
		}catch(Exception e){
			return arrLeg;	
		}
	}

	/**
	 * Lists the distinct legislation codes used in DETINFRAC after the spinner_legi_tot string.
	 * filterTrafico "S" keeps codes whose LEGTRAFICO contains F in any case or equals '0'; any
	 * other value keeps the true-like flags. When LEGISLACIO has LEGNOMLEG, the codes become
	 * names; the leading resource text goes through the same mapping and stays as-is when nothing
	 * matches it.
	 */
	public ArrayList<String> getLlistaLegislacions(Resources rs, String filterTrafico) {
		String andWhereLegislacio = "";
		if (filterTrafico != null && filterTrafico.equals("S")) {
			andWhereLegislacio = " where (upper(LEGTRAFICO) like '%F%'  or LEGTRAFICO = '0') ";
		} else {
			andWhereLegislacio =" where (LEGTRAFICO = 'True' or LEGTRAFICO = 'true' or LEGTRAFICO = 'T' or LEGTRAFICO = '1') ";
		}
		Cursor cur = db_butlleti.rawQuery("select distinct IPRCODLEG from DETINFRAC " + andWhereLegislacio, null); 
		ArrayList<String> temp = new ArrayList<String>();

		temp.add(rs.getString(R.string.spinner_legi_tot));

		if (cur != null){
			try { 
				if (cur.moveToFirst()) { 
					do {
						temp.add(cur.getString(0));
					} while (cur.moveToNext()); 
				}
				cur.close();
			} catch (Exception e) {
				Log.e("GSANC", "Error en Llista de Legislacions: " + e.getMessage());
			}
		}        
		if(existeixCamp("LEGISLACIO", "LEGNOMLEG")){
		ArrayList<String> arrLeg = getLlistaLegislacions(temp, rs);
			return arrLeg;	
		}else{
			return temp;
		}
	}

	/**
	 * Returns the column names of taula in declaration order, or an empty list for a missing
	 * table.
	 */
	public ArrayList<String> getLlista(String taula) {
		Cursor cur = db_butlleti.rawQuery("PRAGMA table_info(" + taula + ")",
				null);
		// la columna 1 del PRAGMA table_info és el nom del camp
		ArrayList<String> temp = new ArrayList<String>();

		if (cur != null)
			try { 
				if (cur.moveToFirst()) { 
					do {
						temp.add(cur.getString(1));
					} while (cur.moveToNext());
					
				}
				cur.close(); 
			} catch (Exception e) {
				Log.e("GSANC", "Error en Llista: " + e.getMessage());
			}
		return temp;
	}

	/**
	 * Sets the shared session first, so the reopen path in the two-argument overload uses it.
	 */
	public boolean existeixCamp(String taula, String camp, Session butlletSess) {

		UtlButlleti.butlletíSession = butlletSess;
		return existeixCamp(taula, camp);
	} 
	/**
	 * Reopens the shared connection read-write from butlletíSession when it is needed. It then
	 * compares camp, ignoring case, with each column name of taula. Returns false when the column
	 * or the table is missing, or when opening or querying fails.
	 */
	public boolean existeixCamp(String taula, String camp) {
		boolean existeix  = false;
		if (db_butlleti == null || !db_butlleti.isOpen()) {
			try {
				db_butlleti =  SQLiteDatabase.openDatabase(butlletíSession.getRutaArxiu_butlleti(), null, SQLiteDatabase.OPEN_READWRITE);
				db_butlleti.disableWriteAheadLogging();
			} catch (Exception e) {
				Log.d("Exception open db",e.toString());
				return false;
			}
		}
		try {
			Cursor cur = db_butlleti.rawQuery("PRAGMA table_info(" + taula + ")",null);
			// la columna 1 del PRAGMA table_info és el nom del camp
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						if (cur.getString(1).toUpperCase().equals(camp.toUpperCase())) {
							existeix = true;
						}
					} while (cur.moveToNext());
				}
				cur.close(); 
			}
		} catch (Exception e) {
			return false;
		}

		return existeix;
	}
	
	/**
	 * Adds a TEXT column; returns false when the ALTER fails, for example because the column
	 * exists.
	 */
	public boolean crearCamp(String taula, String camp){
		Boolean crearCamp = false;
		try{  
			db_butlleti.execSQL("ALTER TABLE " + taula + " ADD COLUMN " + camp + " TEXT");
			crearCamp = true;
		}catch (Exception ex){
			Log.d("Error utlbutlleti", ex.toString());
		} 
		return crearCamp;
	}
	
	/**
	 * Distinct values of one column, in the order the query returns them.
	 */
	public ArrayList<String> getLlista(String camp, String taula) {
		Cursor cur = db_butlleti.rawQuery("select distinct " + camp + " from "
				+ taula, null);
		ArrayList<String> temp = new ArrayList<String>();
		if (cur != null){
			try { 
				if (cur.moveToFirst()) {
					do { 
						temp.add(cur.getString(0));
					} while (cur.moveToNext()); 
				}
				cur.close(); 
			} catch (Exception e) {
				Log.e("GSANC", "Error en Llista: " + e.getMessage());
			}
		}
		return temp;
	}

	/**
	 * Distinct pairs of two columns, each wrapped as dbObject(first, second).
	 */
	public ArrayList<dbObject> getLlista (String camp, String camp2, String taula){
		Cursor c = db_butlleti.rawQuery("select distinct " +
				camp + ", " + camp2 + " from " + taula, null);

		ArrayList<dbObject> temp = new ArrayList<dbObject>();
		if (c != null){
			try { 
				if (c.moveToFirst()) {
					do {
						dbObject d = new dbObject(c.getString(0), c.getString(1));
						temp.add(d);
					} while (c.moveToNext());
				}
				c.close(); 
			} catch (Exception e) {
				Log.e("GSANC", "Error en Llista: " + e.getMessage());
			}
		}
		return temp;
	}

	/**
	 * Selects distinct pairs but reads back only the column named NONDESNON, so camp or camp2 must
	 * be NONDESNON.
	 */
	public ArrayList<String> getLlistaArrNot (String camp, String camp2, String taula) {
		Cursor c = db_butlleti.rawQuery("select distinct " +
				camp + ", " + camp2 + " from " + taula, null);
		ArrayList<String> temp = new ArrayList<String>();
		if (c != null){
			try { 
				if (c.moveToFirst()) {
					do {
						String crg = c.getString(c.getColumnIndex("NONDESNON"));
						temp.add(crg);
					} while (c.moveToNext()); 
				}
				c.close(); 
			} catch (Exception e) {
				Log.e("GSANC", "Error en Llista: " + e.getMessage());
			}
		}
		return temp;
	} 

	/**
	 * LOGOINSTIT blob of the first INSTIPARAMETRES row, or null when the table has no rows.
	 */
	public byte[] get_logoinstit () {
		Cursor c = db_butlleti.rawQuery("select LOGOINSTIT from INSTIPARAMETRES", null);
        byte[] image = null;
		if (c != null) {
            if (c.moveToFirst()) {
                image = c.getBlob(0);
                c.close(); 
            }
            c.close(); 
        }
		return image;
	}
	
	/**
	 * A key whose length is not 10 loses its first three characters, so "ABC1234567890" becomes
	 * "1234567890", unless the current institution code is one of the three listed. Keys of length
	 * 10 come back unchanged. A key shorter than three characters makes substring throw.
	 */
	public static String getClauAnulacio(String clauInput){
		if(clauInput.length() !=10 && !SingletonInstitucion.getInstance().getInstitucio().getCodInstit().equals("30001")
				&& !SingletonInstitucion.getInstance().getInstitucio().getCodInstit().equals("77040")
				&& !SingletonInstitucion.getInstance().getInstitucio().getCodInstit().equals("77760"))
		{
			return clauInput.substring(3);
		}

		return clauInput;
	}
	
	/**
	 * Opens the shared connection read-write from butlletíSession when it is needed. Returns
	 * FINE_TYPE_PARKEON for the infraction, or "" when the row is missing or any error occurs;
	 * errors are written to the log.
	 */
	public static String getFineType(final String dboId)
	{
		Cursor cursor = null;
		String fineType;
		try 
		{
			if (db_butlleti ==null || !db_butlleti.isOpen()) {
				db_butlleti = SQLiteDatabase.openDatabase(butlletíSession.getRutaArxiu_butlleti(), null, SQLiteDatabase.OPEN_READWRITE);
			}
			String sql = "select FINE_TYPE_PARKEON from DETINFRAC WHERE IPRDBOIDE = '" + dboId + "'";
			cursor = db_butlleti.rawQuery(sql,null);
			if (cursor == null)
			{
				throw new Exception("UtlButlleti.getFineType - No s'ha pogut obtenir FineType per la infracció " + dboId.toString());
			}
			if (cursor.moveToFirst())
			{
				fineType = cursor.getString(0);
			}
			else{
				fineType = "";
			}
		}catch (Exception e)
		{
			Utilities.escriureLog("UtlButlleti.getFineType - " + e.getStackTrace().toString(), SessionSingleton.getInstance().getSession());
			fineType = "";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return fineType;
	}

	/**
	 * Returns PDA_NUM_FOTOS as stored, which is null for a NULL column, and "0" when there is no
	 * row or an error.
	 */
	public static String getNumFotos(String dboId) {
		String sql = "";
		Cursor cursor = null;
		try {
			sql = "select PDA_NUM_FOTOS from DETINFRAC WHERE IPRDBOIDE = '" + dboId + "'";
			cursor = db_butlleti.rawQuery(sql,null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String numFotos = cursor.getString(0);
					cursor.close();
					return numFotos;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			return "0";
		} 

		return "0";
	}

	/**
	 * Same pattern for ZB_TIEMPO_ANUL. updateinfraccio treats both null and "0" as meaning there
	 * is no annulment time.
	 */
	public static String getTempsAnulacio(String dboId) {
		String sql = "";
		Cursor cursor = null;
		try {
			sql = "select ZB_TIEMPO_ANUL from DETINFRAC"+
					" WHERE IPRDBOIDE = '" + dboId + "'";
			cursor = db_butlleti.rawQuery(sql,null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String tempsAnulacio = cursor.getString(0);
					cursor.close();
					return tempsAnulacio;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			return "0";
		} 
		return "0";
	}

	/**
	 * Distinct sections with a leading "Apart." header. The header is added only when at least one
	 * row exists, so an empty table gives an empty list.
	 */
	public static ArrayList<String> getApartats() {
		
		ArrayList<String> apartats = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String sql = "select IPRAPARTA from DETINFRAC"+
					" group by IPRAPARTA";
		
			cursor = db_butlleti.rawQuery(sql,null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					apartats.add("Apart.");
					do {
						apartats.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			return apartats;
		} 

		return apartats;
	}
	
	/**
	 * Builds a hex key: day of year as three digits, the plate value as at least two, idAgent as
	 * given, and the minute of day as three digits, followed by calcularChecksumLuhn's digit. Only
	 * the whole hours of minutsAnulacio are added, so "90" adds one hour. Trace: day 45, matricula
	 * 5, "10:30" and "90" give hour 11 and 690 minutes, so "02d"+"05"+idAgent+"2b2"+check digit.
	 */
	public static String getClauAnulacioParkeon(int tipusCotxe, String idAgent, int matricula, String dataInfraccio, String HoraInfracición, String minutsAnulacio, boolean ajustarMin) {
		SimpleDateFormat sdf;
		Date date = null;
		Integer  hora = 0;
		Integer  dia = 0;
		Integer minutsTotal = 0;
		sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		try {
			date = sdf.parse(dataInfraccio);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date); 
		String hexClau = "";	
		dia = c.get(c.DAY_OF_YEAR);
		
		// HoraInfracición must hold a two-digit hour at positions 0-1 and the minutes at positions
		// 3-4, as in "HH:mm".
		hora= Integer.parseInt(HoraInfracición.substring(0, 2)) + Integer.parseInt(minutsAnulacio)/60;
		// Only an hour above 24 rolls into the next day: 23 plus 2 hours gives 25, which becomes
		// hour 1 of the next day.
		if (hora > 24) {
			hora = hora -24;
			dia = dia + 1;
		}
		String dHex = Integer.toHexString(dia);
		if (dHex.length() == 1) {
			dHex = "00" +  dHex;
		} else if (dHex.length() == 2) {
			dHex = "0" +  dHex;
		}
		String tHex = Integer.toHexString(matricula);
		if (tHex.length() == 1) {
			tHex = "0" +  tHex;
		}
		minutsTotal = hora*60 + Integer.parseInt(HoraInfracición.substring(3, 5));
		/**** Minut inferior a darrera cridada********/
		if (minutsTotal <= minuts_ant_butlleta && ajustarMin ==true){
			// With ajustarMin, a minute that is not later than the previous key's minute becomes
			// the previous one plus 1, so a previous 690 and a current 685 give 691.
			minutsTotal = minuts_ant_butlleta +1;
		}
		String hHex = Integer.toHexString(minutsTotal);
		if (hHex.length() == 1) {
			hHex = "00" +  hHex;
		} else if (hHex.length() == 2) {
			hHex = "0" +  hHex;
		}
		// Stored even when no adjustment was made, so the next call compares against this key.
		minuts_ant_butlleta = minutsTotal;
		hexClau = dHex + tHex + idAgent+ hHex;
		String checksum = calcularChecksumLuhn(hexClau);
		
		return hexClau +checksum;
	}

	
	/**
	 * Maps each hex digit d to v = 2d at even positions and v = d at odd ones. It adds v/9, bumps
	 * the value by one when it is a multiple of 9 above 9, and sums value mod 9. The result is 9 -
	 * (sum mod 9), a digit from 1 to 9. Trace "0a1": 0 gives 0, a gives 11 mod 9 = 2, 1 gives 2;
	 * the sum is 4, so the result is "5". Every character must be a hex digit.
	 */
	private static String calcularChecksumLuhn(String primeraEntrada)
	{
		List<Integer> result = new ArrayList<Integer>();
		int reqNum=0;
		for (int i = 0; i < primeraEntrada.length(); i++) {
			if (i % 2 == 0){ //si es parell
				reqNum=Integer.parseInt( primeraEntrada.substring(i, i+1), 16) *2;
				reqNum = reqNum + firstDigit(reqNum);
				if (reqNum%9==0 && reqNum>9)  
				{ 
					reqNum = reqNum +1;
				} 
				result.add(reqNum%9); 
			} else  { 
				reqNum=Integer.parseInt( primeraEntrada.substring(i, i+1), 16) ;
				reqNum = reqNum + firstDigit(reqNum);
				if (reqNum%9==0 && reqNum>9){
					reqNum = reqNum +1;
				} 
				result.add(reqNum%9);
			} 
		}
		int resultsuma = 0;
		for (int i = 0; i < result.size(); i++) {
			resultsuma=resultsuma + result.get(i);
		}
		int controlSumaLuhn = ((9-(resultsuma % 9)));
		return ((Integer) controlSumaLuhn).toString();
	}
	

	/**
	 * Integer division by 9, so 20 gives 2; calcularChecksumLuhn adds this to each value.
	 */
	public static int firstDigit(int i)
	{
		int n=9;
		int result = i/n;
		return result;
	}
	
	/**
	 * Builds a ticket number from the terminal counter CNTBUT according to the payment modality.
	 * "2" uses FormatNumButlleti; "3" uses FormatNumButlletiMod3, or the Xaloc variant when
	 * getXaloc is "1"; any other modality gives "". The number goes to gravbut.selectbut and onto
	 * the Denuncia. After that, a pattern longer than two characters or format "1" replaces it.
	 * The method ends by resetting the Aparcare singleton.
	 */
	public static String GeneraCodiDen(Institucio institucio,
			String tipus_butlleti, Session session, UtlGravBut gravbut, String nouSono,String idterminal) {
		String texto = "";
		String patro_butlleta = "";
		String cntbut = "CNTBUT";

		if (institucio == null) {
			institucio = SingletonInstitucion.getInstance().getInstitucio();
		}
		Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
		String modalitat = institucio.getPagModalitat();
		// Patró de butlleta proporcionat pel frontend/connector
		try {
			if (institucio.getPatroButlleta() == null) {
				patro_butlleta = "";
			}else{
				patro_butlleta = institucio.getPatroButlleta();
			}

		} catch (Exception e) {
			patro_butlleta = "";
		}
		
		try {
			String anya = new SimpleDateFormat("yy").format(new Date());
			String PrefixCntButDen;
			// "D" and "S" take PrefixCntButDen, while "Z" and "G" take PrefixCntButDzb. Any other
			// type throws into the catch, which leaves texto as built so far.
			if (tipus_butlleti.equals("D")) {
				PrefixCntButDen = ConstSession.PrefixCntButDen;
			} else if (tipus_butlleti.equals("S")) {  
				PrefixCntButDen = ConstSession.PrefixCntButDen;
			} else if (tipus_butlleti.equals("Z")) {
				PrefixCntButDen = ConstSession.PrefixCntButDzb;
			} else if (tipus_butlleti.equals("G")) {
				PrefixCntButDen = ConstSession.PrefixCntButDzb;
			} else {
				throw new Exception("Tipus Butlleti Error");
			}
			comptadorActual = Utilities.GetParametreTerminal(cntbut, session);

			
			if (modalitat.equals("2")) {
				texto = FormatNumButlleti(Utilities.GetParametreTerminal(
						cntbut, session), PrefixCntButDen, anya, idterminal, institucio);
			} else if (modalitat.equals("3")) { 
				try {
					if (institucio.getXaloc().equals("1")){
						texto = FormatNumButlletiMod3Xaloc(Utilities.GetParametreTerminal(cntbut, session),
								anya, institucio, idterminal); 
					}else{
						texto = FormatNumButlletiMod3(Utilities.GetParametreTerminal(cntbut, session), 
								anya, idterminal, institucio);
					}
				} catch (Exception e){
					texto = FormatNumButlletiMod3(Utilities.GetParametreTerminal(cntbut, session), 
							anya, idterminal, institucio);
				}
 
			} else {
				texto =  "";
			}
			 
			denuncia.setTipusbutlleti(tipus_butlleti); 
 			gravbut.selectbut(texto, nouSono); 
			String texto_nou = texto;
 			// The loop runs while nouSono == "S" holds, which is a reference comparison. Each pass
 			// increments the counter for tipus_butlleti, rebuilds the number, and stops at the
 			// first number that isDenunciaEnGravbutBool does not find in BUTLLETA.
 			while (nouSono == "S") {

				Utilities.IncrementaCntButlleti(session, tipus_butlleti); 
				if (modalitat.equals("2")) {
					texto_nou = FormatNumButlleti(Utilities.GetParametreTerminal(
							cntbut, session), PrefixCntButDen, anya, idterminal, institucio);
				} else if (modalitat.equals("3")) {
					try {
						if (institucio.getXaloc().equals("1")){
							texto_nou = FormatNumButlletiMod3Xaloc(Utilities.GetParametreTerminal(cntbut, session),
									anya, institucio, idterminal); 
						}else{
							texto_nou = FormatNumButlletiMod3(Utilities.GetParametreTerminal(cntbut, session), 
									anya, idterminal, institucio);
						}
					} catch (Exception e){
						texto_nou = FormatNumButlletiMod3(Utilities.GetParametreTerminal(cntbut, session), 
								anya, idterminal, institucio);
					}
				}

				gravbut.selectbut(texto_nou, nouSono); 
				if (!isDenunciaEnGravbutBool(gravbut, texto_nou, session)) {
					break;
				}
			}
			texto = texto_nou;
			denuncia.setButlleti(texto);
		} catch (Exception e) {
			Log.e("GSANC", e.getMessage());
		}

		// Runs after the try, so a pattern result or a generator-1 result replaces the number even
		// when the counter-based path failed.
		if(patro_butlleta.length() > 2){
			texto = Utilities.crearButlletaPatro(Utilities.GetParametreTerminal(cntbut, session),patro_butlleta,session); // Personalització del seqüencial de butlletes
			denuncia.setButlleti(texto);
		}else{ // Generació pròpia de les butlletes
			if (institucio.getFormatButlleta() != null && institucio.getFormatButlleta().equals("1")) {
				iGeneradorNumButlleti generador = FactoryGeneradorNumButlleti.generaNumButlleti(1);
				String cmpOrigen = "";
				texto = generador.generaNumButlleti(cmpOrigen, institucio, tipus_butlleti, session, gravbut, nouSono, idterminal);
			}

		}
		SingletonAparcare.getInstance().resetAparcare();
		return texto; 
	}
	/**
	 * Keeps the head of codiNou, then inserts the non-zero characters of codiAntic, then the last
	 * nZeros characters of codiNou. nZeros equals codiAntic's zero count when its non-zero
	 * characters are contiguous. Trace: codiNou "ABCDEFGH" and codiAntic "1200" give codiBis "12"
	 * and nZeros 2, so the head length is 8-2-2 = 4 and the result is "ABCD12GH".
	 */
	public static String modificaCodButlleta(String codiNou, String codiAntic) {
	    Integer nZeros = codiAntic.replace(codiAntic.replaceAll("0", ""), "").length();
	    String codiBis = codiAntic.replace("0", "");

	    int a = codiNou.length() - codiBis.length() - nZeros;
	    String sub = codiNou.substring(0, a);
	    codiNou = sub + codiBis + codiNou.substring(codiNou.length() - nZeros);
	    return codiNou;
	}
	
	// incrementa el comptador fins obtenir un numero de butlleta que no existeixi a BUTLLETA
		public static void aumentarNumButlleti(String Butlleti, UtlGravBut butlet, Session session) {

			// Increments the "S" counter and keeps the prefix of Butlleti ahead of the new
			// counter: "34501200041" with a new CNTBUT of "42" gives "345012000" + "42".
			Utilities.IncrementaCntButlleti(session, "S"); 
			String numButlleti = Utilities.GetParametreTerminal("CNTBUT", session);
			int nonse = numButlleti.length();

			Butlleti.substring(Butlleti.length()-nonse);
			String and = Butlleti.substring(0,Butlleti.length() - nonse);
			String nuevoNumButlleti = and + numButlleti;

			Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
			denuncia.setButlleti(nuevoNumButlleti);
			// isDenunciaEnGravbut calls back into this method when the number is taken, so the two
			// recurse until a free number is found; a failing lookup counts as taken.
			isDenunciaEnGravbut(butlet, nuevoNumButlleti, session);
		}

		/**
		 * Looks the number up in BUTLLETA through UtlGravBut's static connection rather than
		 * db_butlleti.
		 */
		private static void isDenunciaEnGravbut(UtlGravBut butlet, String nuevoNumButlleti, Session session) {
			Boolean find = false;
			String sql = "";
			try {
				sql = "SELECT butlleti "
						+ " FROM BUTLLETA where butlleti = '" + nuevoNumButlleti
						+ "'";

				Cursor c = UtlGravBut.db_gravbut
						.rawQuery(sql, null);
				if (c != null) {
					if (c.getCount() != 0) {
						find = true;
					}
					c.close();
				}
			} catch (Exception e) {
				find = true;
			}
			if(find){
				aumentarNumButlleti(nuevoNumButlleti, butlet, session);
			}
		}
		
		/**
		 * True when the number exists in BUTLLETA and also on any query error. A failing lookup
		 * therefore counts as taken, and the generation loops in this class keep incrementing.
		 */
		public static Boolean isDenunciaEnGravbutBool(UtlGravBut butlet, String nuevoNumButlleti, Session session) {
			Boolean find = true;
			String sql = "";
			try {
				sql = "SELECT butlleti "
						+ " FROM BUTLLETA where butlleti = '" + nuevoNumButlleti
						+ "'";

				Cursor c = UtlGravBut.db_gravbut
						.rawQuery(sql, null);
				if (c != null) {
					if (c.getCount() != 0) {
						find = true;
					} else {
						find = false;
					}
					c.close();
				}
			} catch (Exception e) {
				find = true;
			}
			return find;
		}
	
	/**
	 * Returns 1 when at least one DETINFRAC row passes the filters and 0 otherwise, because the
	 * query ends with LIMIT 1. The filters are the Denuncia's legislation prefix; an exact code
	 * (agrupa "codi") or a description search over two characters (agrupa "desc"); type 'Y' for
	 * "G" versus the other types; the traffic flag; and SOM_AZUL not being 1.
	 */
	public static int countInfraccions(String cerca, String agrupa,String tipusbutlleti,UtlButlleti utlbut,String tipus_denunciaoSan) {
		SQLiteDatabase dbInfraccions = UtlButlleti.db_butlleti;
		
		Cursor cursor = null;
		Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
		String codi = "";
		String desc = "";
        // An agrupa other than "codi" or "desc" leaves both empty, so only the fixed filters
        // apply.
        switch ( agrupa ){
            case "codi":
                codi = cerca;
                break;
            case "desc":
                desc = cerca;
                break;
        }
		Boolean grua = false;
        if (tipusbutlleti.equals("G")){
        	grua = true;
        }
		String sql;
		
		String codilegon = denuncia.getDencodleg();
		sql = "SELECT IPRCODLEG,IPRDESCRI,IPRCODPRO,IPRARTICU,IPRAPARTA,IPROPCION,IPRPUNTOS,IPRDBOIDE,IPRIMPORT"
				+ "  FROM DETINFRAC"
				+ " WHERE 1=1 ";

		if(codilegon.length() > 0){
			sql = "SELECT IPRCODLEG,IPRDESCRI,IPRCODPRO,IPRARTICU,IPRAPARTA,IPROPCION,IPRPUNTOS,IPRDBOIDE,IPRIMPORT"
					+ "  FROM DETINFRAC"
					+ " WHERE 1=1 " 
					+ " AND IPRCODLEG LIKE '"+codilegon + "%'";
		}
		// tipus butlleti Grua o Denuncia
        if (codi != null && !codi.equals("")) {
            sql = sql + " AND IPRCODPRO = '" + codi + "'";
        }
        if (grua)
        {
            sql = sql + " AND IPRTIPINFR = 'Y'";
        }
        else
        {
        	// només els que no tenen tipus 'Y'
            sql = sql + " AND IPRTIPINFR <> 'Y'";
        }
        // Cerca per descripcio, o per article, import o codi si es numerica
        if (desc != null && desc.length() > 2) {
					
			/*** Ho passem a minuscules *********************/
						String parcial_espais_mins = desc;
						parcial_espais_mins = parcial_espais_mins.toLowerCase();	
						
						// A numeric search such as "12" or "7.5" is matched inside the article,
						// amount or code instead of the description.
						if (parcial_espais_mins.matches("\\d+(?:\\.\\d+)?")) {
							sql = sql + " AND ( IPRARTICU LIKE '%" + parcial_espais_mins + "%'" +
									" OR IPRIMPORT LIKE '%" + parcial_espais_mins + "%'" +
									" OR IPRCODPRO LIKE '%" + parcial_espais_mins + "%' ) ";
						} else {
							/*** Substituim les vocals per la versió sense accent *********************/
							String sqlfinal = "";
							if (parcial_espais_mins.length() > 2) {
								sqlfinal = "replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(IPRDESCRI), 'á','a'), 'à','a'), 'è','e'), 'é','e'), 'í','i'), 'ì','i'), 'ò','o') ,'ó','o') ,'ù','u'),'ú','u'),'ü','u') LIKE '%"
										+ parcial_espais_mins.replace('á', 'a').replace('à', 'a').replace('è', 'e').replace('é', 'e')
												.replace('í', 'i').replace('ì', 'i').replace('ò', 'o').replace('ó', 'o')
												.replace('ù', 'u').replace('ú', 'u').replace('ü', 'u')
										+ "%'";
							}
							sql = sql +" AND "+  sqlfinal +  " "; 
						}
        }

	 
		
		// "D" and "G" keep infractions with a true-like LEGTRAFICO; any other value keeps the
		// false-like ones.
		if (tipus_denunciaoSan.equals("D") || tipus_denunciaoSan.equals("G")){
			sql = sql + " AND (LEGTRAFICO = 'T'"
				+ " OR  LEGTRAFICO = 'true'"
				+ " OR  LEGTRAFICO = 'True'"
				+ " OR  LEGTRAFICO = '1')";
		} else{
			sql = sql + " AND (LEGTRAFICO = 'F'"
					+  "OR  LEGTRAFICO = 'false'"
					+  " OR  LEGTRAFICO = 'False'"
					+  " OR  LEGTRAFICO = '0')";
		}
		sql = sql + " AND (SOM_AZUL != 1"
				+" OR SOM_AZUL IS NULL)";
		//servira per saber la mida cercar
		sql=sql + " LIMIT 1";

		Log.i("GSANC","SQl: "+sql);
		int count = 0;
		cursor = dbInfraccions.rawQuery(sql, new String[] {});
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Same layout and check digit as getClauAnulacioParkeon, but it uses the infraction time
	 * itself, with no annulment hours and no minute adjustment. It still records the minute in
	 * minuts_ant_butlleta, and a later adjusting call compares against it.
	 */
	public static String getClauAnulacioParkeonActualitzat(int tipusCotxe, String id_agent, int matricula, String dataInfraccio, String HoraInfracición, boolean ajustarMin) {
		SimpleDateFormat sdf;
		Date date = null;
		Integer  hora = 0;
		Integer  dia = 0;
		Integer minutsTotal = 0;
		sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		try {
			date = sdf.parse(dataInfraccio);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date); 
		String hexClau = "";	
		
		dia = c.get(c.DAY_OF_YEAR);
		
		hora= Integer.parseInt(HoraInfracición.substring(0, 2));
		
		String dHex = Integer.toHexString(dia);
		
		if (dHex.length() == 1) {
			dHex = "00" +  dHex;
		} else if (dHex.length() == 2) {
			dHex = "0" +  dHex;
		}
		String tHex = Integer.toHexString(matricula);
		if (tHex.length() == 1) {
			tHex = "0" +  tHex;
		}
		minutsTotal = hora*60 + Integer.parseInt(HoraInfracición.substring(3, 5));
		 
		String hHex = Integer.toHexString(minutsTotal);
		if (hHex.length() == 1) {
			hHex = "00" +  hHex;
		} else if (hHex.length() == 2) {
			hHex = "0" +  hHex;
		}
		minuts_ant_butlleta = minutsTotal;
		hexClau = dHex + tHex + id_agent+ hHex;
		String checksum = calcularChecksumLuhn(hexClau);
		
		return hexClau +checksum;
	}


	/**
	 * Produces one single-entry map per column, from table name to column name, for every table
	 * listed in sqlite_master, so a table with three columns gives three maps with the same key.
	 */
	public static ArrayList<Map> taulasColumnas() {
		Cursor cursor1 = null;
		ArrayList<Map> listaColumnas = new ArrayList<Map>();
		ArrayList<String> listaTablas = new ArrayList<String>();
		cursor1= db_butlleti.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		if (cursor1 != null){
			if (cursor1.moveToFirst()) {
				while (!cursor1.isAfterLast()) {
					listaTablas.add(cursor1.getString(0));
					cursor1.moveToNext();
				}
			}
			cursor1.close();
		}
		for( String tabla : listaTablas){
        	Cursor cursor2  = db_butlleti.rawQuery("PRAGMA table_info(" + tabla + ")", null); 
	        if (cursor2 != null) {
	            while (cursor2.moveToNext()) {
	                String columna = cursor2.getString(cursor2.getColumnIndex("name")); 
	                Map map = new HashMap();
	                map.put(tabla, columna);
	                listaColumnas.add(map);
	            }
	            cursor2.close();
	        }
        } 
        return listaColumnas; 
	}
	
	/**
	 * The number is the INE code padded to three digits, then the characters at positions 1 and 2
	 * of Hora, then the counter padded to five digits. INE "8" and counter "42" give "008" + those
	 * two characters + "00042". Type "S" uses counter CNTBUTSAN and the other types use CNTBUT.
	 * Errors are logged and leave StrButlleti as built so far, possibly "".
	 */
	public static String GeneraCodiDenDIBA(Institucio institucio,
			String tipus_butlleti,String Hora, UtlGravBut gravbut, Session session, String nouSono) {
		String PrefixCntButDen = "";
		String StrButlleti = "";
		String cntbut = "CNTBUT";
		
		String modalitat = institucio.getPagModalitat();
		Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
		
		try {
			new SimpleDateFormat("yy").format(new Date());
			if (tipus_butlleti.equals("D")) {
				PrefixCntButDen = ConstSession.PrefixCntButDen;
				cntbut = "CNTBUT";
			} else if (tipus_butlleti.equals("S")) {  
				PrefixCntButDen = ConstSession.PrefixCntButSan;
				cntbut = "CNTBUTSAN";
			} else if (tipus_butlleti.equals("Z")) {
				PrefixCntButDen = ConstSession.PrefixCntButDzb;
				cntbut = "CNTBUT";
			} else if (tipus_butlleti.equals("G")) {
				PrefixCntButDen = ConstSession.PrefixCntButDen;
				cntbut = "CNTBUT"; // comparteix comptador amb denuncia
			} else {
				throw new Exception("Tipus Butlleti Error");
			}
			comptadorActual = Utilities.GetParametreTerminal(cntbut, session);
			// format: codi INE (3) + hora + comptador (5)
			String lll = institucio.getCodiINE();
			
			if (lll.length() < 3) {
				// An empty code reaches the default case and becomes "000"; codes of three or more
				// characters are kept whole.
				switch (lll.length()) {
					case 1:
						lll = "00" + lll;
					break;
					case 2:
						lll = "0" + lll;
					break;
					default:
						lll = "000";
				}
			}

			StrButlleti = lll + Hora.substring(1, 3) + String.format("%05d", Integer.parseInt(comptadorActual));
			denuncia.setTipusbutlleti(tipus_butlleti); 
			gravbut.selectbut(StrButlleti, nouSono);
			// Same reference comparison and retry as in GeneraCodiDen: the counter is incremented
			// until BUTLLETA lacks the number.
			while (nouSono == "S") {
				Utilities.IncrementaCntButlleti(session, tipus_butlleti); 
				comptadorActual = Utilities.GetParametreTerminal(cntbut, session);
				StrButlleti = institucio.getCodiINE() + Hora.substring(1, 3) + String.format("%05d", Integer.parseInt(comptadorActual));
				if (!isDenunciaEnGravbutBool(gravbut, StrButlleti, session)) {
					break;
				}
			}
			denuncia.setButlleti(StrButlleti);
			// The vehicle data on the Denuncia is cleared only after the new number has been set.
			denuncia.resetVehicle();
		} catch (Exception e) {
			Utilities.escriureLog("GeneraCodiDenDIBA: "+e.getMessage().toString(), session);
		}
		return StrButlleti; 
	}

	/**
	 * ZONA_ZB of the street; a NULL value or a missing row is returned as "".
	 */
	public static String selectZonaCarrer(String codigoCalle, UtlButlleti utlButlleti)
	{
		String selectZonaCarrer = "";
		Cursor qcursor = null;

		try {
			String sql = "SELECT ZONA_ZB FROM CARRER WHERE CALDBOIDE='" + codigoCalle + "'";
			qcursor = db_butlleti.rawQuery(sql, null); 
			if (qcursor!= null )
			{
				if(qcursor.moveToFirst()){
					selectZonaCarrer = qcursor.getString(0);
				}
				qcursor.close();
			}
			if(selectZonaCarrer == null){
				selectZonaCarrer =""; 
			}
		} catch (Exception ex) {
			Log.e("errSOM_PDA: ZonaBlava","selectZonaCarrer " + ex.getMessage().toString());
		}
		return selectZonaCarrer;
	}

	/**
	 * TTICODELE of the first brand whose description contains the text; "" when there is none.
	 */
	public static String selectCodeMarca(String codigo)
	{
		String consulta = "";
		Cursor cursor = null;

		try {
			String sql = "SELECT TTICODELE FROM MARCA WHERE TTIDESELE LIKE'%"+codigo+"%'";
			cursor = db_butlleti.rawQuery(sql, null);
			if (cursor != null){
				if (cursor.moveToFirst()) { 
					consulta = cursor.getString(0);
				}
				cursor.close();
			}
			if(consulta == null){
				consulta =""; 
			}
		} catch (Exception ex) {
			Log.e("errSOM_PDA: ZonaBlava","selectZonaCarrer " + ex.getMessage().toString());
		}
		return consulta; 
	}

	/**
	 * Ensures the connection through tryOpenIfClosed, then matches id_zona against ID_ZONA or
	 * SOM_id and returns the trimmed description. When no row matches, id_zona itself is returned.
	 */
	public String getZonaDesc(String id_zona) {
		String resultado = "";
		tryOpenIfClosed();
		Cursor cursor2 = db_butlleti.rawQuery("SELECT TRIM(DESC_ZONA) FROM ZONAS WHERE ID_ZONA ='"+ id_zona + "' or SOM_id ='"+id_zona+"'", null);

		if (cursor2  != null){
			if (cursor2!= null) {
				if (cursor2.moveToFirst()){
					resultado = cursor2.getString(0);
					cursor2.close();
					return resultado;
				}
				cursor2.close();
			}
		}          
	 	if(cursor2.getCount() == 0){
			return id_zona;
		}
	 	return ""; 
	}
	 

	/**
	 * Static variant that matches only ID_ZONA and never reopens the connection.
	 */
	public static String getZonaDesc(String id_zona, UtlButlleti utlButlleti) {
		String resultado = "";
		Cursor cursor2 = db_butlleti.rawQuery("SELECT TRIM(DESC_ZONA) FROM ZONAS WHERE ID_ZONA ='"+ id_zona + "'", null);

		if (cursor2  != null){
			if (cursor2!= null) {
				if (cursor2.moveToFirst()){
					resultado = cursor2.getString(0);
					cursor2.close();
					return resultado;
				}
				cursor2.close();
			}
		}          
		if(cursor2.getCount() == 0){
			return id_zona;
		}
		return ""; 
	}

	/**
	 * Trimmed DESC_TARIFA for a SOM_ID; an unknown id is returned unchanged.
	 */
	public static String getTarifaDesc(String id_tarifa, UtlButlleti utlButlleti) {
		String resultado = "";

		Cursor cursor2 = db_butlleti.rawQuery("SELECT TRIM(DESC_TARIFA) FROM TARIFAS WHERE SOM_ID ='"+ id_tarifa + "'", null);

		if (cursor2  != null){
			if (cursor2!= null) {
				if (cursor2.moveToFirst()){
					resultado = cursor2.getString(0);
					cursor2.close();
					return resultado;
				}
				cursor2.close();
			}
		}          
		if(cursor2.getCount() == 0){
			return id_tarifa;
		}
		return ""; 
	}
	
	/**
	 * Concatenates the last three characters of a four- or five-character institution code (only
	 * its last one when NumCodInst is "1"), the terminal id (its characters 1-2 when DigitsNumPda
	 * is "2"), the year digits when isButConAno holds, and the counter padded to five digits. Code
	 * "12345", terminal "012", counter "7" and no year give "345" + "012" + "00007".
	 */
	public static String FormatNumButlleti(String numButlleta,	
			String prefix, String anya, String idterminal, Institucio institucio) {
		 
		String formatButlleti = "";
		 
		Boolean als_digits_num_PDA = false;
		try {
			if (institucio.getDigitsNumPda() != null){
				if (institucio.getDigitsNumPda().equals("2")){
					als_digits_num_PDA = true;
				}
			}
			if (als_digits_num_PDA){
				idterminal = idterminal.substring(1, 3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A five-character code gives offset 0 and substring(2,5); a four-character code gives
		// offset 1 and substring(1,4). Both yield the last three characters.
		Integer longcodinstit = 5 - institucio.getCodInstit().length();
		String codInstitut = institucio.getCodInstit().substring(2-longcodinstit,5-longcodinstit); 
		 
		Boolean cas_num_codi_inst = false;
		try {
			if (institucio.getNumCodInst() != null){
				if (institucio.getNumCodInst().equals("1")){
					cas_num_codi_inst = true;
				}
			}
			if (cas_num_codi_inst){
				codInstitut = institucio.getCodInstit().substring(4-longcodinstit,5-longcodinstit); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		formatButlleti = codInstitut + idterminal;

		Boolean conAnada = institucio.isButConAno();
		if(conAnada){ 
			formatButlleti = formatButlleti + anya;
		}

		formatButlleti = formatButlleti + String.format("%05d",Integer.parseInt(numButlleta));

		return formatButlleti;
	}

	/**
	 * Builds the concept (default "648", and a two-character configured concept gets a leading
	 * zero), the terminal id, the last year digit or "0", the counter padded to five digits, and
	 * the DigitControlMod3 digit. Terminal "012", counter "37" and no year give "648" + "012" +
	 * "0" + "00037" = "648012000037", followed by the check digit.
	 */
	public static String FormatNumButlletiMod3(String des, String any, String idterminal, Institucio institucio) {
		String result = "";
		String concepte = "648";

		// Si no tenim concepte C60 de mod3, agafem 648 per defecte
		try {
			if (institucio.getConcepteC60mod3() != null){
				concepte = institucio.getConcepteC60mod3();
				if (concepte.length() == 2){
					concepte = "0" + concepte;
				}
			}
			if (institucio.getDigitsNumPda() != null && institucio.getDigitsNumPda().equals("2")){
				idterminal = idterminal.substring(1, 3);
			}
		}
		catch (Exception e) {
		}

		result = concepte + idterminal;
		Boolean conAnada = institucio.isButConAno();
		if(conAnada){ 
			result = result + any.charAt(1);
		} else {
			result = result + "0";
		}

		result = result + String.format("%05d", Integer.parseInt(des)); 

		result = result + DigitControlMod3(result,institucio);

		Log.i("but mod03", Long.parseLong(result) + " "+Long.parseLong(institucio.getPagEmisora()));
		return result;
	}

	/**
	 * Builds characters 2-4 of the institution code, the concept "864", terminal characters 1-2,
	 * the last digit of the current year, the counter padded to three digits, and the check digit.
	 * Code "12345", terminal "012" and counter "7" give "345" + "864" + "12" + year digit + "007"
	 * + check digit.
	 */
	public static String FormatNumButlletiMod3Xaloc(String des,String any, Institucio institucio, String idterminal) {
		String result = "";
		String concepte = "864";

		String date, anyinteger;
		SimpleDateFormat sdf = new SimpleDateFormat("yy");
		date = sdf.format(new Date());
		anyinteger = date.substring(1, 2);

		des = String.format("%03d", Integer.parseInt(des));
		result = institucio.getCodInstit().substring(2, 5) + concepte + idterminal.substring(1, 3)+anyinteger + des;

		result = result + DigitControlMod3(result,institucio);

		return result;
	}
	
	/**
	 * AGENOMCOM of the agent, or "" when the agent is missing or the query fails.
	 */
	public String getNomAgent(String codiagent) {
		String sql = "";
		String nomcomplet = "";
		Cursor cursor = null;

		try {

			sql = "select agenomcom from AGENT WHERE CODIAGENT='"
					+ codiagent  + "'";
			cursor = db_butlleti.rawQuery(sql, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					nomcomplet = cursor.getString(0);
				} else {
					nomcomplet = "";
				}
				cursor.close();
			}
		} catch (Exception ex) {
			
		}

		return nomcomplet;
	}
 
	/**
	 * REFERENCIAINTEGRACION from the first row of taula where columna_1 equals valor_1; "" when
	 * there is no row or on error.
	 */
	public static String getReferenciaIntegracion(String taula, String columna_1, String valor_1) {
		String sql = "";
		String nomcomplet = "";
		Cursor cursor = null;

		try {

			sql = "select REFERENCIAINTEGRACION from '"+taula+"' WHERE "+columna_1+" = '"
					+ valor_1  + "'";
			cursor = db_butlleti.rawQuery(sql, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					nomcomplet = cursor.getString(0);
				} else {
					nomcomplet = "";
				}
				cursor.close();
			}
		} catch (Exception ex) {

		}

		return nomcomplet;
	}

	/**
	 * Adds the number and the institution's emitter code as longs and takes the remainder mod 7,
	 * mapping 0 to "7", so the digit is 1 to 7. A sum of 100 gives "2" and a sum of 98 gives "7".
	 * Both inputs must parse as a long.
	 */
	public static String DigitControlMod3(String str,Institucio inst) {

		long result=Long.parseLong(str)+Long.parseLong(inst.getPagEmisora());
		Log.i("but mod03", ""+result);
		long residuo = result%7;
		Log.i("but mod03", "" + residuo);
		if (residuo==0)
			return "7";
		else
			return Long.toString(residuo);
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 on failure.
	 */
	public long Insert(String taula,ContentValues cv) {
		return db_butlleti.insert(taula,null, cv);
	}
	
	/**
	 * @param taula	Nom de la taula a la que introduir-los registres
	 * @param camps	Llista amb els nom dels camps
	 * @param data	LLista de files a introduir a la BBDD
	 */
	public long BulkInsert( String taula, List<String> camps, List<String[]> data ) {
		Iterator<String[]> iter;
		SQLiteStatement statement;
		long cont;
		String sql;
		
		ArrayList<String> nomCamps = new ArrayList<String> ();
		
		
		if(camps != null) {
			cont = 0;
			// Generació de la sentència en base als camps i la taula especificats
			sql = "INSERT INTO " + taula;	
			
			sql += "( ";
			for(int i=0; i<camps.size(); i++) {
				sql += camps.get(i) + ",";
			}
			// With camps [A, B] and table T, the statement becomes "INSERT INTO T( A,B) VALUES
			// (?,?);".
			sql = sql.substring(0, (sql.length() - 1)) + ") VALUES (";
	
			for(int i=0; i<camps.size(); i++) {
				sql += "?,";
			}
			
			sql = sql.substring(0, (sql.length() - 1)) + ");";
			
			iter = data.iterator();
	
				// Compilem la SQLStatement una sola vegada per a tots els INSERT
				statement = db_butlleti.compileStatement(sql);
				// Indiquem a la BBDD que necessitarem realitzar diversos INSERT seguits
				db_butlleti.beginTransaction();
				try {
				// Iterem la totalitat dels valors i els introduim a la BBDD
				while(iter.hasNext()) {
					// Netejem els valors de la SQLStatement i introduim els valors corresponents
					statement.clearBindings();
					// Enganxem els valors a la SQLStatement. Recordar que les arrays comencen a 0 i SQL a 1.
					String[] fila = iter.next();
					// A row shorter than camps, or a null entry, leaves those parameters unbound;
					// after clearBindings they insert as NULL.
					for(int g=0; g<fila.length; g++) { 
						// Els valors nuls no s'enganxen
						if(fila[g] != null) {
							statement.bindString((g+1), fila[g]);
						}
						
					}
					// Executem la SQLStatement
					statement.execute();
					// cont counts the rows executed. If any insert throws, endTransaction runs
					// without setTransactionSuccessful, so every row of this call rolls back and
					// the exception propagates.
					cont++;
				}
				// Indiquem a la BBDD que ja hem acabat la seqüència d'inserts
				db_butlleti.setTransactionSuccessful();
				} finally {
				// Tanquem la transacció
				db_butlleti.endTransaction();
				statement.close();
				}
		} else {
			cont = 0;
		}
		return cont;
	}
	
	/**
	 * Deletes every row of the table.
	 */
	public void Delete(String taula) {
		db_butlleti.delete(taula, null,null);
	}

	/**
	 * Writes the current time as yyyy/MM/dd HH:mm:ss into every INSTIPARAMETRES row and returns
	 * the number of rows updated.
	 */
	public long UpdateDataLastUpgrade() {
		ContentValues cv = new ContentValues(1);
		String sd = "yyyy/MM/dd HH:mm:ss";
		SimpleDateFormat s = new SimpleDateFormat(sd);
		Date dataupdate = new Date(); 
		String dataUpdate_formatat = s.format(dataupdate);
		
		cv.put("ULTIMA_ACTUALITZACIO", dataUpdate_formatat);
		return db_butlleti.update("INSTIPARAMETRES", cv, null, null);
	}




	/**
	 * tipus "int" inserts the value bare; any other tipus wraps it in double quotes, so ("TXTPEU",
	 * "abc", "text") runs SET TXTPEU = "abc". Three fields are then mirrored into inst even if the
	 * UPDATE failed. PAIS_OBLIGATORI receives nouValorFinal, quotes included for non-int types.
	 */
	public static void updateInstparamCamp(String nomCamp, String nouValor, String tipus, Institucio inst) {
		String nouValorFinal;

		if (!tipus.equals("int")){
			nouValorFinal = "\"" + nouValor + "\"";
		} else{
			nouValorFinal = nouValor;
		}

		String consulta = nomCamp + " = " + nouValorFinal + " ";

		try {
			db_butlleti.execSQL(String.format("UPDATE INSTIPARAMETRES SET %s WHERE DBOIDINSTIT <> '0' ", consulta));
		} catch (Exception e) {
			Log.e("UtlButlleti", "updateInstparamCamp: " +e.getLocalizedMessage());
			e.printStackTrace();
		}

		switch (nomCamp) {
			case "is_debug":
				inst.setIsDebug(nouValor.equals("1"));
				break;
			case "PAIS_OBLIGATORI":
				inst.setPaisObligatori(nouValorFinal);
				break;
			case "patro_legtext":
				inst.setPatroLegtext(nouValor);
				break;
		}
	}

	/**
	 * Stores the version number in every INSTIPARAMETRES row and returns the number of rows
	 * updated.
	 */
	public long UpdateVesrsioSOMXLT(int versio) {
		ContentValues cv = new ContentValues(1);
		cv.put("VERSIO_SOMXLT", versio);

		return db_butlleti.update("INSTIPARAMETRES", cv, null, null);
	}
	/**
	 * Escriu al log l'accio precedida pel nom de la classe quan la institucio esta en mode debug
	 */
	private void logActivity(String accio,Institucio inst, Session session) {
		// Writes to the log only when the institution is in debug mode, prefixing the action with
		// activityNom.
		if (inst.getIsDebug()) { Utilities.escriureLog(activityNom + " "+ accio,	session);
		}
	}
	/**
	 * True once a constructor got through its opening step without an exception.
	 */
	public boolean isChecked() {
		return isChecked;
	}

	
	/**
	 * Metode que insereix/actualitza els valors de un agent en la base de dades de la PDA
	 *  
	 * @param agedboide de l'agent
	 * @param codiAgent codi de l'agent
	 * @param codPas codi d'accés de l'agent a la PDA
	 * @param nomCom nom complet de l'agent
	 * @param azul valor de AGEAZUL
	 * @param grua valor de AGEGRUA
	 * @param refIntegracio referencia d'integracio
	 */
	public void updateAgent(String agedboide, String codiAgent, String codPas, String nomCom, Boolean azul, Boolean grua,String refIntegracio) {
        // AGEDBOIDE is concatenated without quotes, so agedboide must be numeric. The connection
        // is reopened from the session path when it is closed and the file exists.
        String sql = "select count(*) FROM AGENT where AGEDBOIDE = " + agedboide;
        int ret = 0;
        Cursor cur = null;
        if ((db_butlleti == null || !db_butlleti.isOpen())) {
            if (checkDataBaseFile(SessionSingleton.getInstance().getSession().getRutaArxiu_butlleti())) {
                File myButlleti = new File(SessionSingleton.getInstance().getSession().getRutaArxiu_butlleti());
                myButlleti.setWritable(true);
                db_butlleti = SQLiteDatabase.openDatabase(SessionSingleton.getInstance().getSession().getRutaArxiu_butlleti(), null, SQLiteDatabase.OPEN_READWRITE);
                db_butlleti.disableWriteAheadLogging();
                Locale locale = new Locale(IdiomaSingleton.getInstance().getCodidioma());
                db_butlleti.setLocale(locale);
            }
        }
        
        cur = db_butlleti.rawQuery(sql, null);
        if (cur != null) {
            if (cur.moveToFirst()) ret = cur.getInt(0);
            cur.close();
        }
        int aux_azul = (azul?1:0);
        int aux_grua = (grua?1:0);
        // Doubling single quotes lets a value such as O'Brien sit inside the quoted SQL literal.
        nomCom = nomCom == null ? null : nomCom.replace("'", "''");
        codPas = codPas == null ? null : codPas.replace("'", "''");
        // A count of zero inserts the agent; otherwise the row with this AGEDBOIDE is updated.
        // AGETICKET is set to 0 in both cases.
        if(ret == 0){
            sql = "INSERT INTO AGENT(AGEDBOIDE,AGECODPAS,CODIAGENT,AGEAZUL,AGEGRUA,AGETICKET, AGENOMCOM,ReferenciaIntegracion) VALUES ("+agedboide+",'"+codPas+"','"+codiAgent+"',"+aux_azul+","+aux_grua+",0, '"+nomCom+"', '"+refIntegracio+"');";
        }
        else{
            sql = "UPDATE  AGENT SET AGECODPAS = '" + codPas +"', CODIAGENT = '" + codiAgent + "' , AGEAZUL = "+aux_azul+" ,AGEGRUA = "+aux_grua+",AGETICKET = 0, AGENOMCOM = '" + nomCom + "',ReferenciaIntegracion = '"+refIntegracio+"' where AGEDBOIDE = " + agedboide + "";
        }
        try {
            db_butlleti.execSQL(sql);
        } catch (Exception e) {
             
            Log.e("UtlButlleti", "updateInstparamCamp: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

    }
	/**
	 * Same insert-or-update as updateAgent, but quotes in the name and access code are not
	 * doubled. The update matches CODIAGENT unquoted, so codiAgent must be numeric, while the
	 * existence check still uses AGEDBOIDE.
	 */
	public void updateAgentSomintec(String agedboide, String codiAgent, String codPas, String nomCom, Boolean azul, Boolean grua,String refIntegracio) {
        String sql = "select count(*) FROM AGENT where AGEDBOIDE = " + agedboide;
        int ret = 0;
        Cursor cur = null;
        if ((db_butlleti == null || !db_butlleti.isOpen())) {
            if (checkDataBaseFile(SessionSingleton.getInstance().getSession().getRutaArxiu_butlleti())) {
                File myButlleti = new File(SessionSingleton.getInstance().getSession().getRutaArxiu_butlleti());
                myButlleti.setWritable(true);
                db_butlleti = SQLiteDatabase.openDatabase(SessionSingleton.getInstance().getSession().getRutaArxiu_butlleti(), null, SQLiteDatabase.OPEN_READWRITE);
                db_butlleti.disableWriteAheadLogging();
                Locale locale = new Locale(IdiomaSingleton.getInstance().getCodidioma());
                db_butlleti.setLocale(locale);
            }
        }
        
        cur = db_butlleti.rawQuery(sql, null);
        if (cur != null) {
            if (cur.moveToFirst()) ret = cur.getInt(0);
            cur.close();
        }
        int aux_azul = (azul?1:0);
        int aux_grua = (grua?1:0);
        if(ret == 0){
            sql = "INSERT INTO AGENT(AGEDBOIDE,AGECODPAS,CODIAGENT,AGEAZUL,AGEGRUA,AGETICKET, AGENOMCOM,ReferenciaIntegracion) VALUES ("+agedboide+",'"+codPas+"','"+codiAgent+"',"+aux_azul+","+aux_grua+",0, '"+nomCom+"', '"+refIntegracio+"');";
        }
        else{
            sql = "UPDATE  AGENT SET AGECODPAS = '" + codPas +"', CODIAGENT = '" + codiAgent + "' , AGEAZUL = "+aux_azul+" ,AGEGRUA = "+aux_grua+",AGETICKET = 0, AGENOMCOM = '" + nomCom + "',ReferenciaIntegracion = '"+refIntegracio+"' where CODIAGENT = " + codiAgent + "";
        }
        try {
            db_butlleti.execSQL(sql);
        } catch (Exception e) {
             
            Log.e("UtlButlleti", "updateInstparamCamp: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    	
    }
     

	/**
	 * Reopens the shared connection read-write with the current locale, only when it is null or
	 * closed and the session's file exists.
	 */
	void tryOpenIfClosed(){
		if ((db_butlleti == null || !db_butlleti.isOpen())) {
			if (checkDataBaseFile(SessionSingleton.getInstance().getSession().getRutaArxiu_butlleti())) {
				File myButlleti = new File(SessionSingleton.getInstance().getSession().getRutaArxiu_butlleti());
				myButlleti.setWritable(true);
				db_butlleti = SQLiteDatabase.openDatabase(SessionSingleton.getInstance().getSession().getRutaArxiu_butlleti(), null, SQLiteDatabase.OPEN_READWRITE);
				db_butlleti.disableWriteAheadLogging();
				Locale locale = new Locale(IdiomaSingleton.getInstance().getCodidioma());
				db_butlleti.setLocale(locale);
			}
		}
	}

    /**
     * apaCodi goes into the SQL unquoted, so it must be numeric, while vel_corr is stored as
     * quoted text.
     */
    public void setVelCorrPercent(String apaCodi, String vel_corr) {
        String sql = "UPDATE APARAT SET APAMARGERRNOM = '" + vel_corr + "' WHERE APACODAPA = " + apaCodi + " ";
        db_butlleti.execSQL(sql);
    }

	public static void SelectException(String query, String query1) {
	}
}
