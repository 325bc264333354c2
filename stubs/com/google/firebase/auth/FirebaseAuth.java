// Stand-in for Firebase Auth's FirebaseAuth (firebase-auth is not served here), written for this
// project: signs in locally. A custom token (a JWT made by the app's server) is accepted when it
// has three parts, a "uid" claim and, if it says when it expires, has not expired; its signature
// cannot be checked without the server's key and is not. The signed-in user is kept in the app's
// shared preferences (found through FirebaseApp), so it survives a restart like the real one.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static final String PREFS = "com.google.firebase.auth.local";
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
        SharedPreferences prefs = prefs();
        if (prefs != null && prefs.getString("uid", null) != null) {
            currentUser = new FirebaseUser(prefs.getString("uid", null), prefs.getString("displayName", null));
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        FirebaseUser user;
        try {
            String[] parts = token.split("\\.");
            if (parts.length != 3) {
                throw new FirebaseException("The custom token is not a JWT");
            }
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            String uid = claims.optString("uid", "");
            if (uid.isEmpty()) {
                throw new FirebaseException("The custom token has no uid");
            }
            if (claims.has("exp") && claims.getLong("exp") * 1000 < System.currentTimeMillis()) {
                throw new FirebaseException("The custom token has expired");
            }
            JSONObject extra = claims.optJSONObject("claims");
            String name = extra != null && extra.has("name") ? extra.getString("name") : null;
            user = new FirebaseUser(uid, name);
        } catch (FirebaseException e) {
            return Tasks.forException(e);
        } catch (JSONException | IllegalArgumentException e) {
            return Tasks.forException(new FirebaseException("The custom token cannot be read", e));
        }
        synchronized (this) {
            currentUser = user;
        }
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString("uid", user.uid).putString("displayName", user.getDisplayName()).apply();
        }
        return Tasks.forResult(new AuthResult() {
        });
    }

    private static SharedPreferences prefs() {
        try {
            return FirebaseApp.getInstance().getApplicationContext()
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            return null;  // No FirebaseApp: the sign-in lasts for this process only.
        }
    }
}
