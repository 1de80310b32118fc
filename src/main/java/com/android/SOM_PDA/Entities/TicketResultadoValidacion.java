package com.android.SOM_PDA.Entities;

/**
 * Clase que estructura los datos de los tickets que nos devuelve el servicio
 */

public class TicketResultadoValidacion {

    private Boolean esReserva;
    private String idTicket, fabricanteTicket, minutosPagados, cantidadPago, zonaSomId,  idTarifa,
            tiempoInicio, tiempoFin, descripcionTarifa;
    public String idZonaCliente;

    public TicketResultadoValidacion(){}

    public String getMinutosPagados() {
        // An empty value is stored back as "0" so callers can parse it as a number. A null value
        // throws here.
        if(minutosPagados.equals("")){
            minutosPagados = "0";
        }
        return minutosPagados;
    }

    public void setTiempoFin(String tiempoFin) {
        this.tiempoFin = tiempoFin;
    }

    public String getIdTicket() {
        return idTicket;
    }

    public void setIdTicket(String idTicket) {
        this.idTicket = idTicket;
    }

    public String getCantidadPago() {
        return cantidadPago;
    }

    public String getZonaId() {
        return zonaSomId;
    }

    public String getTarifaId() {
        return idTarifa;
    }

    /**
     * Expects both times as "<date> HH:mm:ss". For example, starts of "<date> 09:05:00" and
     * "<date> 10:35:00" give "(09:05-10:35)". A value without a space or a colon throws.
     */
    public String getTempDesdeHasta() {
        String[] tiempoInicio = this.tiempoInicio.split(" ");
        String[] preHora = tiempoInicio[1].split(":");
        String hora = preHora[0] + ":" + preHora[1];

        String[] tiempoFin = this.tiempoFin.split(" ");
        String[] preHoraDos = tiempoFin[1].split(":");
        String horaFin = preHoraDos[0] + ":" + preHoraDos[1];

        String tiempoDesdeHasta = "(" + hora + "-" + horaFin + ")";
        return tiempoDesdeHasta;
    }

    public String getTiempoInicio() {
        return tiempoInicio;
    }

    public String getTiempoFin() {
        return tiempoFin;
    }

    //metodos que devuelven los datos del ticket
    public String getFabricante() {
        return fabricanteTicket;
    }

    public String getTarifa() {
        return descripcionTarifa;
    }
}
