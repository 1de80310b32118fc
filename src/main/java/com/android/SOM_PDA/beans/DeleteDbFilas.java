/*
 * Deletes rows through UtlButlleti as soon as an instance is constructed. The constructor makes
 * sure a session exists and creates the shared UtlButlleti helper once. It then walks a list of
 * FilaButlletiForDelete entries and passes each one's table, column and value to
 * UtlButlleti.deleteFila.
 */
package com.android.SOM_PDA.beans;

import android.content.Context;

import com.SessionSingleton;
import com.UtlButlleti;

import java.util.ArrayList;
import java.util.List;

public class DeleteDbFilas
{
    /**
     * Static, so the first instance's context and session build it, and every later instance
     * reuses that same helper.
     */
    private static com.UtlButlleti db_butlleti;
    private Context context;

	public DeleteDbFilas(Context context, com.beans.Session sess)
	{
	    this.context = context;

        // A null session is replaced by a new Session that is stored in SessionSingleton and then
        // read back, so the helper is never built with a null session.
        if (sess == null)
        {
            com.SessionSingleton.getInstance().setSession(new com.beans.Session());
            sess = com.SessionSingleton.getInstance().getSession();
        }

        if (db_butlleti == null)
        {
            db_butlleti = new com.UtlButlleti(context, sess);
        }

        deleteButlletiFilas();
	}
	
	private void deleteButlletiFilas()
	{
        List<FilaButlletiForDelete> filas = new ArrayList<FilaButlletiForDelete>();
        
        for (FilaButlletiForDelete filaForDelete : filas)
        {
            UtlButlleti.deleteFila(filaForDelete.getTaula(), filaForDelete.getColumna(), filaForDelete.getValue());
        }
	}
	
	private class FilaButlletiForDelete
	{
	    private String taula;
	    private String columna;
	    private String value;
	    
	    public FilaButlletiForDelete(){}
	    public String getTaula()
	    {
	        return taula;
	    }

	    public String getColumna()
	    {
	        return columna;
	    }

	    public String getValue()
	    {
	        return value;
	    }

	    /**
	     * Sets all three values at once and returns this, so a row can be built and added in one
	     * expression.
	     */
	    public FilaButlletiForDelete setFilaForDelete(String taula, String columna, String value)
	    {
	        this.taula =  taula;
	        this.columna = columna;
	        this.value = value;
	        return this;
	    }   
	}
}
