/*
 * Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage). The Firebase servers
 * do not run here (README): a gs://bucket/path URL names the file <standin.data>/storage/bucket/path.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage _instance;

    public static synchronized FirebaseStorage getInstance() {
        if (_instance == null)
            _instance = new FirebaseStorage();
        return _instance;
    }

    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (!fullUrl.startsWith("gs://"))
            throw new IllegalArgumentException("Not a gs:// URL: " + fullUrl);
        return new StorageReference(new File(new File(System.getProperty("standin.data"), "storage"), fullUrl.substring(5)));
    }
}
