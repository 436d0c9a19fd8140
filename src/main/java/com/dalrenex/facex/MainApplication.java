package com.dalrenex.facex;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the application Context for the helpers that have no Activity at hand
 * (Preferences, SoundManager, ToastHelper).
 */
public class MainApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
