package mobi.ixlarel.library.core.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.Locale;

public class Utils {

    /**
     * Logs the calling method's name under the tag of who.
     */
    public static void log(Object who) {
        log(who, new Throwable().getStackTrace()[1].getMethodName());
    }

    /**
     * The tag is who itself when it is a String, otherwise the simple name of its class.
     */
    public static void log(Object who, String msg) {
        Log.d(who instanceof String ? (String) who : who.getClass().getSimpleName(), String.valueOf(msg));
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Metres per second to whole km/h, or mph when isMPH.
     */
    public static int getSpeed(float metersPerSecond, boolean isMPH) {
        return Math.round(metersPerSecond * (isMPH ? 2.2369363f : 3.6f));
    }

    public static String getResStringByLocale(Context context, int resId, Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config).getString(resId);
    }

    /**
     * From Android O the channel is created (again, which changes nothing when it exists).
     */
    public static NotificationCompat.Builder getOreoCompatibleNotificationBuilder(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, channelId);
    }

    /**
     * Draws the drawable inside the given size, padding on every side.
     */
    public static Bitmap createBitmap(Context context, int drawableResId, int width, int height, int padding) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(padding, padding, width - padding, height - padding);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A class in the package of the Application class, e.g. "MainActivity" gives
     * "a.b.MainActivity" for "a.b.App"; null when there is none.
     */
    public static Class getClassByName(Context context, String simpleName) {
        String appClass = context.getApplicationInfo().className;
        try {
            return Class.forName(appClass.substring(0, appClass.lastIndexOf(".")) + "." + simpleName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
