package com.example.ocr.procesamiento.texto;

import android.content.Context;
import android.util.SparseArray;

import androidx.core.util.Pair;

import com.example.ocr.utilidades.Formatos;
import com.google.android.gms.vision.text.TextBlock;

import java.util.List;

/**
 * Clase creadora de matriculas que obtiene una matricula puntual para el país de España.
 * Usa el patrón "Singleton" para evitar usar demasiados recursos.
 */
public class ConstructorEspana implements ConstructorPais {

    /**
     * Constructor que obtiene el contexto principal de la app.
     * @param context contexto de la app en cada momento.
     */
    private ConstructorEspana(Context context){
        // The formats list is read once here. Because the instance is cached, later calls never
        // reload it.
        this.context = context;
        formatos = Formatos.getInstance(context).obtenerFormatosPais(GeneradorMatricula.TipoPais.ESPANA);
    }

    /**
     * Constructor estatico que obtiene una instancia del constructor.
     * Si no existe, se crea una nueva.
     * @param context el contexto principal de la app.
     * @return una instancia de este objeto.
     */
    public static ConstructorEspana getInstance(Context context){
        // The instance is created lazily without synchronization. The first context passed is the
        // one kept for every later call.
        if(constructorEspana == null)
            constructorEspana = new ConstructorEspana(context); // Si no existe, creo una nueva instancia

        return constructorEspana;
    }

    private static ConstructorEspana constructorEspana; // Instancia del constructor de esta clase

    private Context context; // Contexto actual
    private List<FormatoMatricula> formatos = null; // Formatos que existen para el país de España


    @Override
    public GeneradorMatricula.Matricula generaMatricula(String licencia, SparseArray<TextBlock> lineasTexto, Boolean porBloques) {

        // Si se trata de bloques
        if (porBloques) {
            GeneradorMatricula.Matricula matricula = null;
            boolean acierto = false; // Indica la existencia de acierto
            int iterador = 0;

            // Blocks are tried in SparseArray index order, and the first block that matches a
            // single-line format wins.
            while (!acierto && iterador < lineasTexto.size()) { // Mientras no tenga acierto y queden bloques
                matricula = realizarDeteccionSimple(lineasTexto.valueAt(iterador).getValue()); // Se realiza una deteccion simple sobre el bloque y se guarda la matricula obtenida
                acierto = matricula.correcta; // Se activa el acierto si se ha obtenido correctamente
                iterador++;
            }

            // Si no se obtuvo ningun acierto
            if (!acierto) {
                // This also runs when there are no blocks, so the returned Matricula is never
                // null.
                matricula = realizarDeteccionCompuesta(lineasTexto);
            }

            return matricula;

        }else{
            return realizarDeteccionSimple(licencia);
        }
    }

    @Override
    public GeneradorMatricula.Matricula realizarDeteccionCompuesta(SparseArray<TextBlock> lineas){
        String licencia = "";
        boolean acierto = false;
        int iterador = 0;

        // Iteracion sobre los formatos
        while(iterador < formatos.size() && !acierto){

            FormatoMatricula formatoMatricula = formatos.get(iterador);

            // When a single-line format is skipped, licencia is still empty, because the loop
            // stops as soon as it is not.
            if (formatoMatricula.getnLineas() > 1){ // Se obtienen solo los formatos de varias lineas
                licencia = formatoMatricula.generarMatriculaCompuesta(lineas, GeneradorMatricula.TipoPais.ESPANA); // Se envian las lineas y se obtiene la matricula
            }

            // An empty string is the only failure signal from generarMatriculaCompuesta.
            acierto = !licencia.equals("");

            iterador++;
        }

        // Se genera el objeto de tipo Matricula
        GeneradorMatricula.Matricula matricula = new GeneradorMatricula.Matricula(licencia, acierto, GeneradorMatricula.TipoPais.ESPANA);
        return matricula;

    }
    @Override
    public GeneradorMatricula.Matricula realizarDeteccionSimple(String licencia) {
        String licenciaResult = "";

        // No character replacement happens before matching. Formats are tried in list order and
        // the first match wins.
        for(FormatoMatricula formato: formatos){ // Se itera por los formatos
            Pair<String, Boolean> verificacion = formato.cumpleFormato(licencia, 0, true,GeneradorMatricula.TipoPais.ESPANA); // Se comprueba si existe en el formato
            // The matched text may differ from the input: spaces are removed, and hyphens or
            // identifier characters may be removed too.
            if (verificacion.second) {
                licenciaResult = verificacion.first;
                break;
            }
        }

        // Se genera el objeto Matricula
        GeneradorMatricula.Matricula matricula = new GeneradorMatricula.Matricula(licenciaResult, !licenciaResult.equals(""), GeneradorMatricula.TipoPais.ESPANA);


        return matricula;
    }
}
