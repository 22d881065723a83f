// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): an in-process tree
// cancels no listener, so nothing makes one of these.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
