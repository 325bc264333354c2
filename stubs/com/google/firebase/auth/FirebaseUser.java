// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served here), written for this
// project: the signed-in user.
package com.google.firebase.auth;

public class FirebaseUser {
    final String uid;
    private final String displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    /** The "name" claim of the custom token, or null when it had none. */
    public String getDisplayName() {
        return displayName;
    }
}
