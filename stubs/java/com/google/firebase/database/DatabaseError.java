/*
 * Stand-in for the Firebase Realtime Database's DatabaseError (see FirebaseDatabase).
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String _message;
    private final String _details;

    DatabaseError(String message, String details) {
        _message = message;
        _details = details;
    }

    public String getMessage() {
        return _message;
    }

    public String getDetails() {
        return _details;
    }
}
