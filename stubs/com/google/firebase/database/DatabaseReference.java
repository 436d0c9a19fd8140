// Stand-in for Firebase Realtime Database's DatabaseReference: a plain in-process replacement that
// reads and writes the tree its FirebaseDatabase holds.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    private static final String KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    /** Makes the keys of one millisecond unique and ordered; starts at random so that processes differ. */
    private static long pushCounter = new SecureRandom().nextLong() >>> 2;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /** path may hold several keys separated by "/". */
    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, Collections.unmodifiableList(childPath));
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        synchronized (DatabaseReference.class) {
            appendKeyChars(key, System.currentTimeMillis(), 8);
            appendKeyChars(key, pushCounter++, 12);
        }
        return child(key.toString());
    }

    public Task<Void> setValue(Object value) {
        return database.write(Collections.singletonMap(path, ValueMapper.toStored(value)));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Sets each given child and leaves the other children as they are. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(child(entry.getKey()).path, ValueMapper.toStored(entry.getValue()));
        }
        return database.write(values);
    }

    public void runTransaction(Transaction.Handler handler) {
        database.runTransaction(path, handler);
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    public String getKey() {
        return FirebaseDatabase.key(path);
    }

    private static void appendKeyChars(StringBuilder key, long value, int count) {
        char[] chars = new char[count];
        for (int i = count - 1; i >= 0; i--) {
            chars[i] = KEY_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        key.append(chars);
    }
}
