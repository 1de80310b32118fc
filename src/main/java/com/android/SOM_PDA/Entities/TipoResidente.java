package com.android.SOM_PDA.Entities;

//clase que almacena información de piso residente
public class TipoResidente {

    /**
     * The flags are boxed and may be null, so unboxing a getter's result without a check can
     * throw.
     */
    Long Codigo;
    String Descripcion;
    Boolean DenunciableZB;
    Boolean DenunciablePol;
    String zonaSomId;

    public Long getCodigo() {
        return Codigo;
    }

    public void setCodigo(Long codigo) {
        Codigo = codigo;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public Boolean getDenunciableZB() {
        return DenunciableZB;
    }

    public void setDenunciableZB(Boolean denunciableZB) {
        DenunciableZB = denunciableZB;
    }

    public Boolean getDenunciablePol() {
        return DenunciablePol;
    }

    public void setDenunciablePol(Boolean denunciablePol) {
        DenunciablePol = denunciablePol;
    }

    /**
     * Never returns null: a missing zonaSomId comes back as an empty string.
     */
    public String getZonaSomId() {
        String result = "";
        if(zonaSomId !=null ){
            result = zonaSomId;
        }
        return result;
    }

    public void setZonaSomId(String zonaSomId) {
        this.zonaSomId = zonaSomId;
    }
}
