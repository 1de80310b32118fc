package com.example.ocr.utilidades;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.example.ocr.procesamiento.texto.FormatoMatricula;
import com.example.ocr.procesamiento.texto.GeneradorMatricula;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads plate formats and camera settings from XML files in the somOCR folder of external storage.
 * Each public read returns defaults or partial results instead of throwing.
 */
public class HelperFicheros {

    private static HelperFicheros helperFicheros = null; //Singleton

    //Enum
    public enum TagsFormatosMatricula{
        /**
         * The string values are the tag names in the XML files; changing one stops that tag from
         * being read in existing files.
         */
        formatos("formatos"),
        placa("placa"),
        tipo("tipo"),
        lineas("lineas"),
        linea("linea"),
        caracteres("caracteres"),
        formato("formato"),
        identificador("identificador"),
        nCaracteres_identificador("nCaracteres_identificador"),
        caracteres_identificador("caracteres_identificador"),
        identificador_final("identificador_final"),
        nCaracteres_identificador_final("nCaracteres_identificador_final"),
        caracteres_identificador_final("caracteres_identificador_final"),
        caso_guiones("caso_guiones"),
        nGuiones("nGuiones"),
        identificador_key("identificador_key"),
        identificador_final_key("identificador_final_key"),
        caracter("caracter"),
        /**
         * The constant name differs from its tag, which is "id_obligatorio" in the file.
         */
        idInicialObligatorio("id_obligatorio");

        public final String value;

        TagsFormatosMatricula(String value){
            this.value = value;
        }

        public String getValue(){
            return value;
        }

    }

    public enum  TagsConfiguracionSomOcr{
        tag_inicial("ConfiguracionSomOCRFinal"),
        tag_preferencias_globales("PreferenciasGlobales"),
        tag_preferencias_camara("PreferenciasCamara"),
        tag_x10("x10"),
        tag_x5("x5"),
        tag_captura_imagen("CapturarImagen"),
        tag_fps("Fps"),
        autofocus("autofocus");

        public final String value;

        TagsConfiguracionSomOcr(String value){
            this.value = value;
        }

        public String getValue(){
            return value;
        }
    }

    private Context context; //context

    private HelperFicheros(Context context){
        this.context = context;
    }

    /**
     * Keeps the first context given; contexts passed on later calls are ignored.
     */
    public static HelperFicheros getInstance(Context context){
        if(helperFicheros ==null){
            helperFicheros = new HelperFicheros(context);
        }
        return helperFicheros;
    }

    /*
    * Función encargada de importar todos los ficheros de formatos y obtener un hashmap con
    * todos los formatos de cada país
    * */
    public Map<GeneradorMatricula.TipoPais, ArrayList<FormatoMatricula>>importarTodosFormatos(){
        // Every TipoPais gets an entry, INDEFINIDO included, so looking up any country in this map
        // never gives null.
        Map<GeneradorMatricula.TipoPais, ArrayList<FormatoMatricula>> dic = new HashMap<>();

        //Añadimos cada país al hashMap
        for(GeneradorMatricula.TipoPais tp: GeneradorMatricula.TipoPais.values()){

            dic.put(tp, importarFormatosPais(tp));
        }
        return dic;
    }

