/*
 * Stand-in for the Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): a path
 * in the JSON tree. A read answers on the main thread, as the client's do.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DatabaseReference {
    private final File _file;
    private final String _path;

    DatabaseReference(File file, String path) {
        _file = file;
        _path = path;
    }

    /**
     * A path with no data answers a snapshot whose value is null.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Runnable answer;
        try {
            Object value = new JSONObject(new String(Files.readAllBytes(_file.toPath()), StandardCharsets.UTF_8));
            for (String key : _path.split("/")) {
                if (!key.isEmpty())
                    value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
            }
            final DataSnapshot snapshot = new DataSnapshot(_path.substring(_path.lastIndexOf('/') + 1), value);
            answer = new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            };
        } catch (IOException | JSONException e) {
            final DatabaseError error = new DatabaseError("The database could not be read", e.toString());
            answer = new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
