/*
 * Subscribes to the "wakeup" Firebase Cloud Messaging topic and logs what arrives.
 * subscribeWakeupTopic() needs no service instance and logs the outcome once the subscription task
 * completes. onMessageReceived logs the message's "date" data value, which is null when that key
 * is absent.
 */
package mobi.ixlarel.library.motion;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import mobi.ixlarel.library.core.utils.Utils;

public class FCMService extends FirebaseMessagingService {
    public static void subscribeWakeupTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("wakeup")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Utils.log(this, task.isSuccessful() ? "Topic subscribed" : "Topic subscribe failed");
                    }
                });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Utils.log(getApplicationContext(), remoteMessage.getData().get("date"));
    }
}
