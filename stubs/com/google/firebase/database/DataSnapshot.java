// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the data at a path, read once.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
        return children;
    }

    /** Fills a new model object's fields from the children of the same names. */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof Map) || Map.class.isAssignableFrom(valueType)) return valueType.cast(value);
        try {
            T model = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getDeclaredFields()) {
                Object child = ((Map<?, ?>) value).get(field.getName());
                if (child == null) continue;
                field.setAccessible(true);
                // Numbers or booleans fill String fields as text here; the real client throws
                // instead.
                field.set(model, field.getType() == String.class ? String.valueOf(child) : child);
            }
            return model;
        } catch (Exception e) {
            throw new DatabaseException("Can't convert " + getKey() + " to " + valueType.getName() + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> t) {
        // Returns the value unconverted; the real client converts it to the indicated type.
        return (T) value;
    }
}
