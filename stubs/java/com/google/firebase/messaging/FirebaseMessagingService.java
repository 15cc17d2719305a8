/*
 * Stand-in for Firebase Cloud Messaging's receiving service
 * (com.google.firebase.messaging.FirebaseMessagingService). Started with a message as its intent
 * extras (the data map as strings, and "from" = "/topics/NAME" for a topic message), it hands the
 * message to onMessageReceived, a topic message only when that topic was subscribed (README).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            String from = intent.getStringExtra("from");
            if (from == null || !from.startsWith("/topics/")
                    || FirebaseMessaging.getInstance()._topics.contains(from.substring("/topics/".length())))
                onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
