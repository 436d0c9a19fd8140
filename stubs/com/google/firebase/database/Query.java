// Stand-in for Firebase Realtime Database's Query: a plain in-process replacement. A listener is told
// of the value at its path once when it is added, then after every change at or under that path.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    /** Accepted: all the data is held in this process anyway. */
    public void keepSynced(boolean keepSynced) {
    }
}
