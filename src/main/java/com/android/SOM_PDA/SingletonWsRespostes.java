/*
 * Keeps the latest answer of each web-service call in one process-wide instance, so code that
 * makes a call and code that later reads its result share the same fields. The setMethodRevolver
 * overloads route an answer, by method name, to a setter. Most setters store the raw string; some
 * parse it with Gson, prune the DeltaCar task list, or notify others through the static
 * PublishSubject or a LocalBroadcastManager intent. Readers fetch a value through its getter, and
 * it stays until the next answer for that method overwrites it.
 */
package com.android.SOM_PDA;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SessionSingleton;
import com.android.SOM_PDA.DeltaCar.SingletonTasquesDeltaCar;
import com.android.SOM_PDA.Entities.ResultadoValidacion;
import com.android.SOM_PDA.PropostaCar.PropostaCarSingleton;
import com.android.SOM_PDA.QRLector.ResultLecturaReserva;
import com.android.SOM_PDA.beans.AgenteCliente;
import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;
import com.beans.TascaDeltaCar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.utilities.Utilities;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingletonWsRespostes {
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance always
     * returns this one object.
     */
    private static final SingletonWsRespostes ourInstance = new SingletonWsRespostes();
    /**
     * String slots start as empty strings, so a getter called before any answer arrives returns ""
     * rather than null. The parsed-object slots and propostaCarResponse start as null.
     */
    private String wsGetNotificacionsGrua = "";
    private String wsFinalitzarNotificacioGrua = "";
    private String getNewLicencia = "";
    private String wsStrJsonValidaticketV2 = "";
    private String wsStrJsonValidaticketV3 = "";
    private String wsStrJsonValidaticketV4 = "";
    private String wsExisteDenunciaZB = "";
    private String wsx1p1 = "";
    private String wsx2p1 = "";
    private String errorWSCalls = "";
    private String wsStrJsonDeltaCarTasks = "";
    private String propostesCarJsonResponse = "";
    private String wsStrJsonDeltaCarFotos = "";
    private String deltacartask = "";
    private String deltacartaskset = "";
    private String gPSCrearAlarmas = "";
    private String getfotosDenuncia = "";
    private String wsGPSTrackAlways = "";
    private String wsGPSGetInfo = "";
    private String respostaWsSendMessage = "";
    private String chatMessages = "";
    private String sendFileChat = "";
    private String ultimReadChatMessage = "";
    private String respostaNotificacioPushV2 = "";
    private String getfotos = "";
    private String sendAvis = "";
    private String tipusAvisos = "";
    private String avisSendFile = "";
    private String avisMessId = "";
    private ResultadoValidacion resultadoValidacioTicketFinal;
    private ResultLecturaReserva resultLecturaReserva;
    private AgenteCliente[] agentesCliente;
    private String consultarMatricula = "";
    private String alarmasDGT = "";
    /**
     * Public and static, so subscribers reach it without the singleton. As an RxJava
     * PublishSubject it delivers each item only to observers subscribed at that moment. Its items
     * are the proposal outcome tags and the error texts pushed by setPropostaCarResponse and
     * setErrorWSCalls.
     */
    public static PublishSubject<String> wsRespostaObservablePropostaCar = PublishSubject.create();
    private Context context;
    private String propostaCarResponse;

    public String getWsGPSGetInfo() {
        return wsGPSGetInfo;
    }

    public Context getContext() {
        return context;
    }

    /**
     * This context is only held for callers of getContext; the broadcasting overloads use the
     * Context passed to them instead.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public String getRespostaNotificacioPushV2() {
        return respostaNotificacioPushV2;
    }

    /**
     * Returns a new two-element array on each call: index 0 is the first photos answer and index 1
     * the one kept in getfotosDenuncia.
     */
    public String[] getGetfotos() {
        return new String[]{getfotos, getfotosDenuncia};
    }

    public void setGetfotos(String getfotos, String getfotos2) {
        this.getfotos = getfotos;
        this.getfotosDenuncia = getfotos2;
    }
    /**
     * Holds the ValidacionSeguridadContadorPda answer, or "-1" when that answer reports a
     * connection error.
     */
    private String resultadoCOntador = "";

    public String getGetNewLicencia() {
        return getNewLicencia;
    }

    public void setGetNewLicencia(String getNewLicencia) {
        this.getNewLicencia = getNewLicencia;
    }

    /**
     * Routes one raw answer to the slot for the method named in metodo. Names not listed fall
     * through the switch and the answer is dropped. A null metodo throws NullPointerException,
     * because a Java switch on a String calls hashCode. Some cases share a slot: the four
     * GET...PDA lookups all land in consultarMatricula, and wsGetDeltaCarTask and
     * wsGetDeltaCarTasks both fill wsStrJsonDeltaCarTasks.
     */
    public void setMethodRevolver(String metodo, String respostaWs) {
        switch (metodo) {
            case "GETPersonaPDA":
            case "GETMatriculaPDA":
            case "GETPropVehiclePDA":
            case "GETEucarisPDA":
                setWsConsultarMatricula(respostaWs);
                break;
            case "GetAlarmasDgt":
                setWsGetAlarmasDgt(respostaWs);
                break;
            case "wsSetAvis":
                setWsSendAvis(respostaWs);
                break;
            case "GetTipusAvisos":
                setWsGetTipusAvisos(respostaWs);
                break;
            case "wsGPSTrackAlways":
                setWsGPSTrackAlways(respostaWs);
                break;
            case "wsGPSGetInfo":
                setWsGPSGetInfo(respostaWs);
                break;
            case "wsReadMessage":
                setWsReadMessage(respostaWs);
                break;
            case "wsSendFile":
                setWsSendFile(respostaWs);
                break;
            case "wsSendMessage":
                setWsSendMessage(respostaWs);
                break;
            case "wsGetNotificacionsGrua":
                // The whole answer is written to the escriureLogGetPropostesGrua log before it is
                // stored.
                Utilities.escriureLogGetPropostesGrua(respostaWs);
                setWsGetNotificacionsGrua(respostaWs);
                break;
            case "wsGPSCrearAlarmas":
                // Logged with the prefix RESPOSTA and the current session before it is stored.
                Utilities.escriureLogAlarmPda("RESPOSTA " + respostaWs, SessionSingleton.getInstance().getSession());
                setWsGPSCrearAlarmas(respostaWs);
                break;
            case "wsFinalitzarNotificacioGrua":
                setWsFinalitzarNotificacioGrua(respostaWs);
                break;
            case "getNewLicencia":
                setGetNewLicencia(respostaWs);
                break;
            case "wsSetDeltaCarTask":
                // Order matters here: setDeltaCarTask prunes the cancelled task from the shared
                // list first, so subscribers woken by setPropostaCarResponse already see the
                // pruned list.
                setDeltaCarTask(respostaWs);
                setPropostaCarResponse(respostaWs);
                break;
            case "wsGetDeltaCarTask":
                setDeltaCarTasks(respostaWs);
                break;
            case "wsGetDeltaCarTasksV2":
                setPropostesCarJsonResponse(respostaWs);
                break;
            case "wsValidaTicketV2":
                setWsStrJsonValidaticketV2(respostaWs);
                break;
            case "wsReservaLecturaQR":
                this.setWsReservaLecturaQR(respostaWs);
                break;
            case "wsValidaTicketV3":
                setWsStrJsonValidaticketV3(respostaWs);
                break;
            case "wsValidaTicketV4":
                setWsStrJsonValidaticketV4(respostaWs);
                break;
            case "wsExisteDenunciaZB":
                setWsExisteDenunciaZB(respostaWs);
                break;
            case "wsRespostaNotificacioPushV2":
                setWsRespostaNotificacioPushV2(respostaWs);
                break;
            case "wsGetDeltaCarTasks":
                // Only the first 40 characters are logged. An answer of 250 characters writes
                // substring(0, 40), and one of 30 characters is logged whole. A null answer throws
                // here on length().
                if (respostaWs.length() > 40) {
                    Utilities.escriureLogDC(respostaWs.substring(0, 40));
                } else {
                    Utilities.escriureLogDC(respostaWs);
                }
                setDeltaCarTasks(respostaWs);
                break;
            case "wsGetDeltaCarFotos":
                setGetDeltaCarFotos(respostaWs);
                break;

            case "GetAgentesCliente":
                this.setGetAgentesCliente(respostaWs);
                break;
            case "X1p1":
                setWsX1pq(respostaWs);
                break;
            case "X2p1":
                setWsX2pq(respostaWs);
                break;
            case "errorWSCalls":
                setErrorWSCalls(respostaWs);
                break;

            case "ValidacionSeguridadContadorPda":
                //Si la resposta conté java.net (error de connexió) el resultat és -1
                if (respostaWs.contains("java.net")) {
                    this.setResultadoContador("-1");
                    break;
                }
                // Any other answer, including an empty string, is stored verbatim.
                this.setResultadoContador(respostaWs);
                break;
        }

    }

    /**
     * Stores the wsSetDeltaCarTask answer and tells subscribers which kind of decision it
     * answered. The tag depends on PropostaCarSingleton, not on the answer text. With a proposal
     * selected for dismissal it emits setPropostaCarResponseDesestimada; otherwise it emits
     * setPropostaCarResponseAcceptada. An empty answer is stored and logged but emits nothing, and
     * a null one throws on isEmpty.
     */
    public void setPropostaCarResponse(String respostaWs) {
        this.propostaCarResponse = respostaWs;

        //S'envia un notificació de que la resposta ha estat rebuda
        if (!respostaWs.isEmpty()) {
            if (PropostaCarSingleton.getInstance().getPropostaSeleccionadaDesestimar() != null) {
                SingletonWsRespostes.wsRespostaObservablePropostaCar.onNext("setPropostaCarResponseDesestimada");
            } else {
                SingletonWsRespostes.wsRespostaObservablePropostaCar.onNext("setPropostaCarResponseAcceptada");
            }
        }

        //S'escriu una Log
        LogService.escriureLog(LogLevel.INFO, "Resposta wsSetDeltaCarTask: " + respostaWs, LogType.PROPOSTES);
    }

    public String getPropostaCarResponse() {
        return this.propostaCarResponse;
    }

    /**
     * Parses a JSON array of agents into agentesCliente with a default Gson, replacing the
     * previous array. Gson parse errors are not caught here, so they reach the caller of
     * setMethodRevolver and the old array stays.
     */
    private void setGetAgentesCliente(String rsw) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        this.agentesCliente = gson.fromJson(rsw, AgenteCliente[].class);

    }

    /**
     * Parses the QR reservation answer. On any failure it stores a fresh ResultLecturaReserva
     * marked as an error with the key lectura_not_possible. Because of this, getWsReservaLecturaQR
     * does not hand back an earlier read after a failed parse.
     */
    private void setWsReservaLecturaQR(String rsw) {
        try {
            resultLecturaReserva = new Gson().fromJson(rsw, ResultLecturaReserva.class);
        } catch (Exception e) {
            resultLecturaReserva = new ResultLecturaReserva();
            resultLecturaReserva.error(true, "lectura_not_possible");
        }
    }

    public ResultLecturaReserva getWsReservaLecturaQR() {
        return resultLecturaReserva;
    }


    private void setWsGetAlarmasDgt(String alarmasDGT) {
        this.alarmasDGT = alarmasDGT;
    }

    public String getWsGetAlarmasDgt() {
        return alarmasDGT;
    }

    public String getWsConsultarMatricula() {
        return consultarMatricula;
    }

    private void setWsConsultarMatricula(String wsConsultarMatricula) {
        this.consultarMatricula = wsConsultarMatricula;
    }

    /**
     * Fills both slots of a wsAvisSendFile answer at once; the second value arrives as the mat
     * argument of the four-argument setMethodRevolver.
     */
    private void setWsAvisSendFile(String avisSendFile, String avisMessId) {
        this.avisSendFile = avisSendFile;
        this.avisMessId = avisMessId;
    }

    public String getWsAvisSendFileMessId() {
        return avisMessId;
    }

    public String getWsAvisSendFile() {
        return avisSendFile;
    }

    private void setWsSendAvis(String sendAvis) {
        this.sendAvis = sendAvis;
    }

    public String getWsSendAvis() {
        return sendAvis;
    }

    private void setWsGetTipusAvisos(String tipusAvisos) {
        this.tipusAvisos = tipusAvisos;
    }

    /**
     * The GetTipusAvisos answer: a JSON array of the notice subjects, {Id, PareId, Descripcio,
     * ISFOLDER}, the columns of the butlleti table AVISOS.
     */
    public String getWsGetTipusAvisos() {
        return tipusAvisos;
    }

    private void setWsGPSGetInfo(String respostaWsGetInfo) {
        this.wsGPSGetInfo = respostaWsGetInfo;
    }

    private void setWsGPSTrackAlways(String wsGPSTrackAlways) {
        this.wsGPSTrackAlways = wsGPSTrackAlways;
    }

    public String getWsGPSTrackAlways() {
        return wsGPSTrackAlways;
    }

    private void setWsReadMessage(String respostaWs) {
        this.ultimReadChatMessage = respostaWs;
    }

    private String getWsReadMessage() {
        return ultimReadChatMessage;
    }

    public String getWsSendFile() {
        return sendFileChat;
    }

    private void setWsSendFile(String respostaWs) {
        this.sendFileChat = respostaWs;
    }

    private void setWsSendMessage(String respostaWs) {
        this.respostaWsSendMessage = respostaWs;
    }

    public String getWsSendMessage() {
        return respostaWsSendMessage;
    }

    private void setWsRespostaNotificacioPushV2(String wsRespostaNotificacioPushV2) {
        this.respostaNotificacioPushV2 = wsRespostaNotificacioPushV2;
    }

    public String getGPSCrearAlarmas() {
        return gPSCrearAlarmas;
    }

    private void setWsGPSCrearAlarmas(String gPSCrearAlarmas) {
        this.gPSCrearAlarmas = gPSCrearAlarmas;
    }

    public String getDeltacartaskset() {
        return deltacartaskset;
    }

    /**
     * Stores the raw answer, then acts only when it equals OK after every double quote is removed.
     * An answer of OK wrapped in quotes and a bare OK both match; "OK " and "ok" do not.
     */
    private void setDeltaCarTask(String deltacartask) {
        this.deltacartask = deltacartask;
        if (deltacartask.replace("\"", "").equals("OK")) {
            //Cas que la resposta sigui OK
            //Cal eliminar la tasca cancel·lada de la llista de tasques
            ArrayList<TascaDeltaCar> tasquesDc = SingletonTasquesDeltaCar.getInstance().getTasquesDeltaCar();
            if (tasquesDc.size() > 0) {
                for (int i = 0; i < tasquesDc.size(); i++) {
                    // Removes the first entry equal, by TascaDeltaCar.equals, to the task marked
                    // for cancellation in SingletonTasquesDeltaCar, writes the list back and
                    // returns at once. Later equal entries stay, and if nothing matches the list
                    // is left as it was.
                    if (tasquesDc.get(i).equals(SingletonTasquesDeltaCar.getInstance().getTascaToCancel())) {
                        tasquesDc.remove(i);
                        SingletonTasquesDeltaCar.getInstance().setTasquesDeltaCar(tasquesDc);
                        return;
                    }
                }
            }
        }
    }

    public String getDeltacartask() {
        return deltacartask;
    }

    private void setSetDeltaCarTask(String deltacartaskset) {
        this.deltacartaskset = deltacartaskset;
    }

    private void setGetDeltaCarFotos(String wsStrJsonDeltaCarFotos) {
        this.wsStrJsonDeltaCarFotos = wsStrJsonDeltaCarFotos;
    }

    public void setDeltaCarTasks(String wsStrJsonDeltaCarTasks) {
        this.wsStrJsonDeltaCarTasks = wsStrJsonDeltaCarTasks;
    }

    public String getWsStrJsonDeltaCarTasks() {
        return wsStrJsonDeltaCarTasks;
    }

    public String getPropostesCarJsonResponse() {
        return propostesCarJsonResponse;
    }

    public void setPropostesCarJsonResponse(String propostesCarJsonResponse) {
        this.propostesCarJsonResponse = propostesCarJsonResponse;
    }

    public String getWsStrJsonDeltaCarFotos() {
        return wsStrJsonDeltaCarFotos;
    }

    /**
     * Formats the text without notifying anyone: value "timeout" with method "wsX" gives "Method
     * wsX, Error timeout".
     */
    public void setErrorWSCalls(String value, String method) {
        this.errorWSCalls = "Method " + method + ", Error " + value;
    }

    /**
     * Expects method and error already joined in one string and only prefixes "Method ". Unlike
     * the two-argument form, it also pushes two items per call: the text prefixed with "[ERROR]:
     * ", then an empty string.
     */
    public void setErrorWSCalls(String MethodAndError) {
        this.errorWSCalls = "Method " + MethodAndError;
        wsRespostaObservablePropostaCar.onNext("[ERROR]: " + MethodAndError);
        wsRespostaObservablePropostaCar.onNext("");
    }

    public String getErrorWSCalls() {
        return errorWSCalls;
    }

    /**
     * Returns true only when test parses as a JSONObject; text that parses as a JSONArray still
     * returns false. For a non-object, both exception messages are joined. They are logged to the
     * Parkeon log with the session only when mostrarError is validaTicket; other labels stay
     * silent.
     */
    private boolean isJSONValid(String test, String mostrarError) {

        Boolean bolIsFormatJSON = false;
        String missatge = "";
        try {
            //Validació JSONObject amb el test
            new JSONObject(test);
            bolIsFormatJSON = true;
        } catch (JSONException ex) {
            missatge = ex.getMessage();
            try {
                //Validació JSONArray amb el test
                new JSONArray(test);
            } catch (JSONException ex1) {
                missatge = missatge + ex1.getMessage();
            }
        }

        if (!bolIsFormatJSON) {
            Boolean mostrarLogValidacio;
            switch (mostrarError) {
                case "validaTicket":
                    //Validació de la resposta de validació de tickets
                    mostrarLogValidacio = true;
                    break;

                default:
                    //En cas que no sigui cap de les definides, per defecte no es mostra el LogValidacio.
                    mostrarLogValidacio = false;
                    break;
            }

            if (mostrarLogValidacio) {
                Utilities.escriureLogParkeon("Error JSON validacio de " + mostrarError + missatge + bolIsFormatJSON, SessionSingleton.getInstance().getSession());
            }
        }

        return bolIsFormatJSON;
    }

    /**
     * Turns the final ticket-validation answer into resultadoValidacioTicketFinal. Text that is
     * not a JSON object is dropped before parsing, and the earlier result stays. A null mat throws
     * at toUpperCase inside the try, where it is caught and logged, so the earlier result again
     * stays. The plate check ignores case, so test1 also selects the fixed answer.
     */
    private void setWsStrJsonValidaticketFinal(String wsStrJsonValidaticketFinal, String mat) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        if (isJSONValid(wsStrJsonValidaticketFinal, "validaTicket")) {

            // The whole answer is logged with the session before parsing.
            Utilities.escriureLogParkeon("Json valid" + wsStrJsonValidaticketFinal, SessionSingleton.getInstance().getSession());
            try {
                //Amb la matrícula TEST1 es fa servir una resposta de prova
                if (mat.toUpperCase().equals("TEST1")) {
                    wsStrJsonValidaticketFinal = "{\"ResultadoValidacion\":{\"statusCorrect\":\"True\", \"formatoJSON\":\"1\", \"ticketId\":\"\", \"minutosRestantes\":\"-7\", \"idTarifa\":\"\", \"descripcionTarifa\":\"\", \"pago\":\"\", \"minutosPagados\":\"\", \"zonaSomId\":\"300001\", \"esReserva\":\"False\", \"listaTickets\":[{\"tiempoInicio\":\"2020/10/26 10:39:13\",\"tiempoFin\":\"2020/11/14 10:00:01\",\"minutosPagados\":\"200\",\"zonaSomId\":\"300001\",\"idTicket\":\"171961350\",\"idTarifa\":\"\",\"descripcionTarifa\":\"\",\"cantidadPago\":\"2,05\",\"fabricanteTicket\":\"Parkeon\",\"esReserva\":false}], \"listaTicketsNoZona\":[], \"listaDenuncias\":[], \"listaTipoResidente\":[], \"listaTipoResidenteOtrasZonas\":[], \"tiemposPorConector\":{\"Parkeon\":\"0,2343499\"}, \"tiempoGlobal\":\"0,2968276\"}}";
                }
                resultadoValidacioTicketFinal = gson.fromJson(wsStrJsonValidaticketFinal, ResultadoValidacion.class);
                // matricula is set only after a successful parse. If fromJson throws, the
                // previous result keeps its plate.
                resultadoValidacioTicketFinal.ResultadoValidacion.matricula = mat;
            } catch (Exception e) {
                // Parse errors and the null-plate case end here. They are printed and logged but
                // not rethrown, so the caller of setMethodRevolver sees no failure.
                e.printStackTrace();
                Utilities.escriureLogParkeon("Error - " + e, SessionSingleton.getInstance().getSession());
            }
        }
    }

    public String getWsStrJsonValidaticketV4() {
        return wsStrJsonValidaticketV4;
    }

    public void setWsStrJsonValidaticketV4(String wsStrJsonValidaticketV4) {
        this.wsStrJsonValidaticketV4 = wsStrJsonValidaticketV4;
    }

    public String getWsStrJsonValidaticketV3() {
        return wsStrJsonValidaticketV3;
    }

    public void setWsStrJsonValidaticketV3(String wsStrJsonValidaticketV3) {
        this.wsStrJsonValidaticketV3 = wsStrJsonValidaticketV3;
    }

    public String getWsFinalitzarNotificacioGrua() {
        return wsFinalitzarNotificacioGrua;
    }

    public void setWsFinalitzarNotificacioGrua(String wsFinalitzarNotificacioGrua) {
        this.wsFinalitzarNotificacioGrua = wsFinalitzarNotificacioGrua;
    }

    public void setWsX1pq(String wsx1p1) {
        this.wsx1p1 = wsx1p1;
    }

    public void setResultadoContador(String resultado) {
        this.resultadoCOntador = resultado;
    }

    public String getResultadoContador() {
        return resultadoCOntador;
    }

    public void setWsX2pq(String wsx2p1) {
        this.wsx2p1 = wsx2p1;
    }

    public String getWsx1p1() {
        return wsx1p1;
    }

    public String getWsx2p1() {
        return wsx2p1;
    }

    public String getWsStrJsonValidaticketV2() {
        return wsStrJsonValidaticketV2;
    }

    public void setWsStrJsonValidaticketV2(String wsStrJsonValidaticketV2) {
        this.wsStrJsonValidaticketV2 = wsStrJsonValidaticketV2;
    }

    public String getWsGetNotificacionsGrua() {
        return wsGetNotificacionsGrua;
    }

    public void setWsGetNotificacionsGrua(String wsGetNotificacionsGrua) {
        this.wsGetNotificacionsGrua = wsGetNotificacionsGrua;
    }

    public static SingletonWsRespostes getInstance() {
        return ourInstance;
    }

    /**
     * Private, so ourInstance stays the only instance.
     */
    private SingletonWsRespostes() {

    }

    public String getWsExisteDenunciaZB() {
        return this.wsExisteDenunciaZB;
    }

    public void setWsExisteDenunciaZB(String wsExisteDenunciaZB) {
        this.wsExisteDenunciaZB = wsExisteDenunciaZB;
    }

    public ResultadoValidacion getWsStrJsonValidaticketFinal() {
        return resultadoValidacioTicketFinal;
    }

    /**
     * Overload for answers that come with one extra string, whose meaning depends on the method.
     * It is the plate for the three wsValidaTicketFinal variants, the second photos answer for
     * wsGetFotos, and the message id for wsAvisSendFile. Unlisted names are ignored.
     */
    public void setMethodRevolver(String metodo, String s, String mat, Context context) {
        switch (metodo) {
            case "wsValidaTicketFinal":
            case "wsValidaTicketFinalGps":
            case "wsValidaTicketFinalGpsPoligono":
                setWsStrJsonValidaticketFinal(s, mat);
                break;
            case "wsGetFotos":
                // Photos are stored before the recupdenfotos broadcast, so a receiver reading
                // getGetfotos gets the new pair. Context must not be null on this path.
                setGetfotos(s, mat);
                Intent intent = new Intent("recupdenfotos");
                intent.putExtra("success", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;
            case "wsAvisSendFile":
                setWsAvisSendFile(s, mat);
                break;
        }
    }

    /**
     * Overload that stores an answer and then announces it with a local broadcast through the
     * given context. It sends tascs for wsGetDeltaCarTasks and propostesCar for
     * wsGetDeltaCarTasksV2, and getMessages via setWsGetMessage. Storing comes first, so receivers
     * read the new value. Unlike the two-argument form, wsGetDeltaCarTasks logs up to 100
     * characters here.
     */
    public void setMethodRevolver(String metode, String resposta, Context context) {
        switch (metode) {
            case "wsGetDeltaCarTasks":
                if (resposta.length() > 100) {
                    Utilities.escriureLogDC(resposta.substring(0, 100));
                } else {
                    Utilities.escriureLogDC(resposta);
                }
                setDeltaCarTasks(resposta);
                Intent intent = new Intent("tascs");
                intent.putExtra("success", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;
            case "wsGetDeltaCarTasksV2":
                setPropostesCarJsonResponse(resposta);
                Intent intentDC = new Intent("propostesCar");
                intentDC.putExtra("success", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentDC);
                break;
            case "wsGetMessage":
                this.setWsGetMessage(resposta, context);
                break;
        }

    }

    public String getWsGetMessage() {
        return this.chatMessages;
    }

    /**
     * Stores the chat answer, then sends a bare getMessages broadcast with no extras; receivers
     * fetch the text through getWsGetMessage.
     */
    public void setWsGetMessage(String respuesta, Context context) {

        this.chatMessages = respuesta;
        Intent intent = new Intent();
        intent.setAction("getMessages");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public AgenteCliente[] getResultadoAgentesCliente() {
        return this.agentesCliente;
    }

}
