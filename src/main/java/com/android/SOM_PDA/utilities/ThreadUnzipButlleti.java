/*
 * Replaces the butlleti.db database under arell_path on a new background thread and reports back
 * through the Handler. Any existing database is first moved to butlleti.bkp. Then XLT/<fname>.zip
 * is extracted into arell_path. If a database results, a copy of the zip is kept with the
 * VERSIO_SOMXLT parameter appended to its name. arell_path is joined to file names by plain
 * concatenation, so it must end with a path separator.
 */
package com.android.SOM_PDA.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.SessionSingleton;
import com.UtlButlleti;
import com.utilities.FileUtilities;
import com.utilities.Utilities;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class ThreadUnzipButlleti {
    Context context;
    String arell_path,somxlt_num,origin, unziped_fitxe, fname;
    Handler handler;

    /**
     * A null or empty fname falls back to "butlleti". With arell_path "/data/x/" the zip read is
     * then "/data/x/XLT/butlleti.zip".
     */
    public ThreadUnzipButlleti(Context context, Handler handler, String arell_path, String somxlt_num, String fname) {
        this.context = context;
        this.handler = handler;
        this.arell_path = arell_path;
        this.somxlt_num = somxlt_num;
        this.origin = origin;
        if (fname != null && !fname.equals(""))
            this.fname= fname;
        else
            this.fname= "butlleti";
    }


    public void startThread(){

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try  {
                    String path_backup = arell_path + "butlleti.bkp";
                    String path_db = arell_path + "butlleti.db";

                    File mifile = new File(path_db);
                    File fileBackup = new File(path_backup);

                    // Only a regular file is moved, after the previous backup is discarded, so one
                    // backup generation is kept; the results of delete and renameTo are not
                    // checked.
                    if(mifile.exists() && mifile.isFile()) {
                        //Borro el backup i el reconvirto
                        fileBackup.delete();
                        mifile.renameTo(new File(path_backup));
                    }

                    mifile = new File(path_db);
                    File arell = new File(arell_path);
                    File downloadFile = new File(arell_path + "XLT/" + fname+".zip");

                    // The extraction is expected to recreate butlleti.db in arell_path, which the
                    // next check tests.
                    Utilities.unzip(downloadFile, arell);

                    // Whether butlleti.db exists after unzipping decides if the zip is kept under
                    // the new database's data version. Code 105 is sent on both paths.
                    if (mifile != null && mifile.exists() && mifile.isFile()) {
                        //Esborro el xlt del servidor
                        UtlButlleti.closeIfOpened();
                        // Any open database handle is closed before the version parameter is read
                        // with the current session; for fname "butlleti" and a version V the copy
                        // is XLT/butlleti<V>.zip.
                        File xlt_path = new File(arell_path + "XLT/" + fname + UtlButlleti.get_instiparametre("VERSIO_SOMXLT", SessionSingleton.getInstance().getSession()) + ".zip");
                        // An earlier copy with the same name is removed first; the downloaded zip
                        // itself stays in place.
                        xlt_path.delete();
                        FileUtilities.copy(downloadFile, xlt_path);

                        if (mifile != null && mifile.exists() && mifile.isFile()) {
                            sendMessage(105);
                        }

                    } else {
                        sendMessage(105);
                    }

                }
                catch (Exception e) {
                    // Failures in renaming, unzipping or copying all land here and are printed, so
                    // the caller still gets code 105 rather than waiting.
                    System.out.println( " interrupted");
                    e.printStackTrace();
                    sendMessage(105);
                }
            }
        };

        new Thread(r).start();
    }

    private void sendMessage(int code) {
        // msg.obj is a fixed text, so receivers can tell messages apart only by what.
        Message msg = new Message();
        msg.obj = "No messages";
        msg.what = code;
        handler.sendMessage(msg);
    }

    private void finishApplication() {
        // Requires the Context to implement Closeable, otherwise the cast throws.
        try {
            ((Closeable) context).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
