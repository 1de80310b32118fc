// Stand-in for Firebase ML Kit's on-device FirebaseVisionTextRecognizer. There is no recognition
// model here, so every image yields a completed task holding text with no blocks.
package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;

public class FirebaseVisionTextRecognizer implements Closeable {

    public FirebaseVisionTextRecognizer() {
    }

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.forResult(new FirebaseVisionText(Collections.<FirebaseVisionText.TextBlock>emptyList()));
    }

    /** Holds no model, so there is nothing to free. */
    @Override
    public void close() throws IOException {
    }
}
