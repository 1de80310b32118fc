// Part of the local stand-in for the institution's server (see LocalServer): the vehicle and
// person lookups (DGT REST GETMatriculaPDA / GETPersonaPDA, GetInfoNIF, GetAlarmasDgt), answered
// from the server's own vehicles and persons in the shapes the app's parsers read.
package localserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

final class Dgt {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    private final LocalServer s;

    Dgt(LocalServer s) {
        this.s = s;
    }

    /** GETMatriculaPDA: the vehicle XML, or an ERROR text. */
    String vehicle(Map<String, String> m) {
        if (!s.ownInstit(m.get("instituciocurta"), s.codInstit)) {
            return "ERROR: institucio desconeguda";
        }
        LocalServer.Vehicle v = s.vehicles.get(LocalServer.plate(m.get("matricula")));
        if (v == null) {
            return "ERROR: vehicle no trobat";
        }
        LocalServer.Person titular = v.titularDni == null ? null : s.persons.get(v.titularDni.toUpperCase());
        boolean juridica = !v.titularRazonSocial.isEmpty();
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><vehiculo><datosGenerales>");
        x.append("<descripcionVehiculo>");
        el(x, "bastidor", v.bastidor);
        x.append("<marca>");
        el(x, "descripcion", v.marca);
        x.append("</marca>");
        el(x, "modelo", v.modelo);
        x.append("<tipoVehiculo>");
        el(x, "descripcion", v.tipoVehiculo);
        x.append("</tipoVehiculo></descripcionVehiculo><domicilioVehiculo>");
        el(x, "calle", titular == null ? "" : (titular.tipoVia + " " + titular.via + ", " + titular.numero).trim());
        el(x, "codPostal", titular == null ? "" : titular.codPostal);
        el(x, "municipio", titular == null ? "" : titular.municipio);
        x.append("<provincia>");
        el(x, "descripcion", titular == null ? "" : titular.provincia);
        x.append("</provincia></domicilioVehiculo><fechasControl>");
        el(x, "fechaItv", date(v.fechaItv));
        el(x, "fechaMatriculacion", date(v.fechaMatriculacion));
        x.append("</fechasControl><indicadores>");
        el(x, "bajaDefinitiva", v.bajaDefinitiva ? "S" : "");
        el(x, "bajaTemporal", v.bajaTemporal ? "S" : "");
        el(x, "embargo", v.embargo ? "S" : "");
        el(x, "incidencias", v.incidencias);
        el(x, "renting", v.renting ? "S" : "N");
        el(x, "sustraccion", v.sustraccion ? "S" : "");
        x.append("</indicadores><matriculacion>");
        el(x, "fechaMatriculacion", date(v.fechaMatriculacion));
        el(x, "matricula", v.matricula);
        x.append("</matriculacion><titular><datosPersona><identificacionPFisica>");
        el(x, "apellido1", titular == null ? "" : titular.apellido1);
        el(x, "apellido2", titular == null ? "" : titular.apellido2);
        el(x, "idDocumento", juridica ? "" : v.titularDni);
        el(x, "nombre", titular == null ? "" : titular.nombre);
        x.append("</identificacionPFisica><identificacionPJuridica>");
        el(x, "cif", juridica ? v.titularDni : "");
        el(x, "razonSocial", juridica ? v.titularRazonSocial : "");
        x.append("</identificacionPJuridica><personaJuridica>");
        el(x, "indicadorDevPJ", String.valueOf(juridica));
        x.append("</personaJuridica></datosPersona>");
        if (titular != null) {
            domicilioIne(x, titular, false);
        }
        x.append("</titular></datosGenerales><datosTecnicos><color>");
        el(x, "descripcion", v.color);
        x.append("</color></datosTecnicos><datosResponsables/><datosITVReformas><listaItvs>");
        if (v.fechaItv != null) {
            x.append("<itv>");
            el(x, "fechaCaducidad", date(v.fechaItv));
            el(x, "fechaFinAnterior", date(v.fechaItv.minusYears(1)));
            x.append("</itv>");
        }
        x.append("</listaItvs></datosITVReformas><datosSeguros><listaSeguros>");
        if (!v.seguroEntidad.isEmpty()) {
            x.append("<seguro><entidad>");
            el(x, "descripcion", v.seguroEntidad);
            x.append("</entidad>");
            if (v.seguroInicio != null) {
                el(x, "fechaInicio", date(v.seguroInicio));
            }
            if (v.seguroFin != null) {
                el(x, "fechaFin", date(v.seguroFin));
            }
            x.append("</seguro>");
        }
        return x.append("</listaSeguros></datosSeguros></vehiculo>").toString();
    }

