// Part of the local stand-in for the institution's server (see LocalServer): the blue-zone calls.
// Parking tickets are checked against the server's own zones, tariffs, tickets and residents, and
// the denuncias it has received.
package localserver;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Parking {

    private static final DateTimeFormatter TICKET_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    private final LocalServer s;

    Parking(LocalServer s) {
        this.s = s;
    }

    /** What the server knows of a plate in a zone, now. */
    private final class Validacio {
        final LocalDateTime now = LocalDateTime.now();
        final String matricula;
        final LocalServer.Zone zona;
        LocalServer.ParkingTicket actiu, caducat;
        final List<LocalServer.ParkingTicket> avui = new ArrayList<>(), altresZones = new ArrayList<>();
        final List<LocalServer.Resident> residents = new ArrayList<>(), residentsAltres = new ArrayList<>();
        long minuts;

        Validacio(String plate, String zonaSomId) {
            matricula = LocalServer.plate(plate);
            zona = s.zones.get(zonaSomId);
            for (LocalServer.ParkingTicket t : s.parkingTickets) {
                if (!t.matricula.equals(matricula)) {
                    continue;
                }
                boolean vigent = !t.inici.isAfter(now) && t.fi.isAfter(now);
                if (!t.zonaSomId.equals(zonaSomId)) {
                    if (vigent) {
                        altresZones.add(t);
                    }
                    continue;
                }
                if (vigent || t.fi.toLocalDate().equals(now.toLocalDate())) {
                    avui.add(t);
                }
                if (vigent && (actiu == null || t.fi.isAfter(actiu.fi))) {
                    actiu = t;
                } else if (!t.fi.isAfter(now) && t.fi.toLocalDate().equals(now.toLocalDate())
                        && (caducat == null || t.fi.isAfter(caducat.fi))) {
                    caducat = t;
                }
            }
            for (LocalServer.Resident r : s.residents) {
                if (r.matricula.equals(matricula)) {
                    (r.zonaSomId.equals(zonaSomId) ? residents : residentsAltres).add(r);
                }
            }
            if (actiu != null) {
                minuts = Math.max(1, (Duration.between(now, actiu.fi).getSeconds() + 59) / 60);
            } else if (caducat != null) {
                minuts = -Math.max(1, ChronoUnit.MINUTES.between(caducat.fi, now));
            }
        }
    }

    /**
     * wsValidaTicketV2/V4: {"minutos":"N","numTicket":"T"} (N>0 valid, 0 none, N<0 expired N
     * minutes ago), or the other zone where a ticket is valid now. V4 gives the paid minutes as
     * numTicket, which the app halves for its cancellation window. V3: see v3.
     */
    String simple(String method, Map<String, String> m) {
        if (!ownInstit(m)) {
            return "Error#Institucio desconeguda";
        }
        String zonaSomId = first(m, "pstrZona", "zonaSOMId", "zonaSomId");
        Validacio v = new Validacio(first(m, "pstrMatricula", "matricula"), zonaSomId);
        if (v.zona == null) {
            return "Error#zona " + zonaSomId + " desconeguda";
        }
        if (method.equals("wsValidaTicketV3")) {
            return v3(v);
        }
        if (v.actiu == null && v.caducat == null && !v.altresZones.isEmpty()) {
            LocalServer.ParkingTicket t = v.altresZones.get(0);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("utc_start_time", utc(t.inici));
            answer.put("utc_end_time", utc(t.fi));
            answer.put("Zona", t.zonaSomId);
            return s.gson.toJson(answer);
        }
        LocalServer.ParkingTicket t = v.actiu != null ? v.actiu : v.caducat;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("minutos", String.valueOf(v.minuts));
        answer.put("numTicket", t == null ? "0"
                : method.equals("wsValidaTicketV4") ? String.valueOf(ChronoUnit.MINUTES.between(t.inici, t.fi)) : t.id);
        return s.gson.toJson(answer);
    }

    /**
     * wsValidaTicketV3, as ResultValidacioTicket reads it: {"ResultadoValidacion":{"minutos": "N",
     * "numTicket": "T","statusCorrect": "True"},"tickets":[…],"denuncies":[…]}, the minutes and
     * ticket of the zone as V2's, the plate's other tickets of the day in any zone (latest end
     * first; times as in listaTickets, the form the list's minutes left are read from) and its
     * fines today. A space comes before each text value, as the app's checks expect
     * ("minutos": "0" = no ticket).
     */
    private String v3(Validacio v) {
        LocalServer.ParkingTicket t = v.actiu != null ? v.actiu : v.caducat;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("minutos", String.valueOf(v.minuts));
        r.put("numTicket", t == null ? "0" : t.id);
        r.put("statusCorrect", "True");
        List<LocalServer.ParkingTicket> others = new ArrayList<>(v.avui);
        others.remove(t);
        others.addAll(v.altresZones);
        others.sort((a, b) -> b.fi.compareTo(a.fi));
        List<Map<String, Object>> denuncies = new ArrayList<>();
        for (LocalServer.ReceivedTicket d : finesToday(v.matricula)) {
            Map<String, Object> den = new LinkedHashMap<>();
            den.put("dia", LocalDate.parse(d.get("OBJDATAINFRAC"), LocalServer.DIA).toString());
            den.put("hora", hhmm(d.get("OBJHORAINFRAC")));
            den.put("carrer", d.get("CALLELITERAL"));
            den.put("numero", d.get("OBJNUM"));
            denuncies.add(den);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ResultadoValidacion", r);
        answer.put("tickets", tickets(others));
        answer.put("denuncies", denuncies);
        return s.gson.toJson(answer).replaceAll("(?<!\\\\)\":\"", "\": \"");
    }

    /** wsValidaTicketFinal / …Gps / …GpsPoligono: the full ResultadoValidacion. */
    String finalResult(Map<String, String> m) {
        String zonaSomId = m.getOrDefault("zonaSomId", "");
        Validacio v = new Validacio(m.get("matricula"), zonaSomId);
        Map<String, Object> r = new LinkedHashMap<>();
        boolean correct = ownInstit(m) && v.zona != null;
        LocalServer.ParkingTicket t = v.actiu != null ? v.actiu : v.caducat;
        LocalServer.Tariff tariff = t == null ? null : s.tariffs.get(t.tarifaId);
        r.put("statusCode", correct ? "0" : "-1");
        r.put("statusMessage", correct ? "" : ownInstit(m) ? "Zona " + zonaSomId + " desconeguda" : "Institucio desconeguda");
        r.put("statusCorrect", correct);
        r.put("isError", false);
        r.put("ticketId", t == null ? "" : t.id);
        r.put("minutosRestantes", String.valueOf(v.minuts));
        r.put("pago", t == null ? "" : money(t.importe));
        r.put("descripcionTarifa", tariff == null ? "" : tariff.descripcio);
        r.put("idZonaCliente", zonaSomId);
        r.put("idTarifa", t == null ? "" : t.tarifaId);
        r.put("formatoJSON", "1");
        r.put("matricula", v.matricula);
        r.put("esReserva", false);
        r.put("minutosPagados", t == null ? "" : String.valueOf(ChronoUnit.MINUTES.between(t.inici, t.fi)));
        r.put("listaTickets", tickets(v.avui));
        r.put("listaTicketsNoZona", tickets(v.altresZones));
        r.put("listaTipoResidente", residents(v.residents));
        r.put("listaTipoResidenteOtrasZonas", residents(v.residentsAltres));
        List<Map<String, Object>> denuncies = new ArrayList<>();
        for (LocalServer.ReceivedTicket d : finesToday(v.matricula)) {
            Map<String, Object> den = new LinkedHashMap<>();
            den.put("dia", d.get("OBJDATAINFRAC"));
            den.put("hora", hhmm(d.get("OBJHORAINFRAC")));
            den.put("descripcion", d.get("TEXT_INFRACCIO").isEmpty() ? d.get("OBJCODINFRACCIO") : d.get("TEXT_INFRACCIO"));
            den.put("articulo", "");
            den.put("apartado", "");
            den.put("opcion", "");
            den.put("carrer", d.get("CALLELITERAL"));
            den.put("numero", d.get("OBJNUM"));
            denuncies.add(den);
        }
        r.put("listaDenuncias", denuncies);
        r.put("listaErrores", new ArrayList<String>());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ResultadoValidacion", r);
        return s.gson.toJson(answer);
    }

    /** wsValidaTicket (test service): the minutes left as an integer. */
    String minutes(Map<String, String> m) {
        return String.valueOf(new Validacio(m.get("pstrMatricula"), m.getOrDefault("pstrZona", "")).minuts);
    }

    /**
     * wsSomTicket: sells a ticket under the tariff (or the zone's first tariff) for the amount
     * paid, from pstrFechaInicio up to pstrFechaFin at most. Answers the ticket number, or
     * "E000n …" when it refuses.
     */
    String buy(Map<String, String> m) {
        String matricula = LocalServer.plate(m.get("pstrMatricula"));
        if (matricula.isEmpty()) {
            return "E0004 Matricula buida";
        }
        LocalServer.Tariff tariff = s.tariffs.get(m.getOrDefault("pstrIdTarifa", ""));
        for (LocalServer.Tariff candidate : s.tariffs.values()) {
            if (tariff == null && candidate.zonaSomId.equals(m.getOrDefault("pstrIdZona", ""))) {
                tariff = candidate;
            }
        }
        if (tariff == null) {
            return "E0002 Tarifa desconeguda";
        }
        Validacio v = new Validacio(matricula, tariff.zonaSomId);
        if (v.actiu != null) {
            return "E0001 La matricula ja te un tiquet vigent (" + v.actiu.id + ")";
        }
        double importe;
        try {
            importe = Double.parseDouble(m.getOrDefault("pstrImporte", "").replace(',', '.'));
        } catch (NumberFormatException e) {
            importe = 0;
        }
        LocalDateTime inici = LocalServer.parseDate(m.get("pstrFechaInicio"), LocalServer.STAMP);
        if (inici.equals(LocalDateTime.MIN)) {
            inici = v.now.truncatedTo(ChronoUnit.SECONDS);
        }
        LocalDateTime fi = inici.plusMinutes(Math.min(tariff.maxMinuts, (long) (importe / tariff.eurosHora * 60)));
        LocalDateTime limit = LocalServer.parseDate(m.get("pstrFechaFin"), LocalServer.STAMP);
        if (!limit.equals(LocalDateTime.MIN) && limit.isBefore(fi)) {
            fi = limit;
        }
        if (!fi.isAfter(inici)) {
            return "E0003 Import insuficient";
        }
        return s.addParkingTicket(matricula, tariff.id, inici, fi).id;
    }

    /** wsValidaReincidents: "MULTAR" unless the plate is a resident that may not be fined. */
    String reincidents(Map<String, String> m) {
        String matricula = LocalServer.plate(m.get("pstrMatricula"));
        for (LocalServer.Resident r : s.residents) {
            if (r.matricula.equals(matricula) && !r.denunciableZB) {
                return "RESIDENT#" + r.descripcio;
            }
        }
        return "MULTAR";
    }

    /** wsExisteDenunciaZB: the plate's denuncias received today, "{}" when none. */
    String existeDenuncia(Map<String, String> m) {
        String matricula = LocalServer.plate(m.get("pstrMatricula"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (LocalServer.ReceivedTicket d : finesToday(matricula)) {
            Map<String, Object> den = new LinkedHashMap<>();
            den.put("ID_LLOC", d.get("OBJDBOCARRER"));
            den.put("LLOC", (d.get("CALLELITERAL") + " " + d.get("OBJNUM")).trim());
            den.put("HORA", hhmm(d.get("OBJHORAINFRAC")));
            den.put("DATA", d.get("OBJDATAINFRAC"));
            list.add(den);
        }
        if (list.isEmpty()) {
            return "{}";
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put(matricula, list);
        return s.gson.toJson(answer);
    }

    private List<LocalServer.ReceivedTicket> finesToday(String matricula) {
        String today = LocalDateTime.now().format(LocalServer.DIA);
        List<LocalServer.ReceivedTicket> fines = new ArrayList<>();
        for (LocalServer.ReceivedTicket d : s.tickets) {
            if (!d.anulada && LocalServer.plate(d.get("OBJMAT")).equals(matricula) && d.get("OBJDATAINFRAC").equals(today)) {
                fines.add(d);
            }
        }
        return fines;
    }

    private List<Map<String, Object>> tickets(List<LocalServer.ParkingTicket> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (LocalServer.ParkingTicket t : list) {
            LocalServer.Tariff tariff = s.tariffs.get(t.tarifaId);
            Map<String, Object> ticket = new LinkedHashMap<>();
            ticket.put("idTicket", t.id);
            ticket.put("fabricanteTicket", "SOM");
            ticket.put("minutosPagados", String.valueOf(ChronoUnit.MINUTES.between(t.inici, t.fi)));
            ticket.put("cantidadPago", money(t.importe));
            ticket.put("zonaSomId", t.zonaSomId);
            ticket.put("idTarifa", t.tarifaId);
            ticket.put("tiempoInicio", t.inici.format(TICKET_TIME));
            ticket.put("tiempoFin", t.fi.format(TICKET_TIME));
            ticket.put("descripcionTarifa", tariff == null ? "" : tariff.descripcio);
            ticket.put("idZonaCliente", t.zonaSomId);
            ticket.put("esReserva", false);
            out.add(ticket);
        }
        return out;
    }

    private static List<Map<String, Object>> residents(List<LocalServer.Resident> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (LocalServer.Resident r : list) {
            Map<String, Object> resident = new LinkedHashMap<>();
            resident.put("Codigo", r.codi);
            resident.put("Descripcion", r.descripcio);
            resident.put("DenunciableZB", r.denunciableZB);
            resident.put("DenunciablePol", true);
            resident.put("zonaSomId", r.zonaSomId);
            out.add(resident);
        }
        return out;
    }

    /** The institution named by the call: long id (pstrIdInstit) or short code. */
    private boolean ownInstit(Map<String, String> m) {
        if (m.containsKey("pstrIdInstit")) {
            return s.ownInstit(m.get("pstrIdInstit"), s.dboIdInstit);
        }
        return s.ownInstit(first(m, "pstrCodIns", "codigoInstitucionCorto", "codigoCortoInstitucion"), s.codInstit);
    }

    private static String first(Map<String, String> m, String... names) {
        for (String name : names) {
            if (m.get(name) != null) {
                return m.get(name).trim();
            }
        }
        return "";
    }

    private static String money(double euros) {
        return String.format(java.util.Locale.ROOT, "%.2f", euros).replace('.', ',');
    }

    private static String hhmm(String hora) {
        return hora.length() > 5 ? hora.substring(0, 5) : hora;
    }

    private static String utc(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).format(UTC);
    }
}
