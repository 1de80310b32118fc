package com.example.ocr.procesamiento.texto;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.text.TextBlock;

import java.util.ArrayList;

/**
 * Clase generadora de matriculas.
 *
 */
public class GeneradorMatricula {

    /**
     * Tipo enumerado para identificar los paises.
     */
    public enum TipoPais {
        /**
         * value is also the priority used by mayorConcordancia: lower wins. values() yields
         * INDEFINIDO first, and generarMatricula returns an empty result for it.
         */
        INDEFINIDO(99),
        ESPANA(0),
        FRANCIA(1),
        ALEMANIA(2),
        BELGICA(3);

        public final int value;

        TipoPais(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Clase que identifica un tipo de concordancia.
     */
    enum Concordancia{
        /**
         * PESO is the only rule, so mayorConcordancia decides purely by country value.
         */
        PESO,
    }

    /**
     * Clase que identifica una matricula (la licencia):
     */
    public static class Matricula{
        public String licencia;
        public Boolean correcta;
        public TipoPais paisMatricula;

        /**
         * Constructor vacio de objeto Matricula.
         */
        public Matricula(){
            // This is the no-match result: empty text, not correct, INDEFINIDO country.
            licencia = "";
            correcta = false;
            paisMatricula = TipoPais.INDEFINIDO;
        }

        /**
         * Constructor que crea un objeto matricula.
         * @param licencia licencia reconocida
         * @param correcta indica si el prceso ha sido corecto.
         * @param paisMatricula qué pais se ha identificado.
         */

        public Matricula(String licencia, Boolean correcta, TipoPais paisMatricula){
            this.licencia = licencia;
            this.correcta = correcta;
            this.paisMatricula = paisMatricula;
        }

    }
    /**
     * Constructor de la clase generador de matriculas.
     * @param licencia licencia reconocida
     * @param context contexto general de la app.
     */
    public GeneradorMatricula(String licencia, Context context){
        // lineasTexto stays null here, and porBloques false keeps the country builders from
        // reading it.
        this.lineaTexto = licencia;
        porBloques = false;
        pais = TipoPais.INDEFINIDO;
        concordancia = Concordancia.PESO;
        this.context = context;
    }

    /**
     * Constructor de la clase generador de matriculas en un país concreto.
     * @param licencia licencia reconocida
     * @param pais pais a estudiar.
     * @param context contexto general de la app.
     */
    public GeneradorMatricula(String licencia, TipoPais pais, Context context){
        this.lineaTexto = licencia;
        porBloques = false;
        this.pais = pais;
        concordancia = Concordancia.PESO;
        this.context = context;
    }

    /**
     * Constructor de la clase generador de matriculas extraidas por bloques de lineas.
     * @param lineas bloque de texto de las lineas del texto obtenido con el OCR.
     * @param pais pais a estudiar.
     * @param context contexto general de la app.
     */
    public GeneradorMatricula(SparseArray<TextBlock> lineas, TipoPais pais, Context context){
        // lineaTexto stays null here, and porBloques true keeps the country builders from reading
        // it.
        porBloques = true;
        lineasTexto = lineas;
        this.pais = pais;
        concordancia = Concordancia.PESO;
        this.context = context;
    }
    /**
     * Metodo para generar una matricula en uno o varios paises.
     */
    public GeneradorMatricula.Matricula obtenerMatricula(){


        ArrayList<Matricula> matriculasPosibles = new ArrayList<>();

        // Every country is tried, including INDEFINIDO and ALEMANIA, which always give incorrect
        // results.
        if(pais == TipoPais.INDEFINIDO) {
            // Si el país no está definido se comprueban todos

            // Iteracion sobre todos los tipos de país
            for (TipoPais pais : TipoPais.values()) {

                matriculasPosibles.add(generarMatricula(pais));
            }
        }else{
            // El pais está definido
            matriculasPosibles.add(generarMatricula(pais));
        }

        Matricula matricula = mergeResultados(matriculasPosibles);

        return matricula;
    }

    /**
     * Metodo mara finalizar la construccion de la matricula seleccionando aquella con mas concordancia.
     * @param matriculas array de matriculas (uno por pais).
     */
    private Matricula mergeResultados(ArrayList<Matricula> matriculas){
        Matricula matriculaResult = null;

        for(Matricula matricula: matriculas){
            // Only correct results compete. With Spain (0) and Belgium (3) both correct, Spain is
            // kept, and equal values keep the earlier one.
            if(matricula.correcta && mayorConcordancia(matricula, matriculaResult)){
                matriculaResult = matricula;
            }
        }

        // The caller never receives null. When nothing matched, it gets an empty INDEFINIDO
        // Matricula.
        if(matriculaResult != null){
            return matriculaResult;
        }else{
            return new Matricula();
        }
    }

    /**
     * Metodo para comprobar concordancia entre Matricula (SOLO USADO SI HAY CONCORDANCIA).
     * @param matricula1 matricula1
     * @param matricula2 matricula2
     */
    private Boolean mayorConcordancia(Matricula matricula1, Matricula matricula2){
        Boolean acierto = false;

        // A null current best means the first correct candidate is accepted.
        if(matricula2 != null) {
            switch (concordancia) {
                // Strictly lower value wins, so a tie leaves the current result in place.
                case PESO:
                    // Se comprueba que el primer pais tiene una concordancia mayor a la del segundo pais
                    if (matricula1.paisMatricula.getValue() < matricula2.paisMatricula.getValue())
                        acierto = true;
            }
        }else{
            acierto = true;
        }

        return acierto;
    }

    /**
     * Metodo principal que crea una matricula en un país.
     * @param pais pais que se compruba.
     */
    private Matricula generarMatricula(TipoPais pais){
        ConstructorPais cPais;
        switch (pais){
            case ESPANA:
                // getInstance keeps the first context ever passed; later contexts are ignored.
                cPais = ConstructorEspana.getInstance(context);
                break;

            case FRANCIA:
                cPais = ConstructorFrancia.getInstance(context);
                break;

            // There is no builder for this country, so it never produces a correct result.
            case ALEMANIA:
                return new Matricula();

            case BELGICA:
                cPais = ConstructorBelgica.getInstance(context);
                break;

            default:
                return new Matricula();
        }

        // Devolucion del patron PAIS
        return cPais.generaMatricula(lineaTexto, lineasTexto, porBloques);
    }

    SparseArray<TextBlock> lineasTexto; // array de bloques de texto
    String lineaTexto; // linea de texto
    Boolean porBloques; // indica si se trata de bloques o de la linea completa
    TipoPais pais; // indica el tipo de pais que se comprueba
    Concordancia concordancia; // Indica la logica de concordancia

    Context context; // Contexto de la app

}
