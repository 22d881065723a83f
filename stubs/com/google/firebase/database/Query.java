// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a place in the tree to listen to.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.add((DatabaseReference) this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.add((DatabaseReference) this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.remove(listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.remove(listener, true);
    }
}
