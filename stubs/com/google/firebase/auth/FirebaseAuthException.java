// Stand-in for Firebase Authentication's FirebaseAuthException (not served by any registry here):
// a failed Firebase Authentication call.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    /**
     * Takes only a message; Firebase's constructor also takes an error code, and there is no
     * getErrorCode here.
     */
    public FirebaseAuthException(String message) {
        super(message);
    }
}
