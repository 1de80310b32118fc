// Stand-in for Firebase JobDispatcher's GooglePlayDriver, the driver that hands jobs to Google
// Play services. There is no such scheduler here; FirebaseJobDispatcher records the jobs itself.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    public GooglePlayDriver(Context context) {
    }
}
