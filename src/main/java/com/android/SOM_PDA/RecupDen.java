/*
 * Lists an agent's recorded tickets from the local SQLite tables so that one can be reopened to
 * reprint it, cancel it or add photos. onCreate turns the intent extras into the mode flags and
 * tpAnul. onResume uses them to pick one of three queries, fills the shared results list with
 * RecupDenObj rows and binds it to list1. A tap reaches setAdapterText, which finds the row in
 * results and opens the next screen. In reprint mode onDateSet re-queries a single day, and photo
 * replies come back through a local broadcast that procesarFotos handles.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.Agents.SingletonAgent;
import com.android.SOM_PDA.adapters.CustomRecupDenAdapter;
import com.beans.Session;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class RecupDen extends Activity implements DatePickerDialog.OnDateSetListener {
	ListView list1;
	/**
	 * Cancellation-type code, taken from the TPANL extra or else from the institution. "1" with
	 * is_anular skips the list, while "2", "3" and "4" filter by age and route taps to Anular.
	 */
	String tpAnul = "";
	/**
	 * Cursor shared by onResume, onDateSet and setAdapterText; each query replaces it.
	 */
	Cursor c;
	private UtlButlleti utlButlleti;
    private Denuncia denuncia;
	boolean esAzul = false;
	Bundle extras;	
	Session session;
    private Disposable wSubscribe;
    private BroadcastReceiver bReceiver;
    /**
     * Mode flags set once in onCreate from the "recuperar" and "addfotos" extras; they choose both
     * the query in onResume and the tap route in setAdapterText.
     */
    Boolean is_reimprimir = false, is_anular = false, is_addfotos = false;
	String str_per_reimprimir="",agent="";
    String dboInfrac;
    UtlGravBut utlGravBut;
	/**
	 * Intent extra key read in onCreate for tpAnul.
	 */
	public static String TIPUS_ANUL = "TPANL";
    DatePickerDialog datePickerDialog;
    /**
     * Rows behind the adapter; setAdapterText indexes this list, so it must be replaced together
     * with every setAdapter call.
     */
    ArrayList<RecupDenObj> results = new ArrayList<RecupDenObj>();
    private LinearLayout ll_check_date;
    private TextView tv_check_date;

	@Override
    protected void onPause() {
        super.onPause();
        // The receiver is created and registered in onResume, so unregistering it here keeps
        // registrations paired across each pause/resume cycle.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bReceiver);
        if(wSubscribe!=null)wSubscribe.dispose();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the app language, since a configuration change can reset the locale.
		Utilities.SetIdioma(getApplicationContext());
	}
    public Boolean getIs_addfotos() {
        return is_addfotos;
    }
    public String getTpAnul() {
        return tpAnul;
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inf_list_recupden);
        session = SessionSingleton.getInstance().getSession();
        // Clears any reprint marker left in the shared session; only the PreviewActivity route in
        // setAdapterText sets it again.
        session.setReimprimir(false,null);
		list1 = findViewById(R.id.lv_list);

        SessionSingleton ss = SessionSingleton.getInstance();
        if (ss.hasSession()) {
            utlGravBut = new UtlGravBut(this
                    .getApplicationContext(), ss.getSession());
        }
        denuncia = SingletonDenuncia.getInstance().getDenuncia();
        // agafem l'agent per poder recuperar les infraccions de la base de
		// dades
		this.agent = Principal.agent;
		// Falls back to the logged agent's code when Principal.agent is empty; this value is the
		// codiagent parameter of every query here.
		if(agent.equals(""))
			agent = SingletonAgent.getInstance().agent.getCodi();
		extras = getIntent().getExtras();
		if (extras != null) {
			// si ens venen dades de tpAnul les agafem
			if (extras.getString(TIPUS_ANUL) != null)
				tpAnul = extras.getString(TIPUS_ANUL);

			if (extras.getString("recuperar") != null) {
				str_per_reimprimir = extras.getString("recuperar");

                // Only "reimprimir" and "anular" set a flag; any other value leaves both false,
                // and onResume shows the general listing.
                switch (str_per_reimprimir) {
                    case "reimprimir":
                        is_reimprimir = true;
                        break;
                    case "anular":
                        is_anular = true;
                        break;
                }
			}
            // Any non-null "addfotos" value turns photo mode on.
            if(extras.getString("addfotos") != null)
                is_addfotos = true;
		}
		// With no TPANL extra, the institution's configured cancellation option applies.
		if (tpAnul.equals(""))
			tpAnul = IniciBBDD.institucio.getOpcTipusAnulacio();
		Log.i("TPANUL:", tpAnul);
	}

	@Override
	protected void onResume() {
		super.onResume();
        ll_check_date = findViewById(R.id.ll_check_date);
        tv_check_date = findViewById(R.id.tv_check_date);
        // Reprint mode shows a date row that starts on today. Calendar months are zero-based, so
        // the label adds 1 (m=2 shows "d/3/y"), and the dialog opens on today.
        if(is_reimprimir){         
            Calendar calendar = Calendar.getInstance();
            Date date = new Date();
            calendar.setTime(date);
            int y=calendar.get(Calendar.YEAR);
            int m=calendar.get(Calendar.MONTH);
            int d=calendar.get(Calendar.DAY_OF_MONTH);
            datePickerDialog = new DatePickerDialog(this,R.style.AlertDialog, this, y, m, d);
            ll_check_date.setVisibility(View.VISIBLE);
            tv_check_date.setText(d + "/" + (m+1) + "/" + y);
            ll_check_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
                }
            });
        }
        // A new receiver is built on each resume. When the "recupdenfotos" broadcast arrives, it
        // reads the stored photo response from SingletonWsRespostes.
        bReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SingletonWsRespostes ss = SingletonWsRespostes.getInstance();
                procesarFotos(ss.getGetfotos());
            }
        };

        // Register broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(bReceiver,
                new IntentFilter("recupdenfotos"));
        UtlGravBut utlGravBut = IniciBBDD.gb;
        SQLiteDatabase db = UtlGravBut.db_gravbut;
        // Type "1" cancellation shows no list. It opens Anular directly for the newest uncancelled
        // ticket dated after yesterday, then finishes.
        if (tpAnul.equals("1") && is_anular) {

            String sql = "";
            if (Principal.agegrua) {

                // datainfrac is rebuilt as year, month, day (characters 7+, 4-5, 1-2) so it
                // compares as text with strftime's yyyymmdd. Date plus time digits cast to integer
                // give the newest-first order.
                sql = "SELECT butlleti FROM BUTLLETA  where codiagent = ?"
                        + " AND anulada=0 AND tipussancio ='F' AND substr(datainfrac,7)||substr(datainfrac,4,2)||substr(datainfrac,1,2) > strftime('%Y%m%d', datetime('now','-1 day'))ORDER BY CAST(substr(datainfrac,7)||substr(datainfrac,4,2)||substr(datainfrac,1,2)||substr(horainfrac,1,2)||substr(horainfrac,4,5) as integer) DESC ";

            } else {

                // Same query without the tipussancio 'F' restriction that tow-truck agents get.
                sql = "SELECT butlleti FROM BUTLLETA  where codiagent = ?"
                        + " AND anulada=0 AND substr(datainfrac,7)||substr(datainfrac,4,2)||substr(datainfrac,1,2) > strftime('%Y%m%d', datetime('now','-1 day'))ORDER BY CAST(substr(datainfrac,7)||substr(datainfrac,4,2)||substr(datainfrac,1,2)||substr(horainfrac,1,2)||substr(horainfrac,4,5) as integer) DESC ";

            }
            c = db.rawQuery(sql, new String[]{agent});
            if (c != null) {
                if (c.moveToFirst()) {

                    Intent noves_denuncies = new Intent(this, Anular.class);
                    noves_denuncies.putExtra(Anular.IDBUTLLETA, c.getString(0));
                    this.startActivity(noves_denuncies);
                }
                c.close();
                // Finishes whether or not a ticket was found, so with no match the user simply
                // leaves this screen.
                this.finish();
            }
        }else if(is_addfotos) {
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.HOUR, -24);
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");
            String dat = dateFormat.format(calendar.getTime());
             // Photo mode lists towing records (RETIRADA) for this agent, rebuilding
             // DATARETIRADA's day/month/year into a number compared with today's.
             String sql = "SELECT  butlleti , mat, codi_agent , dataretirada FROM RETIRADA  where codi_agent = ? and  CAST(substr(DATARETIRADA,7) || substr(DATARETIRADA,4,2) || substr(DATARETIRADA,0,3) as INTEGER) > 	strftime('%Y%m%d') - 2";
            this.c = db.rawQuery(sql, new String[]{agent});
            results = new ArrayList<>();
            // With no towing records, this returns to Principal.
            if (c.getCount() == 0) {
                startActivity(new Intent(this, Principal.class));
                finish();
            }
            if(c.moveToFirst()) {
                do {
                     RecupDenObj recup = new RecupDenObj();
                    String butlleta = c.getString(0);
                    String mat= c.getString(1);
                    String agent = c.getString(2);
                    String numphotos = countFixes(butlleta);
                    // The agent code goes in the fourth (DBOInfrac) slot, and setAgent is not
                    // called. The agent check in setAdapterText is skipped while is_addfotos is
                    // true.
                    recup.setRecupDenObj(butlleta + "   " +  mat+ "\n"+
                            c.getString(3) + " - " +getResources().getString(R.string.pa_agent)+ "-"   + agent,butlleta,numphotos,agent);
                    results.add(recup);
                } while (c.moveToNext());
                c.close();
                list1.setAdapter(new CustomRecupDenAdapter(this, R.layout.custom_recupden_list_item, results));
            }

        } else { // recuperació d'infraccions en general
		    
            String[] result_columns = new String[]{
                        "BUTLLETI", "MAT", "DBOINFRAC", "CODIAGENT", "datainfrac"
                   };

            // Look-back window in hours: 24 by default, 48 for type "3", and for type "4" the
            // institution's value, or 0 if it cannot be parsed.
            int hores = 24;
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if(tpAnul.equals("3"))
                hores = 48;

            if(tpAnul.equals("4")){
                hores = 0;
                try {
                    hores = Integer.parseInt(IniciBBDD.institucio.getHorasAnulacion());
                } catch (Exception ex)
                {
                }
            }
            // The cutoff is formatted as yyyyMMddHH to match the SQL key of date plus two hour
            // digits. For example, at hour 09 with 24 hours the cutoff ends in the previous day
            // and "09".
            calendar.add(Calendar.HOUR, -hores);
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");
            String dat = dateFormat.format(calendar.getTime());
            Log.d("DEBUG", "Time " + dat);

            String query = "";
            // Agents of type "G" also see cancelled tickets; every other type excludes anulada=1.
            // The open bracket here is closed when where_clause is built.
            if(SingletonAgent.getInstance().agent.getTipo().equals("G")){
                 query = " ((codiagent=? OR codiagent2=?)";
            }else
            {
                query = " anulada <> 1 AND ((codiagent=? OR codiagent2=?)";

            }
            String[] selection_args;
            // només les denúncies posteriors a les hores d'anul·lació
			if(tpAnul.equals("2") || tpAnul.equals("3") ||tpAnul.equals("4")) {
				query =query + " AND  substr(datainfrac,7)||substr(datainfrac,4,2)||substr(datainfrac,1,2)||substr(horainfrac,1,2) > ? ";
				selection_args = new String[]{agent, agent, dat};
			} else {
				selection_args = new String[]{agent, agent};
			}

            String where_clause = query + ")";
            // At most 150 rows, newest first, matching the agent as either codiagent or
            // codiagent2.
            this.c = db.query("BUTLLETA", result_columns, where_clause, selection_args,
                    null, null, " CAST(substr(datainfrac,7)||substr(datainfrac,4,2)||substr(datainfrac,1,2)||substr(horainfrac,1,2)||substr(horainfrac,4,5) as integer) DESC ", "150");
            if (c != null)
            {
                results = new ArrayList<RecupDenObj>();


                if(c.moveToFirst()) {
                    do {
                        RecupDenObj recup = new RecupDenObj();
                        String butlleta = c.getString(0);
                        String numphotos =countFixes(butlleta);
                        String mat  = c.getString(1);
                        String DBOInfrac =  c.getString(2);
                        String agent =  c.getString(3);

                        recup.setRecupDenObj(butlleta + "   " +  mat+ "\n"+
                                c.getString(4) + " - " +getResources().getString(R.string.pa_agent)+ "-"   +  agent,butlleta,numphotos,DBOInfrac);
                        recup.setAgent(agent);
                        results.add(recup);

                    } while (c.moveToNext());
                }
                c.close();
            }

            list1.setAdapter(new CustomRecupDenAdapter(this, R.layout.custom_recupden_list_item, results));
		}
		// Scrolls back to the top after a rebind.
		list1.setSelection(0);
	}

    /**
     * Returns the number of entries in the ticket's folder under the temporary photo root, or "?"
     * when that folder doesn't exist. It creates the root folder if it is missing.
     */
    private String countFixes(String butlleta) {
       String numphotos ="?";
        String RootPath = session.getArrelFotosTemp();
        File rootDir = new File(RootPath);
        if (!rootDir.exists()) {

            rootDir.mkdir();
        }
        RootPath += "/"+butlleta+"/";
        File proposta = new File(RootPath);
        if (proposta.exists()) {
            numphotos =  String.valueOf(proposta.listFiles().length);
        }
        return numphotos;
    }

    /**
     * Reopens the ticket database when it is closed or not yet set up. It then returns LEGTRAFICO
     * from DETINFRAC for the infraction id, or "" when no row matches.
     */
    public String selectTrafico(String dboIde) throws UnsupportedEncodingException {
		if (utlButlleti == null
				|| !UtlButlleti.db_butlleti.isOpen()) {
			utlButlleti = new UtlButlleti(this, session);
		}
		Cursor c_infraccions = UtlButlleti.db_butlleti.query("DETINFRAC",
                new String[] { "LEGTRAFICO" }, "IPRDBOIDE=?",
                new String[]{dboIde}, null, null, null);
		String trafico ="";
		if (c_infraccions != null) {
			if (c_infraccions.moveToFirst()) {
				trafico = (c_infraccions.getString(0));

			}
			c_infraccions.close();
		}
		return trafico;
	}
	// select de la bbdd de butlletins que retorna el tipInfrac del llistat
	public String selectTipInfrac(String dboIde) throws UnsupportedEncodingException {
		if (utlButlleti == null
				|| !UtlButlleti.db_butlleti.isOpen()) {
			utlButlleti = new UtlButlleti(this, session);
		}
		Cursor c_infraccions = UtlButlleti.db_butlleti.query("DETINFRAC",
                new String[] { "IPRTIPINFR" }, "IPRDBOIDE=?",
                new String[]{dboIde}, null, null, null);
		String weg ="";
		if (c_infraccions != null) {
			if (c_infraccions.moveToFirst()) {
				weg = (c_infraccions.getString(0));

			}
			c_infraccions.close();
		}
		return weg;
	}

	// al clickar un element de la llista es recupera el número de denuncia
	public void setAdapterText(String resultat) {
        // resultat is the tapped row's text. Its first space-separated token is the ticket number
        // matched against results, and pos stays 0 when nothing matches.
        int pos = 0;
        for (int i = 0 ; i < results.size();i++) {
            String id_butlleta = resultat.split(" ")[0];
            if (results.get(i).getButlleta().equals(id_butlleta)) {
                pos = i;
                break;
            }
        }
		resultat = results.get(pos).getButlleta();
		// A ticket owned by another agent is refused unless in photo mode. Type "2" outside
		// reprint gets the cancellation wording of the message.
		if(!results.get(pos).getAgent().equals(Principal.agent) && !is_addfotos ){
			String agent_login_text = getResources().getString(R.string.has_de_loginarse_como_agent_principal);
			if (tpAnul.equals("2") && !is_reimprimir)
				agent_login_text = getResources().getString(R.string.has_de_loginarse_como_agent_principal_anul);
			Utilities.MostraAlerta(this, "", agent_login_text);
			return;
		}
		Log.i("RECUPDEN", "resultat= " + resultat);

        // Route order: photo mode opens FotosZB, types "2" to "4" without reprint open Anular, and
        // everything else is a reprint.
        if(is_addfotos){
            Intent fotos = new Intent(this, FotosZB.class);
            fotos.putExtra("butlleti", resultat);
            fotos.putExtra("addfotos", "addfotos");
            startActivity(fotos);
            finish();
        }else
         if ((tpAnul.equals("2") || tpAnul.equals("3") || tpAnul.equals("4")) && !is_reimprimir) {

			Intent anulaciones = new Intent(this, Anular.class);
			anulaciones.putExtra(Anular.IDBUTLLETA, resultat);
			this.startActivity(anulaciones);
			this.finish();

		} else {
			// Sets the ticket type before printing. Blue-zone agents get "Z" with infraction type
			// "ZB", and tow-truck agents get "G" with the reprint marker on the denuncia.
			if (Principal.ageazul) {
				// recuperem les dades
				InfraccioBBDD.TipInfrac = "ZB";
				NovaDenTab.TipusButlleti = "Z";
				session.setTipusButlleti("Z");
			} else if (Principal.agegrua) {
				NovaDenTab.TipusButlleti = "G";
				denuncia.setTipusbutlleti("G");
				session.setTipusButlleti("G");
				denuncia.setReimpressio_grua("1");
			} else {
				String trafico ="";

				try {
					trafico = selectTrafico(results.get(pos).getDBOInfrac());
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}

				// The traffic flag decides the type: "T" gives "D" and "F" gives "S". Any other
				// value keeps the previous NovaDenTab type.
				if (trafico.equals("T")) {
					NovaDenTab.TipusButlleti = "D";
					session.setTipusButlleti("D");
				} else if (trafico.equals("F")) {
					NovaDenTab.TipusButlleti = "S";
					session.setTipusButlleti("S");
				}

				try {
					InfraccioBBDD.TipInfrac = selectTipInfrac(results.get(pos).getDBOInfrac());
					Log.i("RECUPDEN", "tipInfrac= " + InfraccioBBDD.TipInfrac);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			try {
				// Multilingual institutions pick a print language first. Otherwise the ticket data
				// is loaded and PreviewActivity opens with the reprint extra and session marker.
				if (IniciBBDD.institucio.getMultidioma().equals("1")) {
					Intent select_language = new Intent(this,SelectLangPrint.class);
					select_language.putExtra("idbutlleti", resultat);
					startActivity(select_language);
					c.close();
					this.finish();
				}else {
					Log.i("RECUPDEN", "tipInfrac= " + InfraccioBBDD.TipInfrac + " tipusbutll: " + NovaDenTab.TipusButlleti);
					Intent noves_denuncies = new Intent(this,
							PreviewActivity.class);
					UtlGravBut.recuperaDadesInfraccio(resultat);
					noves_denuncies.putExtra("idbutlleti", resultat);
					noves_denuncies.putExtra("reimprimi", "1");
					session.setReimprimir(true,resultat);
					this.startActivity(noves_denuncies);
					c.close();
					this.finish();
                }
			} catch (Exception e) {
				// Any exception on the print route still opens PreviewActivity, but without the
				// "reimprimi" extra or the session reprint marker.
				Log.i("RECUPDEN", "tipInfrac= " + InfraccioBBDD.TipInfrac + " tipusbutll: " + NovaDenTab.TipusButlleti);
				Intent noves_denuncies = new Intent(this,PreviewActivity.class);
				noves_denuncies.putExtra("idbutlleti", resultat);
				this.startActivity(noves_denuncies);
				c.close();
				this.finish();
			}

		}
	}

	//mirar si hi ha fotos d'aquesta denuncia
	public void recuperarFotosDenuncia(String resultat) {
        // Uses local photos when the ticket folder already holds files. If the folder is missing
        // (it is then created) or empty, the photos are requested from the web service instead.
        String butlleta = resultat.split(" ")[0];
		//Recuperar els fitxer 
		String RootPath = session.getArrelFotosTemp();
		File rootDir = new File(RootPath);
		// if the dir doesn't exist, create it
		if (!rootDir.exists()) {
			rootDir.mkdir();
		}
		RootPath += butlleta+"/";
		File proposta = new File(RootPath);
		if (!proposta.exists()) {
			proposta.mkdir();
			callToWsGetFotos(butlleta);

		}else {
			Intent denunciesfotos = new Intent(this, Image_Galery.class);
			denunciesfotos.putExtra("butlleti", butlleta);
			denunciesfotos.putExtra("isDenRecovery", true);
			if (proposta.listFiles().length == 0) {
				callToWsGetFotos(butlleta);
			} else {
				startActivity(denunciesfotos);
			}
		}
	}

	private void callToWsGetFotos(String butlleta) {
		// Only starts the request with the application context; nothing here waits for or reads
		// the reply.
		WSCalls wsc = new WSCalls();
		wsc.wsGetFotos(butlleta, getApplicationContext());
	}
	/**
	 * string[0] is a JSON array of Base64 images and string[1] is the ticket number. If the folder
	 * already holds files, the gallery opens without writing anything.
	 */
	private void procesarFotos(String[] string) {
		try {
			//Recuperar els fitxer
			File gmaarxiu;
			String RootPath = session.getArrelFotosTemp();
			File rootDir = new File(RootPath);
			// if the dir doesn't exist, create it
			if (!rootDir.exists()) {

				rootDir.mkdir();
			}
			RootPath += "/"+string[1]+"/";
			File proposta = new File(RootPath);
			if (!proposta.exists()) {
				proposta.mkdir();
			} else if (proposta.listFiles().length > 0) {

				//recuperamos las fotos
				Intent denunciesfotos = new Intent(this, Image_Galery.class);
				denunciesfotos.putExtra("butlleti", string[1]);
				denunciesfotos.putExtra("isDenRecovery", true);
				startActivity(denunciesfotos);
				return;
			}

			// An empty array returns without opening the gallery.
			JSONArray array = new JSONArray(string[0]);
			if (array.length() == 0)
				return;
			for (int i = 0; i < array.length(); i++) {
				// Each file is named after the current time in milliseconds, one not taken yet.
				do {
					gmaarxiu = new File(RootPath + System.currentTimeMillis() + ".jpeg");
				} while (gmaarxiu.exists());
				byte[] decodedString = Base64.decode(array.get(i).toString()
						.getBytes(), Base64.DEFAULT);
				try (FileOutputStream fos = new FileOutputStream(gmaarxiu.getAbsoluteFile())) {
					fos.write(decodedString);
				} catch (IOException error) {
					Log.e("PictureDemo", "Exception in photoCallback", error);
				}
			}

			Intent denunciesfotos = new Intent(this, Image_Galery.class);
			denunciesfotos.putExtra("butlleti", string[1]);
			denunciesfotos.putExtra("isDenRecovery", true);

			startActivity(denunciesfotos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
        // Pads with "00".substring(length): day 5 gives "0"+"5"="05", and day 12 gives ""+"12".
        // The month is shifted by 1 first, giving dd/MM/yyyy to match datainfrac exactly.
        String week_dia = String.valueOf(day);
        String day_string = "00";
        String valorDia = day_string.substring(week_dia.length()) + week_dia;
        String mes = String.valueOf(month + 1);
        String mes_string = "00";
        String valorMes = mes_string.substring(mes.length()) + mes;
        String any = String.valueOf(year);
        String data = valorDia + "/" + valorMes + "/" + any;
        tv_check_date.setText(data);

            UtlGravBut utlGravBut = IniciBBDD.gb;
            // Lists every ticket of this agent on exactly that day, with no hour window or
            // cancellation filter.
            c = UtlGravBut.db_gravbut.rawQuery("SELECT  butlleti , mat, codiagent , datainfrac, DBOINFRAC FROM BUTLLETA  where codiagent = ? AND  datainfrac =  ? ORDER BY CAST(substr(datainfrac,7)||substr(datainfrac,4,2)||substr(datainfrac,1,2)||substr(horainfrac,1,2)||substr(horainfrac,4,5) as integer) DESC " , new String[]{agent, data});

            // Replaces results before rebinding, so later taps index the new day's rows.
            results = new ArrayList<>();
            if(c != null) {
                if (c.moveToFirst()) {
                    do {
                        RecupDenObj recup = new RecupDenObj();
                        String butlleta = c.getString(0);
                        String mat= c.getString(1);
                        String agent_codi = c.getString(2);
                        String DBOInfrac =  c.getString(4);
                        recup.setAgent(agent_codi);
                        String numphotos = countFixes(butlleta);
                        recup.setRecupDenObj(butlleta + "   " +  mat+ "\n"+
                                c.getString(3) + " - " +getResources().getString(R.string.pa_agent)+ "-"  +  agent_codi,butlleta,numphotos,DBOInfrac);
                        results.add(recup);
                    } while (c.moveToNext());
                }
                c.close();
            }
            list1.setAdapter(new CustomRecupDenAdapter(this, R.layout.custom_recupden_list_item, results));

    }

}
