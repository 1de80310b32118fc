/*
 * Lists the current agent's non-cancelled tickets from the last two days, each with the state of
 * its payment receipt, and opens the payment screen for the ticket tapped. onCreate queries the
 * shared UtlGravBut.db_gravbut database and fills three collections row by row: the display
 * strings and colour codes for the adapter, items for click handling, and rebuts for looking up
 * references. onListItemClick relies on items sharing the list's row positions, and onDestroy
 * closes the shared database.
 */
package com.android.SOM_PDA;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;

import com.SessionSingleton;
import com.UtlGravBut;
import com.android.SOM_PDA.adapters.CustomColorFontsAdapter;
import com.beans.Session;
import com.utilities.Utilities;

import java.util.ArrayList;

public class RecupPag extends ListActivity {

	private SQLiteDatabase managerDBSdCard;
	private CustomColorFontsAdapter adapter=null;
	//Objecte de la clase Session (per obtenir dades de la sessio)
	private Session session;
	/**
	 * Defaults to agent_pol; onCreate switches it only when the launching intent carries agent_za,
	 * and it is forwarded unchanged to the payment screen.
	 */
	private String tipo_agent = "agent_pol";
	private UtlGravBut gb;
	/**
	 * Holds a (ticket number, raw receipt state) pair per row, in the same order as the adapter
	 * rows, so a click position indexes it directly; the state is null when the ticket has no
	 * receipt row.
	 */
	private ArrayList<Pair<String,String>> items = new ArrayList<Pair<String,String>>();
	/**
	 * One entry per listed ticket, searched by getRefPagByButlleti for the payment reference.
	 */
	private ArrayList<PagRebut> rebuts = new ArrayList<PagRebut>();
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{	    
		super.onConfigurationChanged(newConfig);
		//forcem per guardar idioma
		Utilities.SetIdioma(this.getApplicationContext());
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_inf);
        
        Bundle extras = getIntent().getExtras();
        if (getIntent().hasExtra("tipo_agent")){
        	if(extras.getString("tipo_agent")!=null && extras.getString("tipo_agent").equals("agent_za")) tipo_agent="agent_za";
        
        };
        
        Cursor C = null;
        
        session = SessionSingleton.getInstance().getSession();
		
		// this.gb is still null here, so this always builds a new UtlGravBut; the next block reads
		// the static UtlGravBut.db_gravbut directly.
		gb = getUtlSqlGravbut();
		
