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
}
