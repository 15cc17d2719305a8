/*
 * Keeps a persisted JobScheduler job recurring; each run only logs and schedules the next one, and
 * cancelJob() ends the chain.
 */
package mobi.ixlarel.library.motion;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import mobi.ixlarel.library.core.utils.Utils;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MotionJobService extends JobService {
    /**
     * Because the id is fixed, scheduling again replaces any pending job with this id instead of
     * adding a second one, and cancelJob() can find it.
     */
    private static final int JOBID = 100;

    public static void scheduleJob(Context context) {
        Utils.log(context);
        JobInfo.Builder builder = new JobInfo.Builder(JOBID, new ComponentName(context, MotionJobService.class));
        // With the override deadline below, the job runs no sooner than 5 minutes and no later
        // than 6 minutes after scheduling.
        builder.setMinimumLatency(5 * 60 * 1000);
        builder.setOverrideDeadline(6 * 60 * 1000);
        builder.setPersisted(true);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    public static void cancelJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(JOBID);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Utils.log(this);
        // Each run schedules the next one, giving a chain every 5 to 6 minutes until cancelJob().
        // Its work is then done, so false releases the job.
        scheduleJob(getApplicationContext());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job if the system stops it before it
        // finishes.
        return true;
    }
}
