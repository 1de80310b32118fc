// Part of the local stand-in for the institution's server (see LocalServer): one method per SOAP
// call the app makes, each doing its work on the server's data and giving back the result text in
// the form the app parses. Called under the server's lock.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class SoapServices {

    private final LocalServer s;
    private final Parking parking;
    private final Dgt dgt;

    SoapServices(LocalServer s) {
        this.s = s;
        this.parking = new Parking(s);
        this.dgt = new Dgt(s);
    }

    /** The result text of a call, or null for a method the server does not offer. */
    String call(String method, Map<String, String> m) {
        switch (method) {
            // denuncias, files and payments sent by SendNotificationService and the screens
            case "TransfXMLDen": return transfXmlDen(m);
            case "TransfXMLWhite": return transfXmlWhite(m);
            case "TransfIMGDenV2": return transfImage(m);
            case "TransfPartialVideo": return transfVideo(m);
            case "PayReceipt": return payReceipt(m);
            case "wsAnularDenunciaV2": return anular(m);
            // agents and terminals
            case "GetAgentesCliente": return agentes(m);
            case "ChangePasswordV2": return changePassword(m);
            case "ValidacionSeguridadContadorPda": return comptador(m);
            case "wsNotiAgentPDA":
            case "updateAgentZZGsancTerminals": return terminal(method, m);
            case "regsitrarPDAnotificacionsPush": return registrarPush(m);
            // blue zone
            case "wsValidaTicketV2":
            case "wsValidaTicketV3":
            case "wsValidaTicketV4": return parking.simple(method, m);
            case "wsValidaTicketFinal":
            case "wsValidaTicketFinalGps":
            case "wsValidaTicketFinalGpsPoligono": return parking.finalResult(m);
            case "wsValidaTicket": return parking.minutes(m);
            case "wsSomTicket": return parking.buy(m);
            case "wsValidaReincidents": return parking.reincidents(m);
            case "wsExisteDenunciaZB": return parking.existeDenuncia(m);
            // vehicles and persons
            case "GETMatriculaPDA": return dgt.vehicle(m);
            case "GETPersonaPDA": return dgt.person(m);
            case "GetInfoNIF": return dgt.infoNif(m);
            case "GetAlarmasDgt": return dgt.alarmes(m);
            // tow truck
            case "wsGetNotificacionsGrua": return towTasks(m);
            case "wsAcceptarPropostaGrua": return acceptarGrua(m);
            case "wsFinalitzarNotificacioGrua":
            case "wsFinalitzarNotificacioGruaConTipo": return finalitzarGrua(m);
            case "wsActualitzarPropostaGrua": return propostaGrua(m);
            // DeltaCar tasks and car proposals
            case "wsGetDeltaCarTasksConTexto":
            case "wsGetDeltaCarTasksV2": return deltaCarTasks(method, m);
            case "wsSetDeltaCarTask": return setDeltaCarTask(m);
            case "wsGetFotos": return fotos(m);
            // notices
            case "GetTipusAvisos": return s.gson.toJson(s.tipusAvisos);
            case "wsSetAvis": return setAvis(m);
            case "wsAvisSendFile": return avisFile(m);
            // chat
            case "wsGetMessage": return chatMessages(m);
            case "wsSendMessage": return sendChatMessage(m);
            case "wsReadMessage": return readChatMessage(m);
            case "wsSendFile": return sendChatFile(m);
            case "wsGetFile": return chatFile(m);
            // push inbox
            case "wsGetNumNotifiacions": return pushCount(m);
            case "wsGetNotificacions": return pushMessages(m);
            case "wsRespostaNotificacioPushV2":
            case "wsRespostaNotificacioPush": return pushReply(m);
            // GPS and alarms
            case "wsGPSSavePoint": return gpsPoint(m);
            case "wsGPSTrackAlways": return tracking(m);
            case "wsGPSCrearAlarmas": return alarm(m);
            // QR reservations
            case "wsReservaLecturaQR":
            case "wsReservaSalidaQR": return reserva(method, m);
            // licences: always refused
            case "wsCheckLicenses":
            case "wsActivateLicense":
            case "getNewLicencia": return "ERROR#Llicencia denegada";
            default: return null;
        }
    }

    // ---------------------------------------------------------------- denuncias and files

    /**
     * Takes a denuncia XML: "OK" (with "#actualitzarDades" when master data changed since the
     * terminal's last update), "Alerta#…" for a stolen vehicle, "ERROR5…" for a number already
     * received for another ticket (the same ticket sent again is answered as received); other
     * errors make the terminal send it again later.
     */
    private String transfXmlDen(Map<String, String> m) {
        String codIns = p(m, "pstrCodIns");
        String xml = m.get("pstrNotification") == null ? "" : m.get("pstrNotification");
        if (!s.ownInstit(codIns, s.codInstit)) {
            return "Error#Institucio desconeguda";
        }
        if (!md5(xml + "SOMHASH" + p(m, "pstrDBOIDInstitucion")).equalsIgnoreCase(p(m, "pstrHash"))) {
            return "Error#Hash incorrecte";
        }
        Map<String, String> fields = elements(xml);
        if (fields == null || fields.getOrDefault("OBJBUTLLETI", "").isEmpty()) {
            return "Error#XML de denuncia no valid";
        }
        String butlleti = fields.get("OBJBUTLLETI");
        LocalServer.ReceivedTicket held = ticket(codIns, butlleti);
        if (held != null && !sameTicket(held, p(m, "pstrNumPDA"), fields)) {
            return "ERROR5#Denuncia " + butlleti + " duplicada";
        }
        if (held == null) {
            s.tickets.add(new LocalServer.ReceivedTicket(codIns, p(m, "pstrNumPDA"), p(m, "pstrDeviceId"), xml, fields));
            String key = LocalServer.terminal(codIns, p(m, "pstrNumPDA"));
            s.counters.put(key, s.counters.getOrDefault(key, 1) + 1);
        }
        LocalServer.Vehicle vehicle = s.vehicles.get(LocalServer.plate(fields.get("OBJMAT")));
        if (vehicle != null && vehicle.sustraccion) {
            return "Alerta#El vehicle " + vehicle.matricula + " consta com a sostret";
        }
        return s.dataChangedSince(LocalServer.parseDate(p(m, "pstrDate"), LocalServer.STAMP)) ? "OK#actualitzarDades" : "OK";
    }

    /** The name of a reincidence log (MAT*.xml); its content is not sent. */
    private String transfXmlWhite(Map<String, String> m) {
        String name = p(m, "pstrXmlName");
        if (name.isEmpty()) {
            return "Error#Nom buit";
        }
        s.files.add(new LocalServer.ReceivedFile("MAT", name, LocalServer.terminal(p(m, "pstrCodIns"), p(m, "pstrNumPDA")), new byte[0]));
        return "OK";
    }

    private String transfImage(Map<String, String> m) {
        String name = p(m, "pstrImgName");
        String lower = name.toLowerCase();
        if (!lower.endsWith(".jpg") && !lower.endsWith(".jpeg") && !lower.endsWith(".png") || name.contains("/")) {
            return "Error#Nom de fitxer no valid";
        }
        byte[] data = decode(m.get("pstrImgData"));
        if (data == null || data.length == 0) {
            return "Error#Imatge no valida";
        }
        s.files.removeIf(f -> f.tipus.equals("IMG") && f.nom.equals(name));
        s.files.add(new LocalServer.ReceivedFile("IMG", name, LocalServer.terminal(p(m, "pstrCodIns"), p(m, "pstrNumPDA")), data));
        return "OK";
    }

    /** A part of a video; when all parts 1..total are in, they are joined into <butlleti>_<stamp>.mp4. */
    private String transfVideo(Map<String, String> m) {
        int total, part;
        try {
            total = Integer.parseInt(p(m, "pstrPartesTotal"));
            part = Integer.parseInt(p(m, "pstrPart"));
        } catch (NumberFormatException e) {
            return "Error#Numero de part no valid";
        }
        byte[] data = decode(m.get("pstrBase64Body"));
        if (part < 1 || part > total || data == null) {
            return "Error#Part no valida";
        }
        String name = p(m, "pstrNumButlleti") + "_" + p(m, "pstrNameVideo");
        TreeMap<Integer, byte[]> parts = s.videoParts.computeIfAbsent(name, k -> new TreeMap<>());
        parts.put(part, data);
        if (parts.size() == total) {
            ByteArrayOutputStream video = new ByteArrayOutputStream();
            for (byte[] bytes : parts.values()) {
                video.write(bytes, 0, bytes.length);
            }
            s.videoParts.remove(name);
            s.files.add(new LocalServer.ReceivedFile("VIDEO", name + ".mp4", p(m, "pstrNumButlleti"), video.toByteArray()));
        }
        return "OK";
    }

    private String payReceipt(Map<String, String> m) {
        if (p(m, "pstrButlleti").isEmpty() || p(m, "pstrImport").isEmpty()) {
            return "ERROR#Rebut sense butlleta o import";
        }
        for (Map<String, String> payment : s.payments) {
            if (payment.get("pstrButlleti").equals(p(m, "pstrButlleti")) && payment.get("pstrCodIns").equals(p(m, "pstrCodIns"))) {
                return "OK";
            }
        }
        Map<String, String> payment = copy(m);
        payment.put("rebut", LocalDateTime.now().format(LocalServer.STAMP));
        s.payments.add(payment);
        return "OK";
    }

    private String anular(Map<String, String> m) {
        LocalServer.ReceivedTicket ticket = ticket(p(m, "pstrCodIns"), p(m, "pstrButlleti"));
        if (ticket == null) {
            return "Error#Denuncia " + p(m, "pstrButlleti") + " no trobada";
        }
        if (ticket.anulada) {
            return "La denuncia " + ticket.butlleti + " ya está Anulado";
        }
        if (p(m, "pstrMotiu").length() <= 5) {
            return "Error#Cal indicar el motiu";
        }
        ticket.anulada = true;
        ticket.motiuAnulacio = p(m, "pstrMotiu");
        ticket.agentAnulacio = p(m, "pstrAgent");
        return "OK";
    }

    private String fotos(Map<String, String> m) {
        List<String> fotos = new ArrayList<>();
        String numero = p(m, "NumDenuncia");
        for (LocalServer.ReceivedFile f : s.files) {
            if (f.tipus.equals("IMG") && !numero.isEmpty() && f.nom.contains(numero)) {
                fotos.add(Base64.getEncoder().encodeToString(f.dades));
            }
        }
        return s.gson.toJson(fotos);
    }

    // ---------------------------------------------------------------- agents and terminals

    private String agentes(Map<String, String> m) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (s.ownInstit(p(m, "CodigoInstitucion"), s.codInstit)) {
            for (LocalServer.Agent a : s.agents.values()) {
                Map<String, Object> agent = new LinkedHashMap<>();
                agent.put("Dboide", a.dboide);
                agent.put("Codigo", a.codi);
                agent.put("Password", a.md5Password);
                agent.put("NombreCompuesto", a.nom);
                agent.put("EsAgenteAzul", "Z".equals(a.tipus));
                agent.put("EsAgenteGrua", "G".equals(a.tipus));
                agent.put("ReferenciaIntegracion", a.referenciaIntegracio);
                list.add(agent);
            }
        }
        return s.gson.toJson(list);
    }

    private String changePassword(Map<String, String> m) {
        LocalServer.Agent agent = s.agents.get(p(m, "pstrCodiAgent"));
        if (agent == null || !s.ownInstit(p(m, "pstrCodIns"), s.codInstit)) {
            return "ErrorWS#Agent desconegut";
        }
        if (!agent.md5Password.equalsIgnoreCase(p(m, "pstrPasswordActual"))) {
            return "ErrorWS#La contrasenya actual no es correcta";
        }
        if (!p(m, "pstrPasswordNou").matches("[0-9a-fA-F]{32}")) {
            return "ErrorWS#Contrasenya nova no valida";
        }
        agent.md5Password = p(m, "pstrPasswordNou").toLowerCase();
        return "OK";
    }

    /** The terminal's next denuncia counter, -1 for another institution. */
    private String comptador(Map<String, String> m) {
        if (!s.ownInstit(p(m, "codigoCortoInstitucion"), s.codInstit)) {
            return "-1";
        }
        return String.valueOf(s.counters.getOrDefault(LocalServer.terminal(p(m, "codigoCortoInstitucion"), p(m, "numeroPda")), 1));
    }

    private String terminal(String method, Map<String, String> m) {
        Map<String, String> terminal = s.terminals.computeIfAbsent(
                LocalServer.terminal(p(m, "pstrCodIns"), p(m, "pstrNumPDA")), k -> new LinkedHashMap<>());
        terminal.putAll(copy(m));
        terminal.put(method, LocalDateTime.now().format(LocalServer.STAMP));
        return "OK";
    }

    private String registrarPush(Map<String, String> m) {
        if (p(m, "codi").isEmpty() || !s.ownInstit(p(m, "pstrInstit"), s.dboIdInstit)) {
            return "Error#Registre no valid";
        }
        s.pushTokens.put(LocalServer.pda(p(m, "numpda")), p(m, "codi"));
        return "OK";
    }

    // ---------------------------------------------------------------- tow truck

    private String towTasks(Map<String, String> m) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (s.ownInstit(p(m, "pstrCodIns"), s.codInstit)) {
            for (Map<String, Object> task : s.towTasks) {
                if (!(Boolean) task.get("FINALITZADA")) {
                    list.add(task);
                }
            }
        }
        if (list.isEmpty()) {
            return "{}";
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("NOTIFICACIONS", list);
        return s.gson.toJson(answer);
    }

    private String acceptarGrua(Map<String, String> m) {
        Map<String, Object> task = find(s.towTasks, "SOM_ID", p(m, "pstrSomID"));
        if (task == null) {
            return "Error#Proposta desconeguda";
        }
        int agent = (int) number(p(m, "pstrCodiAgent"));
        if ((Boolean) task.get("FINALITZADA")) {
            return "La proposta ja esta finalitzada";
        }
        if ((Integer) task.get("IDTECNICFK") != 0 && (Integer) task.get("IDTECNICFK") != agent) {
            return "La proposta ja l'ha acceptada un altre agent";
        }
        task.put("IDTECNICFK", agent);
        task.put("NUMPDA", (int) number(p(m, "pstrNumPda")));
        task.put("VALIDA", true);
        task.put("REVISADA", true);
        return "OK";
    }

    private String finalitzarGrua(Map<String, String> m) {
        Map<String, Object> task = find(s.towTasks, "CODI", p(m, "codi"));
        if (task == null || (Boolean) task.get("FINALITZADA")) {
            return "Error#Tasca desconeguda o ja finalitzada";
        }
        task.put("FINALITZADA", true);
        task.put("fechaRetirada", p(m, "pstrFechaRetirada"));
        task.put("tipoFinalitzacio", p(m, "pstrTipo"));
        return "OK";
    }

    /** A tow proposal made on the terminal: updates the task it answers, or opens a new one. */
    private String propostaGrua(Map<String, String> m) {
        String codi = p(m, "codi"), somId = p(m, "somid");
        if (codi.isEmpty() && somId.isEmpty() || !s.ownInstit(p(m, "pstrCodIns"), s.codInstit)) {
            return "Error#Proposta buida";
        }
        Map<String, Object> task = somId.isEmpty() ? null : find(s.towTasks, "SOM_ID", somId);
        if (task == null) {
            task = s.newTowTask(codi.isEmpty() ? somId : codi, somId.isEmpty() ? codi : somId, "PDATECNIC", "", "", "", "", "");
        }
        task.put("MARCA", p(m, "marca"));
        task.put("MODEL", p(m, "model"));
        task.put("COLOR", p(m, "color"));
        task.put("MATRICULA", LocalServer.plate(p(m, "matricula")));
        task.put("NUMCARRER", p(m, "numcarrer"));
        task.put("NUMPDA", (int) number(p(m, "numpda")));
        task.put("dataPropostaPDA", LocalDate.now().format(LocalServer.DIA));
        return "OK";
    }

    // ---------------------------------------------------------------- DeltaCar

    /** Tasks not yet answered, above LastSomId: blue-zone ones (ConTexto) or those of the type asked (V2). */
    private String deltaCarTasks(String method, Map<String, String> m) {
        List<Map<String, Object>> list = new ArrayList<>();
        long last = number(p(m, "LastSomId"));
        if (s.ownInstit(p(m, "CodiInstitucio"), s.codInstit)) {
            for (Map<String, Object> task : s.deltaCarTasks) {
                long id = Long.parseLong((String) task.get("Som_Id"));
                String tipus = s.deltaCarTipus.get(id);
                boolean wanted = method.equals("wsGetDeltaCarTasksV2")
                        ? tipus == null || tipus.equals(p(m, "tipo"))
                        : ((String) task.get("Infraccio")).isEmpty();
                if (id > last && wanted && !s.deltaCarAnswers.containsKey(id)) {
                    list.add(task);
                }
            }
        }
        return s.gson.toJson(list);
    }

    /** Accepting or rejecting a task: "OK" or "KO…", with the quotes the proposal screens compare. */
    private String setDeltaCarTask(Map<String, String> m) {
        long id = number(p(m, "SomId"));
        if (find(s.deltaCarTasks, "Som_Id", String.valueOf(id)) == null) {
            return "\"KO: tasca desconeguda\"";
        }
        if (s.deltaCarAnswers.containsKey(id)) {
            return "\"KO: tasca ja resolta\"";
        }
        s.deltaCarAnswers.put(id, copy(m));
        return "\"OK\"";
    }

    // ---------------------------------------------------------------- notices

    /** A new notice: its numeric id. */
    private String setAvis(Map<String, String> m) {
        if (!s.ownInstit(p(m, "instCurta"), s.codInstit)) {
            return "Error#Institucio desconeguda";
        }
        if (!s.agents.isEmpty() && !s.agents.containsKey(p(m, "Agent"))) {
            return "Error#Agent desconegut";
        }
        boolean tipusValid = s.tipusAvisos.isEmpty();
        for (Map<String, Object> tipus : s.tipusAvisos) {
            tipusValid |= String.valueOf(tipus.get("Id")).equals(p(m, "TipusAvis")) && "0".equals(tipus.get("ISFOLDER"));
        }
        if (!tipusValid) {
            return "Error#Tipus d'avis desconegut";
        }
        Map<String, String> avis = copy(m);
        avis.put("Id", String.valueOf(s.newId()));
        avis.put("Data", LocalDateTime.now().format(LocalServer.STAMP));
        s.avisos.add(avis);
        return avis.get("Id");
    }

    private String avisFile(Map<String, String> m) {
        byte[] data = decode(m.get("Fitxer"));
        String error = "";
        String id = "";
        if (find(s.avisos, "Id", p(m, "IdAvis")) == null) {
            error = "Avis desconegut";
        } else if (data == null || data.length == 0 || p(m, "NomFitxer").isEmpty()) {
            error = "Fitxer buit o no valid";
        } else {
            id = String.valueOf(s.newId());
            s.files.add(new LocalServer.ReceivedFile("AVIS", p(m, "NomFitxer"), p(m, "IdAvis") + "/" + id, data));
        }
        return fitxerJson(id, p(m, "NomFitxer"), error);
    }

    // ---------------------------------------------------------------- chat

    /** The terminal's messages (sent or received) after LastRead. */
    private String chatMessages(Map<String, String> m) {
        List<Map<String, Object>> list = new ArrayList<>();
        String pda = LocalServer.pda(p(m, "PDA"));
        long last = number(p(m, "LastRead"));
        for (Map<String, Object> message : s.chat) {
            boolean own = pda.equals(LocalServer.pda((String) message.get("Origen"))) || pda.equals(LocalServer.pda((String) message.get("Desti")));
            if (own && Long.parseLong((String) message.get("Id")) > last) {
                list.add(message);
            }
        }
        return s.gson.toJson(list);
    }

    private String sendChatMessage(Map<String, String> m) {
        if (p(m, "Message").isEmpty() || p(m, "PDA").isEmpty()) {
            return "Error#Missatge buit";
        }
        return (String) s.newChatMessage(p(m, "PDA"), p(m, "Desti"), p(m, "Message")).get("Id");
    }

    private String readChatMessage(Map<String, String> m) {
        Map<String, Object> message = find(s.chat, "Id", p(m, "IdMessage"));
        if (message == null) {
            return "Error#Missatge desconegut";
        }
        message.put("Llegit", true);
        message.put("UsuariLlegit", p(m, "PDA"));
        return "OK";
    }

    private String sendChatFile(Map<String, String> m) {
        Map<String, Object> message = find(s.chat, "Id", p(m, "IdMessage"));
        byte[] data = decode(m.get("Fitxer"));
        if (message == null || data == null || p(m, "NomFitxer").isEmpty()) {
            return fitxerJson("", p(m, "NomFitxer"), message == null ? "Missatge desconegut" : "Fitxer no valid");
        }
        return fitxerJson(String.valueOf(attachChatFile(message, p(m, "NomFitxer"), data)), p(m, "NomFitxer"), "");
    }

    private String chatFile(Map<String, String> m) {
        for (LocalServer.ReceivedFile f : s.files) {
            if (f.tipus.equals("CHAT") && f.clau.equals(p(m, "IdFitxer"))) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("NomFitxer", f.nom);
                answer.put("Contingut", Base64.getEncoder().encodeToString(f.dades));
                answer.put("Errorfitxer", "");
                return s.gson.toJson(answer);
            }
        }
        return "ERROR#Fitxer desconegut";
    }

    /** Adds a file to a chat message; gives its id. */
    @SuppressWarnings("unchecked")
    long attachChatFile(Map<String, Object> message, String nom, byte[] data) {
        long id = s.newId();
        Map<String, Object> fitxer = new LinkedHashMap<>();
        fitxer.put("Id", id);
        fitxer.put("NomFitxer", nom);
        ((List<Map<String, Object>>) message.get("Fitxers")).add(fitxer);
        s.files.add(new LocalServer.ReceivedFile("CHAT", nom, String.valueOf(id), data));
        return id;
    }

    // ---------------------------------------------------------------- push inbox

    private List<Map<String, Object>> pushFor(Map<String, String> m) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (s.ownInstit(p(m, "pstrInstit"), s.dboIdInstit)) {
            for (Map<String, Object> message : s.push) {
                String to = (String) message.get("numpda");
                if (to.isEmpty() || LocalServer.pda(to).equals(LocalServer.pda(p(m, "numpda")))) {
                    list.add(message);
                }
            }
        }
        return list;
    }

    private String pushCount(Map<String, String> m) {
        int unread = 0;
        for (Map<String, Object> message : pushFor(m)) {
            if (!(Boolean) message.get("llegit")) {
                unread++;
            }
        }
        return String.valueOf(unread);
    }

    private String pushMessages(Map<String, String> m) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("NOTIFICACIONS", pushFor(m));
        return s.gson.toJson(answer);
    }

    /**
     * A reply {"files":[…],"texts":[…]} (or {"respostes":[…],"files":[]}) to a message; with no
     * message id (empty, "null", or "0" as the app sends it) it is a new message from the
     * terminal.
     */
    @SuppressWarnings("unchecked")
    private String pushReply(Map<String, String> m) {
        List<String> texts = new ArrayList<>(), names = new ArrayList<>();
        try {
            JsonObject resposta = JsonParser.parseString(p(m, "pstrResposta")).getAsJsonObject();
            for (String key : new String[]{"texts", "respostes", "files"}) {
                if (resposta.get(key) instanceof JsonArray) {
                    for (JsonElement item : resposta.getAsJsonArray(key)) {
                        (key.equals("files") ? names : texts).add(clean(item.getAsString()));
                    }
                }
            }
        } catch (Exception e) {
            return "Error#Resposta no valida";
        }
        Map<String, Object> message;
        if (p(m, "pstrSOMID").isEmpty() || p(m, "pstrSOMID").equals("null") || p(m, "pstrSOMID").equals("0")) {
            message = s.addPushMessage(p(m, "pstrTerminal"), "");
            ((Map<String, Object>) message.get("missatge")).put("texts", new ArrayList<String>());
            message.put("Origen_Msg", "PDA");
        } else if ((message = find(s.push, "som_id", p(m, "pstrSOMID"))) == null) {
            return "Error#Missatge desconegut";
        }
        Map<String, Object> box = (Map<String, Object>) message.get("resposta");
        ((List<String>) box.get("texts")).addAll(texts);
        ((List<String>) box.get("files")).addAll(names);
        message.put("llegit", true);
        return "OK";
    }

    // ---------------------------------------------------------------- GPS, alarms, QR

    private String gpsPoint(Map<String, String> m) {
        try {
            Double.parseDouble(p(m, "Latitud"));
            Double.parseDouble(p(m, "Longitud"));
        } catch (NumberFormatException e) {
            return "Error#Coordenades no valides";
        }
        s.gpsPoints.add(copy(m));
        return "OK";
    }

    /** [pooling, delaySeconds] for the terminal. */
    private String tracking(Map<String, String> m) {
        s.terminals.computeIfAbsent(LocalServer.terminal(p(m, "pstrInstit"), p(m, "pstrPDA")), k -> new LinkedHashMap<>())
                .put("Pooling", p(m, "Pooling"));
        return "[" + s.trackingPooling + "," + s.trackingDelay + "]";
    }

    private String alarm(Map<String, String> m) {
        if (!s.ownInstit(p(m, "pstrInstit"), s.codInstit)) {
            return "Error#Institucio desconeguda";
        }
        Map<String, String> alarm = copy(m);
        alarm.put("Id", String.valueOf(s.newId()));
        s.alarms.add(alarm);
        return alarm.get("Id");
    }

    /** Reads a reservation by its QR code; the exit call (definitive) closes it. */
    private String reserva(String method, Map<String, String> m) {
        Map<String, Object> reserva = s.qrReservations.get(p(m, "pStrCodigoQr"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (reserva == null || !s.ownInstit(p(m, "pStrIdInstit"), s.dboIdInstit)) {
            answer.put("error", true);
            answer.put("mensaje", "lectura_not_possible");
            answer.put("codigoQr", p(m, "pStrCodigoQr"));
            return s.gson.toJson(answer);
        }
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime inici = LocalServer.parseDate((String) reserva.get("inicio"), LocalServer.ULTIMA_ACTUALITZACIO);
        LocalDateTime fi = LocalServer.parseDate((String) reserva.get("fin"), LocalServer.ULTIMA_ACTUALITZACIO);
        String definitiva = p(m, "pstrIsDefinitiva").toLowerCase();
        if (method.equals("wsReservaSalidaQR") && ((String) reserva.get("salida")).isEmpty()
                && (definitiva.equals("1") || definitiva.equals("true") || definitiva.equals("s"))) {
            reserva.put("salida", now.format(LocalServer.ULTIMA_ACTUALITZACIO));
        }
        answer.put("error", false);
        answer.put("mensaje", "");
        answer.putAll(reserva);
        answer.put("estado", !((String) reserva.get("salida")).isEmpty() ? "FINALIZADA"
                : now.isBefore(inici) ? "PENDIENTE" : now.isAfter(fi) ? "CADUCADA" : "ACTIVA");
        answer.put("minutosRestantes", java.time.temporal.ChronoUnit.MINUTES.between(now, fi));
        return s.gson.toJson(answer);
    }

    // ---------------------------------------------------------------- helpers

    /** The terminal sends each ticket twice (preview, then the sending pass): the same terminal, plate, date and time. */
    private static boolean sameTicket(LocalServer.ReceivedTicket held, String numPda, Map<String, String> fields) {
        for (String field : new String[]{"OBJMAT", "OBJDATAINFRAC", "OBJHORAINFRAC"}) {
            if (!held.fields.getOrDefault(field, "").equals(fields.getOrDefault(field, ""))) {
                return false;
            }
        }
        return held.numPda.equals(numPda);
    }

    private LocalServer.ReceivedTicket ticket(String codIns, String butlleti) {
        for (LocalServer.ReceivedTicket t : s.tickets) {
            if (t.butlleti.equals(butlleti) && t.codInstit.equals(codIns)) {
                return t;
            }
        }
        return null;
    }

    private static <V> Map<String, V> find(List<Map<String, V>> list, String key, String value) {
        for (Map<String, V> item : list) {
            if (String.valueOf(item.get(key)).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private String fitxerJson(String id, String nom, String error) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Id", id);
        answer.put("NomFitxer", nom);
        answer.put("Errorfitxer", error);
        return s.gson.toJson(answer);
    }

    /** The text of each element without child elements, first occurrence by name; null if not XML. */
    private static Map<String, String> elements(String xml) {
        try {
            Document document = LocalServer.parseXml(xml.getBytes(StandardCharsets.UTF_8), false);
            Map<String, String> fields = new LinkedHashMap<>();
            NodeList all = document.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element element = (Element) all.item(i);
                if (element.getElementsByTagName("*").getLength() == 0) {
                    fields.putIfAbsent(element.getTagName(), element.getTextContent().trim());
                }
            }
            return fields;
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64 as Android's Base64.DEFAULT writes it (line breaks allowed); null if not Base64. */
    private static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Push-inbox texts go through the app's unescaping of \", so they may hold no double quotes. */
    static String clean(String text) {
        return text.replace('"', '\u2019');
    }

    private static String p(Map<String, String> m, String name) {
        String value = m.get(name);
        return value == null ? "" : value.trim();
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> copy(Map<String, String> m) {
        Map<String, String> copy = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : m.entrySet()) {
            copy.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return copy;
    }
}
