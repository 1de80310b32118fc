package com.android.SOM_PDA.notificacionsPush;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Job started by GCMService.scheduleJob whenever a message carries a data payload.
 */
public class GCMJobService extends JobService {
    private static final String TAG = "MyJobService";

    /**
     * The entry point to your Job. Implementations should offload work to another thread of execution
     * as soon as possible because this runs on the main thread. If this function returns true, your
     * application must later make a call to {@link #jobFinished(JobParameters, boolean)} to
     * signify that the job has completed execution.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Returning false marks the job finished at once, so no jobFinished call is needed.
        Log.d(TAG, "Performing long running task in scheduled job");
        // not implemented
        return false;
    }

    /**
     * Called when the scheduling engine has decided to interrupt the execution of a running job, most
     * likely because the runtime constraints associated with the job are no longer satisfied.
     *
     * @return whether the job should be retried
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false means an interrupted job is not rescheduled.
        return false;
    }

}
