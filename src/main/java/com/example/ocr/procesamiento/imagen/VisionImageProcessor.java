package com.example.ocr.procesamiento.imagen;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.firebase.ml.common.FirebaseMLException;

import java.nio.ByteBuffer;

/** An interface to process the images with different vision detectors and custom image models. */
public interface VisionImageProcessor {

    /** Processes a bitmap image. */
    void process(Bitmap bitmap);

    /** Processes ByteBuffer image data. */
    void process(ByteBuffer data, FrameMetadata frameMetadata) throws FirebaseMLException;

    // Para la API Camera2
    /** Processes a media image. */
    void process(Image image, int rotacionImagen);

    /** Stops the underlying machine learning model and release resources. */
    void stop();
}
