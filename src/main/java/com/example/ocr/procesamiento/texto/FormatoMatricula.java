package com.example.ocr.procesamiento.texto;

import android.util.SparseArray;

import androidx.core.util.Pair;

import com.google.android.gms.vision.text.TextBlock;

import java.util.ArrayList;

/**
 * Clase que contiene un formato de matricula. Es decir, una matricula puntual.
 */
public class FormatoMatricula {

    /**
     * Clase que describe cada una de las lineas de la matricula
     */
    public static class Linea{

        /**
         * The count includes hyphen positions. formato uses the codes produced by
         * construirFormatoTexto: l letter, n digit, b newline, g hyphen.
         */
        public Integer nCaracteres; // Numero de caracteres de la linea
        public String formato; // Formato según el tipo de caracteres

        /**
         * Constructor de objeto Linea
         * @param nCaracteres caracteres de la linea
         * @param formato el formato de la linea
         */
        public Linea(Integer nCaracteres, String formato){
            this.nCaracteres = nCaracteres;
            this.formato = formato;
        }

    }


    /**
     * Constructor de un objeto FormatoMatricula.
     * @param tipo tipo de formato
     * @param nLineas numero de lineas del formato
     * @param lineas vector con informacion relativa a las lineas de la matricula
     * @param hayIdentificador indica si presenta identificador inicial
     * @param nCaracteresIdentificador numero de caracteres identificadores
     * @param caracteresIdentificador caracteres del identificador
     * @param identificadorInicialObligatorio si el identificador inicial es obligatorio
     * @param hayIdentificadorFinal indica si presenta identificador final
     * @param nCaracteresIdentificadorFinal numero de caracteres finales del identificador
     * @param caracteresIdentificadorFinal caracteres finales del identificador
     * @param hayGuiones indica si hay guiones --NO USADO--
     * @param nGuiones numero de guiones --NO USADO--
     * @param identificadorKey clave identificadora
     * @param identificadorFinalKey clave final identificadora
     * @param caracteresProhibidos caracteres que no puede tener la matricula
     */
    public FormatoMatricula(String tipo, Integer nLineas, ArrayList<Linea> lineas, Boolean hayIdentificador,
                            Integer nCaracteresIdentificador, String caracteresIdentificador, Boolean identificadorInicialObligatorio,
                            Boolean hayIdentificadorFinal, Integer nCaracteresIdentificadorFinal, String caracteresIdentificadorFinal,
                            Boolean hayGuiones, Integer nGuiones, String identificadorKey, String identificadorFinalKey,
                            ArrayList<String> caracteresProhibidos
    ){
        this.tipo = tipo;
        this.nLineas = nLineas;
        this.lineas = lineas;
        this.hayIdentificador = hayIdentificador;
        this.caracteresIdentificador = caracteresIdentificador;
        this.hayIdentificadorFinal = hayIdentificadorFinal;
        this.caracteresIdentificadorFinal = caracteresIdentificadorFinal;
        this.nCaracteresIdentificador = nCaracteresIdentificador;
        this.nCaracteresIdentificadorFinal = nCaracteresIdentificadorFinal;
        this.casoGuiones = hayGuiones;
        this.nGuiones = nGuiones;
        this.identificadorKey = identificadorKey;
        this.identificadorFinalKey = identificadorFinalKey;
        this.caracteresProhibidos = caracteresProhibidos;
        this.identificadorInicialObligatorio = identificadorInicialObligatorio;
    }

    /**
     * Metodo dar lugar al estudio de un valor en concreto
     * @param licencia la matricula devueleta por el OCR
     * @param linea numero de linea que se está comprobando
     * @param individual indica si la propia matricula cumple o forma parte de un grupo.
     * @param guiones indica si se ignoran los guiones.
     * @param pais el pais al que pertenece
     * @return la licencia resultante y si fue correcto o no.
     */
    public Pair<String, Boolean> cumpleCandidato(String licencia, Integer linea, Boolean individual, Boolean guiones, GeneradorMatricula.TipoPais pais){
        Boolean acierto = false;
        // linea must be a valid index into lineas, or this throws.
        Integer nCaracteresObjetivo = lineas.get(linea).nCaracteres;
        String formato = lineas.get(linea).formato;

        // Single-line formats accept only individual checks, and multi-line formats accept only
        // grouped ones. Otherwise the input is returned unchanged with false.
        if((individual && nLineas == 1) || (!individual && nLineas > 1)) {

            licencia = licencia.replace(" ", ""); // Se quitan los espacios

            // Hyphens are dropped from both the text and the pattern, and the target length
            // becomes the pattern length. For example, "nnnnglll" gives target 7, and "1234-BCD"
            // becomes "1234BCD" of length 7.
            if(guiones){
                licencia = licencia.replace("-", ""); // Se quitan los guiones
                formato = formato.replace("g", ""); // Se quita el formato de los guiones (no se considera)
                nCaracteresObjetivo = formato.length(); // Se actualiza el número de caracteres de la linea
            }

            // Characters that are not letters, digits, newlines or hyphens produce no code, so
            // "AB.12" yields "llnn" and can never equal a 5-code pattern.
            String textoFormato = construirFormatoTexto(licencia); // Se traduce la licencia al formato de identificacion ('letra', 'numero', 'salto de linea', 'guion')

            // When the initial identifier is mandatory, only the identifier branch below can
            // succeed.
            if (licencia.length() == nCaracteresObjetivo && !identificadorInicialObligatorio) { // Si la matricula concuerta con la longitud
                if(textoFormato.equals(formato) && !contieneCaracteresProhibidos(licencia, pais)){ // Si el formato de texto concuerda
                    acierto = true;
                }
            }else if(hayIdentificador && nCaracteresObjetivo + nCaracteresIdentificador == licencia.length()
                    && licencia.substring(0, nCaracteresIdentificador).equals(identificadorKey)){ // Posible identificador inicial con su clave
                // The prefix must equal identificadorKey literally and also match
                // caracteresIdentificador by class. Forbidden characters are checked only after
                // the prefix. The prefix is kept in the result only when it is mandatory.
                if(textoFormato.equals(caracteresIdentificador + formato) && !contieneCaracteresProhibidos(licencia.substring(nCaracteresIdentificador, licencia.length()), pais)){
                    acierto = true;
                    if(!identificadorInicialObligatorio)
                        licencia = licencia.substring(nCaracteresIdentificador, licencia.length());
                }

            }else if(hayIdentificadorFinal && nCaracteresObjetivo + nCaracteresIdentificadorFinal == licencia.length()){
                // Only the suffix's character classes are compared; the suffix is then cut from
                // the returned text.
                if(!identificadorInicialObligatorio && textoFormato.equals(formato + caracteresIdentificadorFinal) && !contieneCaracteresProhibidos(licencia.substring(0, licencia.length() - nCaracteresIdentificadorFinal), pais)){
                    licencia = licencia.substring(0, licencia.length() - nCaracteresIdentificadorFinal);
                    acierto = true;
                }
            }
        }

        return new Pair<>(licencia, acierto);
    }

