/*
 * Contract implemented by ESTANDARD and DIBA; FactoryGeneradorNumButlleti chooses between them by
 * an integer type.
 */
package com;

import com.beans.Institucio;
import com.beans.Session;

public interface iGeneradorNumButlleti {

    public String generaNumButlleti(String codi, Institucio inst, String numSeqBlt, Session sessio, UtlGravBut utlGravBut, String strIdDispositiu, String codiPlaca);
}
