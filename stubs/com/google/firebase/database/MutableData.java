// Stand-in for Firebase Realtime Database's MutableData: a plain in-process replacement holding the
// value a transaction handler reads and sets.
package com.google.firebase.database;

public class MutableData {

    private final String key;
    /** In stored form; Transaction.success writes it back. */
    Object value;

    MutableData(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.toClass(value, valueType);
    }

    public void setValue(Object value) {
        this.value = ValueMapper.toStored(value);
    }

    @Override
    public String toString() {
        return "MutableData { key = " + key + ", value = " + ValueMapper.toPlain(value) + " }";
    }
}
