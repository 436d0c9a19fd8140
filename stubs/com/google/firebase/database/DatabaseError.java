// Stand-in for Firebase Realtime Database's DatabaseError: the error the in-process database stand-in
// reports, for instance when a transaction handler throws.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
