/*
 * Listener with a preparation step and a completion step that receives data plus a dialog message.
 */
package com.android.SOM_PDA.listeners;

public interface AsyncTaskListener {
    void onPrepare(String dialogMessage);

    void onPostExecute(Object data, String dialogMessage);
}
