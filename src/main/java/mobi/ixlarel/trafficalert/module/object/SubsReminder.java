/*
 * Decides when to remind a non-subscriber about the monthly alert-update subscription and posts a
 * notification that opens MainActivity with ACTION_OPEN_SUBSCRIPTION. The next reminder moment is
 * kept in shared preferences and moved one month ahead on the first check and each time a reminder
 * fires.
 */
package mobi.ixlarel.trafficalert.module.object;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.component.Billing;
import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.R;

public class SubsReminder {

    public static final String ACTION_OPEN_SUBSCRIPTION = "ACTION_OPEN_SUBSCRIPTION";
    private static final String PREF_KEY_ALERT_UPDATE_REMIND_TIME = "PREF_KEY_ALERT_UPDATE_REMIND_TIME";

    public static boolean isRemindTime(Context context) {
        return isRemindTime(context, false);
    }

    /**
     * Subscribers never get a reminder. With force set, it shows the notice and speaks the title
     * without touching the schedule, and returns false. Otherwise a stored time of 0 means nothing
     * is scheduled yet, so it only schedules a reminder a month out. Once the current time passes
     * the stored time, it notifies, schedules the next month and returns true.
     */
    public static boolean isRemindTime(Context context, boolean force) {

        if (Billing.isPurchased(context, context.getString(R.string.subs_alert_update_monthly)))
            return false;

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(BaseApp.Prefs.getLong(PREF_KEY_ALERT_UPDATE_REMIND_TIME, 0)));

        if (force) {
            showNotification(context);
            ModApp.Speech.speak(R.string.subs_reminder_title);
        } else {
            if (cal.getTime().getTime() == 0) {
                resetTime();
            } else if (new Date().getTime() > cal.getTime().getTime()) {
                showNotification(context);
                resetTime();
                return true;
            }
        }
        return false;
    }

    private static void showNotification(Context context) {
        Intent intent = new Intent(context, Utils.getClassByName(context, "MainActivity"));
        intent.setAction(ACTION_OPEN_SUBSCRIPTION);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1134, Utils.getOreoCompatibleNotificationBuilder(context, "Reminder", "Reminder")
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notify_reminder)
                .setContentTitle(context.getString(R.string.subs_reminder_title))
                .setContentText(context.getString(R.string.subs_reminder_content))
                .build());
    }

    private static void resetTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Calendar.add clamps to the last day of a shorter month, so a reminder set on the 31st
        // lands on the following month's final day.
        cal.add(Calendar.MONTH, 1);

        SharedPreferences.Editor ed = BaseApp.Prefs.edit();
        ed.putLong(PREF_KEY_ALERT_UPDATE_REMIND_TIME, cal.getTime().getTime());
        ed.commit();
    }

}
