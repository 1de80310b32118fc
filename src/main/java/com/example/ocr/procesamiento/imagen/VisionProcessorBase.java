package com.example.ocr.procesamiento.imagen;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Clase base abstracta para los detectores de vision.
 * @param <T> Resultado de la deteccion.
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {

    /**
     * The rotation of the byte buffer path. The media image path takes its own, and bitmaps carry
     * no rotation at all.
     */
    private int rotation = FirebaseVisionImageMetadata.ROTATION_90;

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    // Evita tener en procesamiento multiples frames
    private final AtomicBoolean shouldThrottle = new AtomicBoolean(false);

    @Override
    public void process(ByteBuffer data, FrameMetadata frame) {

        // A frame that arrives while a detection is still running is dropped, not queued.
        if (shouldThrottle.get()) {
            return;
        }

        // The buffer is described as NV21. Width and height must be those of the frame that filled
        // it.
        FirebaseVisionImage image = FirebaseVisionImage.fromByteBuffer(data,
                new FirebaseVisionImageMetadata.Builder()
                        .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                        .setWidth(frame.getWidth())
                        .setHeight(frame.getHeight())
                        .setRotation(rotation)
                .build());

        detectInVisionImage(image, frame);
    }

    @Override
    public void process(Bitmap bitmap) {
        if (shouldThrottle.get()) {
            return;
        }

        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
        // A bitmap has no frame metadata, so subclasses receive null in onSuccess for this path.
        detectInVisionImage(image, null);
    }

    @Override
    public void process(Image image, int rotacionImagen) {
        if (shouldThrottle.get()) {
            return;
        }

        FrameMetadata frame = new FrameMetadata.Builder()
                .setWidth(image.getWidth())
                .setHeight(image.getHeight())
                .build();
        FirebaseVisionImage imagen = FirebaseVisionImage.fromMediaImage(image, rotacionImagen);
        detectInVisionImage(imagen, frame);
    }

    @Override
    public void stop() {
    }

    /**
     * Every accepted frame sets the throttle, and only the success or failure listener clears it.
     * A task that never completes therefore blocks all later frames.
     */
    private void detectInVisionImage(final FirebaseVisionImage image, final FrameMetadata metadata){
        detectInImage(image)
                .addOnSuccessListener(
                        new OnSuccessListener<T>() {
                            @Override
                            public void onSuccess(T results) {
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onSuccess(results, metadata);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onFailure(e);
                            }
                        });
        // Begin throttling until this frame of input has been processed, either in onSuccess or
        // onFailure.
        shouldThrottle.set(true);
    }
    /**
     * The returned task must eventually succeed or fail, because its completion is what releases
     * the throttle.
     */
    protected abstract Task<T> detectInImage(FirebaseVisionImage image);

    /**
     * Metodo abstracto que se ejecuta cuando se obtienen resultados con exito.
     * @param results los resultados ofrecidos obtenidos con la API.
     * @param frameMetadata otros datos sobre el frame de la imagen.
     */
    protected abstract void onSuccess(T results, FrameMetadata frameMetadata);

    /**
     * Metodo abstracto que se ejecuta cuando se obtienen resultados con fallo.
     * @param e excepcion sobre el fallo en los resultados.
     */
    protected abstract void onFailure(Exception e);
}