    /**
     * Metodo que indica si la matricula cumple el formato independientemente de presentar guiones
     * @param licencia matricula del vehiculo
     * @param linea numero de linea que se comprueba
     * @param individual indica si esta formando parte de un grupo (varias lineas)
     */
    public Pair<String, Boolean> cumpleFormato(String licencia, Integer linea, Boolean individual, GeneradorMatricula.TipoPais pais){

        // Hyphens are kept first, so patterns containing g can match literally. Only on failure
        // are hyphens removed from both sides.
        Pair<String, Boolean> infoCandidato = cumpleCandidato(licencia, linea, individual, false, pais); // Se comprueba que la matricula se comprueba sin guiones
        if(!infoCandidato.second){ // Si no ha concordado
            infoCandidato = cumpleCandidato(licencia, linea, individual, true, pais); // Se vuelve a comprobar con el guion
        }

        return infoCandidato;
    }

    /**
     * Metodo para identificar matriculas de varias lineas
     * @param bloquesTexto bloques del texto OCR
     * @param pais informacion sobe el pais actual
     */
    public String generarMatriculaCompuesta(SparseArray<TextBlock> bloquesTexto, GeneradorMatricula.TipoPais pais){
        String licencia = "";
        ArrayList<String> lineasRetorno = new ArrayList<>();

        // Se itera por cada una de las lineas
        for(int i = 0; i < nLineas; i++){
            // Se itera por todos los bloques y lineas
            for(int j = 0; j < bloquesTexto.size(); j++){
                // Every block is tested against every line, and all matches are appended. A block
                // matching two lines counts twice.
                Pair<String, Boolean> infoCandidato = cumpleFormato(bloquesTexto.valueAt(j).getValue(), i, false, pais);

                if(infoCandidato.second){
                    lineasRetorno.add(infoCandidato.first);
                }
            }
        }

        // The result is accepted only when the match count equals nLineas exactly; any extra
        // matches give "". Each line, including the last, ends with a newline.
        if(lineasRetorno.size() == nLineas){
            for(String cadenaLinea: lineasRetorno)
               licencia += cadenaLinea + "\n";
        }

        return licencia;
    }

    public Integer getnLineas() {
        return nLineas;
    }

    /**
     * Metodo que construye el propio formato de texto traduciendo las letras
     * @param texto matricula identificada
     */
    private String construirFormatoTexto(String texto){
        String formatoTexto = "";
        char [] caracteresTexto = texto.toCharArray();

        for(Character caracter: caracteresTexto){

            // isLetter accepts any Unicode letter, not only A to Z.
            if(Character.isLetter(caracter)){
                formatoTexto += "l";
            }else if(Character.isDigit(caracter)){
                formatoTexto += "n";
            }else if(String.valueOf(caracter).matches("\n")){
                formatoTexto += "b";
            }else if(String.valueOf(caracter).matches("-")){
                formatoTexto += "g";
            }
        }

        return formatoTexto;
    }

    /**
     * Metodo que comprueba que la matricula que nos ha devuelto el OCR no contiene algún carácter que jamás puede tener
     * @param texto matricula identificada
     * @param pais informacion sobe el pais actual
     */
    private boolean contieneCaracteresProhibidos(String texto, GeneradorMatricula.TipoPais pais){
        boolean contiene = false;


        // Plain substring containment is used, and the check stops at the first hit. An empty list
        // never reports a forbidden character.
        for(int iterador = 0; iterador < caracteresProhibidos.size() && !contiene; iterador++){
            if(texto.contains(caracteresProhibidos.get(iterador)))
                contiene = true;
        }

        return contiene;
    }

    private String tipo; // Tipo de formato
    private Integer nLineas; // Numero de lineas del formato
    private ArrayList<Linea> lineas; // Lineas definidas para esta matricula

    private Boolean hayIdentificador;
    private Boolean identificadorInicialObligatorio;
    private String caracteresIdentificador;
    private Integer nCaracteresIdentificador;

    private Boolean hayIdentificadorFinal;
    private String caracteresIdentificadorFinal;
    private Integer nCaracteresIdentificadorFinal;

    private Boolean casoGuiones; // NO USADO
    private Integer nGuiones; // NO USADO

    private String identificadorKey;
    private String identificadorFinalKey;

    private ArrayList<String> caracteresProhibidos;

}
