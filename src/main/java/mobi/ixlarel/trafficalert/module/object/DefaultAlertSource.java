/*
 * Holds the list of checkpoints parsed from a JSON alert file and refreshes that list from a
 * remote copy for subscribers. The constructor parses the locally stored file, or the bundled
 * asset when none has been downloaded, through SourceParser into the checkpoint list. For a
 * subscriber it also fetches Remote Config. When the "alert_update" value differs from the number
 * saved in preferences, it downloads the file from the configured storage URL, overwrites the
 * local copy, reparses it, saves the new number and posts a notification. Each reparse replaces
 * the checkpoint list wholesale, so callers holding an earlier list keep the old data.
 */
package mobi.ixlarel.trafficalert.module.object;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.core.component.Billing;
import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.R;

public class DefaultAlertSource {

    /**
     * The same name is used for the app-private downloaded copy and for the bundled asset, so a
     * saved file shadows the asset.
     */
    private final String FILE_NAME = "default_alerts.json";
    /**
     * Stores the last applied "alert_update" number, which is compared with the Remote Config
     * value to decide whether to download.
     */
    private final String PREF_KEY_ALERT_UPDATE_NUMBER = "PREF_KEY_ALERT_UPDATE_NUMBER";

    /**
     * Starts empty and stays empty if the first parse fails; update() assigns a new list rather
     * than changing this one.
     */
    private List<Checkpoint> _checkpoints = new ArrayList<>();

    private Context _context;
    private FirebaseRemoteConfig remoteConfig;
    private String _sourceFileUrl;

    public DefaultAlertSource(Context context, String file_url) {
        _context = context;
        _sourceFileUrl = file_url;

        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(ModApp.IsDebug)
                .build());
        // Only subscribers query Remote Config; the fetch completes asynchronously, so the
        // update() below always parses the existing file first.
        if (Billing.isPurchased(_context, _context.getString(R.string.subs_alert_update_monthly))) {
            getSubscribeData();
        }
        update();
    }

    /**
     * Returns the current list reference; a download replaces it with a new list, so keep this
     * object rather than the returned list to see updates.
     */
    public List<Checkpoint> getCheckpoints() {
        return _checkpoints;
    }

    private void update() {
        try {
            // A downloaded copy takes precedence over the bundled asset
            File file = _context.getFileStreamPath(FILE_NAME);
            // SourceParser closes this stream when parsing finishes or fails.
            InputStream is = file.exists() ? _context.openFileInput(FILE_NAME) : _context.getAssets().open(FILE_NAME);
            _checkpoints = SourceParser.getCheckpoints(is);
        } catch (IOException e) {
            // On a read error the previously parsed list stays in place.
            e.printStackTrace();
        }
    }

    private void getSubscribeData() {
        remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();

                    // With no saved number the default is 0, so a Remote Config value of 0
                    // downloads nothing; any other difference, up or down, such as saved 3 and
                    // remote 2, triggers a download.
                    long number = remoteConfig.getLong("alert_update");
                    int preNumber = PreferenceManager.getDefaultSharedPreferences(_context).getInt(PREF_KEY_ALERT_UPDATE_NUMBER, 0);
                    if (preNumber != number)
                        downloadSubscriptionSource((int) number);
                }
            }
        });
    }


    public void downloadSubscriptionSource(int number) {
        downloadSubscriptionSource(number, null);
    }

    /**
     * The listener may be null; it is called only after the file is written and reparsed, the
     * number is saved and the notification is posted.
     */
    public void downloadSubscriptionSource(final int number, final SourceListener listener) {
        new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                FirebaseStorage storage = FirebaseStorage.getInstance();
                // params[0] is the storage URL passed to execute below and must be a form
                // getReferenceFromUrl accepts.
                StorageReference gsReference = storage.getReferenceFromUrl(params[0]);
                final long ONE_MEGABYTE = 1024 * 1024;

                // getBytes fails for files over one megabyte. The success callback runs later,
                // after doInBackground has already returned true, so the returned value says
                // nothing about the download.
                gsReference.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        try {
                            FileOutputStream fos = _context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
                            fos.write(bytes);
                            fos.close();

                            // Reparsing happens after the file is closed, so the new content is
                            // read. The number is saved afterwards, so a write or parse failure
                            // keeps the old number and the next fetch tries again.
                            update();

                            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(_context).edit();
                            ed.putInt(PREF_KEY_ALERT_UPDATE_NUMBER, number);
                            ed.commit();

                            Intent intent = new Intent(_context, Utils.getClassByName(_context, "MainActivity"));
                            PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // A fixed id makes a later download notice replace an earlier one
                            // instead of stacking.
                            nm.notify(10916,
                                    Utils
                                            .getOreoCompatibleNotificationBuilder(_context, "Reminder", "Reminder")
                                            .setContentIntent(contentIntent)
                                            .setAutoCancel(true)
                                            .setSmallIcon(R.drawable.ic_notification_success)
                                            .setContentTitle(_context.getString(R.string.app_name))
                                            .setContentText(_context.getString(R.string.default_alert_source_notification_content))
                                            .build());

                            if (listener != null) {
                                listener.onDownloaded();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                return true;
            }
        }.execute(_sourceFileUrl);
    }

    /**
     * Overwrites the downloaded copy with the bundled test file and reparses it; because the copy
     * now exists, later instances also read the test data until another download replaces it.
     */
    public void loadTestAlertData() {
        try (InputStream is = _context.getAssets().open("default_alerts_test.json");
             FileOutputStream fos = _context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {


            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.close();

            update();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface SourceListener {
        void onDownloaded();
    }

}
