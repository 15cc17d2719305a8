/*
 * Stand-in for a Firebase Cloud Messaging message (com.google.firebase.messaging.RemoteMessage):
 * its data map is the string extras of the delivering intent, less "from" (README).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> _data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet())
            if (!key.equals("from") && bundle.get(key) instanceof String)
                _data.put(key, bundle.getString(key));
    }

    public Map<String, String> getData() {
        return _data;
    }
}
