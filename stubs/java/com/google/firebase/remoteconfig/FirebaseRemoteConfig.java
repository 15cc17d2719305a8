/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig). The
 * Firebase servers do not run here (README): fetch() reads the published values from the JSON
 * object in <standin.data>/remote-config.json; activateFetched() makes them the active ones.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig _instance;

    private JSONObject _fetched;
    private JSONObject _active = new JSONObject();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (_instance == null)
            _instance = new FirebaseRemoteConfig();
        return _instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Unlike the real fetch, the file is read on the calling thread, and the returned task has
     * already completed or failed.
     */
    public Task<Void> fetch() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            File file = new File(System.getProperty("standin.data"), "remote-config.json");
            _fetched = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            source.setResult(null);
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public boolean activateFetched() {
        if (_fetched == null)
            return false;
        _active = _fetched;
        _fetched = null;
        return true;
    }

    public long getLong(String key) {
        return _active.optLong(key, 0);
    }
}
