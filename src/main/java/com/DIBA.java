/*
 * Implements iGeneradorNumButlleti by passing its arguments, in a different order, to
 * UtlButlleti.GeneraCodiDenDIBA; the codi parameter is not used.
 */
package com;

import com.beans.Institucio;
import com.beans.Session;

public class DIBA implements iGeneradorNumButlleti  {


    public String generaNumButlleti(String codi, Institucio inst, String numSeqBlt, Session sessio, UtlGravBut utlGravBut,String strIdDispositiu, String codiPlaca){

        return UtlButlleti.GeneraCodiDenDIBA(inst,numSeqBlt,codiPlaca,utlGravBut, sessio, strIdDispositiu);
    }
}
