// Stand-in for Firebase Authentication's FirebaseAuthUserCollisionException (not served by any registry here):
// an e-mail already in use.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    /**
     * Takes only a message; Firebase's constructor also takes an error code.
     */
    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
