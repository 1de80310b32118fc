package com.android.SOM_PDA.Agents;

/**
 * The logged-in agent: its code and its type, "G" (tow truck), "Z" (blue zone) or "D" (police).
 * Both start null; Principal sets them at login.
 */
public class Agent {

    private String codi;
    private String tipo;

    public String getCodi() {
        return codi;
    }

    public void setCodi(String codi) {
        this.codi = codi;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
