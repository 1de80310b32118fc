package com.android.SOM_PDA.Entities;

import java.util.ArrayList;

/**
 * Clase que extructura los datos del resultado de la función de validación de tickets
 */

public class ResultadoValidacionTicket {

    public String statusCode;
    public String statusMessage;
    public boolean statusCorrect;

    /**
     * isError starts false. Every list field below starts null until it is filled, so check it
     * before iterating.
     */
    public Boolean isError = false;
    public String ticketId;
    public String minutosRestantes;
    public String pago;

    //variables extra
    public String descripcionTarifa;
    public String idZonaCliente;
    public String idTarifa;
    public String formatoJSON;

    public String matricula;
    public boolean esReserva;
    public String minutosPagados;

    //variables listas
    public ArrayList<TicketResultadoValidacion> listaTickets;
    public ArrayList<TicketResultadoValidacion> listaTicketsNoZona;
    public ArrayList<TipoResidente> listaTipoResidente;
    public ArrayList<TipoResidente> listaTipoResidenteOtrasZonas;
    public ArrayList<DenunciaResultadoValidacion> listaDenuncias;
    public ArrayList<String> listaErrores;

}
