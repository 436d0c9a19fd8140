// Stand-in for Firebase App Indexing's FirebaseUserActions: a plain in-process replacement that keeps
// the actions in progress on the device instead of reporting them to Google.
package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class FirebaseUserActions {

    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private final Set<Action> inProgress = new HashSet<>();

    private FirebaseUserActions() {
    }

    public static FirebaseUserActions getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized Task<Void> start(Action action) {
        inProgress.add(action);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> end(Action action) {
        inProgress.remove(action);
        return Tasks.forResult(null);
    }
}
