/*
 * Runs on-device text recognition on camera images and turns each recognized text block into a
 * licence-plate candidate. detectInImage stores the image and starts recognition on it. onSuccess
 * receives the recognized text, flattens each block into one string and passes it to
 * GeneradorMatricula with no country fixed. Each plate it marks correct goes to the listener along
 * with the stored image.
 */
package com.example.ocr.textrecognition;

import android.content.Context;
import android.util.Log;

import com.example.ocr.procesamiento.imagen.FrameMetadata;
import com.example.ocr.procesamiento.imagen.VisionProcessorBase;
import com.example.ocr.procesamiento.texto.GeneradorMatricula;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import java.io.IOException;
import java.util.List;

public class TextRecognitionProcessor extends VisionProcessorBase<FirebaseVisionText> {

    private static final String TAG = "TextRecProc";
    /**
     * Image from the latest detectInImage call; onSuccess sends this one to the listener, not one
     * taken from the result.
     */
    private FirebaseVisionImage mImage;
    private Context mContext;
    private TextRecognitionProcessorListener listener;

    private FirebaseVisionTextRecognizer detector = null;

    private int rotation = 0;

    public interface TextRecognitionProcessorListener{
        /**
         * Called once for every block that yields a correct plate, so one image can produce
         * several calls.
         */
        void matriculaObtenida(String licencia, String paisMatricula, FirebaseVisionImage img);
    }

    /**
     * If getting the recognizer throws, the exception is only printed, and the context and
     * listener stay unset.
     */
    public TextRecognitionProcessor(Context context, TextRecognitionProcessorListener listener) {
        try{
            detector = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
            this.mContext = context;
            this.listener = listener;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Closes the recognizer; an IOException is logged rather than thrown.
     */
    @Override
    public void stop() {
        try {
            detector.close();
        } catch (IOException e) {
            Log.e(TAG, "Exception thrown while trying to close Text Detector: " + e);
        }
    }

    @Override
    protected Task<FirebaseVisionText> detectInImage(FirebaseVisionImage image) {
        mImage = image;
        return detector.processImage(image);
    }

    @Override
    protected void onSuccess(FirebaseVisionText text, FrameMetadata frameMetadata) {
        List<FirebaseVisionText.TextBlock> bloques = text.getTextBlocks();
        for(int i=0; i<bloques.size(); i++) {
            List<FirebaseVisionText.Line> lines = bloques.get(i).getLines();
            // Element texts are joined with no separator, then lines within a block, so elements
            // "12","34" and a line "ABC" give "1234ABC".
            String cadenaBloque = "";
            for (int j = 0; j < lines.size(); j++) {
                FirebaseVisionText.Line line = lines.get(j);
                List<FirebaseVisionText.Element> elements = line.getElements();
                String cadenaLinea = "";
                for (int k = 0; k < elements.size(); k++) {
                    FirebaseVisionText.Element element = elements.get(k);
                    cadenaLinea += element.getText();
                }
                cadenaBloque += cadenaLinea;
            }
            //Inicializamos el procesador de cadenas con la cadena encontrada en la imagen (no tomamos por seguro que haya una única matrícula)
            GeneradorMatricula obtenedorMatricula=
                    new GeneradorMatricula(cadenaBloque, GeneradorMatricula.TipoPais.INDEFINIDO, mContext);
            GeneradorMatricula.Matricula m = obtenedorMatricula.obtenerMatricula();
            //Si se extrae alguna matrícula
            if(m.correcta){
                listener.matriculaObtenida(m.licencia, m.paisMatricula.toString(), mImage);
            }
        }
    }

    @Override
    protected void onFailure(Exception e) {
        Log.w(TAG, "Text detection failed."+e);
    }
}
