// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher. With no Google Play scheduler to
// hand jobs to, schedule() records each job in scheduledJobs, where a run or a test can
// read it; no job is run.
package com.firebase.jobdispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseJobDispatcher {

    public static final List<Job> scheduledJobs = Collections.synchronizedList(new ArrayList<>());

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void schedule(Job job) {
        scheduledJobs.add(job);
    }
}
