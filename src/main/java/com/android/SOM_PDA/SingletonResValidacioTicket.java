/*
 * Holds one process-wide ticket-validation result built by ResultValidacioTicket, plus a separate
 * ResultadoValidacion slot that callers set directly.
 */
package com.android.SOM_PDA;

import com.android.SOM_PDA.Entities.ResultadoValidacion;

public class SingletonResValidacioTicket {
    private static SingletonResValidacioTicket ourInstance = new SingletonResValidacioTicket();
    private ResultValidacioTicket.ObjValidarTicket resultValidacioTicket;
    private ResultadoValidacion rvtAddPantalla;

    public ResultadoValidacion getRvtAddPantalla() {
        return rvtAddPantalla;
    }

    public void setRvtAddPantalla(ResultadoValidacion rvtAddPantalla) {
        this.rvtAddPantalla = rvtAddPantalla;
    }

    public static SingletonResValidacioTicket getInstance() {
        return ourInstance;
    }

    /**
     * Declared void, so this is an ordinary method and not a constructor. Each call clears both
     * slots, then parses the JSON text through ResultValidacioTicket and keeps its
     * ObjValidarTicket.
     */
    public void SingletonResValidacioTicket(String JSONresVaticket){
        resultValidacioTicket = null;
        rvtAddPantalla = null;
        ResultValidacioTicket resVticket = new ResultValidacioTicket(JSONresVaticket);
        resultValidacioTicket = resVticket.getObj_resultadoValidacion();
    }

    public ResultValidacioTicket.ObjValidarTicket getObjValidacioTicket(){
        return resultValidacioTicket;
    }
}