    /** GETPersonaPDA: the person XML (root persona), or an ERROR text. */
    String person(Map<String, String> m) {
        if (!s.ownInstit(m.get("instituciocurta"), s.codInstit)) {
            return "ERROR: institucio desconeguda";
        }
        LocalServer.Person p = s.persons.get(m.getOrDefault("DNI", "").trim().toUpperCase());
        if (p == null) {
            return "ERROR: persona no trobada";
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><persona><datosPersona><personaFisica>");
        el(x, "nombre", p.nombre);
        el(x, "apellido1", p.apellido1);
        el(x, "apellido2", p.apellido2);
        el(x, "idDocumento", p.dni);
        x.append("</personaFisica></datosPersona><datosGenerales><domicilio>");
        el(x, "municipio", p.municipio);
        x.append("</domicilio>");
        domicilioIne(x, p, true);
        return x.append("<listaPermisosVigentes/></datosGenerales></persona>").toString();
    }

    /** GetInfoNIF: "NIFLocalitzat#" and 23 "|"-separated fields, or "NIFNoLocalitzat". */
    String infoNif(Map<String, String> m) {
        LocalServer.Person p = s.persons.get(m.getOrDefault("pstrNIF", "").trim().toUpperCase());
        if (p == null || !s.ownInstit(m.get("pstrCodIns"), s.codInstit)) {
            return "NIFNoLocalitzat";
        }
        String[] f = new String[23];
        java.util.Arrays.fill(f, "");
        f[3] = p.nombre;
        f[4] = p.apellido1;
        f[5] = p.apellido2;
        f[7] = p.via;
        f[8] = p.tipoVia;
        f[10] = p.numero;
        f[11] = p.escalera;
        f[12] = p.planta;
        f[13] = p.puerta;
        f[16] = p.pais;
        f[18] = p.provincia;
        f[20] = p.municipio;
        f[21] = p.codPostal;
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i] == null ? "" : f[i].replace("|", " ");
        }
        return "NIFLocalitzat#" + String.join("|", f);
    }

    /** GetAlarmasDgt: what an agent should know of a plate (ITV, insurance, theft, seizure, deregistration). */
    String alarmes(Map<String, String> m) {
        String matricula = LocalServer.plate(m.get("matricula"));
        LocalServer.Vehicle v = s.vehicles.get(matricula);
        LocalDate today = LocalDate.now();
        boolean itv = v != null && v.fechaItv != null && !v.fechaItv.isBefore(today);
        boolean seguro = v != null && !v.seguroEntidad.isEmpty() && (v.seguroInicio == null || !v.seguroInicio.isAfter(today))
                && (v.seguroFin == null || !v.seguroFin.isBefore(today));
        StringBuilder texto = new StringBuilder();
        if (v != null) {
            if (!itv) texto.append("ITV caducada. ");
            if (!seguro) texto.append("Sense asseguranca vigent. ");
            if (v.sustraccion) texto.append("Vehicle sostret. ");
            if (v.embargo) texto.append("Vehicle embargat. ");
            if (v.bajaDefinitiva || v.bajaTemporal) texto.append("Vehicle de baixa. ");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("isError", false);
        answer.put("matricula", matricula);
        answer.put("tieneSeguro", seguro);
        answer.put("tieneItv", itv);
        answer.put("tieneInfo", texto.length() > 0);
        answer.put("texto", texto.toString().trim());
        return s.gson.toJson(answer);
    }

    private static void domicilioIne(StringBuilder x, LocalServer.Person p, boolean provincia) {
        x.append("<domicilioIne>");
        el(x, "tipoVia", p.tipoVia);
        el(x, "via", p.via);
        el(x, "numeroVia", p.numero);
        el(x, "portal", "");
        el(x, "escalera", p.escalera);
        el(x, "planta", p.planta);
        el(x, "puerta", p.puerta);
        el(x, "pueblo", "");
        el(x, "municipio", p.municipio);
        el(x, "codPostal", p.codPostal);
        if (provincia) {
            x.append("<provincia>");
            el(x, "descripcion", p.provincia);
            x.append("</provincia>");
        }
        x.append("</domicilioIne>");
    }

    private static void el(StringBuilder x, String name, String value) {
        if (value == null || value.isEmpty()) {
            x.append('<').append(name).append("/>");
        } else {
            x.append('<').append(name).append('>').append(LocalServer.escape(value)).append("</").append(name).append('>');
        }
    }

    private static String date(LocalDate date) {
        return date == null ? "" : date.atStartOfDay(ZoneId.systemDefault()).format(DATE);
    }
}
