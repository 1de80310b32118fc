/*
 * Sends a person or plate lookup for one identifier (dniOmatricula) to a web service and hands the
 * answer to the rest of the app through shared state. dgtTest picks a method name from dgtType,
 * gathers the institution code and device id, and sends a JSON body built by CridaDgt through a
 * Retrofit interface. Its callbacks pass either the answer text or an ERROR string to
 * saveResponse. saveResponse stores that text in SingletonWsRespostes under the method name, then
 * emits the name on the static rObservable, so listeners learn which answer is ready and read it
 * from the singleton. dgtTest returns before any network answer arrives.
 */
package com.android.SOM_PDA;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.SOM_PDA.Errors.ErrorsHttp;
import com.google.gson.annotations.SerializedName;
import com.utilities.Utilities;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class WsCallsRetrofit {

    private String deviceId;
    private String idTerminal;
    private String dniOmatricula;
    /**
     * Shared by every instance. A PublishSubject delivers only the names emitted after a listener
     * subscribes, so a screen must subscribe before calling dgtTest or it misses the answer, above
     * all on the mock path, which emits before dgtTest returns.
     */
    public static Subject<String> rObservable = PublishSubject.create();
    /**
     * Rebuilt on every dgtTest call from the institution's current lookup URL.
     */
    APIInterface apiInterface;
    private Retrofit client = null;
    /**
     * Read only in the dgtType 1 branch; while it is false the real request is sent.
     */
    private boolean isMockCall = false;

    /**
     * dgtType 0 sends a person lookup and 1 a plate lookup, and dniOmatricula is the identifier
     * sent in both cases.
     */
    public void dgtTest(int dgtType, String dniOmatricula){
        String METHOD_NAME ="";

        this.dniOmatricula = dniOmatricula;
        // The device id and terminal are read from global state on each call, so a change of
        // terminal applies to the next lookup.
        deviceId=Principal.DeviceId;
        idTerminal=SingletonInstitucion.getInstance().getInstitucio().getIdTerminal();


        // idTerminal must not be null, since equals is called on it. Terminals 889 and 003 send a
        // fixed device id, and every other terminal sends Principal.DeviceId.
        if (idTerminal.equals("889")){
            deviceId="YOUR_DEVICE_ID_889";
        }else if (idTerminal.equals("003")){
            deviceId="YOUR_DEVICE_ID_003";

        }
        // A new APIClient, with its own OkHttpClient and logging interceptor, is built on every
        // call. The lookup URL is the base that the @POST paths are resolved against.
        apiInterface = new APIClient(IniciBBDD.institucio.getUrlConsultaMatricula()).getClient().create(APIInterface.class);

        // The name picked here is also the key the answer is stored under and the value emitted on
        // rObservable. For the two lookups that are sent, it equals the endpoint path.
        switch (dgtType)
        {
            case 0:
            {
                METHOD_NAME = "GETPersonaPDA";
                break;
            }
            case 1:
            {
                METHOD_NAME = "GETMatriculaPDA";
                break;
            }
            case 2:
            {
                METHOD_NAME = "GETPropVehiclePDA";
                break;
            }
            case 3:
            {
                METHOD_NAME = "GETEucarisPDA";
                break;
            }
        }

        String URL= IniciBBDD.institucio.getUrlConsultaMatricula();

        String respostaWS="";

        try
        {
          // The result is compared with the text "200" below. If testURL throws, respostaWS stays
          // empty and so counts as a failure.
          respostaWS=Utilities.testURL(URL);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed probe only builds an ErrorsHttp from the method, URL and status; the request
        // below is still sent.
        if(!respostaWS.equals("200"))
        {
            ErrorsHttp errorDgt= new ErrorsHttp(METHOD_NAME, URL,respostaWS);
            errorDgt.getStr_result();
        }

        SingletonInstitucion.getInstance().getInstitucio().getCodInstit();

        if(dgtType==0) {
            CridaDgt dadesCridaDgt;
            dadesCridaDgt = new CridaDgt(IniciBBDD.institucio.getCodInstit(), deviceId, dniOmatricula);
            // METHOD_NAME is reassigned in the switch, so it must be copied into an effectively
            // final local before the anonymous callback can capture it.
            String finalMETHOD_NAME = METHOD_NAME;

            // enqueue returns at once. onResponse or onFailure runs later on the main thread, and
            // each path ends by calling saveResponse.
            apiInterface.wsrGETPersonaPDA(dadesCridaDgt).enqueue(new Callback<RespostaDgtPersona>() {
                @Override
                public void onResponse(Call<RespostaDgtPersona> call, Response<RespostaDgtPersona> response) {

                    // onResponse also runs for HTTP error statuses. Retrofit then gives a null
                    // body, so the dereference below throws and the catch stores ERROR instead.
                    Log.d("resposta_dgt", response.message());

                    try {
                        // If the JSON answer lacks the GETPersonaPDAResult key, the field stays
                        // null and that null is what gets stored.
                        saveResponse(response.body().GETPersonaPDAResult,"GETPersonaPDA");
                    } catch (Exception e) {
                        // The log line records the URL, method, institution code, terminal and
                        // identifier of the failed lookup.
                        Utilities.escriureLogErrorConsulta("onFailure " + URL + ", Method :" + finalMETHOD_NAME + " {" + IniciBBDD.institucio.getCodInstit() + ", " + idTerminal + ", " + dniOmatricula + "} Resposta:" + e.toString());
                        saveResponse("ERROR","GETPersonaPDA");
                    }

                }

                // Retrofit calls this on network errors and also when the body cannot be parsed as
                // JSON.
                @Override
                public void onFailure(Call<RespostaDgtPersona> call, Throwable t) {

                    Log.d("resposta_dgt_error", t.toString());
                    Utilities.escriureLogErrorConsulta("onFailure " + URL + ", Method :" + finalMETHOD_NAME + " {" + IniciBBDD.institucio.getCodInstit() + ", " + idTerminal + ", " + dniOmatricula + "} Resposta:" + t.toString());
                    // finalMETHOD_NAME is GETPersonaPDA here, so success and failure fill the same
                    // slot. The stored text is ERROR followed by the exception message.
                    saveResponse("ERROR "+t.getMessage(),finalMETHOD_NAME);
                }
            });

        }else if (dgtType==1) {
            // With the flag set, a fixed XML answer is stored and published on the caller's thread
            // before dgtTest returns, and no request is sent.
            if (isMockCall) {
                saveResponse("<?xml version=\\\"1.0\\\" encoding=\\\"ISO-8859-1\\\"?><vehiculo xmlns:fn=\\\"http://www.w3.org/2005/xpath-functions\\\" xmlns:xs=\\\"http://www.w3.org/2001/XMLSchema\\\" xmlns:fo=\\\"http://www.w3.org/1999/XSL/Format\\\"><datosGenerales><descripcionVehiculo><bastidor>VTEST000000000000</bastidor><marca><codigo>00886</codigo><descripcion>HONDA</descripcion></marca><modelo>XL 125</modelo><nive/><paisProcedencia><codigo/><descripcion/></paisProcedencia><servicio><codigo>B00</codigo><descripcion>PART-SIN ESPECIFICAR</descripcion></servicio><tipoIndustria><codigo>0400</codigo><descripcion>0400</descripcion></tipoIndustria><tipoVehiculo><codigo>50</codigo><descripcion>MOTOCICL.2 RUEDAS S.SID.</descripcion></tipoVehiculo></descripcionVehiculo><domicilioVehiculo><calle>CALLE EJEMPLO                                           , NU: 7</calle><codPostal>07500</codPostal><municipio>MANACOR</municipio><provincia><codigo>PM</codigo><descripcion>ILLES BALEARS</descripcion></provincia><pueblo/></domicilioVehiculo><domicilioVehiculoIne><bloque/><codPostal>07500</codPostal><escalera/><hm/><km/><municipio>MANACOR</municipio><numeroVia>7</numeroVia><planta/><portal/><provincia><codigo>PM</codigo><descripcion>ILLES BALEARS</descripcion></provincia><pueblo/><puerta/><tipoVia>CALLE</tipoVia><via>EJEMPLO</via></domicilioVehiculoIne><fechasControl><fechaItv>2021-03-28T00:00:00+01:00</fechaItv><fechaMatriculacion>2004-12-21T00:00:00+01:00</fechaMatriculacion><fechaPrimeraMatriculacion>2004-12-21T00:00:00+01:00</fechaPrimeraMatriculacion></fechasControl><indicadores><bajaDefinitiva/><bajaTemporal/><cargaEEFF/><embargo/><excesoPesoDimension/><importacion/><incidencias/><limitacionDisposicion/><posesion/><precinto/><puertoFranco/><reformas>N</reformas><renting>N</renting><subasta>N</subasta><sustraccion/><tutela/></indicadores><listaCotitulares/><matriculacion><claseMatriculacion><codigo>0</codigo><descripcion>ORDINARIA</descripcion></claseMatriculacion><fechaMatriculacion>2004-12-21T00:00:00+01:00</fechaMatriculacion><jefatura><codigo>PM</codigo><descripcion>ILLES BALEARS</descripcion></jefatura><matricula>0000BBB</matricula><sucursal><codigo>0</codigo><descripcion/></sucursal></matriculacion><titular><datosPersona><identificacionPFisica><apellido1>FICTICIO</apellido1><apellido2>PRUEBA</apellido2><fechaNacimiento>1970-01-01T00:00:00+01:00</fechaNacimiento><idDocumento>00000000T</idDocumento><indicadorDevPF>false</indicadorDevPF><nombre>USUARIO</nombre><sexo>V</sexo></identificacionPFisica><identificacionPJuridica><indicadorDevPJ>false</indicadorDevPJ></identificacionPJuridica><personaFisica><apellido1>FICTICIO</apellido1><apellido2>PRUEBA</apellido2><fechaNacimiento>1970-01-01T00:00:00+01:00</fechaNacimiento><idDocumento>00000000T</idDocumento><indicadorDevPF>false</indicadorDevPF><nombre>USUARIO</nombre><sexo>V</sexo></personaFisica><personaJuridica><indicadorDevPJ>false</indicadorDevPJ></personaJuridica></datosPersona><domicilio><calle>CALLE EJEMPLO                                           , NU: 7</calle><codPostal>07500</codPostal><municipio>MANACOR</municipio><provincia><codigo>PM</codigo><descripcion>ILLES BALEARS</descripcion></provincia><pueblo/></domicilio><domicilioIne><bloque/><codPostal>07500</codPostal><escalera/><hm/><km/><municipio>MANACOR</municipio><numeroVia>7</numeroVia><planta/><portal/><provincia><codigo>PM</codigo><descripcion>ILLES BALEARS</descripcion></provincia><pueblo/><puerta/><tipoVia>CALLE</tipoVia><via>EJEMPLO</via></domicilioIne></titular></datosGenerales><datosTecnicos><carroceria/><catHomologacion>L3e</catHomologacion><color><codigo/><descripcion>NO DISPONIBLE</descripcion></color><combustibleEmisiones><autonomiaElectrica/><categoriaElectrica/><codigoEco/><codos>0.0</codos><ecoInnovacion/><nivelEmisiones>EURO II</nivelEmisiones><propulsion><codigo>0</codigo><descripcion>GASOLINA</descripcion></propulsion><reduccionEco/><tipoAlimentacion><codigo/><descripcion/></tipoAlimentacion></combustibleEmisiones><distancias/><fabricante/><masas><masaMaxTecnica>0</masaMaxTecnica><masaServicio>199</masaServicio><pesoMaximo>347</pesoMaximo><tara>167</tara></masas><numHomologacion>E9*92/61*0053</numHomologacion><plazas><mixtas>000</mixtas><normales>2</normales><numPlazasPie>0</numPlazasPie></plazas><potencias><cilindrada>125.0</cilindrada><potenciaFiscal>1.91</potenciaFiscal><potenciaNetaMax>64.0</potenciaNetaMax><relPotenciaPeso>0.16</relPotenciaPeso></potencias><procedencia><codigo>0</codigo><descripcion>FAB.NACIONAL</descripcion></procedencia><tipoItv>E8ST</tipoItv><datosTarjetaItv/></datosTecnicos><datosResponsables/><datosTramites><listaRematriculaciones/><listaTransferencias><transferencia><fechaTransferencia>2018-09-20T00:00:00+02:00</fechaTransferencia><idDocumentoAnterior>00000001R</idDocumentoAnterior><jefatura><codigo>PM</codigo><descripcion>ILLES BALEARS</descripcion></jefatura><sucursal><codigo>0</codigo><descripcion/></sucursal></transferencia></listaTransferencias><matriculacionTemporal/></datosTramites><datosAdministrativos><listaAvisos/><listaDenegatorias/><listaImpagos/><listaLimitaciones/></datosAdministrativos><datosITVReformas><listaItvs><itv><anotacion>0</anotacion><cuentaHoras>0</cuentaHoras><estacion>07005</estacion><fechaCaducidad>2021-03-28T00:00:00+01:00</fechaCaducidad><fechaFinAnterior>2019-03-26T00:00:00+01:00</fechaFinAnterior><fechaItv>2019-03-26T00:00:00+01:00</fechaItv><kilometraje>4446</kilometraje><motivoItv><codigo>P</codigo><descripcion>PERIODICA</descripcion></motivoItv><listaDefectosItv/><provincia><codigo>PM</codigo><descripcion/></provincia><resultadoItv><codigo>F</codigo><descripcion>FAVORABLE</descripcion></resultadoItv></itv><itv><anotacion>0</anotacion><cuentaHoras>0</cuentaHoras><estacion>07005</estacion><fechaCaducidad>2019-03-28T00:00:00+01:00</fechaCaducidad><fechaFinAnterior>2017-03-28T00:00:00+02:00</fechaFinAnterior><fechaItv>2017-03-28T00:00:00+02:00</fechaItv><kilometraje>3866</kilometraje><motivoItv><codigo>P</codigo><descripcion>PERIODICA</descripcion></motivoItv><listaDefectosItv/><provincia><codigo>PM</codigo><descripcion/></provincia><resultadoItv><codigo>F</codigo><descripcion>FAVORABLE</descripcion></resultadoItv></itv><itv><anotacion>0</anotacion><cuentaHoras>0</cuentaHoras><estacion/><fechaCaducidad>2009-12-21T00:00:00+01:00</fechaCaducidad><kilometraje>0</kilometraje><motivoItv><codigo>M</codigo><descripcion>PREVIA MATRIC.</descripcion></motivoItv><listaDefectosItv/><provincia><codigo>  </codigo><descripcion/></provincia><resultadoItv><codigo>F</codigo><descripcion>FAVORABLE</descripcion></resultadoItv></itv></listaItvs><listaReformas/></datosITVReformas><datosSeguros><listaSeguros><seguro><contratoSeguro><codigo/><descripcion/></contratoSeguro><entidad><codigo>C109</codigo><descripcion>ALLIANZ,CIA.SEGUROS Y REASEGUROS,SA</descripcion></entidad><fechaInicio>2019-06-06T00:00:00+02:00</fechaInicio></seguro><seguro><contratoSeguro><codigo/><descripcion/></contratoSeguro><entidad><codigo>C109</codigo><descripcion>ALLIANZ,CIA.SEGUROS Y REASEGUROS,SA</descripcion></entidad><fechaFin>2019-06-05T00:00:00+02:00</fechaFin><fechaInicio>2018-09-03T00:00:00+02:00</fechaInicio></seguro><seguro><contratoSeguro><codigo/><descripcion/></contratoSeguro><entidad><codigo>C058</codigo><descripcion>MAPFRE FAMILIAR, CIA SGS Y REASGS.</descripcion></entidad><fechaFin>2017-12-27T00:00:00+01:00</fechaFin><fechaInicio>2004-12-28T00:00:00+01:00</fechaInicio></seguro></listaSeguros></datosSeguros><listaVehiculos/><datosSeguridad><listaElementosSeguridad/><ncap><adultos>0.0</adultos><menores>0.0</menores><peatones>0.0</peatones><seguridad>0.0</seguridad><global>0.0</global></ncap></datosSeguridad><datosLibroTaller><listaDetalleIncidencias/></datosLibroTaller></vehiculo>",METHOD_NAME);
                return;
            }
            CridaDgt dadesCridaDgt;
            // Same body as the person lookup, so the identifier again goes out as both matricula
            // and DNI.
            dadesCridaDgt = new CridaDgt(IniciBBDD.institucio.getCodInstit(), deviceId, dniOmatricula);

            String finalMETHOD_NAME1 = METHOD_NAME;
            apiInterface.wsrGETMatriculaPDA(dadesCridaDgt).enqueue(new Callback<RespostaDgt>() {
                @Override
                public void onResponse(Call<RespostaDgt> call, Response<RespostaDgt> response) {

                    Log.d("resposta_dgt", response.message());

                    try {
                        // A null body from an HTTP error status throws here and lands in the
                        // catch. Unlike the person branch, this branch writes nothing to the error
                        // log.
                        saveResponse(response.body().GETMatriculaPDAResult,finalMETHOD_NAME1);
                    }catch (Exception e) {
                        saveResponse("ERROR",finalMETHOD_NAME1);
                    }
                }

                @Override
                public void onFailure(Call<RespostaDgt> call, Throwable t) {

                    // Network and parse failures store plain ERROR, without the exception message.
                    saveResponse("ERROR",finalMETHOD_NAME1);
                    Log.d("resposta_dgt_error",t.toString());
                }
            });


        }
    }

    /**
     * Stores first and emits second: a listener reacting to the name reads the answer from
     * SingletonWsRespostes, so swapping the two lines could let it read a missing or older value.
     * It runs on the main thread when called from the callbacks and on the caller's thread when
     * called from the mock path.
     */
    public void saveResponse(String resposta, String methodName){
        SingletonWsRespostes.getInstance().setMethodRevolver(methodName,resposta);
        WsCallsRetrofit.rObservable.onNext(methodName);
    }

    /**
     * Gson target for the person answer: the whole answer text arrives as one string under the
     * JSON key GETPersonaPDAResult.
     */
    class RespostaDgtPersona{

        @SerializedName("GETPersonaPDAResult")
        public String GETPersonaPDAResult;
    }

    /**
     * Gson target for the plate answer, read from the JSON key GETMatriculaPDAResult.
     */
    class RespostaDgt {

        @SerializedName("GETMatriculaPDAResult")
        public String GETMatriculaPDAResult;
    }

    class CridaDgt{

        @SerializedName("instituciocurta")
        public String instituciocurta;
        @SerializedName("DeviceId")
        public String DeviceId;
        @SerializedName("matricula")
        public String matricula;
        @SerializedName("DNI")
        public String DNI;

        /**
         * The third argument fills both matricula and DNI, so one constructor serves both lookups.
         */
        public CridaDgt(String instituciocurta, String deviceId, String matricula) {

            this.instituciocurta=instituciocurta;
            DeviceId=deviceId;
            this.matricula=matricula;
            this.DNI=matricula;
        }

        /**
         * Types 0 and 1 give the same text; any other type gives a message that names the type.
         */
        public String getObjectAsString(int type){
            if(type==0){
                return "instituciocurta:" + instituciocurta +
                        ",DeviceId:" + deviceId +
                        ",matricula:" + matricula +
                        ",DNI:" + dniOmatricula;
            }else if (type==1){
                return "instituciocurta:" + instituciocurta +
                        ",DeviceId:" + deviceId +
                        ",matricula:" + matricula +
                        ",DNI:" + dniOmatricula;
            }
            return "no hi ha method amb type"+String.valueOf(type);
        }
    }

    /**
     * Retrofit builds the implementation from these annotations. Each path is relative to the base
     * URL given to APIClient.
     */
    interface APIInterface{

        /**
         * Sends CridaDgt as JSON and parses the answer into RespostaDgt.
         */
        @Headers("Content-Type: application/json")
        @POST("GETMatriculaPDA")
        Call<RespostaDgt> wsrGETMatriculaPDA(@Body CridaDgt object);

        @Headers("Content-Type: application/json")
        @POST("GETPersonaPDA")
        Call<RespostaDgtPersona> wsrGETPersonaPDA(@Body CridaDgt object);

        /**
         * Form-encoded overload of the person lookup, told apart by its parameter list. It sends
         * three fields and declares a String answer.
         */
        @FormUrlEncoded
        @POST("GETPersonaPDA")
        Call<String> wsrGETPersonaPDA(
                @Field("instituciocurta") String codInstit,
                @Field("DeviceId") String deviceId,
                @Field("DNI") String dniOmatricula);

    }

    class APIClient
    {
        private Retrofit retrofit = null;

        private String baseUrl = "";

        /**
         * The constructor only stores the URL; getClient does the building.
         */
        public APIClient(String url) {
            this.baseUrl = url;
            retrofit = null;
        }

        /**
         * Each call builds a new OkHttpClient and Retrofit and overwrites the field, so nothing is
         * shared between calls. Retrofit's builder throws if the base URL has a path that does not
         * end in '/'.
         */
        Retrofit getClient() {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY level writes the headers and full bodies of every request and answer to the
            // log, including the identifier.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();

            retrofit = new retrofit2.Retrofit.Builder()
                    .baseUrl(this.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    // Answers are delivered on the main thread, where the screens touch their
                    // views, whatever platform Retrofit detects.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();

            return retrofit;
        }
    }

}
