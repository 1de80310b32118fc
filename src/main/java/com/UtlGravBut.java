package com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.beans.Proposta;
import com.beans.Institucio;
import com.beans.PropostaCar.PropostaCar;
import com.beans.PropostaCar.TipoPropostaCar;
import com.beans.Session;
import com.beans.TascaDeltaCar;
import com.ipaulpro.afilechooser.R;
import com.utilities.Utilities;
import com.utilities.database.BinderGravbut;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UtlGravBut {

	/**
	 * Shared by all instances and by the static methods; it is assigned in the constructor,
	 * tryOpenIfClosed and several inline reopen blocks, and closed by closeIfOpened.
	 */
	public static SQLiteDatabase db_gravbut;
	/**
	 * Schema version handed to OpenHelper's SQLiteOpenHelper constructor.
	 */
	private static final int DATABASE_VERSION1 = 4;
	private static final String TABLE_NAME1 = "BUTLLETA";
	private static final String TABLE_NAME_GRUA = "BUTLLETAGRUA";
	/**
	 * Filled by recuperarRebut with the SingletonRebut instance, so the values it writes land in
	 * that shared object.
	 */
	private Rebut rebut;

	/**
	 * The constructor checks each name against BUTLLETA and adds the missing ones as TEXT columns,
	 * so appending a name here is how a new bulletin column reaches existing databases. The order
	 * sets the order in which missing columns are appended.
	 */
	private List<String> novas_columnes = Arrays.asList("dencodleg", "denapartat", "denarticle", "denopcio",
			"barcodenumber", "lloc_observacions", "AddTipusButlleti", "velvehcorr", "velvehcorregida",
			"codiagentgrua", "butimphasta", "anulmotiu", "aliasGrua", "anulcod", "vehpais", "DboPaisVehicle",
			"NomPaisVehicle", "NoAplicarDenuncia", "TiempoFinalAnulacion", "ImgPdfSize",
			"agentPOL", "PalmaAnulacioTicket", "PalmaAnulacioImport", "PalmaAnulacioHora", "ObservacionsInfracZb","isEnviat","isJudicial"
			,"poligono","isTutor","tutorNienif","tutorNom","tutorApellidos","tutorDomicilio","tutorLocalidad","tutorProvincia","tutorCP");

	/**
	 * Columns the constructor adds to REBUTPAG when missing; insertRebutPag writes REFERENCE in
	 * its UPDATE.
	 */
	private List<String> novas_columnes_rebutpag = Arrays.asList("reference");

	/**
	 * Column the constructor adds to INFRACCIONS_FAVORITES when missing; afegirInfraccioFavorits
	 * inserts into it.
	 */
	private List<String> novas_columnes_favoritas = Arrays.asList("IPRHASTA");

	/**
	 * Columns the constructor adds to TascaDeltaCar when missing, for tables created before these
	 * two were in createTascaDeltaCar.
	 */
	private List<String> novas_columnes_TascaDeltaCar = Arrays.asList("isReaded", "textoDenunciado");

	/**
	 * codi is UNIQUE, so addTasquesDc fails for a code already stored, and that error is caught
	 * and logged there.
	 */
	private String createTascaDeltaCar = "CREATE TABLE IF NOT EXISTS \"TascaDeltaCar\"\n" +
			"(\n" +
			"    codi TEXT UNIQUE,\n" +
			"    latitud TEXT,\n" +
			"    longitud TEXT,\n" +
			"    matricula TEXT,\n" +
			"    nomcarrer TEXT,\n" +
			"    data TEXT,\n" +
			"    isSelected TEXT,\n" +
			"    isDeleted TEXT,\n" +
			"    textoDenunciado TEXT,\n" +
			"    isReaded TEXT,\n" +
			"    fotos TEXT)";

	private String createPropostaCarTableSQL = "CREATE TABLE IF NOT EXISTS \"PropostaCar\" (\n" +
			"\t\"Som_Id\"\tTEXT UNIQUE,\n" +
			"\t\"Matricula\"\tTEXT,\n" +
			"\t\"Fecha\"\tTEXT,\n" +
			"\t\"Longitud\"\tTEXT,\n" +
			"\t\"Latitud\"\tTEXT,\n" +
			"\t\"CodInfraccio\"\tTEXT,\n" +
			"\t\"IdCarrer\"\tTEXT,\n" +
			"\t\"Carrer\"\tTEXT,\n" +
			"\t\"NumCarrer\"\tTEXT,\n" +
			"\t\"Agent\"\tTEXT,\n" +
			"\t\"Observacions\"\tTEXT,\n" +
			"\t\"IdInfraccio\"\tTEXT,\n" +
			"\t\"Infraccio\"\tTEXT,\n" +
			"\t\"Article\"\tTEXT,\n" +
			"\t\"Apartat\"\tTEXT,\n" +
			"\t\"Opcio\"\tTEXT,\n" +
			"\t\"Import\"\tTEXT,\n" +
			"\t\"Punts\"\tTEXT,\n" +
			"\t\"IdLegislacio\"\tTEXT,\n" +
			"\t\"Legislacio\"\tTEXT,\n" +
			"\t\"IdNoNotificacio\"\tTEXT,\n" +
			"\t\"NoNotificacio\"\tTEXT,\n" +
			"\t\"IDCFGORIGENDENUNCIAFK\"\tTEXT,\n" +
			"\t\"Fotos\"\tTEXT,\n" +
			"\t\"textoDenunciado\"\tTEXT,\n" +
			"\t\"tipoProposta\"\tTEXT,\n" +
			"\t\"read\"\tTEXT\n" +
			", \"deleted\"\tTEXT" +
			")";

	/**
	 * Run on every DesaButlletiGravButGrua call; IF NOT EXISTS makes later runs no-ops. The
	 * declared column order is the order of the values in the positional INSERT, and butlleti is
	 * UNIQUE.
	 */
	String createButlletaGrua = "CREATE TABLE IF NOT EXISTS \"BUTLLETAGRUA\"\n" +
			"(\n" +
			"    butlleti TEXT UNIQUE,\n" +
			"    instit TEXT,\n" +
			"    codinstit TEXT,\n" +
			"    datainfrac TEXT,\n" +
			"    horainfrac TEXT,\n" +
			"    dboinfrac TEXT,\n" +
			"    vellim TEXT,\n" +
			"    velveh TEXT,\n" +
			"    codnonoti TEXT,\n" +
			"    dbocarrer TEXT,\n" +
			"    num TEXT,\n" +
			"    carrer TEXT,\n" +
			"    listcarrerext TEXT,\n" +
			"    codcarrer TEXT,\n" +
			"    listsentit TEXT,\n" +
			"    listcarrerdesti TEXT,\n" +
			"    listcarrerdestiextern TEXT,\n" +
			"    listsiglainf TEXT,\n" +
			"    codcarrerinf TEXT,\n" +
			"    carrerinf TEXT,\n" +
			"    numinf TEXT,\n" +
			"    escala TEXT,\n" +
			"    pis TEXT,\n" +
			"    porta TEXT,\n" +
			"    cp TEXT,\n" +
			"    listpob TEXT,\n" +
			"    prov TEXT,\n" +
			"    dbopais TEXT,\n" +
			"    pais TEXT,\n" +
			"    codprobo TEXT,\n" +
			"    dbopob TEXT,\n" +
			"    nif TEXT,\n" +
			"    nom TEXT,\n" +
			"    ap1 TEXT,\n" +
			"    ap2 TEXT,\n" +
			"    mat TEXT,\n" +
			"    codtipveh TEXT,\n" +
			"    codmarca TEXT,\n" +
			"    model TEXT,\n" +
			"    color TEXT,\n" +
			"    primera TEXT,\n" +
			"    segona TEXT,\n" +
			"    primerah TEXT,\n" +
			"    segonah TEXT,\n" +
			"    codlistdades TEXT,\n" +
			"    codmarcadis TEXT,\n" +
			"    codinfraccio TEXT,\n" +
			"    codinfractor TEXT,\n" +
			"    obvinfrac TEXT,\n" +
			"    butgen TEXT,\n" +
			"    butimp TEXT,\n" +
			"    desmarca TEXT,\n" +
			"    destipveh TEXT,\n" +
			"    desnonoti TEXT,\n" +
			"    emissora TEXT,\n" +
			"    mod TEXT,\n" +
			"    identificacio TEXT,\n" +
			"    refambbon TEXT,\n" +
			"    impdenunc TEXT,\n" +
			"    codmodelo TEXT,\n" +
			"    codnumser TEXT,\n" +
			"    coddatarev TEXT,\n" +
			"    toponimia TEXT,\n" +
			"    dbodirinf TEXT,\n" +
			"    codiagent TEXT,\n" +
			"    codiagentgrua TEXT,\n" +
			"    codiagent2 TEXT,\n" +
			"    alc_numdili TEXT,\n" +
			"    alc_provcont TEXT(2),\n" +
			"    iprdescri TEXT,\n" +
			"    alc_instrueixdilis TEXT,\n" +
			"    iprpuntos TEXT,\n" +
			"    tipussancio TEXT,\n" +
			"    denundni TEXT,\n" +
			"    denunnom TEXT,\n" +
			"    denunprof TEXT,\n" +
			"    denuncarrer TEXT,\n" +
			"    denunpob TEXT,\n" +
			"    denuncp TEXT,\n" +
			"    denunprov TEXT,\n" +
			"    denunpais TEXT,\n" +
			"    codaparell TEXT,\n" +
			"    zbimpanul TEXT,\n" +
			"    zbdataanul TEXT,\n" +
			"    tempsfixe1 TEXT DEFAULT NULL,\n" +
			"    zbimpanul2 TEXT DEFAULT NULL,\n" +
			"    zbdataanul2 TEXT DEFAULT NULL,\n" +
			"    tempsfixe2 TEXT DEFAULT NULL,\n" +
			"    anulada BOOLEAN,\n" +
			"    siglapais TEXT\n" +
			", zona NUMBER, tipusbutlleti TEXT, dencodleg TEXT, denapartat TEXT, denarticle TEXT, denopcio TEXT, " +
			"barcodenumber TEXT, lloc_observacions TEXT, velvehcorr TEXT, velvehcorregida TEXT, butimphasta TEXT, " +
			"anulmotiu TEXT, numFotos NUMBER, aliasGrua TEXT, anulcod TEXT, vehpais TEXT, DboPaisVehicle TEXT, " +
			"NomPaisVehicle TEXT, NoAplicarDenuncia TEXT, TiempoFinalAnulacion TEXT, ImgPdfSize TEXT, agentPOL TEXT, " +
			"PalmaAnulacioTicket TEXT, PalmaAnulacioImport TEXT, PalmaAnulacioHora TEXT, ObservacionsInfracZb TEXT)";

	/**
	 * Opens the shared connection only when it is null or closed, then creates tables and adds
	 * columns. Each step has its own try, so one failure does not stop the later ones. If the open
	 * fails, db_gravbut stays null and the later steps throw and are caught.
	 */
	public UtlGravBut (Context context, Session sessionie)
	{
		try
		{
			if ((db_gravbut == null) ||(!db_gravbut.isOpen())) {
				File myFile = new File(sessionie.getRutaArxiu_gravbut());
				// Marks the database file writable before opening it in OPEN_READWRITE mode.
				myFile.setWritable(true);
				db_gravbut =  SQLiteDatabase.openDatabase ( sessionie.getRutaArxiu_gravbut(), null, SQLiteDatabase.OPEN_READWRITE );
				// Every open path in this class turns write-ahead logging off right after opening.
				db_gravbut.disableWriteAheadLogging();
			}
		}
		catch (Exception barcodenumber)
		{
			// An open failure is swallowed here; the message is read but not logged.
			barcodenumber.getMessage();
		}

		try
		{
            //Creem la taula de retirades (si ja existeix, salta l'excepcio)
            db_gravbut.execSQL("CREATE TABLE RETIRADA (" +
                    "  BUTLLETI\tTEXT UNIQUE," +
                    "  MAT\tTEXT," +
                    "  CODI_AGENT\tTEXT," +
                    "  DATARETIRADA\tTEXT," +
                    "  HORARETIRADA\tTEXT"+
                    " );");


		}
		catch (Exception barcodenumber)
		{
		    // Reached on every start after the first, because CREATE TABLE RETIRADA has no IF NOT
		    // EXISTS and fails once the table exists.
		    Log.d("Exist PROPOSTES", barcodenumber.toString());
		}

		try {
			db_gravbut.execSQL(createTascaDeltaCar);
		} catch (Exception e) {
			Utilities.escriureLog("Error create table TascaDeltaCar - " + e.getMessage(), SessionSingleton.getInstance().getSession());
		}

		try {
			db_gravbut.execSQL(createPropostaCarTableSQL);
		} catch (Exception e) {
			Utilities.escriureLog("Error create table PropostaCar - " + e.getMessage(), SessionSingleton.getInstance().getSession());
		}

        // Each ALTER has its own try, so a failing ALTER does not skip the columns after it. The
        // tables are created above first so the TascaDeltaCar check finds its table.
        try
        {
			// isColumnExists compares names without regard to case, so a column stored as
			// "ANULMOTIU" counts as "anulmotiu" and is not added twice.
			for (String col_nova : novas_columnes) {
				if (!isColumnExists(TABLE_NAME1, col_nova)) {
					try { afageixNouTextColumna(col_nova, TABLE_NAME1); } catch (Exception e) { Log.d("UtlGravBut", e.toString()); }
				}
			}

// Comprovem si cal afegir els camps nous per a la taula "REBUTPAG"
			for (String col_nova : novas_columnes_rebutpag) {
				if (!isColumnExists("REBUTPAG", col_nova)) {
					try { afageixNouTextColumna(col_nova, "REBUTPAG"); } catch (Exception e) { Log.d("UtlGravBut", e.toString()); }
				}
			}

// Comprovem si cal afegir el camp nou "IPRHASTA" a la taula "INFRACCIONS_FAVORITES"
			for (String col_nova : novas_columnes_favoritas) {
				if (!isColumnExists("INFRACCIONS_FAVORITES", col_nova)) {
					try { afageixNouTextColumna(col_nova, "INFRACCIONS_FAVORITES"); } catch (Exception e) { Log.d("UtlGravBut", e.toString()); }
				}
			}

// Comprovem si cal afegir el camp nou "isReaded" y "textoDenunciado" a la taula "TascaDeltaCar"
			for (String col_nova : novas_columnes_TascaDeltaCar) {
				// This runs after createTascaDeltaCar, so on a new database both columns already
				// exist and nothing is altered.
				if (!isColumnExists("TascaDeltaCar", col_nova)) {
					try { afageixNouTextColumna(col_nova, "TascaDeltaCar"); } catch (Exception e) { Log.d("UtlGravBut", e.toString()); }
				}
			}
        }
        catch (Exception e){

        }
	}

	/**
	 * After this call, methods that do not reopen the connection fail until something reopens it,
	 * such as the constructor or tryOpenIfClosed.
	 */
	public static void closeIfOpened(){
		if (db_gravbut != null && db_gravbut.isOpen()){
			db_gravbut.close();
		}
	}

	/**
	 * Writes only the read flag of the row whose Som_Id matches; bindValues turns a null read into
	 * the text "null". Errors are logged and not rethrown.
	 */
	public static void updatePropostaCar(PropostaCar propostaCar) {
		try {
			String updateQuery = "UPDATE PropostaCar " +
					"SET read = ? " +
					"WHERE Som_Id = ?" ;
			db_gravbut.execSQL(updateQuery, bindValues(propostaCar.getRead(), propostaCar.getId()));

		} catch (Exception e) {
			Log.d("PropostaCar", e.getMessage());
		}

	}

	public boolean isColumnExists(String tableName, String columnname) {
		Cursor cursor = db_gravbut.rawQuery("PRAGMA table_info(" + tableName + ")", null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String columnName = cursor.getString(cursor.getColumnIndex("name"));
				// Matching ignores case, because SQLite column names are not case-sensitive.
				if (columnname.equalsIgnoreCase(columnName)) {
					cursor.close();
					return true;
				}
			}
			cursor.close();
		}

		return false;
	}


	/**
	 * True when at least one BUTLLETA row has this anulcod; LIMIT 1 keeps the cursor to one row at
	 * most. Any error, including a closed connection, returns false.
	 */
	public static boolean isExsistCodAnul(String anulcod)
	{
		Boolean isExsist = false;
		String sql = "SELECT anulcod FROM BUTLLETA WHERE anulcod = ? LIMIT 1" ;

        try
        {
            Cursor cursor = db_gravbut.rawQuery(sql, bindValues(anulcod));
            isExsist = cursor.getCount() != 0;
            cursor.close();
        }catch (Exception exception){
        }

		return isExsist;
	}

	/**
	 * Builds one INSERT for BUTLLETA from the current Denuncia singleton, taking the columns in
	 * table order, and returns false if the INSERT or the setup throws. It reopens the connection
	 * first, so it works after closeIfOpened.
	 */
	public boolean DesaButlletiGravBut (Session sessionie, Institucio instit)
	{
		tryOpenIfClosed();

		boolean isOk = true;

		// Preparem les dades a enviar
		String castronsFinals = "INSERT INTO BUTLLETA VALUES(";
		Cursor c;

		try {
			try{
				afageixZONA();
			}catch (Exception e){
				Log.e("GSANC",e.getMessage());
			}

			try{
				afageixSiglaPais();
			}catch (Exception e){
				Log.e("GSANC",e.getMessage());
			}

			try{
				afageixTipusButlleti();
			}catch (Exception e){
				Log.e("GSANC",e.getMessage());
			}

			try{
				addCampSignaturaAltreAgent();
			}catch (Exception e){
				Log.e("GSANC ", "addCampSignaturaAltreAgent" + e.getMessage());
			}


			try{
				afageixNumFotos();
			}catch (Exception e){
				Log.e("GSANC",e.getMessage());
			}

			c = db_gravbut.rawQuery("PRAGMA table_info(" + TABLE_NAME1 + ")", null);

			String resultat = "";

			Class cl = Class.forName("com.Denuncia");

			Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
			
			if (c.moveToFirst()){
				do {
					try {

						String RealName = c.getString(1);
						// Maps the stored column name to the Denuncia property name. For example,
						// if the binder returns "mat", getNormalizedMethodNameGetter produces
						// "getMat".
						RealName = BinderGravbut.bindCampsButlleta(RealName);

						String camputf8 = getNormalizedMethodNameGetter(RealName);
						Method met = cl.getDeclaredMethod(camputf8);

						if (c.getString(1).contains("POL")){
							Log.d("agent pol", "prova");
						}

						// A getter that is missing or returns null throws here (toString on null),
						// and the catch below writes '' for that column, so every column still
						// gets a value and the count matches.
						resultat = met.invoke(denuncia).toString();
						// CorregeixApostrof is applied because the value is placed inside single
						// quotes instead of being bound.
						castronsFinals += "'" + Utilities.CorregeixApostrof (resultat) + "',";

						if(c.getString(1).contains("lloc")){
							Log.d("utlgbt", c.getString(1));
							Log.d("utlgbt", "get" + camputf8);
						}
					} catch (Throwable e) {		
						System.err.println(e);
						castronsFinals += "'',";
					}
				} while (c.moveToNext());
				
				//Treiem la ultima coma del string i parentesi de tancar la select
				castronsFinals = castronsFinals.substring(0, castronsFinals.length()-1) +")";
				
				c.close();
				
				try{
					// A failed INSERT is logged to the gravbut error log and makes the method
					// return false.
					db_gravbut.execSQL(castronsFinals);
				}catch (Exception e){
					Utilities.escriureLogErrorGravbut(e.getMessage());
					isOk = false;
				}
			}else{
				Log.e("GRAVBUT", "cursor null");
			}

			resultat = Utilities.CorregeixApostrof (resultat);

		} catch (Exception e) {
			Utilities.escriureLogErrorGravbut(e.getMessage());
			isOk = false;
		}
		Log.d("GRAVBUT","Saved correctly");
		return isOk;
	}

	/**
	 * Builds a reflective getter name, for example "mat" to "getMat".
	 */
	private String getNormalizedMethodNameGetter(String RealName) {
		String camputf8 = "get";
		camputf8 += getNormalizedMethodName(RealName);
		return camputf8;
	}

	/**
	 * Builds a reflective setter name, for example "mat" to "setMat"; callers look it up with a
	 * single String parameter.
	 */
	private String getNormalizedMethodNameSetter(String RealName) {
		String camputf8 = "set";
		camputf8 += getNormalizedMethodName(RealName);
		return camputf8;
	}

	/**
	 * Upper-cases only the first character with Locale.ROOT, so the result does not depend on the
	 * device locale. An empty name throws StringIndexOutOfBoundsException, which the reflective
	 * loops catch per column.
	 */
	private String getNormalizedMethodName(String RealName) {
		String camputf8 = RealName.substring(0, 1).toUpperCase(java.util.Locale.ROOT);
		camputf8 += RealName.substring(1);
		return camputf8;
	}

	/**
	 * Tow-truck variant of DesaButlletiGravBut for BUTLLETAGRUA. It creates that table on demand
	 * and builds the getter straight from the raw column name, without BinderGravbut. It does not
	 * reopen the connection. Only a failed INSERT sets the result to false; other errors are
	 * logged and the result stays true.
	 */
	public boolean DesaButlletiGravButGrua (Session sessionie, Institucio instit)
	{
		boolean isOk = true;

		// Preparem les dades a enviar
		String castronsFinals = "INSERT INTO BUTLLETAGRUA VALUES(";
		Cursor c;

		try {

			db_gravbut.execSQL(createButlletaGrua);

			try{
				afageixTipusButlleti();
			}catch (Exception e){
				Log.e("GSANC",e.getMessage());
			}

			try{
				addCampSignaturaAltreAgent();
			}catch (Exception e){
				Log.e("GSANC ", "addCampSignaturaAltreAgent" + e.getMessage());
			}
			
			
			c = db_gravbut.rawQuery("PRAGMA table_info(" + TABLE_NAME_GRUA + ")", null);

			String resultat = "";

			Class cl = Class.forName("com.Denuncia");

			Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
			
			if (c.moveToFirst()){				
					do {
						try {

							// Arreglo tildes
							String firstLetterUpperCase = c.getString(1).substring(0,1).toUpperCase(java.util.Locale.ROOT);
							String secondLetter = c.getString(1).substring(1);
							// The getter name is the column name with its first letter
							// upper-cased, for example "codinstit" to "getCodinstit", so
							// BUTLLETAGRUA column names must match Denuncia getters directly.
							Method met = cl.getDeclaredMethod("get" + firstLetterUpperCase + secondLetter);

							if (c.getString(1).contains("POL")){
								Log.d("agent pol", "prova");
							}

							resultat = met.invoke(denuncia).toString();
							castronsFinals += "'" + Utilities.CorregeixApostrof (resultat) + "',";

							if(c.getString(1).contains("lloc")){
								Log.d("utlgbt", c.getString(1));
								Log.d("utlgbt", "get" + firstLetterUpperCase + secondLetter);
							}
						} catch (Throwable e) {		
							System.err.println(e);
							// A missing getter or null value becomes '' so the value count still
							// matches the column count.
							castronsFinals += "'',";
						}
					}while (c.moveToNext());
				
				//Treiem la ultima coma del string i parentesi de tancar la select
				castronsFinals = castronsFinals.substring(0, castronsFinals.length()-1) +")";
				
				c.close();
				
				try{
					db_gravbut.execSQL(castronsFinals);
				}catch (Exception e){
					// Logs through the extended log together with the session and institution.
					Utilities.escriureLogAmpli("UtlGravBut.class - Error add dades to gravbur.db", sessionie, instit);
					isOk = false;
				}
			}

			resultat = Utilities.CorregeixApostrof (resultat);
		} catch (Exception e) {
			Log.e("GSANC",e.getMessage());
			Utilities.escriureLogAmpli("UtlGravBut.class - Error general - DesaButlletiGravBut()", sessionie, instit);
		}
		return isOk;
	}

	/**
	 * Reads the infraction fields of one bulletin into the Denuncia singleton; if no row matches,
	 * the singleton is left unchanged. The values are read by position in the SELECT list, so
	 * reordering that list shifts the setters.
	 */
	public static void recuperaDadesInfraccio(String butlleti){
		String sql = "SELECT dencodleg ,denapartat , denarticle, denopcio, dboinfrac , codinfraccio ," +
				"lloc_observacions, aliasGrua, agentPOL , isJudicial " +
				"FROM "+TABLE_NAME1+" WHERE butlleti = ? LIMIT 1" ;
		Denuncia denunciaFull = SingletonDenuncia.getInstance().getDenuncia();

		Cursor cursor = db_gravbut.rawQuery(sql, bindValues(butlleti));

		if(cursor.moveToFirst()){
			denunciaFull.setDenCodLeg(cursor.getString(0));
			denunciaFull.setDenApartat(cursor.getString(1));
			denunciaFull.setDenArticle(cursor.getString(2));
			denunciaFull.setDenOpcio(cursor.getString(3));
			// The dboinfrac column fills the infraction id, which generarXMLdenuncia later passes
			// to selectinfrac.
			denunciaFull.setIdInfraccio(cursor.getString(4));
			denunciaFull.setCodInfraccio(cursor.getString(5));
			denunciaFull.setLlocObservacions(cursor.getString(6));

			try{
				// isJudicial is read as an int; any failure to read it stores 0.
				denunciaFull.setIsJudicial(cursor.getInt(9));
			}catch (Exception e){
				denunciaFull.setIsJudicial(0);
			}
		}
	}

    /**
     * Copies the stored infraction date and time into the Denuncia singleton, used when a bulletin
     * is reprinted; nothing changes if the number is not found.
     */
    public static void recuperaDataReimpressioDenuncia(String butlleti){
        String sql = "SELECT datainfrac, horainfrac FROM "+TABLE_NAME1+" WHERE butlleti = ? LIMIT 1" ;
        Denuncia denunciaFull = SingletonDenuncia.getInstance().getDenuncia();

        Cursor cursor = db_gravbut.rawQuery(sql, bindValues(butlleti));

        if(cursor.moveToFirst()){

            try{
                denunciaFull.setDataInfraccio(cursor.getString(0));
                denunciaFull.setHorainfrac(cursor.getString(1));
            }catch (Exception e){
                Log.e("UtlGravbut", e.getMessage());
            }
        }
    }
	
	/**
	 * Throws when zona already exists; callers wrap it in try/catch and treat that error as
	 * "already migrated". The helpers below behave the same way.
	 */
	public void afageixZONA(){
		String sql = "ALTER TABLE "+TABLE_NAME1+" ADD COLUMN zona NUMBER";
		db_gravbut.execSQL(sql);
	}

	private void afageixTipusButlleti(){
		String sql = "ALTER TABLE "+TABLE_NAME1+" ADD COLUMN tipusbutlleti TEXT";
		db_gravbut.execSQL(sql);
	}

	/**
	 * Adds the extra-agent signature column to FIRMES tables created before crearTaulaFirmes
	 * declared it.
	 */
	private void addCampSignaturaAltreAgent(){
		String sql = "ALTER TABLE FIRMES ADD COLUMN firmaAltreAgent BLOB";
		db_gravbut.execSQL(sql);
	}

	public void afageixSiglaPais(){
		String sql = "ALTER TABLE "+TABLE_NAME1+" ADD COLUMN siglapais TEXT";
		db_gravbut.execSQL(sql);
	}

	/**
	 * Table and column names are concatenated into the statement, so they must be plain
	 * identifiers; callers pass the fixed lists above.
	 */
	public void afageixNouTextColumna(String nomColumna, String nomTaula){
		String sql = "ALTER TABLE "+nomTaula+" ADD COLUMN "+ nomColumna +" TEXT";
		db_gravbut.execSQL(sql);
	}


	public void afageixNumFotos(){
		String sql = "ALTER TABLE "+TABLE_NAME1+" ADD COLUMN numFotos NUMBER";
		db_gravbut.execSQL(sql);
	}

	
	/**
	 * Marks the bulletin as cancelled with ANULADA=1; SQLite matches ANULADA to the anulada column
	 * regardless of case.
	 */
	public void updateButlletaAnulada(String butlleti)
	{
		String sql = "UPDATE "+TABLE_NAME1+" SET ANULADA=1 WHERE butlleti=?";
		db_gravbut.execSQL(sql, bindValues(butlleti));
	}

	/**
	 * Replaces the cancellation reason. updatePropostaValida appends to this same column instead
	 * of replacing it.
	 */
	public void updateButlletaMotiuAnullacio(String butlleti, String motiu)
	{
		String sql = "UPDATE "+TABLE_NAME1+" SET ANULMOTIU = ? WHERE butlleti=?";
		db_gravbut.execSQL(sql, bindValues(motiu, butlleti));
	}

	/**
	 * Stores "1" or "0" as text. A null isEnviat throws when it is unboxed.
	 */
	public void updatePropostaEnviat(String butlleti, Boolean isEnviat)
	{
        String val = "1";
	    if (!isEnviat){
            val = "0";
        }

		String sql = "UPDATE "+TABLE_NAME1+" SET isEnviat = ? WHERE butlleti=?";

		db_gravbut.execSQL(sql, bindValues(val, butlleti));
	}

	public void getUnaPropostaParaEnviar(){
        String query = "SELECT butlleti FROM BUTLLETA where isEnviat = '0'";
        Cursor c = db_gravbut.rawQuery(query, null);

        c.moveToFirst();

    }
	

	/**
	 * Sets ESTAT on the receipt row; no row changes when the number has no receipt.
	 */
	public void updaterebutcobrat(String butlleti, String estat)
	{


			String sql = "UPDATE REBUTPAG SET ESTAT = ? WHERE butlleti=?";
			db_gravbut.execSQL(sql, bindValues(estat, butlleti));

	}
	
	/**
	 * Marks a proposal as valid. It sets tipussancio to 'F' and the POL agent, then appends a
	 * "Pag. de - " note with today's date (yyyy/MM/dd) to anulmotiu and writes isPoligono into
	 * anulada. It reopens the connection first.
	 */
	public void updatePropostaValida(String butlleti, String agentPol, int isPoligono)
	{
		tryOpenIfClosed();

        String sql3;

		// Update de tipussancio i agent POL
		sql3 = "UPDATE "+TABLE_NAME1+" SET tipussancio ='F', " +
				"agentPol = ? " +
                "WHERE butlleti=?";
        db_gravbut.execSQL(sql3, bindValues(agentPol, butlleti));


        // Anulement per passar a validacions judicials
        Cursor cursor = db_gravbut.rawQuery("SELECT anulmotiu FROM "+TABLE_NAME1+" WHERE butlleti=?;", bindValues(butlleti));
		boolean existeix = cursor.moveToFirst();

		if (existeix){
			// anulmotiu must be non-null here; a NULL column makes length() throw.
			String campString = cursor.getString(0);

			boolean novaProposta = campString.length() == 0;

			cursor.close();

			if (!novaProposta){
				// The ", " separator is added only when there is earlier text. For example, "X"
				// becomes "X, Pag. de - " followed by the date, while an empty value gets no
				// leading comma.
				campString += ", ";
			}

			Calendar mCal = Calendar.getInstance();
			Date date = mCal.getTime();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
			campString += "Pag. de - " + simpleDateFormat.format(date);

			// isPoligono is concatenated as a number, so 0 leaves the bulletin not cancelled and 1
			// cancels it.
			String sql = "UPDATE "+TABLE_NAME1+" SET anulmotiu = ?, " +
					"anulada = " + isPoligono + " WHERE butlleti=?";

			db_gravbut.execSQL(sql, bindValues(campString, butlleti));
		}else{
			cursor.close();
		}

	}
	
	/**
	 * New FIRMES tables already include firmaAltreAgent; older ones get it through
	 * addCampSignaturaAltreAgent. butlleti is the primary key, so there is one signature row per
	 * bulletin.
	 */
	public void crearTaulaFirmes(){
		try{
		String sql = "CREATE TABLE  IF NOT EXISTS FIRMES (butlleti TEXT UNIQUE PRIMARY KEY," +
				"firmaAgent1 BLOB, firmaAgent2 BLOB, firmaDenunciat BLOB, firmaTerceraPersona BLOB, " +
				"codiAgent1 TEXT, codiAgent2 TEXT, firmaAltreAgent BLOB); " ;
		db_gravbut.execSQL(sql);
		}catch (Exception e){
			Utilities.escriureLog("Error crear taula firmes (catch)"+ e.getMessage(), SessionSingleton.getInstance().getSession());
		}
	}
	
	/**
	 * proposta is UNIQUE, so saving the same bulletin number twice fails in
	 * guardaPropostaAGravbut, and the id is AUTOINCREMENT.
	 */
	public void crearTaulaProposta(){
		try{
		String sql = "CREATE TABLE  IF NOT EXISTS PROPOSTA (id INTEGER PRIMARY KEY AUTOINCREMENT, proposta TEXT UNIQUE, som_id_grua TEXT,  des_marca TEXT,  color TEXT, model TEXT, matricula TEXT, num_carrer TEXT, is_sended INTEGER);" ;
		db_gravbut.execSQL(sql);
		}catch (Exception e){
			Utilities.escriureLog("Error crear taula proposta (catch)"+ e.getMessage(), SessionSingleton.getInstance().getSession());
		}
	}
	
	/**
	 * Does nothing when the connection is closed; it does not reopen it.
	 */
	public void crearTaulaFavorits(){
		Boolean isOpen = db_gravbut.isOpen();
		if (isOpen){
			
			String sql = "CREATE TABLE  IF NOT EXISTS INFRACCIONS_FAVORITES (" +
					"IPRDBOIDE TEXT, " +
					"LEGTRAFICO TEXT, " +
					"DATVEHREQ TEXT, " +
					"IPRCODLEG TEXT, " +
					"IPRARTICU TEXT, " +
					"IPRAPARTA TEXT, " +
					"IPROPCION TEXT, " +
					"IPRIMPORT TEXT, " +
					"IPRPORDES TEXT, " +
					"IPRPUNTOS TEXT, " +
					"IPRCODPRO TEXT, " +
					"IPRDESCRI TEXT, " +
					"IPRHECDEN TEXT, " +
					"IPRTIPINFR TEXT, " +
					"IPRFECDES TEXT, " +
					"IPRFECHAS TEXT, " +
					"RANKING TEXT, " +
					"SOM_AZUL TEXT, " +
					"ALIAS TEXT, " +
					"ZB_PRECIO_ANUL NUMBER DEFAULT NULL, " +
					"ZB_TIEMPO_ANUL integer DEFAULT NULL, " +
					"ZB_TIEMPO_FIJO INTEGER DEFAULT NULL, " +
					"ZB_PRECIO_ANUL2 INTEGER DEFAULT NULL, " +
					"ZB_TIEMPO_ANUL2 INTEGER DEFAULT NULL, " +
					"ZB_TIEMPO_FIJO2 INTEGER DEFAULT NULL," +
					"ID_ZONA integer DEFAULT NULL, " +
					"FINE_TYPE_PARKEON integer DEFAULT NULL, " +
					"PDA_NUM_FOTOS INTEGER DEFAULT 0, " +
					"IPRDESCRI_EN TEXT DEFAULT NULL, " +
					"IPRDESCRI_DE TEXT DEFAULT NULL, " +
					"IPRDESCRI_FR TEXT DEFAULT NULL, " +
					"IPRHASTA TEXT); ";

			db_gravbut.execSQL(sql);
		}
	}
	
	/**
	 * True when at least one favourite row has this infraction id.
	 */
	public boolean esInfraccioFavorita(String iprdboide)
	{
		String sql = "SELECT * FROM INFRACCIONS_FAVORITES WHERE IPRDBOIDE = ?; " ;

		Cursor cursor = db_gravbut.rawQuery(sql, bindValues(iprdboide));
		boolean es = 	cursor.moveToFirst();
		
		if(es)
		{
			cursor.close();
			return true;
		}
		else 
		{
			cursor.close();
			return false;
		}

	}
		
	/**
	 * Creates the table first so the SELECT cannot fail on a missing table. Returns false when the
	 * connection is closed.
	 */
	public boolean hiHanInfraccionsFavorites()
	{
		Boolean isOpen = db_gravbut.isOpen();
		if (isOpen){
			crearTaulaFavorits();
			String sql = "SELECT * FROM INFRACCIONS_FAVORITES" ;
	
			Cursor cursor = db_gravbut.rawQuery(sql, null);
			boolean hi = 	cursor.moveToFirst();
			
			if(hi)
			{
				cursor.close();
				return true;
			}
			else 
			{
				cursor.close();
				return false;	
			}
		}
		return false;

	}
	
	//Comprova que no ha passat mes de 3 dies naturals entre la data de la denuncia y la data mes el butlleti_num
	public boolean noPortatTresDias(String butlleti_num)
	{
		// Compares dates as yyMMdd integers: the cutoff is today minus three days, and the stored
		// dd/MM/yyyy date is rearranged into the same form.
		SimpleDateFormat df = new SimpleDateFormat ("yyMMdd");
		Boolean noPortatTresDias = false;
		
		Calendar cal = Calendar.getInstance();
		cal.add( Calendar.DAY_OF_MONTH, -3 ); 
		int dataTrenta = Integer.parseInt(df.format(cal.getTime()));
		 
		String sql = "SELECT datainfrac FROM BUTLLETA where butlleti like ?";

		// The leading % matches any bulletin number ending in butlleti_num; when several match,
		// the first row returned is used.
		Cursor cursor = db_gravbut.rawQuery(sql, bindValues("%" + butlleti_num));
		boolean existeix = 	cursor.moveToFirst();
		
		if (existeix)
		{
			String dataDenunc = cursor.getString(0);
			// Takes the last two characters as the year, characters 3–4 as the month and 0–1 as
			// the day, so the stored text must be in dd/MM/yyyy form or parseInt throws.
			int data = Integer.parseInt(dataDenunc.substring(dataDenunc.length()-2,dataDenunc.length())+dataDenunc.substring(3, 5)+dataDenunc.substring(0, 2));
			// The check is strict, so a bulletin dated exactly on the cutoff day returns false, as
			// does a number with no row.
			if (dataTrenta<data)
			{
				noPortatTresDias = true;
			}
		}	
		
		return noPortatTresDias;
	}
	
	public void selectbut (String numbut, String dbux)
	{
		
		try{
		String[] columns = new String[] { "butlleti" };
		String selection = "butlleti=?";
		String[] selectionArgs = new String [] { numbut };
		
		Cursor cursor = db_gravbut.query (TABLE_NAME1, columns, selection, selectionArgs, null, null, null);
		
		
		if (cursor.moveToFirst())
		{
		
			while (cursor.moveToNext()) {
			}

			cursor.close();
			
		}
		}catch (Exception ble)
		{
			
		}
	}
	
	/**
	 * Returns the cursor positioned on its first row, or null when the bulletin has no receipt; a
	 * caller that gets a cursor must close it.
	 */
	public Cursor SelectRebutPag (String numbut)
	{
		String[] columns = null;
		columns = new String[]
		{ 
				"data",
				"hora",
				"import"
		};
			
		String selection = "butlleti=?";
		String[] selectionArgs = new String [] { numbut };
		
		Cursor cursor = db_gravbut.query ("REBUTPAG", columns, selection, selectionArgs, null, null, null);
		
		if (cursor.moveToFirst())
		{
		return cursor;
		
			
		}
		return null;
	}
	
	/**
	 * Updates the receipt when one already exists for the bulletin and inserts a new one
	 * otherwise, reopening the connection first. Errors are logged, not thrown.
	 */
	public void insertRebutPag(String numbut, String data, String hora, String import1, String nif, String nom, String ap1, String ap2, String tipusPag, String observacions){		
		
		String[] columns = null;
		columns = new String[] { "butlleti" };
			
			String selection = "butlleti=?";
			String[] selectionArgs = new String [] {numbut};
			try{
				//Comprovem si la base de dades esta oberta/creada
				if ((db_gravbut == null) ||(!db_gravbut.isOpen())) {
					db_gravbut =  SQLiteDatabase.openDatabase ( SessionSingleton.getInstance().getSession().getRutaArxiu_gravbut(), null, SQLiteDatabase.OPEN_READWRITE );
					db_gravbut.disableWriteAheadLogging();
				}
			}
			catch (Exception barcodenumber)
			{
				barcodenumber.getMessage();
			}

			try{
				Cursor cursor = db_gravbut.query ("REBUTPAG", columns, selection, selectionArgs, null, null, null);
				
				if (cursor.moveToFirst()) 
				{				
					String sql = "UPDATE REBUTPAG " +
								 "SET DATA=?," +
								 "HORA=?," +
								 "IMPORT=?," +
								 "NIF=?," +
								 "NOM=?," +
								 "AP1=?," +
								 "AP2=?," +
								 "TIPUSPAG=?," +
								 "OBV=?," +
								 "REFERENCE=?" +
								 " WHERE BUTLLETI = ?";

					// observacions is bound twice, to OBV and to REFERENCE.
					db_gravbut.execSQL(sql, bindValues(data, hora, import1, nif, nom, ap1, ap2, tipusPag, observacions, observacions, numbut));
					cursor.close();
					return;
				}

				// A positional INSERT, so it relies on REBUTPAG having twelve columns in this
				// order, with the tenth one filled as an empty string.
				db_gravbut.execSQL("INSERT INTO REBUTPAG VALUES (?,?,?,?," +
						"?,?,?,?,?,'',?,?)",
						bindValues(numbut, data, hora, import1, nif, nom, ap1, ap2, observacions, tipusPag, observacions));

			}catch (Exception e){
				Utilities.escriureLog("Error insert RebutPag" + e.getMessage(), SessionSingleton.getInstance().getSession());
			}

	}

	/**
	 * The bound order (number, plate, user, date, time) follows RETIRADA's columns; BUTLLETI is
	 * UNIQUE, so a second removal for the same bulletin fails and is logged.
	 */
	public void insertRetirada(String numbut, String mat, String hora, String data, String usuari){
			try{
					db_gravbut.execSQL("INSERT INTO RETIRADA VALUES (?,?,?,?,?)", bindValues(numbut, mat, usuari, data, hora));
				}catch (Exception e){
				Utilities.escriureLog("Error insert RETIRADA" + e.getMessage(), SessionSingleton.getInstance().getSession());
				}

	}


	/**
	 * Stores the size text for one bulletin; errors are logged and the update is skipped.
	 */
	public void updateImgPdfSize (String indicativ, String imgPdfSize) {

		try {
			String sql = "UPDATE " + TABLE_NAME1 + " SET ImgPdfSize= ? WHERE BUTLLETI = ?";
			db_gravbut.execSQL(sql, bindValues(imgPdfSize, indicativ));
		} catch (Exception e) {
			Utilities.escriureLog("UtlGravbut Error" + e.toString(), SessionSingleton.getInstance().getSession());
		}

		Log.d("Gravbur upd camp", "ImgPdfSize -" + imgPdfSize);

	}

	/**
	 * Returns "0" when the bulletin is missing or its size is NULL or empty, so callers can parse
	 * the result as a number.
	 */
	public String getImgPdfSize (String butlleti) {

		String sql = "SELECT ImgPdfSize FROM "+TABLE_NAME1+" where butlleti = ?";
		Cursor cursor = db_gravbut.rawQuery(sql, bindValues(butlleti));
		boolean existeix = 	cursor.moveToFirst();
		String imgPdfSize = "0";
		if (existeix){
			imgPdfSize = cursor.getString(0);
		}

		if (imgPdfSize == null || imgPdfSize.length() < 1){
			imgPdfSize = "0";
		}

		cursor.close();

		return imgPdfSize;

	}

	/**
	 * Counts rows for a bulletin number. For the institution whose code is the literal below, it
	 * matches numbers ending in the integer form: "00123" becomes "%123", which also matches
	 * "9123". A non-numeric input throws NumberFormatException on that path.
	 */
	public int getCountButlletiPerNum(String butlleti) {

		String sql = "SELECT butlleti FROM "+TABLE_NAME1+" where butlleti = ?";
		String[] args = bindValues(butlleti);

		Institucio inst = SingletonInstitucion.getInstance().getInstitucio();
		if (inst.getCodInstit().equals("77040")) {
			sql = "SELECT butlleti FROM "+TABLE_NAME1+" where butlleti like ?";
			args = bindValues("%" + Integer.valueOf(Integer.parseInt(butlleti)));
		}

		Cursor cursor = db_gravbut.rawQuery(sql, args);
		int count = 0;
		if (cursor.getCount() > 0) {
			count = cursor.getCount();
		}

		cursor.close();

		return count;
	}

	/**
	 * Returns every stored bulletin number in the order the query yields; an empty table gives an
	 * empty list.
	 */
	public List<String> selectAll(){

		List<String> list = new ArrayList<>();

        Cursor cursor = db_gravbut.query(TABLE_NAME1, new String[] {"butlleti"}, null, null,
                null, null, null);

        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }


        return list;
	}

	/**
	 * Inserts one TascaDeltaCar row per task. A failure on one task, such as a codi already
	 * present, is logged and the loop moves on.
	 */
	public void addTasquesDc (ArrayList<TascaDeltaCar> pTascas) {

		Boolean isRead;

		for (TascaDeltaCar tasca: pTascas) {

			isRead = tasca.getReaded();

			// isReaded is inlined as the digit 1 or 0, and isSelected is always stored as '0'; the
			// nine bound values fill the remaining listed columns in order. A null getReaded
			// throws when it is unboxed.
			String isReaded = isRead ? "1" : "0" ;

			String campString2 = "INSERT INTO TascaDeltaCar " +
					"('codi'," +
					" 'latitud'," +
					" 'longitud'," +
					" 'matricula'," +
					" 'nomcarrer'," +
					" 'data'," +
					" 'isSelected'," +
					" 'isDeleted'," +
					" 'isReaded'," +
					" 'fotos', 'textoDenunciado' ) " +
					"VALUES (?" +
					",?" +
					",?" +
					",?" +
					",?" +
					",?" +
					",'0'" +
					",?" +
					"," + isReaded +
					",?" +
					", ?" +
					")";



			try{
				db_gravbut.execSQL(campString2, bindValues(tasca.getCodi(), tasca.getLatitud(), tasca.getLongitud(),
						tasca.getMatricula(), tasca.getNomcarrer(), tasca.getData(), tasca.getSelected(),
						TextUtils.join(",", tasca.getFotos()), tasca.getTextoDenunciado()));
			}catch (Exception e){
				Utilities.escriureLogDC("addTasquesDc" + e.getMessage());
			}

		}

	}


	public void addPropostesCar (ArrayList<PropostaCar> pPropostes) {

		for (PropostaCar propostaCar: pPropostes) {

			String resultat = "";
			SQLiteDatabase db = db_gravbut;
			Class<?> propostaCarClass = null;

			// Nom de la taula que conte les dades
			String nom_taula = "PropostaCar";

			//Farem un select de la taula per poder tenir els noms de les columnes
			Cursor c = db.rawQuery("PRAGMA table_info("+ nom_taula +")", null);

			// Obtenir la classe de propostaCar
			try {
				propostaCarClass = Class.forName("com.beans.PropostaCar.PropostaCar");
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}

			if (c.moveToFirst()) {
				String castronsFinals = "INSERT INTO " + nom_taula + " VALUES(";

				do {
					try {
						String camput8 = c.getString(1);
						camput8 = BinderGravbut.bindCampsPropostaCar(camput8);
						String camputf8 = getNormalizedMethodNameGetter(camput8);
						// The photo column is not read through a getter; its value is the photo
						// list joined with commas, for example ["a.jpg","b.jpg"] gives
						// "a.jpg,b.jpg".
						if (!camput8.equalsIgnoreCase("FOTOS")) {
							// Obtenir el getter
							java.lang.reflect.Method met = propostaCarClass.getDeclaredMethod(camputf8);

							// Obtener el valor del campo
							resultat = met.invoke(propostaCar).toString();
						} else {
							resultat = "";
							for (String foto: propostaCar.getFotos()) {
								if (!resultat.isEmpty()) {
									resultat += ",";
								}
								resultat += foto;
							}
						}

						// Construir el string de insercion
						castronsFinals += "'" + Utilities.CorregeixApostrof(resultat) + "',";
					} catch (Throwable e) {
						System.err.println(e);
						// A missing getter or null value stores '' so the value count still
						// matches the column count.
						castronsFinals += "'',";
					}
				} while (c.moveToNext());

				// Quitar la ultima coma
				castronsFinals = castronsFinals.substring(0, castronsFinals.length() - 1) + ")";
				c.close();

				try {
					db_gravbut.execSQL(castronsFinals);
				} catch (Exception e) {
					Utilities.escriureLogErrorGravbut(e.getMessage());
				}
			} else {
				Log.e("GRAVBUT", "cursor null");
			}

			resultat = Utilities.CorregeixApostrof(resultat);

		}

	}

	/**
	 * Returns today's DeltaCar tasks: rows whose data text starts with today's yyyyMMdd. It
	 * reopens the connection if needed, and every returned task starts unselected.
	 */
	public ArrayList<TascaDeltaCar> ifIsExsistJsonSaveToTasksSingleton () {

		Boolean isRead;
		Boolean isRead2 = false;

		String dat = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
			dat = (String) DateFormat.format("yyyyMMdd", new Date());
		}

		ArrayList<TascaDeltaCar> tascasFinal = new ArrayList<>();

		String sql = "SELECT codi" +
				" ,latitud" +
				" , longitud" +
				", matricula" +
				", nomcarrer" +
				" , data" +
				" ,isSelected" +
				", isDeleted, isReaded, fotos, textoDenunciado FROM TascaDeltaCar WHERE data like '" + dat + "%' ";

		SingletonDenuncia.getInstance().getDenuncia();

		try{
			//Comprovem si la base de dades esta oberta/creada
			if ((db_gravbut == null) ||(!db_gravbut.isOpen())) {
				db_gravbut =  SQLiteDatabase.openDatabase ( SessionSingleton.getInstance().getSession().getRutaArxiu_gravbut(), null, SQLiteDatabase.OPEN_READWRITE );
				db_gravbut.disableWriteAheadLogging();
			}
		}
		catch (Exception barcodenumber)
		{
			barcodenumber.getMessage();
		}

		Cursor cursor = db_gravbut.rawQuery(sql, null);

		while (cursor.moveToNext()){

			TascaDeltaCar tascaDeltaCarFromSql = new TascaDeltaCar();

			isRead = false;
			// isReaded becomes true only for the text "1"; a missing column, NULL or anything else
			// gives false.
			if (cursor.getColumnIndex("isReaded") != -1 && cursor.getString(cursor.getColumnIndex("isReaded")) != null){
				if (cursor.getString(cursor.getColumnIndex("isReaded")).equals("1")){
					isRead = true;
				}
			}
			String isDeleted = "0";
			// isDeleted is normalised to "1" or "0". Deleted rows are still returned, and callers
			// filter them by this flag.
			if (cursor.getColumnIndex("isDeleted") != -1 && cursor.getString(cursor.getColumnIndex("isDeleted")) != null){
				if (cursor.getString(cursor.getColumnIndex("isDeleted")).equals("1")){
					isDeleted = "1";
				}
			}

			tascaDeltaCarFromSql.setCodi(cursor.getString(cursor.getColumnIndex("codi")));
			tascaDeltaCarFromSql.setLatitud(cursor.getString(cursor.getColumnIndex("latitud")));
			tascaDeltaCarFromSql.setLongitud(cursor.getString(cursor.getColumnIndex("longitud")));
			tascaDeltaCarFromSql.setMatricula(cursor.getString(cursor.getColumnIndex("matricula")));
			tascaDeltaCarFromSql.setNomcarrer(cursor.getString(cursor.getColumnIndex("nomcarrer")));
			tascaDeltaCarFromSql.setTextoDenunciado(cursor.getString(cursor.getColumnIndex("textoDenunciado")));
			tascaDeltaCarFromSql.setData(cursor.getString(cursor.getColumnIndex("data")));
			tascaDeltaCarFromSql.setReaded(isRead);
			tascaDeltaCarFromSql.setIsDeleted(isDeleted);
			tascaDeltaCarFromSql.setSelected(isRead2);
			String field_fotos = cursor.getString(cursor.getColumnIndex("fotos"));

			// Splits the stored comma-joined photo list, so "a,b" gives [a, b] and an empty string
			// gives one empty entry. A NULL fotos column throws here.
			tascaDeltaCarFromSql.setFotos(new ArrayList<String>(Arrays.asList(field_fotos.split(","))));
			tascasFinal.add(tascaDeltaCarFromSql);

		}

		cursor.close();

		return tascasFinal;

	}


	/**
	 * Returns today's proposals of the given type, matching fecha by its yyyyMMdd prefix and
	 * tipoProposta by the enum's value. Only ZB and POL build a query.
	 */
	public ArrayList<PropostaCar> getPropostesCar(TipoPropostaCar type) {
		ArrayList<PropostaCar> propostes = new ArrayList<>();
		String dat = (String) DateFormat.format("yyyyMMdd", new Date());

		String sql = "";
		if (type == TipoPropostaCar.ZB) {
			sql = "SELECT * FROM PropostaCar WHERE fecha like '" + dat + "%' and tipoProposta = '" + TipoPropostaCar.ZB.value + "'";

		} else if(type == TipoPropostaCar.POL) {
			sql = "SELECT * FROM PropostaCar WHERE fecha like '" + dat + "%' and tipoProposta = '" + TipoPropostaCar.POL.value + "'";
		}

		try{
			//Comprovem si la base de dades esta oberta/creada
			if ((db_gravbut == null) ||(!db_gravbut.isOpen())) {
				db_gravbut =  SQLiteDatabase.openDatabase ( SessionSingleton.getInstance().getSession().getRutaArxiu_gravbut(), null, SQLiteDatabase.OPEN_READWRITE );
				db_gravbut.disableWriteAheadLogging();
			}
		}
		catch (Exception barcodenumber)
		{
			barcodenumber.getMessage();
		}

		Cursor cursor = db_gravbut.rawQuery(sql, null);

		while (cursor.moveToNext()){

			PropostaCar propostaCar = new PropostaCar();

			boolean isRead3 = false;
			if (cursor.getColumnIndex("isRead") != -1 && cursor.getString(cursor.getColumnIndex("isRead")) != null){
				if (cursor.getString(cursor.getColumnIndex("isRead")).equals("1")){
					isRead3 = true;
				}
			}
			boolean isDeleted2 = false;
			if (cursor.getColumnIndex("isDeleted") != -1 && cursor.getString(cursor.getColumnIndex("isDeleted")) != null){
				if (cursor.getString(cursor.getColumnIndex("isDeleted")).equals("1")){
					isDeleted2 = true;
				}
			}

			// Each row is turned into a bean by getPropostaCarFromGB through reflective setters.
			propostaCar = getPropostaCarFromGB(cursor);

			propostes.add(propostaCar);


		}

		// Cerrar el cursor
		cursor.close();

		return propostes;

	}

	/**
	 * Fills a new PropostaCar by calling, for each column, the String setter named after the
	 * column mapped through BinderGravbut; NULL values are passed as "". A column with no matching
	 * setter is skipped.
	 */
	private PropostaCar getPropostaCarFromGB(Cursor cursor) {

		String resultat = "";
		String[] noms_columnes = cursor.getColumnNames();
		PropostaCar propostaCar = new PropostaCar();

		Class cl = null;

		try {
			cl = Class.forName("com.beans.PropostaCar.PropostaCar");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		int c = 0;
		for (String nom_camp : noms_columnes){

			if (cursor.getString(c) != null) {
				resultat = cursor.getString(c);
			} else {
				resultat = "";
			}

			try {
				String camp_normal = nom_camp;
				//Transformem el nom_camp de gravbut per ser aplicat al beans
				camp_normal = BinderGravbut.bindCampsPropostaCar(camp_normal);
				String camp = getNormalizedMethodNameSetter(camp_normal);

				if (!camp_normal.equalsIgnoreCase("FOTOS")) {
					// Obtenir el method del camp
					java.lang.reflect.Method met = cl.getDeclaredMethod(camp ,new Class[] {java.lang.String.class});

					// Execucio del metode set i guardem el resultat en variable
					met.invoke(propostaCar, resultat);
				} else {
					// The photo column is passed whole to addFoto, so a stored "a,b" becomes one
					// photo entry with that full text.
					propostaCar.addFoto(resultat);
				}
			} catch (Throwable e) {
				System.err.println(e);
			}

			c++;
		}

		return propostaCar;

	}


	/**
	 * Soft delete: the row stays and isDeleted is set to '1', and
	 * ifIsExsistJsonSaveToTasksSingleton reports the flag.
	 */
	public void deleteTasquesDc (String codi) {

		String sql = "UPDATE TascaDeltaCar set isDeleted = '1' where codi = ? ";
		try{
			db_gravbut.execSQL(sql, bindValues(codi));
		}catch (Exception e){
			Utilities.escriureLogDC("deleteTasquesDc" + e.getMessage());
		}

	}

	/**
	 * Soft delete of a proposal by Som_Id; the row is kept with deleted set to '1'.
	 */
	public static void deletePropostaCar(String codi) {

		String sql = "UPDATE PropostaCar set deleted = '1' where Som_Id = ? ";
		try{
			db_gravbut.execSQL(sql, bindValues(codi));
		}catch (Exception e){
			Utilities.escriureLogDC("deletePropostaCar" + e.getMessage());
		}

	}


	/**
	 * Marks the task as read; errors go to the DeltaCar log.
	 */
	public void readTasquesDc (String codi) {

		String sql = "UPDATE TascaDeltaCar set isReaded = '1' where codi = ? ";
		try{
			db_gravbut.execSQL(sql, bindValues(codi));
		}catch (Exception e){
			Utilities.escriureLogDC("deleteTasquesDc" + e.getMessage());
		}

	}



	/**
	 * Guarda a la base de dades gravbut el numero de la proposta per a despres utilitzar el XML de la proposta
	 * @param #Denuncia denuncia: info basica da la denuncia.
	 * @return #int id de l'ultima proposta de la taula, 0 si no n'hi ha cap
	 * */
	public int guardaPropostaAGravbut(Denuncia denuncia){

		String campsBase = "INSERT INTO PROPOSTA ('proposta','som_id_grua', 'des_marca','color','model','matricula','num_carrer','is_sended') VALUES (";

		String sql = campsBase + "?,?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?, 0" + // 0 = not sended
				")";

		try{
			db_gravbut.execSQL(sql, bindValues(denuncia.getButlleti(), denuncia.getSom_id_grua(), denuncia.getDesmarca(),
					denuncia.getColor(), denuncia.getModel(), denuncia.getMatricula(), denuncia.getNum()));
		}catch (Exception e){
			Utilities.escriureLog("Error guardaPropostaAGravbut" + e.getMessage(), SessionSingleton.getInstance().getSession());
		}

		//Agafem l'id de l'ultima proposta de la taula
		String ultimaProposta = "select id from PROPOSTA order BY id desc limit 1;";
		int id = 0;

		// Returns the highest id in PROPOSTA rather than the id of this insert, so if the insert
		// fails (for example on a repeated proposta) the result is the id of an earlier row, or 0
		// when the table is empty.
		Cursor cursor = db_gravbut.rawQuery(ultimaProposta, null);

		if (cursor.moveToFirst()){
			id = cursor.getInt(0);
		}

		return id;

	}


	/**
	 * The id is an int, so concatenating it cannot change the statement's form.
	 */
	public void updatePropostaToIsSended (int id) {

		String sql = "UPDATE PROPOSTA set is_sended = 1 where id = "+ id +" ;";
		db_gravbut.execSQL(sql);

	}

	/**
	 * Returns the first row with is_sended = 0; with no ORDER BY, SQLite picks which one. When
	 * none is pending, the result is a new Proposta with default fields.
	 */
	public Proposta getNoSendedProposta(){

		String sql = "SELECT id, proposta, des_marca, color, model ,matricula, num_carrer, is_sended, som_id_grua from PROPOSTA where is_sended = 0 limit 1;";
		Cursor cur = db_gravbut.rawQuery(sql, null);
		Proposta proposta = new Proposta();

		if (cur.moveToFirst()) {
			proposta.id 			    	= cur.getInt(cur.getColumnIndex("id"));
			proposta.proposta				= cur.getString(cur.getColumnIndex("proposta"));
			proposta.des_marca				= cur.getString(cur.getColumnIndex("des_marca"));
			proposta.color					= cur.getString(cur.getColumnIndex("color"));
			proposta.model					= cur.getString(cur.getColumnIndex("model"));
			proposta.matricula				= cur.getString(cur.getColumnIndex("matricula"));
			proposta.num_carrer				= cur.getString(cur.getColumnIndex("num_carrer"));
			proposta.is_sended				= false;
			proposta.som_id_grua			= cur.getString(cur.getColumnIndex("som_id_grua"));
		}

		return proposta;
	}


	/**
	 * Loads one stored bulletin into the Denuncia singleton by calling, for each column, the
	 * String setter named after the column mapped through bindCampsButlleta. NULL is passed as "",
	 * and fields with no column or setter keep their earlier values.
	 */
	public void SelectButImpRep (String numbut)
	{
		String sql = "SELECT * FROM BUTLLETA where butlleti = ?";

		Cursor c = db_gravbut.rawQuery(sql, bindValues(numbut));
		
		String resultat = "";
		
		Class cl = null;

		if (c.moveToFirst())
		{
			String[] noms_columnes = c.getColumnNames();

			try {
				cl = Class.forName("com.Denuncia");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			Denuncia denunciaFull = SingletonDenuncia.getInstance().getDenuncia();

			int c1 = 0;

			for (String nom_camp : noms_columnes)
			{
				if (c.getString(c1) != null) {
					resultat = c.getString(c1);
				} else {
					resultat = "";
				}

				try {
					String camp_normal = BinderGravbut.bindCampsButlleta(nom_camp);
					String camp = getNormalizedMethodNameSetter(camp_normal);


					// Obtenir el method del camp
					java.lang.reflect.Method met = cl.getDeclaredMethod(camp ,new Class[] {java.lang.String.class});

					// Execucio del metode set i guardem el resultat en variable
					met.invoke(denunciaFull, resultat);
                } catch (Throwable e) {
					System.err.println(e);
				}
				
				c1++;
			}


			c.close();
		} 
	

		
	}

	/**
	 * Rebuilds the XML transfer file for each bulletin number in turn. Each one is loaded into the
	 * shared Denuncia and its infraction data into butlleti before ButlletiXML reads them, so the
	 * loading order matters. An error on one number is logged and the loop continues.
	 */
	public void generarXMLdenuncia(String[] butllet_nums, Context context, String servidor_camp, Session sessionie, UtlButlleti butlleti, Institucio instit, String direccio, String dboinfra, String codnonoti, String carrerid, String numCarrer, String imei, String numserie, String publiclogo, String marca, String matricula, String barcode, String impimp, String dadesExtra1, String dadesExtra2, String dadesExtra3, String[] correus, String[] correusPen, UtlGravBut gravbut, int num_guardian, String[] isRetirada, String agentAlta, String agentAlta2, String agentAlta3){
		for (int i=0; i<butllet_nums.length; i++){
			try {
				Denuncia denunciaFull = SingletonDenuncia.getInstance().getDenuncia();

				String numdenunc = butllet_nums[i].trim();
				//Recuperem les dades de la denuncia
				SelectButImpRep(numdenunc);
				// The infraction id was filled from the dboinfrac column by SelectButImpRep just
				// above.
				String codiLegislacio = denunciaFull.getIdInfraccio();

				// Recuperem les dades de la infraccio de la denuncia
				butlleti.selectinfrac(codiLegislacio);

				String tipusButlleti = denunciaFull.getTipusbutlleti();

				//Creem l'objecte xml
				ButlletiXML xmlbut = new ButlletiXML(servidor_camp, tipusButlleti, context);
				String infraction = xmlbut.getStringButlleti(instit, direccio, dboinfra, butlleti, codnonoti, carrerid, sessionie, numCarrer, imei, marca, publiclogo, matricula, barcode, impimp, dadesExtra1, dadesExtra2, dadesExtra3, correus, correusPen, gravbut, num_guardian, isRetirada, agentAlta, agentAlta2, agentAlta3);

				GenerarXMLaTransf(infraction, numdenunc, sessionie);

			}catch (Exception ex){
				Utilities.escriureLog("error en tornar a generar la butlleta " + butllet_nums[i] + " a Transf: " + ex.getMessage(), sessionie);
			}
		}
	}

	/**
	 * Writes the XML text to "butlleti_<number>.xml" under the transf root. createNewFile returns
	 * false for an existing file, but the write still runs and FileOutputStream replaces the old
	 * content. getBytes uses the platform default charset.
	 */
	private void GenerarXMLaTransf(String inf, String razo, Session sessionie){
		String nomarxiu = sessionie.getArrelApp_transf ()+"butlleti_"+razo+".xml";
		File file = new File(nomarxiu);
		try
		{
			file.createNewFile();
			if(file.exists()&&file.canWrite())
			{
				try
				{
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					fileOutputStream.write(inf.getBytes());
					fileOutputStream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace ();
					Utilities.escriureLog("GenerarXMLaTransf error : "+ e.getMessage(), sessionie);

				}   
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			Utilities.escriureLog("GenerarXMLaTransf error 2: "+ e.getMessage(), sessionie);
		}  
	}

	//Retorna el missatge "Ya ha sido multado" amb la localitzacio i hora de la denuncia d'avui a la zona, o "0" si no n'hi ha.
	public String existeixDenuncia(String matricula, Context context, String zona, String carrerZB){
		String text = "0";


		// Plates of three characters or fewer skip the lookup and return "0".
		if (matricula.length() > 3) {

			// The current date is formatted as dd/MM/yyyy, so it only matches rows whose
			// datainfrac uses that exact text form.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

			try{
				// Makes sure ZONA exists before it is used in the WHERE clause; the "already
				// exists" error is ignored.
				afageixZONA();
			}catch (Exception e){
			}

			// query para obtener las correctamente las denuncias y si existe alguna en la zona mostrada
            // calle, hora y fecha.
			String sql = "SELECT CARRER,DATAINFRAC,HORAINFRAC,ZONA FROM BUTLLETA where mat = ? AND datainfrac = ? AND ZONA = ?";

			Cursor cursor = db_gravbut.rawQuery(sql, bindValues(matricula, currentDateandTime, zona));

			if(cursor.getCount() > 0){
				if(cursor.moveToFirst()){
					String carrer = cursor.getString(0);
					String horainfrac = cursor.getString(2);
					String datainfrac = cursor.getString(1);
					// Fills the $carrer, $horainfrac, $datainfrac and $zb placeholders of the
					// vehicle_multat string resource with the first matching row.
					text = context.getString(R.string.vehicle_multat).replace("$carrer", carrer).replace("$horainfrac", horainfrac).replace("$datainfrac",  datainfrac).replace("$zb", carrerZB);
				}
			}
			cursor.close();

		}

		return text;
	}




	/**
	 * Returns "codmarca;model;color;codtipveh" from the matching bulletin with the highest number,
	 * or "" when the plate has no rows or has more than one distinct brand code. NULL values
	 * appear as the text "null".
	 */
	public String getDadesVehicle(String matricula, Institucio instit){

		// Comprovem si tots els codsmarca son els mateixos
		if(getNumCodMarquesVehicle(matricula) == 1){

			String sql = "SELECT CODMARCA,MODEL,COLOR,CODTIPVEH FROM BUTLLETA where mat = UPPER(?) ";

			// Per a aquestes institucions nomes es tenen en compte les denuncies a partir d'una data.
			if (instit.getCodInstit().equals("17991")) {
				sql += " and " +
						"((substr(datainfrac, 7, 4) || substr(datainfrac, 4, 2) || substr(datainfrac, 1, 2)) >= '20170208') ";
			}

            if (instit.getCodInstit().equals("17800")) {
                sql += " and " +
                        "((substr(datainfrac, 7, 4) || substr(datainfrac, 4, 2) || substr(datainfrac, 1, 2)) >= '20171024') ";
            }

			sql += " order by  butlleti asc ";


			Cursor cursor = db_gravbut.rawQuery(sql, bindValues(matricula));
			if(cursor.getCount() > 0){
				// Rows are sorted by butlleti ascending as text, so moveToLast picks the highest
				// number in text order.
				if(cursor.moveToLast()){
					Utilities.escriureLogDenuncia("---------------------------------------------");
					Utilities.escriureLogDenuncia("Dades del vehicle obtingudes des del gravbut:");

					String codiMarca = cursor.getString(0);
					Utilities.escriureLogDenuncia("CodiMarca: "+codiMarca);

					String model = cursor.getString(1);
					Utilities.escriureLogDenuncia("Model: "+model);

					String color = cursor.getString(2);
					Utilities.escriureLogDenuncia("Color: "+color);

					String dades = codiMarca+";"+model+";"+color+";"+cursor.getString(3);
					cursor.close();
					return dades;
				}
			}
			cursor.close();
		}
		
		return "";
	}


	/**
	 * Same selection as getDadesVehicle, but it returns a MatriculaDades with NULLs turned into
	 * "". When there is no single brand code or no row, the object keeps its empty strings.
	 */
	public MatriculaDades getDadesVehicleObj(String matricula, Institucio instit){

		// Comprovem si tots els codsmarca son els mateixos
		MatriculaDades matriculaDades = new MatriculaDades();
		if(getNumCodMarquesVehicle(matricula) == 1){

			String sql = "SELECT CODMARCA,MODEL,COLOR,CODTIPVEH FROM BUTLLETA where mat = UPPER(?) ";

			// Per a aquestes institucions nomes es tenen en compte les denuncies a partir d'una data.
			if (instit.getCodInstit().equals("17991")) {
				sql += " and " +
						"((substr(datainfrac, 7, 4) || substr(datainfrac, 4, 2) || substr(datainfrac, 1, 2)) >= '20170208') ";
			}

            if (instit.getCodInstit().equals("17800")) {
                sql += " and " +
                        "((substr(datainfrac, 7, 4) || substr(datainfrac, 4, 2) || substr(datainfrac, 1, 2)) >= '20171024') ";
            }

			sql += " order by  butlleti asc ";


			Cursor cursor = db_gravbut.rawQuery(sql, bindValues(matricula));
			if(cursor.getCount() > 0){
				if(cursor.moveToLast()){

					Utilities.escriureLogDenuncia("---------------------------------------------");
					Utilities.escriureLogDenuncia("Dades del vehicle obtingudes des del gravbut:");

					String codiMarca = cursor.getString(0);
					Utilities.escriureLogDenuncia("CodiMarca: "+codiMarca);

					String model = cursor.getString(1);
					Utilities.escriureLogDenuncia("Model: "+model);

					String color = cursor.getString(2);
					Utilities.escriureLogDenuncia("Color: "+color);

					if (cursor.getString(0) != null){
						matriculaDades.setMarca( cursor.getString(0));
					}else{
						matriculaDades.setMarca("");
					}

					if (cursor.getString(1) != null){
						matriculaDades.setModel( cursor.getString(1));
					}else{
						matriculaDades.setModel("");
					}
					if (cursor.getString(2) != null){
						matriculaDades.setColor( cursor.getString(2));
					}else{
						matriculaDades.setColor("");
					}
				}
			}
		}
		
		return matriculaDades;
	}

	/**
	 * A non-static inner class, so it can only be created through an enclosing UtlGravBut
	 * instance. Its three fields start as "" rather than null.
	 */
	public class MatriculaDades{
		private String marca;
		private String model;
		private String color;

		public MatriculaDades(){
			marca = "";
			model = "";
			color = "";
		}

		public String getMarca() {
			return marca;
		}

		public void setMarca(String marca) {
			this.marca = marca;
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}
	}
	
	/**
	 * Returns the largest four-character year taken from datainfrac for the plate. With no rows,
	 * MAX yields NULL, so the result is null.
	 */
	private String getAnyDenuncia(String matricula){
		
		String any = "";
		
		String sql = "SELECT MAX(substr(datainfrac,7,4)) as ANY  FROM BUTLLETA where mat = UPPER(?)";

		
		Cursor cursor = db_gravbut.rawQuery(sql, bindValues(matricula));
		if(cursor.getCount() > 0){
			if(cursor.moveToFirst()){
				any = cursor.getString(0);
			}
		}
		
		return any;
		
	}
	
	
	/**
	 * Counts distinct brand codes for the plate, so the vehicle lookups run only when every stored
	 * bulletin agrees on the brand. NULLs count as one distinct value, and any error gives 0.
	 */
	private int getNumCodMarquesVehicle(String matricula){
		int numCodsMarca = 0;
		String sql = "SELECT distinct codmarca FROM BUTLLETA where mat = UPPER(?) ";
		try{
			Cursor cursor = db_gravbut.rawQuery(sql, new String[] { matricula });
			numCodsMarca = cursor.getCount();
			cursor.close();
		}catch (Exception ex){

		}

		
		return numCodsMarca;
	}
	
	
	/**
	 * Returns the offender fields of the agent's most recent bulletin that has an empty plate, or
	 * null when there is none or a listed column is missing. The agent code is escaped with
	 * sqlEscapeString because it is concatenated into the statement.
	 */
	public JSONObject SelectButRepetirDenInfractor(String codiAgent)
	{
		String sql = "";
		sql += "SELECT * FROM BUTLLETA  where codiagent = " + DatabaseUtils.sqlEscapeString(String.valueOf(codiAgent)) + "   and mat = '' ";
		// The sort key joins the year, month and day from dd/MM/yyyy with the hour and the minutes
		// from HH:mm into one yyyyMMddHHmm integer, so a later date and time gives a larger key.
		sql += "ORDER BY CAST(substr(datainfrac,7)||substr(datainfrac,4,2)||substr(datainfrac,1,2)||substr(horainfrac,1,2)||substr(horainfrac,4,5) as integer) DESC LIMIT 1";

		Cursor c = db_gravbut.rawQuery(sql, null);
		if (c.moveToFirst()) 
		{
			
			String[] camps = new String[]
			{
				"nif",
				"nom",
				"ap1",
				"ap2",
				"pais",
				"prov",
				"cp",
				"carrerinf",
				"numinf",
				"escala",
				"pis",
				"porta",
				"listpob",
				"codprobo",
				"dbopais"
			};
			
			JSONObject objRetorn = new JSONObject();
			
			try
			{
				for (int i=0; i<camps.length; i++)
				{
					// getColumnIndexOrThrow throws for a missing column, which ends in the catch
					// below and a null result.
					int columnIndex = c.getColumnIndexOrThrow(camps[i]);
					
					// Guardem la informacio dins de l'objecte JSON
					objRetorn.put(camps[i], c.getString(columnIndex));
				}
			
				c.close();
				
				return objRetorn;	
			} 
			catch (Exception e)
			{
				c.close();
				e.printStackTrace();
				return null;
			}
			
		}
		
		return null;
	}
	
	/**
	 * Returns the agent's latest bulletin by the same date-and-time key, unpositioned; the caller
	 * must move it and close it.
	 */
	public Cursor SelectButRepetirDen(String codiAgent)
	{
		String sql = "";
		sql += "SELECT dboinfrac, codnonoti, dbocarrer, tipusButlleti ";
		sql += " FROM "+TABLE_NAME1+" ";
		sql += " where codiagent = " + DatabaseUtils.sqlEscapeString(String.valueOf(codiAgent)) + " ";
		sql += "ORDER BY CAST(substr(datainfrac,7)||substr(datainfrac,4,2)||substr(datainfrac,1,2)||substr(horainfrac,1,2)||substr(horainfrac,4,5) as integer) DESC LIMIT 1";
		
		Cursor cursor = db_gravbut.rawQuery(sql, null);
		
		return cursor;
	}

	/**
	 * Returns the cursor positioned on its row, or null when the bulletin is not stored; a caller
	 * that gets a cursor must close it.
	 */
	public Cursor SelectButImpDen (String numbut)
	{
		String[] columns = null;
		columns = new String[]
		{ 
				"impdenunc",
				"barcodenumber"
		};
			
		String selection = "butlleti=?";
		String[] selectionArgs = new String [] { numbut };
		
		Cursor cursor = db_gravbut.query (TABLE_NAME1, columns, selection, selectionArgs, null, null, null);
		
		if (cursor.moveToFirst())
		{
			return cursor;
		}
 
		return null;
	}

	/**
	 * Returns the second agent's code from FIRMES, "" when there is no signature row, or null when
	 * the column itself is NULL.
	 */
	public String getCodiAgent (String pbutlleti) {
		String sql = "select codiAgent2 from FIRMES WHERE butlleti=?";

		String codiAgent = "";
		Cursor c = db_gravbut.rawQuery(sql, bindValues(pbutlleti));
		if (c.moveToFirst())
		{
			codiAgent = c.getString(0);
			c.close();
		}

		return codiAgent;

	}

	/**
	 * nom_firma is concatenated as a column name, so it must be one of FIRMES's blob columns.
	 * Returns null when the bulletin has no signature row.
	 */
	public byte[] getFirma (String nom_firma, String pbutlleti) {

		String sql = "select "+ nom_firma +" from FIRMES WHERE butlleti=?";

		if ((db_gravbut == null) || (!db_gravbut.isOpen())) {
			db_gravbut = SQLiteDatabase.openDatabase(SessionSingleton.getInstance().getSession().getRutaArxiu_gravbut(), null, SQLiteDatabase.OPEN_READWRITE);
		}

		byte[] imgbyte = null;
		Cursor c = db_gravbut.rawQuery(sql, bindValues(pbutlleti));
		if (c.moveToFirst())
		{
			imgbyte = c.getBlob (0);
			c.close();
		}

		return imgbyte;

	}

	/**
	 * Fills the SingletonRebut receipt from the joined BUTLLETA and REBUTPAG row. Column names are
	 * compared with equals, which is case-sensitive, so each name must match exactly; OBV fills
	 * the reference.
	 */
	public void recuperarRebut(String numbut) {

		rebut = SingletonRebut.getInstance().getRebut();
		rebut.setButlleti(numbut);

		String sql = "select * " +
				"from BUTLLETA b INNER JOIN REBUTPAG r  ON b.butlleti = r.BUTLLETI  " +
				"AND b.butlleti = ? LIMIT 1";
		Cursor cursor = db_gravbut.rawQuery(sql, bindValues(numbut));

		if (cursor.moveToFirst()) {

			// Obtenim el nombre de colunmes afectades (en el nostre cas seran totes)
			int columnes = cursor.getColumnCount();

			JSONObject objFinal= new JSONObject();

			//Navegarem per totes les columnes fins arribar a la ultima
			int i;
			for (i=0; i<columnes; i++){

				if (cursor.getColumnName(i) != null){

					try{
						if (cursor.getColumnName(i).equals("DATA")){
							rebut.setRebutData(cursor.getString(i));
						}
						if (cursor.getColumnName(i).equals("HORA")){
							rebut.setRebutHora(cursor.getString(i));
						}
						if (cursor.getColumnName(i).equals("IMPORT")){
							rebut.setRebutImport(cursor.getString(i));
						}
						if (cursor.getColumnName(i).equals("ESTAT")){
							rebut.setRebutEstat(cursor.getString(i));
						}
						if (cursor.getColumnName(i).equals("codiagent")){
							rebut.setRebutAgent(cursor.getString(i));
						}
						if (cursor.getColumnName(i).equals("mat")){
							rebut.setRebutMatricula(cursor.getString(i));
						}
						if (cursor.getColumnName(i).equals("OBV")){
							rebut.setRebutReferencia(cursor.getString(i));
						}
					}catch (Exception ex){
						Log.d("UtlGravBut", ex.getMessage());
					}


				}

			}
		}

	}

	/**
	 * Reads up to four signature PNGs from the signatures folder and stores them as blobs in one
	 * FIRMES row. A missing file gives a null blob. Then the same file names are deleted under the
	 * transf folder.
	 */
	public void guardarSignatures(String butlleti, String codiAgent1, String codiAgent2, Session session)
	{
		Bitmap bmAgent1 = BitmapFactory.decodeFile (session.getArrelApp_firmas()+"firmaAgent1_"+codiAgent1+butlleti+".png");

		Bitmap bmAgent2 = BitmapFactory.decodeFile (session.getArrelApp_firmas()+"firmaAgent2_"+codiAgent2+butlleti+".png");
		Bitmap bmTercera = BitmapFactory.decodeFile (session.getArrelApp_firmas()+"firmaDenunciat"+butlleti+".png");

		Bitmap bmAltreAgent = BitmapFactory.decodeFile (session.getArrelApp_firmas()+"firmaAltreAgent"+butlleti+".png");

		byte[] firmaAgent1 = null;
		if (bmAgent1 != null)
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The PNG files are decoded and re-encoded, so the stored blob is a fresh PNG encoding
			// of the same image.
			bmAgent1.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
			firmaAgent1 = stream.toByteArray();
		}

		byte[] bmAgent2Annotated = null;
		if (bmAgent2 != null)
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmAgent2.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
			bmAgent2Annotated = stream.toByteArray();
		}

		byte[] bmTerceraAnnotated = null;
		if (bmTercera != null)
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmTercera.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
			bmTerceraAnnotated = stream.toByteArray();
		}


		byte[] firmaAltreAgent = null;
		if (bmAltreAgent != null)
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmAltreAgent.compress(Bitmap.CompressFormat.PNG, 0, stream);
			firmaAltreAgent = stream.toByteArray();
		}



		// Makes sure FIRMES (and PROPOSTA) exist before the insert.
		crearTaulaFirmes();
		crearTaulaProposta();

		ContentValues values = new ContentValues();
		values.put("butlleti", butlleti);
		values.put("firmaAgent1", firmaAgent1);
		values.put("firmaAgent2", bmAgent2Annotated);
		values.put("firmaAltreAgent", firmaAltreAgent);
		values.put("firmaDenunciat", bmTerceraAnnotated);

		values.put("codiAgent1", codiAgent1);
		values.put("codiAgent2", codiAgent2);

		if (!db_gravbut.isOpen()) {
			db_gravbut =  SQLiteDatabase.openDatabase ( session.getRutaArxiu_gravbut(), null, SQLiteDatabase.OPEN_READWRITE );
			db_gravbut.disableWriteAheadLogging();
		}

		// butlleti is the primary key, so a second insert for the same bulletin fails;
		// SQLiteDatabase.insert reports that by returning -1 instead of throwing.
		db_gravbut.insert("FIRMES", null, values);
		
		
		//Eliminem la imatge que hi ha al sistema
		File fichFirmes1 = new File(session.getArrelApp_transf ()+"firmaAgent1_"+codiAgent1+butlleti+".png");
		fichFirmes1.delete();
			
		File fichFirmes2 = new File(session.getArrelApp_transf ()+"firmaAgent2_"+codiAgent2+butlleti+".png");
		fichFirmes2.delete();

		File fichFirmes3 = new File(session.getArrelApp_transf ()+"firmaDenunciat"+butlleti+".png");
		File fichFirmes4 = new File(session.getArrelApp_transf ()+"firmaAltreAgent"+butlleti+".png");
	
		fichFirmes3.delete();
		fichFirmes4.delete();
	}
	
	/**
	 * Inserts 17 bound values, including IPRHASTA. That column is created by crearTaulaFavorits,
	 * or added to older tables by the constructor's column check. There is no UNIQUE key, so
	 * repeated calls add duplicate rows.
	 */
	public void afegirInfraccioFavorits( 
					String iprDboide
					,String legTrafico
					,String datVehReq
					,String iprCodLeg
					,String iprArticu
					,String iprAparta
					,String iprOpcion
					,String iprImport
					,String iprPorDes
					,String iprPuntos
					,String iprCodPro
					,String iprDescri
					,String iprHecDen
					,String iprTipInfr
					,String iprFecDes
					,String iprFecHas
					,String iprHasta
			){

		crearTaulaFavorits(); // Crea la taula si no existeix

		String sql = "INSERT INTO INFRACCIONS_FAVORITES (" +
				"'IPRDBOIDE'" +
				", 'LEGTRAFICO'" +
				", 'DATVEHREQ'" +
				", 'IPRCODLEG'" +
				", 'IPRARTICU'" +
				", 'IPRAPARTA'" +
				", 'IPROPCION'" +
				", 'IPRIMPORT'" +
				", 'IPRPORDES'" +
				", 'IPRPUNTOS'" +
				", 'IPRCODPRO'" +
				", 'IPRDESCRI'" +
				", 'IPRHECDEN'" +
				", 'IPRTIPINFR'" +
				", 'IPRFECDES'" +
				", 'IPRFECHAS'" +
                ",'IPRHASTA') VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// Binds the 17 arguments to the listed columns in order; RANKING, SOM_AZUL, ALIAS and the
		// ZB columns are not set and keep their defaults.
		db_gravbut.execSQL(sql, bindValues(iprDboide, legTrafico, datVehReq, iprCodLeg, iprArticu, iprAparta,
				iprOpcion, iprImport, iprPorDes, iprPuntos, iprCodPro, iprDescri, iprHecDen, iprTipInfr,
				iprFecDes, iprFecHas, iprHasta));	
	}
	
	/**
	 * Deletes every favourite row with this id, duplicates included.
	 */
	public void eliminarInfraccioFavorita (String iprdboide){

		String sql = "DELETE FROM INFRACCIONS_FAVORITES WHERE IPRDBOIDE = ?";

		db_gravbut.execSQL(sql, bindValues(iprdboide));
	}

	
	
	/**
	 * Returns the next sequence number after the highest stored bulletin. For example, "12340057"
	 * gives "0057", then 57, then "58", returned without zero padding.
	 */
	public String getUltimNumber(){

		String rebut = "";
		String retorn;
		String sql = "select max(butlleti) from butlleta";

		// MAX over an empty table still returns one row holding NULL, so rebut is null and the
		// result is "1". A number shorter than four characters or with non-digits in the last four
		// throws.
		Cursor cursor = db_gravbut.rawQuery(sql, null);

		if (cursor.moveToFirst())
		{
			rebut = cursor.getString(0);
			cursor.close();

		}else{
			rebut = "1";
		}

		// Eliminem l'agent del numero de recibo, aixi no ens quedem a 9999
		int n = (rebut == null) ? 0 : Integer.parseInt(rebut.substring(rebut.length()-4));

		n++; // Incrementem el seguent numero a consumir

		retorn = String.valueOf(n);

		return retorn;
	}

	/**
	 * Converts each value with String.valueOf for binding, so bindValues(5, "a") gives ["5", "a"]
	 * and a null element becomes the text "null".
	 */
	private static String[] bindValues(Object... valors) {
		String[] args = new String[valors.length];
		for (int i = 0; i < valors.length; i++) {
			args[i] = String.valueOf(valors[i]);
		}
		return args;
	}

	/**
	 * Reopens the shared connection from the session path when it is null or closed; an open
	 * failure is swallowed.
	 */
	private void tryOpenIfClosed() {
		try{
			//Comprovem si la base de dades esta oberta/creada
			if ((db_gravbut == null) ||(!db_gravbut.isOpen())) {
				File myFile = new File(SessionSingleton.getInstance().getSession().getRutaArxiu_gravbut());
				myFile.setWritable(true);
				db_gravbut =  SQLiteDatabase.openDatabase ( SessionSingleton.getInstance().getSession().getRutaArxiu_gravbut(), null, SQLiteDatabase.OPEN_READWRITE );
				db_gravbut.disableWriteAheadLogging();
			}
		}
		catch (Exception barcodenumber)
		{
			barcodenumber.getMessage();
		}
	}


	/**
	 * SQLiteOpenHelper for the bulletin database path at DATABASE_VERSION1. onCreate adds no
	 * tables, and onUpgrade drops BUTLLETA.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context, Session session) {
			super(context, session.getRutaArxiu_butlleti(), null, DATABASE_VERSION1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Example",
					"Upgrading database, this will drop tables and recreate.");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME1);
			onCreate(db);                    
		}
	}
}
