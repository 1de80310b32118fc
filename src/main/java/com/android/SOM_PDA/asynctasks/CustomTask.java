/*
 * Base for background tasks that take strings and yield a string, calling an optional listener on
 * the UI thread before and after the work and passing requestCode with each callback; subclasses
 * supply doInBackground.
 */
package com.android.SOM_PDA.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.android.SOM_PDA.listeners.AsyncTaskListener;

import java.lang.ref.WeakReference;

public abstract class CustomTask extends AsyncTask<String, Void, String> {

    protected AsyncTaskListener listener;
    /**
     * Held weakly so a running task does not keep the Context alive; get() may return null once it
     * is collected.
     */
    protected WeakReference<Context> weakContext;
    protected String requestCode;

    protected CustomTask(Context context, AsyncTaskListener listener, String requestCode){
        this.listener = listener;
        this.weakContext = new WeakReference<>(context);
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {

        if(listener!=null){
            listener.onPrepare(requestCode);
        }
    }

    @Override
    protected void onPostExecute(String result) {

        if(listener!=null){
            listener.onPostExecute(result, requestCode);
        }
    }
}
