// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path in the tree.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getKey() {
        String[] keys = FirebaseDatabase.keys(path);
        return keys.length == 0 ? null : keys[keys.length - 1];
    }

    /** Nothing to sync with: the tree is in this process. */
    public void keepSynced(boolean keepSynced) {
    }

    /** Writes a map, string, number or boolean here (null removes it) and tells the listeners. */
    public void setValue(Object value) {
        try {
            database.set(path, value);
        } catch (Exception e) {
            throw new DatabaseException(e.toString());
        }
    }
}