        try
        {		
        	managerDBSdCard = UtlGravBut.db_gravbut;
        	
        	// The substr calls take the day from characters 1-2, the month from 4-5 and the year
        	// from 7 onward, rebuilding the date as yyyymmdd so it compares as text with
        	// strftime's yyyymmdd for now minus two days; the left outer join keeps tickets with
        	// no REBUTPAG row, whose r columns come back null.
        	String sqlBut;
        	ArrayList<String> list = new ArrayList<String>();
        	ArrayList<Integer> listColor = new ArrayList<Integer>();
			//butlletes no anul·lades de l'agent dels darrers dos dies, amb l'estat del rebut de pagament
			sqlBut = "select b.butlleti, b.mat, r.estat, r.reference from BUTLLETA b left outer JOIN REBUTPAG r  ON b.butlleti = r.BUTLLETI "+
				 	 "where substr(b.datainfrac,7)||substr(b.datainfrac,4,2)||substr(b.datainfrac,1,2) > strftime('%Y%m%d', datetime('now','-2 day')) "+
				 	 " AND b.anulada <> 1 AND (b.codiagent=? OR b.codiagent2=?)"+
				 	 " OR  ( b.anulada <> 1 AND r.BUTLLETI IS NULL"+
				 	 " AND substr(b.datainfrac,7)||substr(b.datainfrac,4,2)||substr(b.datainfrac,1,2) > strftime('%Y%m%d', datetime('now','-2 day')) "+
				 	 " AND (b.codiagent=? OR b.codiagent2=?))";
			
			sqlBut = sqlBut + " ORDER BY b.butlleti DESC";
			
			String agent = String.valueOf(Principal.agent);
			// The agent code fills all four placeholders, covering codiagent and codiagent2 in
			// both halves of the OR.
			C = managerDBSdCard.rawQuery(sqlBut, new String[]{agent, agent, agent, agent});

			if(C!=null)	{
				
				if(C.moveToFirst()){
					String mat ;
					String bt ;
					String estat;
					String ref ;
					do{					
						bt = C.getString(0);
						mat = C.getString(1);
						ref = C.getString(3);
						estat = "";						
						PagRebut pr = new PagRebut();
						pr.Butlleti = bt;
						pr.Matricula = mat;
						pr.Reference = ref;
						// Defaults to N when the join found no receipt, while the local estat
						// stays empty, so such rows get colour 0 rather than the N colour.
						pr.Estat = "N";
											
						//estat del rebut de pagament, si n'hi ha
						if(C.getString(2)!=null)
						{
							estat = C.getString(2);
							pr.Estat = estat;
						}
						
						list.add(bt + "  " + mat);
						// Colour codes for CustomColorFontsAdapter: 1 for state P, 2 for N, 0 for
						// any other state or for no receipt.
						if (estat.equals("P"))
							{
							listColor.add(1);
							}
						else if(estat.equals("N"))
							{
							listColor.add(2);
							}
						else
							listColor.add(0);
						
						// Stores the raw column, so a ticket without a receipt keeps a null state,
						// which onListItemClick tests for.
						items.add(new Pair(C.getString(0),C.getString(2)));
						this.rebuts.add(pr);
					}
					while(C.moveToNext());
				}
			C.close();
			}else
			Log.w("GSANC", "Sense resultats");

			setListAdapter(new CustomColorFontsAdapter(this, list, listColor));
				
        }
        catch(Exception e)
        {
        	Log.e("GSANC", e.getMessage());
        	Utilities.MostraAlerta(this, "", e.getMessage());
        }
        // Closes the cursor when the try block threw before its own close.
        if(C!=null)
			if(!C.isClosed())
				C.close();
        
    }
    
    @Override
    protected void onDestroy()
	{
		super.onDestroy();		
		try
		{		
			if (UtlGravBut.db_gravbut.isOpen())
				UtlGravBut.db_gravbut.close();
		}
		catch(Exception e){}
	}
    
    /**
     * Returns the reference of the first rebuts entry with that ticket number, or an empty string
     * if none matches.
     */
    private String getRefPagByButlleti(String bt)
    {
    	if (this.rebuts.size()>0)
    	{
    		for(PagRebut pr : this.rebuts)
    		{
    			if (pr.Butlleti.equals(bt))
    				return pr.Reference;
    		}
    	}
    	return "";
    }
    
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id)
    {
        
    	super.onListItemClick(parent, v, position, id);  
    			
    	// Valid because items was filled in the same loop and order as the adapter's rows.
    	String bt = this.items.get(position).first;    	
    	String estat = this.items.get(position).second;
    	
    	Intent i = new Intent(RecupPag.this, RebutPagNoNom.class);
    	
    	i.putExtra("idbutlleti", bt);
    	i.putExtra("tipo_agent", tipo_agent);
    	
    	// State P passes the reference, N passes only the state, and null (no receipt) opens the
    	// screen without a state; any other non-null state starts nothing and keeps this list
    	// open.
    	if(estat!=null)
    	{	
    		if(estat.equals("P"))
    			{
    				i.putExtra("estat", "P");
    				i.putExtra("ref_pag", this.getRefPagByButlleti(bt));
    				startActivity(i);
    				finish();
    			}
    		else if(estat.equals("N"))
    			{
    				i.putExtra("estat", "N");
    				startActivity(i);
    				finish();
    			}
    	}
    	else
    	{
    		startActivity(i);
    		finish();
    		
    	}
    	
    }

	/**
	 * SQLite's EXISTS yields 1 or 0, and its text is compared with 1; table and column are spliced
	 * into the SQL text, while value is bound as a parameter.
	 */
	public Boolean isExsistValue(String table, String column, String value)
	{
		Boolean exist = false;
		UtlGravBut gb = IniciBBDD.gb;
		String query = "SELECT EXISTS(SELECT 1 FROM "+table+" WHERE "+column+" = ? LIMIT 1)";
		Cursor cursor = UtlGravBut.db_gravbut.rawQuery(query, new String[]{String.valueOf(value)});
		if(cursor!=null){
			if (cursor.moveToFirst()){
				exist = cursor.getString(0).equals("1");
			}
			cursor.close();
		} 
		return exist;
	}
	
	
	public void setAdapter(CustomColorFontsAdapter a)
	{
		adapter = a;
	}
	
	/**
	 * Reuses the held instance only when it exists and the static database is open; otherwise
	 * builds a new UtlGravBut from the application context and the session.
	 */
	private UtlGravBut getUtlSqlGravbut()
	{
		//Obtenim el contexte de l'aplicació
		Context context = AppApplication.getAppContext();
		//Comprobem si ja tenim instanciada la BBDD, si no ho estés instanciem.
		if (this.gb != null && UtlGravBut.db_gravbut != null && UtlGravBut.db_gravbut.isOpen())
		{
			return this.gb;
		}
		return new UtlGravBut(context, this.session);
	}
	
	/**
	 * Per-ticket receipt data; Estat holds N when no receipt exists.
	 */
	private class PagRebut
    {
        String Reference ="";
        String Butlleti = "";
        String Matricula = "";
        String Estat = "";
    }
}
