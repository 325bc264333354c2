// Stand-in for Firebase Auth's AuthResult (firebase-auth is not served here), written for this
// project: the result of a sign-in. The project only checks whether the sign-in succeeded, so it
// carries nothing.
package com.google.firebase.auth;

public interface AuthResult {
}
