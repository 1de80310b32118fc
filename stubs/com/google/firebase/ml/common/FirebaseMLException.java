// Stand-in for Firebase ML's FirebaseMLException: the checked exception an ML Kit detector
// raises when it cannot process an image.
package com.google.firebase.ml.common;

public class FirebaseMLException extends Exception {

    public FirebaseMLException(String message) {
        super(message);
    }
}
