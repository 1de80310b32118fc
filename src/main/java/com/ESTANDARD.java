/*
 * Implements iGeneradorNumButlleti by passing its arguments, in a different order, to
 * UtlButlleti.GeneraCodiDen; the codi parameter is not used.
 */
package com;

import com.beans.Institucio;
import com.beans.Session;

public class ESTANDARD implements iGeneradorNumButlleti  {



    public String generaNumButlleti(String codi, Institucio inst, String numSeqBlt, Session sessio, UtlGravBut utlGravBut,String strIdDispositiu, String codiPlaca){

        return UtlButlleti.GeneraCodiDen(inst,numSeqBlt,sessio,utlGravBut, strIdDispositiu, codiPlaca);
    }
}
