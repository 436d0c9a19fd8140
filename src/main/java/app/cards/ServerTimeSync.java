/*
 * Tracks the Firebase Realtime Database server clock offset by listening to the
 * /.info/serverTimeOffset node with one shared listener. start attaches the listener only when
 * none is attached, and stop detaches it so that a later start can attach again. Each update
 * stores the latest offset. The first update while syncedOffset is 0 also records local time plus
 * offset there, and later updates leave that value alone.
 */
package app.cards;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class ServerTimeSync {

    private static final ServerTimeSync INSTANCE = new ServerTimeSync();
    private final ValueEventListener listener = new ServerTimeListener();
    private DatabaseReference reference;
    private long offset;
    private long syncedOffset = 0;

    private ServerTimeSync() {
        // singleton class
    }

    public static ServerTimeSync getInstance() {
        return INSTANCE;
    }

    private long getSyncedOffset() {
        return syncedOffset;
    }

    private void setSyncedOffset(long syncedOffset) {
        this.syncedOffset = syncedOffset;
    }

    /**
     * goOffline disconnects the whole database instance, not just this listener. The reference
     * stays set, so a later start does nothing until stop is called.
     */
    public void cancel() {
        if (reference != null) {
            reference.getDatabase().goOffline();
        }
    }

    public void start(FirebaseDatabase root) {
        if (reference == null) {
            reference = root.getReference("/.info/serverTimeOffset");
            reference.addValueEventListener(listener);
        }

    }

    public void stop() {
        if (reference != null) {
            reference.removeEventListener(listener);
            reference = null;
        }
    }


    static class ServerTimeListener implements ValueEventListener {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                // The snapshot's Long is unboxed into the shared offset field of the singleton.
                ServerTimeSync.getInstance().offset = snapshot.getValue(Long.class);

                // syncedOffset is written only while it is still 0, so it keeps the first reading.
                // stop does not reset it.
                if (ServerTimeSync.getInstance().getSyncedOffset() == 0) {
                    ServerTimeSync.getInstance().setSyncedOffset(System.currentTimeMillis() + ServerTimeSync.getInstance().offset);
                }
            }

            Log.d("###", "Server time offset set to: " + ServerTimeSync.getInstance().offset);
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.w("###", "Server time sync cancelled");
        }
    }
}
