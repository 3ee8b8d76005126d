// Stand-in for Firebase Realtime Database's DatabaseError (not served by any registry here): the
// in-memory tree never fails, so none is ever made and completion listeners get null.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
