// Stand-in for Firebase Authentication's FirebaseAuthWeakPasswordException (not served by any registry here):
// a password under 6 characters.
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {

    /**
     * Has no getReason, unlike Firebase's, which carries why the password was rejected.
     */
    public FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
