// Stand-in for Firebase Authentication's signed-in user (not served by any registry here): an
// in-memory account record.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private String displayName;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    public synchronized Task<Void> updateProfile(UserProfileChangeRequest request) {
        // A request with no name set clears the display name here; Firebase leaves it unchanged.
        displayName = request.getDisplayName();
        return Tasks.forResult(null);
    }
}
