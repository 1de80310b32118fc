/*
 * STAND-IN: the real class sends the mail through an SMTP (Gmail) account with javax.mail, which
 * is not on this build's class path. This version sends nothing: it writes the mail to the app
 * log (LogService, wsErrors.txt) so the alert is still recorded. Replace it when a mail library
 * is added.
 */
package com.android.SOM_PDA.utilities;

import android.util.Log;

import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;

public class GmailSender {

    private static final String TAG = "GmailSender";

    private final String user;

    /**
     * The password is not kept: nothing logs in here.
     */
    public GmailSender(String user, String password) {
        this.user = user;
    }

    /**
     * Logs the mail instead of sending it. recipients is a comma-separated list. Throws when
     * there is no recipient, as a send would fail.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        if (recipients == null || recipients.trim().isEmpty()) {
            throw new Exception("GmailSender: no recipients");
        }
        String mail = "MAIL (no enviat) de " + sender + " <" + user + "> per a " + recipients
                + " - " + subject + ": " + body;
        Log.w(TAG, mail);
        LogService.escriureLog(LogLevel.WARNING, mail, LogType.WS_ERRORS);
    }
}
