/*
 * Stand-in for the Firebase Realtime Database client. No Firebase server is reached here: the
 * database is the JSON tree in the file firebase-database.json of the folder named by the system
 * property "standin.data", read at each request.
 */
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {
    private static FirebaseDatabase _instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (_instance == null)
            _instance = new FirebaseDatabase();
        return _instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(new File(System.getProperty("standin.data"), "firebase-database.json"), path);
    }
}
