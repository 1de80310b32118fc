// Stand-in for the institution's server the app talks to: the SOAP 1.1 services at
// INSTIPARAMETRES.URLWEBSERVICE and DataEntryServices.asmx beside it, the REST service of the DGT
// lookups (GETMatriculaPDA / GETPersonaPDA) and the master-data download at URL_DOWNLOADDATA. One
// HTTP server on 127.0.0.1 answers all of them from its own in-memory data, which its caller seeds
// (addAgent, addZone, addVehicle, ...) and reads back (receivedTickets, receivedFiles, ...).
// Any path takes any SOAP method: the method is the element inside the SOAP Body (or, without one,
// the SOAPAction header). A GET on any other path answers 200, as the app's reachability probe
// (Utilities.testURL) wants. FTP is not served.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class LocalServer {

    static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    static final String NAMESPACE = "http://tempuri.org/";
    /** Path of the master-data download (URL_DOWNLOADDATA). */
    static final String DOWNLOAD_PATH = "/SOM_XLT/GetData";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter ULTIMA_ACTUALITZACIO = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final Pattern NOM_SQL = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final int port;
    private HttpServer http;
    private final SoapServices soap = new SoapServices(this);

    // ---- its data (read and written under the server's lock) ----
    /** The institution served; null (not set) serves any code. */
    String codInstit, dboIdInstit;
    final Map<String, Agent> agents = new LinkedHashMap<>();
    final Map<String, Integer> counters = new HashMap<>();
    final List<ReceivedTicket> tickets = new ArrayList<>();
    final List<ReceivedFile> files = new ArrayList<>();
    final Map<String, TreeMap<Integer, byte[]>> videoParts = new HashMap<>();
    final List<Map<String, String>> payments = new ArrayList<>();
    final Map<String, Zone> zones = new LinkedHashMap<>();
    final Map<String, Tariff> tariffs = new LinkedHashMap<>();
    final List<ParkingTicket> parkingTickets = new ArrayList<>();
    final List<Resident> residents = new ArrayList<>();
    final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    final Map<String, Person> persons = new LinkedHashMap<>();
    final List<Map<String, Object>> tipusAvisos = new ArrayList<>();
    final List<Map<String, String>> avisos = new ArrayList<>();
    final List<Map<String, Object>> chat = new ArrayList<>();
    final List<Map<String, Object>> push = new ArrayList<>();
    final Map<String, String> pushTokens = new LinkedHashMap<>();
    final List<Map<String, Object>> towTasks = new ArrayList<>();
    final List<Map<String, Object>> deltaCarTasks = new ArrayList<>();
    final Map<Long, String> deltaCarTipus = new HashMap<>();
    final Map<Long, Map<String, String>> deltaCarAnswers = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> qrReservations = new LinkedHashMap<>();
    final List<Map<String, String>> gpsPoints = new ArrayList<>();
    final List<Map<String, String>> alarms = new ArrayList<>();
    final Map<String, Map<String, String>> terminals = new LinkedHashMap<>();
    final List<Call> calls = new ArrayList<>();
    boolean trackingPooling = false;
    int trackingDelay = 15;
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private int dataVersion = 0;
    private long nextId = 1;

    /** port 0 takes any free port (see getPort). */
    public LocalServer(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public synchronized int getPort() {
        return http == null ? port : http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** For INSTIPARAMETRES.URLWEBSERVICE. */
    public String getUrlWebService() {
        return getBaseUrl() + "/SOM_WS/WebServicePDA.asmx";
    }

    /** What the app derives from URLWEBSERVICE (up to the last "/" + "DataEntryServices.asmx"). */
    public String getUrlDataEntryServices() {
        return getBaseUrl() + "/SOM_WS/DataEntryServices.asmx";
    }

    /** The DGT REST base (INSTIPARAMETRES.URL_CONSULTA_MATRICULA holds it XOR-encrypted). */
    public String getUrlDgt() {
        return getBaseUrl() + "/DGT/";
    }

    /** For INSTIPARAMETRES.URL_DOWNLOADDATA. */
    public String getUrlDownloadData() {
        return getBaseUrl() + DOWNLOAD_PATH;
    }

    // ---------------------------------------------------------------- seeding

    /** The institution served: calls naming another one are refused. */
    public synchronized void setInstitucio(String codInstit, String dboIdInstit) {
        this.codInstit = codInstit;
        this.dboIdInstit = dboIdInstit;
    }

    /** tipus "Z" = blue-zone agent, "G" = tow agent, anything else = police. */
    public synchronized Agent addAgent(String codi, String nom, String md5Password, String tipus) {
        Agent agent = new Agent(codi, String.valueOf(newId()), nom, md5Password.toLowerCase(), tipus);
        agents.put(codi, agent);
        return agent;
    }

    /** Next denuncia counter of a terminal (ValidacionSeguridadContadorPda); each ticket received from it adds one. */
    public synchronized void setCounter(String codInstit, String numPda, int next) {
        counters.put(terminal(codInstit, numPda), next);
    }

    public synchronized Zone addZone(String somId, String nom) {
        Zone zone = new Zone(somId, nom);
        zones.put(somId, zone);
        return zone;
    }

    /** A tariff of a zone: its price per hour and the longest stay it sells. */
    public synchronized Tariff addTariff(String id, String zonaSomId, String descripcio, double eurosHora, int maxMinuts) {
        if (!zones.containsKey(zonaSomId)) {
            throw new IllegalArgumentException("unknown zone " + zonaSomId);
        }
        Tariff tariff = new Tariff(id, zonaSomId, descripcio, eurosHora, maxMinuts);
        tariffs.put(id, tariff);
        return tariff;
    }

    /** A parking ticket bought under a tariff; its amount comes from the tariff's price. */
    public synchronized ParkingTicket addParkingTicket(String matricula, String tarifaId, LocalDateTime inici, LocalDateTime fi) {
        Tariff tariff = tariffs.get(tarifaId);
        if (tariff == null || !fi.isAfter(inici)) {
            throw new IllegalArgumentException("unknown tariff or empty stay");
        }
        long minuts = ChronoUnit.MINUTES.between(inici, fi);
        ParkingTicket ticket = new ParkingTicket(String.valueOf(newId()), plate(matricula), tariff.zonaSomId, tarifaId,
                inici, fi, Math.round(minuts * tariff.eurosHora / 60.0 * 100) / 100.0);
        parkingTickets.add(ticket);
        return ticket;
    }

    /** A resident vehicle of a zone; denunciableZB false = it may not be fined there. */
    public synchronized Resident addResident(String matricula, String zonaSomId, long codi, String descripcio, boolean denunciableZB) {
        Resident resident = new Resident(plate(matricula), zonaSomId, codi, descripcio, denunciableZB);
        residents.add(resident);
        return resident;
    }

    /** The other DGT data (ITV, insurance, flags, ...) are public fields of the Vehicle returned. */
    public synchronized Vehicle addVehicle(String matricula, String marca, String modelo, String color, String tipoVehiculo, String titularDni) {
        Vehicle vehicle = new Vehicle(plate(matricula), marca, modelo, color, tipoVehiculo, titularDni);
        vehicles.put(vehicle.matricula, vehicle);
        return vehicle;
    }

    public synchronized Person addPerson(String dni, String nombre, String apellido1, String apellido2, String tipoVia,
                                         String via, String numero, String codPostal, String municipio, String provincia) {
        Person person = new Person(dni.toUpperCase(), nombre, apellido1, apellido2, tipoVia, via, numero, codPostal, municipio, provincia);
        persons.put(person.dni, person);
        return person;
    }

    /** A notice type (GetTipusAvisos); pareId 0 = top level; a folder groups types and cannot be sent. */
    public synchronized void addTipusAvis(int id, int pareId, String descripcio, boolean carpeta) {
        Map<String, Object> tipus = new LinkedHashMap<>();
        tipus.put("Id", id);
        tipus.put("PareId", pareId);
        tipus.put("Descripcio", descripcio);
        tipus.put("ISFOLDER", carpeta ? "1" : "0");
        tipusAvisos.add(tipus);
    }

    /** A chat message, e.g. from the web ("SOM_DEN_WEB") to a terminal ("007"). */
    public synchronized Map<String, Object> addChatMessage(String origen, String desti, String text) {
        return newChatMessage(origen, desti, text);
    }

    /** A file the web attached to a chat message (addChatMessage); gives the file's id (wsGetFile). */
    public synchronized long addChatFile(Map<String, Object> message, String nom, byte[] dades) {
        return soap.attachChatFile(message, nom, dades);
    }

    /** A push-inbox message to a terminal ("" = to every terminal). */
    public synchronized Map<String, Object> addPushMessage(String numPda, String text) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("som_id", String.valueOf(newId()));
        message.put("data", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
        message.put("Origen_Msg", "SOM");
        message.put("missatge", inbox(Collections.singletonList(SoapServices.clean(text))));
        message.put("resposta", inbox(new ArrayList<>()));
        message.put("llegit", false);
        message.put("numpda", numPda);
        push.add(message);
        return message;
    }

    /**
     * A tow task (wsGetNotificacionsGrua) with the given origin, e.g. "SOMPOL" (police proposal) or
     * "PDATECNIC"; the other keys of the map returned can be changed.
     */
    public synchronized Map<String, Object> addTowTask(String origen, String matricula, String carrer, String numCarrer, String latitud, String longitud) {
        String id = String.valueOf(newId());
        return newTowTask(id, id, origen, plate(matricula), carrer, numCarrer, latitud, longitud);
    }

    /**
     * A DeltaCar task / car proposal of the given type (the TipoPropostaCar value the app sends;
     * null = any); an empty infraccio makes it a blue-zone task. Photos are JPEG bytes.
     */
    public synchronized Map<String, Object> addDeltaCarTask(String tipus, String matricula, String carrer, String latitud,
                                                            String longitud, String infraccio, List<byte[]> fotos) {
        long id = newId();
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("Som_Id", String.valueOf(id));
        task.put("Latitud", latitud);
        task.put("Longitud", longitud);
        task.put("Carrer", carrer);
        task.put("NumCarrer", "");
        task.put("Matricula", plate(matricula));
        task.put("Fecha", LocalDateTime.now().format(STAMP));
        task.put("textoDenunciado", infraccio);
        task.put("Infraccio", infraccio);
        for (String key : new String[]{"Article", "Apartat", "Opcio", "Import", "Punts", "IdLegislacio", "Legislacio", "NoNotificacio"}) {
            task.put(key, "");
        }
        List<String> base64 = new ArrayList<>();
        for (byte[] foto : fotos) {
            base64.add(java.util.Base64.getEncoder().encodeToString(foto));
        }
        task.put("Fotos", base64);
        deltaCarTasks.add(task);
        deltaCarTipus.put(id, tipus);
        return task;
    }

    /** A parking reservation shown by its QR code (wsReservaLecturaQR / wsReservaSalidaQR). */
    public synchronized Map<String, Object> addQrReservation(String codigoQr, String matricula, String zonaSomId, LocalDateTime inici, LocalDateTime fi) {
        Map<String, Object> reserva = new LinkedHashMap<>();
        reserva.put("codigoQr", codigoQr);
        reserva.put("matricula", plate(matricula));
        reserva.put("zonaSomId", zonaSomId);
        reserva.put("inicio", inici.format(ULTIMA_ACTUALITZACIO));
        reserva.put("fin", fi.format(ULTIMA_ACTUALITZACIO));
        reserva.put("salida", "");
        qrReservations.put(codigoQr, reserva);
        return reserva;
    }

    /** What wsGPSTrackAlways answers: send points (every delaySeconds) or not. */
    public synchronized void setTracking(boolean pooling, int delaySeconds) {
        trackingPooling = pooling;
        trackingDelay = delaySeconds;
    }

    /**
     * Replaces a master-data table of butlleti.db (rows of column -> value); it is sent by the
     * next data download asked for since before now.
     */
    public synchronized void setTable(String name, List<Map<String, String>> rows) {
        if (!NOM_SQL.matcher(name).matches()) {
            throw new IllegalArgumentException("bad table name " + name);
        }
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> row : rows) {
            for (String column : row.keySet()) {
                if (!NOM_SQL.matcher(column).matches()) {
                    throw new IllegalArgumentException("bad column name " + column);
                }
            }
            copy.add(new LinkedHashMap<>(row));
        }
        tables.put(name, new Table(copy, LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)));
        dataVersion++;
    }

    // ---------------------------------------------------------------- state for tests

    public synchronized List<ReceivedTicket> receivedTickets() { return new ArrayList<>(tickets); }
    public synchronized List<ReceivedFile> receivedFiles() { return new ArrayList<>(files); }
    public synchronized List<Map<String, String>> payments() { return new ArrayList<>(payments); }
    public synchronized List<Call> calls() { return new ArrayList<>(calls); }
    public synchronized Agent agent(String codi) { return agents.get(codi); }
    public synchronized List<ParkingTicket> parkingTickets() { return new ArrayList<>(parkingTickets); }
    public synchronized List<Map<String, String>> avisos() { return new ArrayList<>(avisos); }
    public synchronized List<Map<String, Object>> chatMessages() { return new ArrayList<>(chat); }
    public synchronized List<Map<String, Object>> pushMessages() { return new ArrayList<>(push); }
    /** Push registrations: terminal -> token. */
    public synchronized Map<String, String> pushTokens() { return new LinkedHashMap<>(pushTokens); }
    public synchronized List<Map<String, Object>> towTasks() { return new ArrayList<>(towTasks); }
    /** Answers to DeltaCar tasks (wsSetDeltaCarTask): Som_Id -> parameters. */
    public synchronized Map<Long, Map<String, String>> deltaCarAnswers() { return new LinkedHashMap<>(deltaCarAnswers); }
    public synchronized Map<String, Object> qrReservation(String codigoQr) { return qrReservations.get(codigoQr); }
    public synchronized List<Map<String, String>> gpsPoints() { return new ArrayList<>(gpsPoints); }
    public synchronized List<Map<String, String>> alarms() { return new ArrayList<>(alarms); }
    /** What terminals reported (wsNotiAgentPDA, updateAgentZZGsancTerminals): "codIns/pda" -> values. */
    public synchronized Map<String, Map<String, String>> terminals() { return new LinkedHashMap<>(terminals); }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                if (path.equalsIgnoreCase(DOWNLOAD_PATH)) {
                    send(exchange, 200, "text/xml; charset=utf-8", masterData(query(exchange.getRequestURI().getRawQuery())));
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", "<html><body>LocalServer</body></html>");
                }
            } else if (path.toLowerCase().endsWith("/getmatriculapda") || path.toLowerCase().endsWith("/getpersonapda")) {
                send(exchange, 200, "application/json; charset=utf-8", rest(path, body));
            } else {
                soap(exchange, body);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", e.toString());
        } finally {
            exchange.close();
        }
    }

    private void soap(HttpExchange exchange, byte[] body) throws IOException {
        String envelopeNs = SOAP11;
        String method = null;
        String namespace = NAMESPACE;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            Document document = parseXml(body, true);
            Element envelope = document.getDocumentElement();
            if (SOAP12.equals(envelope.getNamespaceURI())) {
                envelopeNs = SOAP12;
            }
            Element soapBody = firstChild(envelope, "Body");
            Element call = soapBody == null ? null : firstChild(soapBody, null);
            if (call != null) {
                method = call.getLocalName();
                namespace = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
                for (Element param = firstChild(call, null); param != null; param = nextSibling(param)) {
                    String name = param.getLocalName().trim();
                    boolean nil = "true".equals(param.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))
                            || "true".equals(param.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null"));
                    params.putIfAbsent(name, nil ? null : param.getTextContent());
                }
            }
        } catch (Exception e) {
            fault(exchange, envelopeNs, "Client", "Bad SOAP request: " + e.getMessage());
            return;
        }
        if (method == null) {
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            action = action == null ? "" : action.replace("\"", "").trim();
            method = action.substring(action.lastIndexOf('/') + 1);
        }
        String result;
        synchronized (this) {
            calls.add(new Call(method, params));
            result = soap.call(method, params);
        }
        if (result == null) {
            fault(exchange, envelopeNs, "Client", "Unknown method: " + method);
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + envelopeNs + "\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body><" + method + "Response xmlns=\"" + escape(namespace) + "\"><" + method + "Result>" + escape(result)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
        send(exchange, 200, contentType(envelopeNs), xml);
    }

    private void fault(HttpExchange exchange, String envelopeNs, String code, String text) throws IOException {
        String fault = SOAP12.equals(envelopeNs)
                ? "<soap:Fault><soap:Code><soap:Value>soap:" + (code.equals("Client") ? "Sender" : "Receiver")
                + "</soap:Value></soap:Code><soap:Reason><soap:Text>" + escape(text) + "</soap:Text></soap:Reason></soap:Fault>"
                : "<soap:Fault><faultcode>soap:" + code + "</faultcode><faultstring>" + escape(text) + "</faultstring></soap:Fault>";
        send(exchange, 500, contentType(envelopeNs), "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + envelopeNs + "\"><soap:Body>" + fault + "</soap:Body></soap:Envelope>");
    }

    private static String contentType(String envelopeNs) {
        return SOAP12.equals(envelopeNs) ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
    }

    /** The DGT REST lookups: {"instituciocurta","DeviceId","matricula","DNI"} -> {"GET…PDAResult":"<xml>"}. */
    private String rest(String path, byte[] body) {
        boolean persona = path.toLowerCase().endsWith("/getpersonapda");
        String method = persona ? "GETPersonaPDA" : "GETMatriculaPDA";
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            params.put(entry.getKey(), entry.getValue().isJsonNull() ? null : entry.getValue().getAsString());
        }
        String result;
        synchronized (this) {
            calls.add(new Call(method, params));
            result = soap.call(method, params);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty(method + "Result", result);
        return gson.toJson(answer);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** A DOM of the bytes; DTDs are refused where the parser allows it. */
    static Document parseXml(byte[] xml, boolean namespaceAware) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new ByteArrayInputStream(xml));
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static Element nextSibling(Element element) {
        for (Node node = element.getNextSibling(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    static String escape(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\r': escaped.append("&#13;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    // ---------------------------------------------------------------- master data

    /**
     * The dump UpgradeDataBulk reads: the tables changed after ultimaActualitzacio
     * ("yyyy/MM/dd HH:mm:ss"; missing or unreadable = all), each sent whole.
     */
    private synchronized String masterData(Map<String, String> query) {
        calls.add(new Call("GetData", query));
        LocalDateTime since = parseDate(query.get("ultimaActualitzacio"), ULTIMA_ACTUALITZACIO);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tables versio=\"" + dataVersion + "\">");
        if (ownInstit(query.get("dboIdInstit"), dboIdInstit)) {
            for (Map.Entry<String, Table> table : tables.entrySet()) {
                if (table.getValue().changed.isAfter(since)) {
                    xml.append("<table name=\"").append(table.getKey()).append("\">");
                    for (Map<String, String> row : table.getValue().rows) {
                        xml.append("<row>");
                        for (Map.Entry<String, String> cell : row.entrySet()) {
                            if (cell.getValue() != null) {
                                xml.append('<').append(cell.getKey()).append('>').append(escape(cell.getValue()))
                                        .append("</").append(cell.getKey()).append('>');
                            }
                        }
                        xml.append("</row>");
                    }
                    xml.append("</table>");
                }
            }
        }
        return xml.append("</tables>").toString();
    }

    /** True when a table changed after the given moment (the terminal's last data update). */
    boolean dataChangedSince(LocalDateTime since) {
        for (Table table : tables.values()) {
            if (table.changed.isAfter(since)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers for the services

    long newId() {
        return nextId++;
    }

    /** True for the institution served (or any, when none is set). */
    boolean ownInstit(String code, String own) {
        return own == null || own.equals(code == null ? "" : code.trim());
    }

    /** "17102/7": institution and terminal number without leading zeros ("007", "07" and "7" are one terminal). */
    static String terminal(String codInstit, String numPda) {
        return (codInstit == null ? "" : codInstit.trim()) + "/" + pda(numPda);
    }

    static String pda(String numPda) {
        String pda = numPda == null ? "" : numPda.trim().replaceFirst("^0+(?=.)", "");
        return pda;
    }

    static String plate(String matricula) {
        return matricula == null ? "" : matricula.replaceAll("[\\s-]", "").toUpperCase();
    }

    /** A date in the given format; null, empty or unreadable gives the earliest moment. */
    static LocalDateTime parseDate(String text, DateTimeFormatter format) {
        try {
            return LocalDateTime.parse(text.trim(), format);
        } catch (Exception e) {
            return LocalDateTime.MIN;
        }
    }

    Map<String, Object> newChatMessage(String origen, String desti, String text) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("Id", String.valueOf(newId()));
        message.put("Missatge", text);
        message.put("DataEnvio", LocalDateTime.now().format(STAMP));
        message.put("Llegit", false);
        message.put("UsuariLlegit", "");
        message.put("Origen", origen);
        message.put("Desti", desti);
        message.put("Fitxers", new ArrayList<Map<String, Object>>());
        chat.add(message);
        return message;
    }

    static Map<String, Object> inbox(List<String> texts) {
        Map<String, Object> box = new LinkedHashMap<>();
        box.put("files", new ArrayList<String>());
        box.put("texts", new ArrayList<>(texts));
        return box;
    }

    Map<String, Object> newTowTask(String codi, String somId, String origen, String matricula, String carrer, String numCarrer,
                                   String latitud, String longitud) {
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("CODI", codi);
        task.put("SOM_ID", somId);
        task.put("LATITUD", latitud);
        task.put("LONGITUD", longitud);
        task.put("CARRER", carrer);
        task.put("NUMCARRER", numCarrer);
        task.put("MATRICULA", matricula);
        for (String key : new String[]{"MARCA", "MODEL", "COLOR", "INFRACCIO", "DBOIDEINFRAC", "OBSERVACIONS",
                "dataPropostaPDA", "MOTIUDESESTIMADA", "IDCALLEFK", "IDAGENTFK", "ALIAS_GRUA"}) {
            task.put(key, "");
        }
        task.put("ORIGEN", origen);
        task.put("VALIDA", false);
        task.put("FINALITZADA", false);
        task.put("REVISADA", false);
        task.put("IMPLICADENUNCIA", false);
        task.put("NUMPDA", 0);
        task.put("IDTECNICFK", 0);
        task.put("data", LocalDate.now().format(DIA));
        towTasks.add(task);
        return task;
    }

    // ---------------------------------------------------------------- its records

    /** One SOAP/REST call received: method and parameters (by local name, trimmed). */
    public static final class Call {
        public final String method;
        public final Map<String, String> params;

        Call(String method, Map<String, String> params) {
            this.method = method;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
        }
    }

    public static final class Agent {
        public final String codi, dboide;
        public String nom, md5Password, tipus, referenciaIntegracio = "";

        Agent(String codi, String dboide, String nom, String md5Password, String tipus) {
            this.codi = codi;
            this.dboide = dboide;
            this.nom = nom;
            this.md5Password = md5Password;
            this.tipus = tipus;
        }
    }

    /** A denuncia received by TransfXMLDen: its XML and the text of each of its elements. */
    public static final class ReceivedTicket {
        public final String butlleti, codInstit, numPda, deviceId, xml;
        public final Map<String, String> fields;
        public final LocalDateTime rebuda = LocalDateTime.now();
        public boolean anulada;
        public String motiuAnulacio = "", agentAnulacio = "";

        ReceivedTicket(String codInstit, String numPda, String deviceId, String xml, Map<String, String> fields) {
            this.butlleti = fields.getOrDefault("OBJBUTLLETI", "");
            this.codInstit = codInstit;
            this.numPda = numPda;
            this.deviceId = deviceId;
            this.xml = xml;
            this.fields = Collections.unmodifiableMap(fields);
        }

        public String get(String element) {
            return fields.getOrDefault(element, "");
        }
    }

    /** A file received: tipus IMG (TransfIMGDenV2), VIDEO (TransfPartialVideo, joined), MAT (TransfXMLWhite, name only), CHAT, AVIS. */
    public static final class ReceivedFile {
        public final String tipus, nom, clau;
        public final byte[] dades;

        ReceivedFile(String tipus, String nom, String clau, byte[] dades) {
            this.tipus = tipus;
            this.nom = nom;
            this.clau = clau;
            this.dades = dades;
        }
    }

    public static final class Zone {
        public final String somId, nom;

        Zone(String somId, String nom) {
            this.somId = somId;
            this.nom = nom;
        }
    }

    public static final class Tariff {
        public final String id, zonaSomId, descripcio;
        public final double eurosHora;
        public final int maxMinuts;

        Tariff(String id, String zonaSomId, String descripcio, double eurosHora, int maxMinuts) {
            this.id = id;
            this.zonaSomId = zonaSomId;
            this.descripcio = descripcio;
            this.eurosHora = eurosHora;
            this.maxMinuts = maxMinuts;
        }
    }

    public static final class ParkingTicket {
        public final String id, matricula, zonaSomId, tarifaId;
        public final LocalDateTime inici, fi;
        public final double importe;

        ParkingTicket(String id, String matricula, String zonaSomId, String tarifaId, LocalDateTime inici, LocalDateTime fi, double importe) {
            this.id = id;
            this.matricula = matricula;
            this.zonaSomId = zonaSomId;
            this.tarifaId = tarifaId;
            this.inici = inici;
            this.fi = fi;
            this.importe = importe;
        }
    }

    public static final class Resident {
        public final String matricula, zonaSomId, descripcio;
        public final long codi;
        public final boolean denunciableZB;

        Resident(String matricula, String zonaSomId, long codi, String descripcio, boolean denunciableZB) {
            this.matricula = matricula;
            this.zonaSomId = zonaSomId;
            this.codi = codi;
            this.descripcio = descripcio;
            this.denunciableZB = denunciableZB;
        }
    }

    public static final class Vehicle {
        public final String matricula;
        public String marca, modelo, color, tipoVehiculo, titularDni, bastidor = "", incidencias = "", seguroEntidad = "";
        /** Set for a company holder: then titularDni is its CIF. */
        public String titularRazonSocial = "";
        public LocalDate fechaMatriculacion, fechaItv, seguroInicio, seguroFin;
        public boolean sustraccion, embargo, renting, bajaDefinitiva, bajaTemporal;

        Vehicle(String matricula, String marca, String modelo, String color, String tipoVehiculo, String titularDni) {
            this.matricula = matricula;
            this.marca = marca;
            this.modelo = modelo;
            this.color = color;
            this.tipoVehiculo = tipoVehiculo;
            this.titularDni = titularDni;
        }
    }

    public static final class Person {
        public final String dni;
        public String nombre, apellido1, apellido2, tipoVia, via, numero, codPostal, municipio, provincia;
        public String escalera = "", planta = "", puerta = "", pais = "";

        Person(String dni, String nombre, String apellido1, String apellido2, String tipoVia, String via, String numero,
               String codPostal, String municipio, String provincia) {
            this.dni = dni;
            this.nombre = nombre;
            this.apellido1 = apellido1;
            this.apellido2 = apellido2;
            this.tipoVia = tipoVia;
            this.via = via;
            this.numero = numero;
            this.codPostal = codPostal;
            this.municipio = municipio;
            this.provincia = provincia;
        }
    }

    private static final class Table {
        final List<Map<String, String>> rows;
        final LocalDateTime changed;

        Table(List<Map<String, String>> rows, LocalDateTime changed) {
            this.rows = rows;
            this.changed = changed;
        }
    }
}