    /*
    * Función encargada de importar un fichero con el formato concreto para un país que se pasa como arguemento
    * */
    public ArrayList<FormatoMatricula> importarFormatosPais(GeneradorMatricula.TipoPais pais){
        ArrayList<FormatoMatricula> matriculas = new ArrayList<>(); //Se debe de devolver al menos un array vacío
        try{
            //Path a la carpeta y ficheros a cargar
            String pathFormatos = Environment.getExternalStorageDirectory().getAbsolutePath() + "/somOCR/FormatosMatriculas/";

            XmlPullParser parser = Xml.newPullParser();

            //Obtenemos el path al fichero
            File file = null;
            // INDEFINIDO matches no case, so file stays null and file.exists() throws; the catch
            // and finally then return the empty list.
            switch (pais){
                case ESPANA:
                    file=new File(pathFormatos+"formatos_espana.xml");
                    break;
                case FRANCIA:
                    file=new File(pathFormatos+"formatos_francia.xml");
                    break;
                case BELGICA:
                    file=new File(pathFormatos+"formatos_belgica.xml");
                    break;
            }

            //Si existe, obtenemos su contenido
            if(file.exists()){
                InputStream is = new FileInputStream(file);
                try {
                    parser.setInput(is, null);

                    // The builder catches its own errors and returns the formats it read before a
                    // failure.
                    matriculas=construirFormatoMatriculas(parser);
                } finally {
                    //Close de los recursos
                    is.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Returning from finally means a list is always returned, even after an exception.
            return matriculas;
        }
    }

    public Configuracion.ConfiguracionCamara obtenerConfiguracionCamara(){
        Configuracion.ConfiguracionCamara conf = new Configuracion.ConfiguracionCamara();
        try{
            //Path a la carpeta y ficheros a cargar
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/somOCR/configuracion_ocr.xml";

            XmlPullParser parser = Xml.newPullParser();

            //Obtenemos el path al fichero
            File file = new File(path);

            //Si existe, obtenemos su contenido
            if(file.exists()){
                InputStream is = new FileInputStream(file);
                try {
                    parser.setInput(is, null);

                    // The builder returns defaults, or the last complete PreferenciasCamara block,
                    // when the file cannot be fully read.
                    conf=construirFormatoConfiguracion(parser);
                } finally {
                    //Close de los recursos
                    is.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            return conf;
        }
    }

    /*
    * Función encargada de recorrer el fichero XML y obtener una ArrayList con los FormatoMatricula obtenidos
    * */
    private ArrayList<FormatoMatricula> construirFormatoMatriculas(XmlPullParser parser){
        // Walks the file event by event. The current tag name is kept in name, each TEXT event
        // goes to the variable matching that name, and a plate is added when its placa tag closes.
        ArrayList<FormatoMatricula> formatoMatriculas = new ArrayList<>();

        try {
            //Situamos la posición en la etiqueta inicial
            int eventType;
            // Moves to the root element so the loop starts on its START_TAG.
            parser.nextTag();
            //Variables temporales que almacenaban los datos obtenidos para posteriormente construir un objeto FormatoMatricula
            //Ademas de ciertas variables para el control del algoritmo
            String tipo="";
            Integer numLineas=0;
            //caracteres por línea formato matrícula
            Integer nCaracteres=0;
            String formato="";
            //parámetros localización identificador
            Boolean identificadorEnMatricula=false;
            Integer nCaracteresIdentificador=0;
            String caracteresIdentificador="";
            //parámetros identificador final
            Boolean identificadorFinalEnMatricula=false;
            Integer nCaracteresIdentificadorFinal=0;
            String caracteresIdentificadorFinal="";
            //caso dos partes comprando con prefijo '-'
            Boolean casoGuiones=false;
            Integer nGuiones=0;
            //Identificadores "mágicos"
            String identificador="";
            String identificadorFinal="";
            //array con caracteres a eliminar de la matrícula
            ArrayList<String> caracteres=new ArrayList<>();
            //Obligatoriedad de que exista un identificador inicial
            Boolean idInicialObligatorio=false;

            //Vars temporales
            ArrayList<FormatoMatricula.Linea> lineas = new ArrayList<>();
            String name="";
            String text="";
            //Lectura del fichero
            eventType = parser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT){
                //Lectura del código que nos vamos encontrando en el xml
                if(eventType == XmlPullParser.START_TAG){
                    name = parser.getName();
                }else if(eventType == XmlPullParser.END_TAG){
                    //Añadimos los datos recolectados a la lista de formatos
                    name = parser.getName();

                    //Si el tag es placa, insertamos el objeto de FormatoMatricula en la lista con todos los datos
                    if(name.equals(TagsFormatosMatricula.linea.getValue())){
                        // Each linea takes the current nCaracteres and formato, so those tags must
                        // appear before the closing linea tag.
                        lineas.add(new FormatoMatricula.Linea(nCaracteres, formato));
                    }
                    // A placa that lacks tipo, lineas, caracteres or formato is skipped; its data
                    // is still cleared so it does not reach the next placa.
                    if(name.equals(TagsFormatosMatricula.placa.getValue()) &&
                            !tipo.equals("") && numLineas!=0 && nCaracteres!=0 && !formato.equals("")){

                        //creado para su insertado en el array
                        FormatoMatricula fm=null;
                        // New lists are created after this call, so tags read later never change
                        // the lists passed here.
                        formatoMatriculas.add(
                                fm =new FormatoMatricula(tipo, numLineas, lineas, identificadorEnMatricula,
                                        nCaracteresIdentificador, caracteresIdentificador,
                                        idInicialObligatorio,
                                        identificadorFinalEnMatricula, nCaracteresIdentificadorFinal,
                                        caracteresIdentificadorFinal, casoGuiones, nGuiones,
                                        identificador, identificadorFinal, caracteres));
                    }
                    if(name.equals(TagsFormatosMatricula.placa.getValue())){
                        //reinicializamos las variables
                        lineas = new ArrayList<>();
                        tipo="";
                        numLineas=0;
                        nCaracteres=0;
                        formato="";
                        identificadorEnMatricula=false;
                        identificadorFinalEnMatricula=false;
                        casoGuiones=false;
                        nGuiones=0;
                        //parámetros identificador final
                        nCaracteresIdentificadorFinal=0;
                        //parámetros localización identificador
                        nCaracteresIdentificador=0;
                        idInicialObligatorio=false;
                        //array con caracteres a eliminar de la matrícula
                        caracteres=new ArrayList<>();
                        caracteresIdentificador="";
                        caracteresIdentificadorFinal="";
                        //Identificadores "mágicos"
                        identificador="";
                        identificadorFinal="";
                    }
                }else if(eventType == XmlPullParser.TEXT){
                    //Si alcanzamos a un tag de texto, obtenemos su contenido y lo insertamos en el objeto de tipo Formato
                    text = parser.getText();
                    //Controlador de las diferentes variables que vamos obteniendo
                    if(name.equals(TagsFormatosMatricula.tipo.getValue())){
                        tipo=text;
                    }else if(name.equals(TagsFormatosMatricula.lineas.getValue())){
                        // A non-numeric value throws here; the loop stops and only placas already
                        // closed are returned.
                        numLineas=Integer.parseInt(text);
                    }else if (name.equals(TagsFormatosMatricula.caracteres.getValue())){
                        nCaracteres=Integer.parseInt(text);
                    }else if (name.equals(TagsFormatosMatricula.formato.getValue())){
                        formato=text;
                    }else if (name.equals(TagsFormatosMatricula.identificador.getValue())){
                        identificadorEnMatricula=Boolean.parseBoolean(text);
                    }else if (name.equals(TagsFormatosMatricula.caracteres_identificador.getValue())){
                        caracteresIdentificador=text;
                    }else if (name.equals(TagsFormatosMatricula.nCaracteres_identificador.getValue())){
                        nCaracteresIdentificador=Integer.parseInt(text);
                    }else if (name.equals(TagsFormatosMatricula.identificador_final.getValue())){
                        identificadorFinalEnMatricula=Boolean.parseBoolean(text);
                    }else if (name.equals(TagsFormatosMatricula.caracteres_identificador_final.getValue())){
                        caracteresIdentificadorFinal=(text);
                    }else if (name.equals(TagsFormatosMatricula.nCaracteres_identificador_final.getValue())){
                        nCaracteresIdentificadorFinal=Integer.parseInt(text);
                    }else if (name.equals(TagsFormatosMatricula.nGuiones.getValue())){
                        nGuiones=Integer.parseInt(text);
                    }else if (name.equals(TagsFormatosMatricula.caso_guiones.getValue())){
                        casoGuiones=Boolean.parseBoolean(text);
                    }else if (name.equals(TagsFormatosMatricula.identificador_final_key.getValue())){
                        identificadorFinal=(text);
                    }else if (name.equals(TagsFormatosMatricula.identificador_key.getValue())){
                        identificador=(text);
                    }else if (name.equals(TagsFormatosMatricula.caracter.getValue())){
                        // Each caracter tag adds one entry; repeated tags accumulate until the
                        // placa closes.
                        caracteres.add(text);
                    }else if (name.equals(TagsFormatosMatricula.idInicialObligatorio.getValue())){
                        idInicialObligatorio=(Boolean.parseBoolean(text));
                    }
                }
                // After an end tag, or on the container tags formatos and placa, nextTag skips the
                // whitespace between tags. Otherwise next is used, so that a leaf tag's text
                // arrives as a TEXT event. An empty leaf tag yields no TEXT, so its variable keeps
                // its old value. Non-whitespace text where nextTag runs throws and ends the read.
                if(eventType == XmlPullParser.END_TAG || name.equals(TagsFormatosMatricula.formatos.getValue())
                || name.equals(TagsFormatosMatricula.placa.getValue())){
                    eventType = parser.nextTag();
                }else{
                    eventType = parser.next();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // After a failure this holds only the placas closed before the error.
        return formatoMatriculas;
    }

    /**
     * Same event walk for configuracion_ocr.xml: leaf tag values are collected and applied when
     * PreferenciasCamara closes.
     */
    private Configuracion.ConfiguracionCamara construirFormatoConfiguracion(XmlPullParser parser){
        Configuracion.ConfiguracionCamara conf = new Configuracion.ConfiguracionCamara();
        try{
            int eventType;
            parser.nextTag();

            String name="";
            String text = "";

            boolean x10=false, x5= false, capturarImagen=false, autofocus=false;
            // Matches the ConfiguracionCamara default, used when no Fps tag is present.
            int fps=30;

            //Lectura del fichero
            eventType = parser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT){
                //Lectura del código que nos vamos encontrando en el xml
                if(eventType == XmlPullParser.START_TAG){
                    name = parser.getName();
                }else if(eventType == XmlPullParser.END_TAG){
                    name = parser.getName();

                    //Si el tag es PreferenciasCamara, construimos la configuración con los datos recolectados
                    if(name.equals(TagsConfiguracionSomOcr.tag_preferencias_camara.getValue())){
                        // Any value read before this close counts, even outside the block; if the
                        // block never closes, the defaults are returned.
                        conf = new Configuracion.ConfiguracionCamara(x10, x5, capturarImagen, fps, autofocus);
                    }
                }else if(eventType == XmlPullParser.TEXT){
                    //Si alcanzamos a un tag de texto, obtenemos su contenido
                    text = parser.getText();
                    //Controlador de las diferentes variables que vamos obteniendo
                    if(name.equals(TagsConfiguracionSomOcr.tag_captura_imagen.getValue())){
                        capturarImagen=Boolean.parseBoolean(text);
                    }else if(name.equals(TagsConfiguracionSomOcr.tag_fps.getValue())){
                        fps=Integer.parseInt(text);
                    }else if(name.equals(TagsConfiguracionSomOcr.tag_x5.getValue())){
                        x5=Boolean.parseBoolean(text);
                    }else if(name.equals(TagsConfiguracionSomOcr.tag_x10.getValue())){
                        x10=Boolean.parseBoolean(text);
                    }else if (name.equals(TagsConfiguracionSomOcr.autofocus.getValue())){
                        autofocus = Boolean.parseBoolean(text);
                    }
                }
                // The root, PreferenciasGlobales and PreferenciasCamara hold only child tags, so
                // nextTag skips their whitespace; leaf tags use next to reach their text.
                if(eventType == XmlPullParser.END_TAG || name.equals(TagsConfiguracionSomOcr.tag_inicial.getValue()) ||
                        name.equals(TagsConfiguracionSomOcr.tag_preferencias_camara.getValue()) ||
                        name.equals(TagsConfiguracionSomOcr.tag_preferencias_globales.getValue())){
                    eventType = parser.nextTag();
                }else{
                    eventType = parser.next();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Returns the defaults, or the last PreferenciasCamara built before an error.
            return conf;
        }
    }

}
