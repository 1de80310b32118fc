/*
 * Shares one ApplicationDialog and one state string between the code that opens the dialog
 * activity and the code that waits for its answer. Callers set the dialog and a listener, the
 * activity calls changeState on a button press, and the listener then reads getState.
 */
package com.android.SOM_PDA.Dialog;

public class SingletonApplicationDialog {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final SingletonApplicationDialog ourInstance = new SingletonApplicationDialog();
    private String mState;
    ApplicationDialog applicationDialog;
    private ApplicationDialogListener dialogListener;

    public static SingletonApplicationDialog getInstance() {

        return ourInstance;
    }

    private SingletonApplicationDialog() {
    }

    public void setApplicationDialog(ApplicationDialog applicationDialog) {
        this.applicationDialog = applicationDialog;
    }

    public ApplicationDialog getApplicationDialog() {
        return this.applicationDialog;
    }





    public void setListener(ApplicationDialogListener listener) {
        this.dialogListener = listener;
    }

    /**
     * Without a listener the call does nothing, not even store the state, so getState keeps its
     * previous value.
     */
    public void changeState(String newState) {
        if (this.dialogListener != null) {
            this.mState = newState;
            notifyStateChange();
        }
    }

    public String getState() {
        return this.mState;
    }


    private void notifyStateChange() {
        this.dialogListener.listen();
    }


    public interface ApplicationDialogListener {
        public abstract void listen();
    }
}
