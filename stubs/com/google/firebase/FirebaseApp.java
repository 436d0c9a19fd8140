// Stand-in for Firebase's FirebaseApp (firebase-common): a plain in-process replacement. Apps are kept
// by name for the whole process; the default app is made on first use, as Firebase's start-up provider
// makes it when the process starts.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseApp {

    private static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> APPS = new LinkedHashMap<>();

    private final Context context;
    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, String name, FirebaseOptions options) {
        this.context = context == null ? null : context.getApplicationContext();
        this.name = name;
        this.options = options;
    }

    public static List<FirebaseApp> getApps(Context context) {
        getInstance();
        synchronized (APPS) {
            return new ArrayList<>(APPS.values());
        }
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        synchronized (APPS) {
            if (APPS.containsKey(name)) {
                throw new IllegalStateException("FirebaseApp " + name + " already exists");
            }
            FirebaseApp app = new FirebaseApp(context, name, options);
            APPS.put(name, app);
            return app;
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (APPS) {
            FirebaseApp app = APPS.get(DEFAULT_APP_NAME);
            if (app == null) {
                app = new FirebaseApp(null, DEFAULT_APP_NAME, new FirebaseOptions.Builder().build());
                APPS.put(DEFAULT_APP_NAME, app);
            }
            return app;
        }
    }

    public static FirebaseApp getInstance(String name) {
        synchronized (APPS) {
            FirebaseApp app = APPS.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp " + name + " doesn't exist");
            }
            return app;
        }
    }

    public String getName() {
        return name;
    }

    /** The default app belongs to the application of this process. */
    public Context getApplicationContext() {
        return context != null ? context : currentApplication();
    }

    /** The application of this process; null outside Android. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
