// Stand-in for Firebase ML Kit's FirebaseVisionImage: an image handed to a detector, made from a
// bitmap, a raw frame buffer with its metadata, or a camera2 media image with its rotation.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

public class FirebaseVisionImage {

    private final Bitmap bitmap;
    private final ByteBuffer buffer;
    private final FirebaseVisionImageMetadata metadata;
    private final Image mediaImage;
    private final int rotation;

    private FirebaseVisionImage(Bitmap bitmap, ByteBuffer buffer, FirebaseVisionImageMetadata metadata,
            Image mediaImage, int rotation) {
        this.bitmap = bitmap;
        this.buffer = buffer;
        this.metadata = metadata;
        this.mediaImage = mediaImage;
        this.rotation = rotation;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap, null, null, null, 0);
    }

    public static FirebaseVisionImage fromByteBuffer(ByteBuffer buffer, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage(null, buffer, metadata, null, 0);
    }

    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        return new FirebaseVisionImage(null, null, null, image, rotation);
    }

    /**
     * The image as an upright bitmap: a raw NV21 frame is decoded and turned by its metadata
     * rotation; a camera2 media image gives null.
     */
    public Bitmap getBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        if (buffer == null || metadata == null) {
            return null;
        }
        ByteBuffer copia = buffer.duplicate();
        copia.rewind();
        byte[] nv21 = new byte[copia.remaining()];
        copia.get(nv21);
        android.graphics.YuvImage yuv = new android.graphics.YuvImage(nv21, metadata.getFormat(),
                metadata.getWidth(), metadata.getHeight(), null);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        yuv.compressToJpeg(new android.graphics.Rect(0, 0, metadata.getWidth(), metadata.getHeight()), 90, jpeg);
        byte[] bytes = jpeg.toByteArray();
        Bitmap decoded = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (decoded == null || metadata.getRotation() == 0) {
            return decoded;
        }
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(metadata.getRotation() * 90);
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }
}
