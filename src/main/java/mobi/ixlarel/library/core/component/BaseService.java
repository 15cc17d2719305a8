/*
 * Base service that promotes itself to the foreground with an ongoing notification, plus static
 * helpers that start, stop and look for the app's own service class taken from
 * BaseApp.AppServiceClass. The start helpers put a foreground flag into the intent, and
 * onStartCommand reads that flag back on versions before Android O. The notification opens the
 * main activity when tapped, so BaseApp must have set both classes first.
 */
package mobi.ixlarel.library.core.component;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.utils.Utils;

public class BaseService extends Service {
    /**
     * Intent extra key carrying the foreground flag from start() to onStartCommand().
     */
    private static final String EXTRA_FOREGROUND_SERVICE = "EXTRA_FOREGROUND_SERVICE";
    /**
     * Fixed id, so repeated startForeground calls replace the same notification.
     */
    protected final int NOTIFICATION_FOREGROUND_ID = 98804;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY Android restarts the service and calls
        // onStartCommand() again, but with a null intent.
        if (intent != null) {
            // On Android O and later the service is launched with startForegroundService, which
            // requires startForeground to be called soon after, so the flag is ignored there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(NOTIFICATION_FOREGROUND_ID, getNotification("", "").build());
            } else if (intent.getBooleanExtra(EXTRA_FOREGROUND_SERVICE, true)) {
                startForeground(NOTIFICATION_FOREGROUND_ID, getNotification("", "").build());
            }
        }
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null or blank channel id, or a null or exactly empty channel name, falls back to the
     * default foreground channel. Title, text and ticker all use the app name.
     */
    protected NotificationCompat.Builder getNotification(String channelId, String channelName) {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, BaseApp.MainActivityClass), PendingIntent.FLAG_UPDATE_CURRENT);
        String notificationText = getString(R.string.app_name);
        NotificationCompat.Builder builder = Utils.getOreoCompatibleNotificationBuilder(this,
                channelId == null || channelId.trim().equals("") ? "foreground_service_channel_id" : channelId,
                channelName == null || channelName.equals("") ? "Foreground Service" : channelName);
        return builder.setContentIntent(contentIntent)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationText)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(notificationText)
                .setWhen(System.currentTimeMillis());
    }

    /**
     * Targets BaseApp.AppServiceClass, so BaseApp.onCreate must have found that class.
     */
    public static void start(Context context, boolean isForeground) {
        start(context, new Intent(context, BaseApp.AppServiceClass), isForeground);
    }

    public static void start(Context context, Intent intent, boolean isForeground) {
        intent.putExtra(EXTRA_FOREGROUND_SERVICE, isForeground);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, BaseApp.AppServiceClass));
    }

    /**
     * Returns true if any running service has the same class name as BaseApp.AppServiceClass.
     */
    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BaseApp.AppServiceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
