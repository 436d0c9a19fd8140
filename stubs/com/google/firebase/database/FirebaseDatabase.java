// Stand-in for Firebase Realtime Database's FirebaseDatabase: a plain in-process replacement. Each
// FirebaseApp has one tree of data, shared by the whole process. Writes apply at once; value listeners,
// transaction results and write tasks are told on the Android main thread, as Firebase tells them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();
    /** The read-only ".info" node: this in-process database runs on the device's own clock. */
    private static final Object INFO = Collections.singletonMap("serverTimeOffset", 0L);

    /** The data: null, a String, Long, Double or Boolean, or an unmodifiable map of child nodes. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            FirebaseDatabase database = INSTANCES.get(app.getName());
            if (database == null) {
                database = new FirebaseDatabase();
                INSTANCES.put(app.getName(), database);
            }
            return database;
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Accepted: the data lives in this process, so it is always reachable. */
    public void goOnline() {
    }

    /** Accepted: the data lives in this process, so it is always reachable. */
    public void goOffline() {
    }

    /** Accepted: this stand-in writes no log of its own. */
    public void setLogLevel(Logger.Level logLevel) {
    }

    synchronized Object read(List<String> path) {
        return valueAt(root, path);
    }

    /** Puts each value (in stored form, null to remove) at its path, then tells the listeners whose value changed. */
    synchronized Task<Void> write(Map<List<String>, Object> values) {
        Object before = root;
        for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
            root = put(root, entry.getKey(), 0, entry.getValue());
        }
        for (Registration registration : registrations) {
            Object value = valueAt(root, registration.path);
            if (!Objects.equals(valueAt(before, registration.path), value)) {
                deliver(registration, value);
            }
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(() -> source.setResult(null));
        return source.getTask();
    }

    synchronized void addListener(List<String> path, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(path, listener);
        if (!single) {
            registrations.add(registration);
        }
        DataSnapshot snapshot = new DataSnapshot(key(path), read(path));
        post(() -> {
            synchronized (this) {
                if (!single && !registrations.contains(registration)) {
                    return;
                }
            }
            listener.onDataChange(snapshot);
        });
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        registrations.removeIf(registration -> registration.listener == listener && registration.path.equals(path));
    }

    /** Runs the handler on the current value at once, so no other write can come between. */
    synchronized void runTransaction(List<String> path, Transaction.Handler handler) {
        MutableData data = new MutableData(key(path), read(path));
        DatabaseError error = null;
        boolean committed = false;
        try {
            Transaction.Result result = handler.doTransaction(data);
            if (result.success) {
                write(Collections.singletonMap(path, result.value));
                committed = true;
            }
        } catch (RuntimeException e) {
            error = new DatabaseError("User code called from the transaction threw an exception: " + e);
        }
        DatabaseError completeError = error;
        boolean completeCommitted = committed;
        DataSnapshot snapshot = new DataSnapshot(key(path), read(path));
        post(() -> handler.onComplete(completeError, completeCommitted, snapshot));
    }

    private void deliver(Registration registration, Object value) {
        DataSnapshot snapshot = new DataSnapshot(key(registration.path), value);
        post(() -> {
            synchronized (this) {
                if (!registrations.contains(registration)) {
                    return;
                }
            }
            registration.listener.onDataChange(snapshot);
        });
    }

    static String key(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Object valueAt(Object node, List<String> path) {
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            node = INFO;
            path = path.subList(1, path.size());
        }
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    /** A copy of node with value at path from index; the nodes along the path are copied, never changed. */
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> children = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                children.put((String) entry.getKey(), entry.getValue());
            }
        }
        Object child = put(children.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            children.remove(path.get(index));
        } else {
            children.put(path.get(index), child);
        }
        return children.isEmpty() ? null : Collections.unmodifiableMap(children);
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
