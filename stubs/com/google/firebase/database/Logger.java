// Stand-in for Firebase Realtime Database's Logger: the log level the database stand-in accepts.
package com.google.firebase.database;

public interface Logger {
    enum Level {
        DEBUG
    }
}
