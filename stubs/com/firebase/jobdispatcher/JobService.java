// Stand-in for Firebase JobDispatcher's JobService: the service a Job names, told when its job
// starts and stops. The stand-in dispatcher records jobs without running them, so nothing binds
// to it.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
