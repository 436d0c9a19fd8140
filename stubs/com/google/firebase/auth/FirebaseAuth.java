// Stand-in for Firebase Authentication's FirebaseAuth: a plain in-process replacement of the sign-in
// service. Each app keeps its signed-in user for the process and in the app's SharedPreferences, so a
// restart keeps it, as Firebase does. A custom token gives the uid it names (the "uid" claim of a JWT),
// else one made from the app and the token, so the same app and token always give the same uid.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();

    private final FirebaseApp app;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
        SharedPreferences preferences = preferences();
        String uid = preferences == null ? null : preferences.getString(app.getName(), null);
        if (uid != null) {
            currentUser = new FirebaseUser(uid, preferences.getBoolean(app.getName() + ".anonymous", false));
        }
    }

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            FirebaseAuth auth = INSTANCES.get(app.getName());
            if (auth == null) {
                auth = new FirebaseAuth(app);
                INSTANCES.put(app.getName(), auth);
            }
            return auth;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Keeps a signed-in anonymous user, else signs in a new one. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.anonymous) {
            byte[] bytes = new byte[21];
            new SecureRandom().nextBytes(bytes);
            signIn(new FirebaseUser(encode(bytes), true));
        }
        FirebaseUser user = currentUser;
        return Tasks.forResult(() -> user);
    }

    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        String uid = uidClaim(token);
        if (uid == null) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest((app.getName() + "\n" + token).getBytes(StandardCharsets.UTF_8));
                uid = encode(digest).substring(0, 28);
            } catch (NoSuchAlgorithmException e) {
                return Tasks.forException(e);
            }
        }
        FirebaseUser user = new FirebaseUser(uid, false);
        signIn(user);
        return Tasks.forResult(() -> user);
    }

    private void signIn(FirebaseUser user) {
        currentUser = user;
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putString(app.getName(), user.getUid())
                    .putBoolean(app.getName() + ".anonymous", user.anonymous).apply();
        }
    }

    private SharedPreferences preferences() {
        Context context = app.getApplicationContext();
        return context == null ? null : context.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    /** The "uid" claim of a token in JWT form (header.payload.signature), or null. */
    private static String uidClaim(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            String uid = new JSONObject(new String(payload, StandardCharsets.UTF_8)).optString("uid");
            return uid.isEmpty() ? null : uid;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
