/*
 * Sends one email off the UI thread. The caller passes subject, body and receiver to execute(),
 * doInBackground sends the mail through GmailSender with "SOM_PDA" as the sender name, and the
 * status string is only logged.
 */
package com.android.SOM_PDA.utilitiesAsync;

import android.os.AsyncTask;
import android.util.Log;

import com.android.SOM_PDA.utilities.GmailSender;

public class GmailPavelSend extends AsyncTask<String, Void, String>  {

    @Override
    protected void onPreExecute() {}

    @Override
    protected String doInBackground(String... params) {

        // params must hold at least three strings in this order; fewer throws before the try
        // block, so that error is not caught.
        String messageSubject = params[0];
        String messageBody = params[1];
        String receiver = params[2];

        try {
            GmailSender sender = new GmailSender("sender@mail.example", "YOUR_PASSWORD");
            sender.sendMail(messageSubject, messageBody,
                    "SOM_PDA", receiver);
            return "Email Sent";
        } catch (Exception e) {
            Log.e("error", e.getMessage(), e);
            return "Email Not Sent";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.e("LongOperation", "" + result);

    }

    @Override
    protected void onProgressUpdate(Void... values) {}

}
