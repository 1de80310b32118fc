// Stand-in for Firebase JobDispatcher's JobParameters: what a JobService is handed when a job
// starts or stops. Jobs are only recorded here, never run, so it carries nothing.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
