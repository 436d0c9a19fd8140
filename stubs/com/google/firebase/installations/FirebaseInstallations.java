// Stand-in for Firebase Installations' FirebaseInstallations: a plain in-process replacement. The id is
// made on the device at first use and kept in SharedPreferences: one id per install.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstallations {

    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getId() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (context == null) {
            return Tasks.forException(new IllegalStateException("No application to make an id for"));
        }
        SharedPreferences preferences = context.getSharedPreferences("firebase_installations", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            byte[] bytes = new byte[16];
            // Sixteen random bytes give a 22-character id; Firebase also fixes the first four bits
            // of its ids, which this stub does not.
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            preferences.edit().putString("id", id).apply();
        }
        return Tasks.forResult(id);
    }
}
