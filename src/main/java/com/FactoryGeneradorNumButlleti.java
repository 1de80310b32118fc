/*
 * Maps tipus 0 to ESTANDARD and 1 to DIBA; any other value returns null, so callers must check for
 * null.
 */
package com;

public class FactoryGeneradorNumButlleti {

    public static iGeneradorNumButlleti generaNumButlleti(int tipus){

        if(tipus==0){
            return new ESTANDARD();
        }else if(tipus==1){
            return new DIBA();
        }else{
            return null;
        }
    }

}
