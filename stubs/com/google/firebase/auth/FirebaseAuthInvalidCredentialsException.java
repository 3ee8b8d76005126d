// Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException (not served by any registry here):
// a malformed e-mail or a wrong password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    /**
     * Takes only a message; Firebase's constructor also takes an error code.
     */
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
