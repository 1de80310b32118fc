/*
 * Looks up one infraction identifier in the DETINFRAC table of the shared UtlButlleti database
 * from four key parts. Problems are reported through the public bError flag and mError message
 * instead of being thrown.
 */
package com.android.SOM_PDA.Controllers;

import android.database.Cursor;

import com.UtlButlleti;

public class DataInfracController {
    public boolean bError=false;
    public String mError="";

    public void clearError() {
        bError=false;
        mError="";
    }

    public void setbError(String error) {
        this.bError=true;
        this.mError=error;
    }



    /**
     * Returns the IPRDBOIDE of the matching row, or an empty string when no row matches or the
     * query fails; callers read bError afterwards, since clearError runs first. Arguments bind in
     * query order, not signature order: codiLlei goes to IPRCODLEG and apartat to IPRAPARTA.
     */
    public String getIfraccioByArticle(String apartat, String article, String codiLlei, String liniaVial) {
        Cursor res=null;
        clearError();
        String socId="";
        try {
            res= UtlButlleti.db_butlleti.rawQuery("SELECT IPRDBOIDE FROM DETINFRAC WHERE "+
                    " IPRCODLEG = ?"+
                    " AND IPRARTICU = ?"+
                    " AND IPRAPARTA = ?"+
                    " and IPROPCION = ?"+
                    " limit 1",
                    new String[]{String.valueOf(codiLlei), String.valueOf(article),
                            String.valueOf(apartat), String.valueOf(liniaVial)});

            if(res!=null){
                if (res.getCount()==1) {
                    if (res.moveToFirst())
                        socId=res.getString(0);
                }
                res.close();
            }
            else
                this.setbError("Encontrados "+res.getCount());
        }
        catch (Exception e){
            this.setbError("Error db"+e);
        }

        return socId;
    }
}
