// Stand-in for Firebase Realtime Database's ValueEventListener: the listener interface of the
// in-process database stand-in.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
