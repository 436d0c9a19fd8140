// Stand-in for Firebase Realtime Database's DataSnapshot: a plain in-process replacement holding the
// value found at one path when the snapshot was taken.
package com.google.firebase.database;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The value as Firebase gives it: Map, List, String, Long, Double, Boolean or null. */
    public Object getValue() {
        return ValueMapper.toPlain(value);
    }

    /** The value converted to valueType; a model class is filled through its setters. */
    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.toClass(value, valueType);
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
