/*
 * Stand-in for Firebase Cloud Messaging's client (com.google.firebase.messaging.FirebaseMessaging).
 * The Firebase servers do not run here (README): topic subscriptions are kept in this process, and
 * FirebaseMessagingService hands a topic message on only to a subscribed install.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging _instance;

    final Set<String> _topics = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized FirebaseMessaging getInstance() {
        if (_instance == null)
            _instance = new FirebaseMessaging();
        return _instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        _topics.add(topic);
        source.setResult(null);
        return source.getTask();
    }
}
