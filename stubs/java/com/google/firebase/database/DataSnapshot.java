/*
 * Stand-in for the Firebase Realtime Database's DataSnapshot (see FirebaseDatabase): a node of
 * the JSON tree. Children come in key order, as the database sorts them.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class DataSnapshot {
    private final String _key;
    private final Object _value;

    DataSnapshot(String key, Object value) {
        _key = key;
        _value = value;
    }

    public String getKey() {
        return _key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (_value instanceof JSONObject) {
            TreeSet<String> keys = new TreeSet<>();
            for (Iterator<String> it = ((JSONObject) _value).keys(); it.hasNext(); )
                keys.add(it.next());
            for (String key : keys)
                children.add(new DataSnapshot(key, ((JSONObject) _value).opt(key)));
        }
        return children;
    }

    /**
     * Whole numbers come as Long, as the database gives them.
     */
    public Object getValue() {
        return _value instanceof Integer ? Long.valueOf((Integer) _value) : _value;
    }

    /**
     * A number converts to Integer; any other value must already be of the class asked for.
     */
    public <T> T getValue(Class<T> valueType) {
        if (valueType == Integer.class && _value instanceof Number)
            return valueType.cast(((Number) _value).intValue());
        if (_value != null && !valueType.isInstance(_value))
            throw new ClassCastException("Failed to convert value of type " + _value.getClass().getName() + " to " + valueType.getSimpleName());
        return valueType.cast(_value);
    }
}
