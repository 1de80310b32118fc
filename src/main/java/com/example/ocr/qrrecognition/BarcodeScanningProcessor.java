package com.example.ocr.qrrecognition;

import android.util.Log;

import com.example.ocr.procesamiento.imagen.FrameMetadata;
import com.example.ocr.procesamiento.imagen.VisionProcessorBase;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.IOException;
import java.util.List;

/**
 * Busca codis (QR, segons les opcions del detector) a cada frame i passa la llista trobada al
 * listener. Un frame sense cap codi també arriba al listener, amb la llista buida.
 */
public class BarcodeScanningProcessor extends VisionProcessorBase<List<FirebaseVisionBarcode>> {

    private static final String TAG = "BarcodeScanProc";

    private final FirebaseVisionBarcodeDetector detector;

    private BarcodeResultListener barcodeResultListener;

    public interface BarcodeResultListener {
        void onSuccess(FrameMetadata frameMetadata, List<FirebaseVisionBarcode> barcodes);

        void onFailure(Exception e);
    }

    public BarcodeScanningProcessor(FirebaseVisionBarcodeDetector detector) {
        this.detector = detector;
    }

    public void setBarcodeResultListener(BarcodeResultListener barcodeResultListener) {
        this.barcodeResultListener = barcodeResultListener;
    }

    @Override
    public void stop() {
        try {
            detector.close();
        } catch (IOException e) {
            Log.e(TAG, "Exception thrown while trying to close Barcode Detector: " + e);
        }
    }

    @Override
    protected Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        return detector.detectInImage(image);
    }

    @Override
    protected void onSuccess(List<FirebaseVisionBarcode> barcodes, FrameMetadata frameMetadata) {
        if (barcodeResultListener != null) {
            barcodeResultListener.onSuccess(frameMetadata, barcodes);
        }
    }

    @Override
    protected void onFailure(Exception e) {
        Log.w(TAG, "Barcode detection failed." + e);
        if (barcodeResultListener != null) {
            barcodeResultListener.onFailure(e);
        }
    }
}
