/*
 * Runs a bulk data upgrade on a new background thread. It unpacks the zip named by fname under
 * Dades/XLT and passes the unpacked result, the handler, the context and origin to
 * UpgradeDataBulk. On success it copies the processed file under a versioned name. Failure is
 * reported by sending code 103 to the handler, either when the upgrade result contains "Error" or
 * when any exception is thrown.
 */
package com.android.SOM_PDA.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.SessionSingleton;
import com.UtlButlleti;
import com.android.SOM_PDA.upgrade.UpgradeDataBulk;
import com.utilities.Utilities;

public class ThreadBulkOD {
    Handler handler;
    Context context;
    String fname = "xlt";
    String unziped_fitxe;
    String origin;

    /**
     * A null or empty fitxer keeps the default "xlt", so the zip read is Dades/XLT/xlt.zip, while
     * "abc" reads Dades/XLT/abc.zip.
     */
    public ThreadBulkOD(Context context, Handler handler, String tipus_upgrade, String fitxer) {
        this.context = context;
        this.handler = handler;
        this.origin=tipus_upgrade;
        if (fitxer != null) {
            if (!fitxer.equals(""))
                this.fname = fitxer;
        }else this.fname = "xlt";
    }

    public void startThread() {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String unziped_fitxer = Utilities.unpackZip("Dades/XLT/" + fname + ".zip", handler);
                    UpgradeDataBulk upgrade = new UpgradeDataBulk(unziped_fitxer, handler, context,origin);
                    String res = upgrade.UpdateData();
                    if (res.equals(UpgradeDataBulk.RES_OK)) {
                        String instid = "";
                        //nom de la copia del zip processat: xlt + versio de les dades (el que cerca IniciBBDD)
                        SessionSingleton sesUtil = SessionSingleton.getInstance();
                        // Without a session the version lookup is skipped, and the copy name is
                        // built from an empty instid.
                        if (sesUtil.hasSession()) {
                            UtlButlleti utlButBD = new UtlButlleti(context, sesUtil.getSession());
                            instid = "xlt" + utlButBD.get_instiparametre("VERSIO_SOMXLT", sesUtil.getSession());
                        }
                        Utilities.copyXLTfile("" + instid);
                    }

                    // This check is separate from the RES_OK check, so a result that is neither OK
                    // nor contains "Error" sends no message.
                    if (res.contains("Error")) {
                        Message msgObj = new Message();
                        msgObj.obj = "No messages";
                        msgObj.what = 103;
                        handler.sendMessage(msgObj);
                    }
                } catch (Exception e) {
                    System.out.println(" interrupted");
                    handler.sendEmptyMessage(103);
                }
            }
        };

        Thread myThread = new Thread(runnable);
        myThread.start();
    }
}
