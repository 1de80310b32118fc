/*
 * Post-processes photo files in the background: it deletes or renames OCR images, may copy each
 * photo to the public gallery, then moves files ending in the JPG suffix that match a butlleti
 * into the transfer root. The loop in doInBackground rewrites the files array in place, nulling
 * deleted entries and swapping in renamed ones, and renameFiles then walks that same array. No
 * listener is given to CustomTask, so nothing is reported back and the result is null.
 */
package com.android.SOM_PDA.asynctasks;

import android.content.Context;

import com.SessionSingleton;
import com.SingletonDenuncia;
import com.android.SOM_PDA.IniciBBDD;
import com.constants.ConstIMG;
import com.utilities.Utilities;

import java.io.File;

public class SavePictureTask extends CustomTask {


    private File[] files;
    private String butlleta, butlleti;

    public SavePictureTask(Context context, File[] files, String butlleta, String butlleti){
        super(context, null, "");
        this.files = files;
        this.butlleta = butlleta;
        this.butlleti = butlleti;
    }

    @Override
    protected String doInBackground(String... strings) {


            for(int i = 0; i < files.length; i++) {

                File fPhoto = files[i];
                String filePath = fPhoto.toString();

                String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
                String fileDir = filePath.substring(0, filePath.lastIndexOf('/'));

                // OCR images whose name lacks the first four characters of butlleta are deleted
                // and their slot nulled so renameFiles skips them; with butlleta null or empty
                // none are deleted, and a butlleta shorter than four characters makes substring
                // throw.
                if (fileName.contains("OCR")) {
                    if (butlleta != null && !butlleta.equals("")) {
                        if (!fileName.contains(butlleta.substring(0, 4))) {
                            fPhoto.delete();
                            files[i] = null;
                            continue;
                        }
                    }

                    // Keeps the part after the last '%', so "OCR%123.jpg" becomes "IMG_123.jpg";
                    // with no '%' lastIndexOf gives -1 and the whole name is kept, so "OCR1.jpg"
                    // becomes "IMG_OCR1.jpg".
                    String filePhotoMMS = "IMG_" + fileName.substring(fileName.lastIndexOf('%') + 1);
                    File from = new File(fileDir, fileName);
                    File to = new File(fileDir, filePhotoMMS);

                    // Path, name and array entry change only when the file exists, so the gallery
                    // copy and renameFiles then see the new name.
                    if (from.exists()) {
                        from.renameTo(to);
                        filePath = to.toString();
                        fileName = "IMG_" + fileName.substring(fileName.lastIndexOf('%') + 1);
                        files[i] = to;
                    }
                }

                // The gallery copy happens only when the institution setting asks for it and a
                // session exists.
                if (IniciBBDD.institucio.getCopiarCarpetaPublica()) {

                    SessionSingleton session = SessionSingleton.getInstance();
                    if (session.hasSession()) {
                        Utilities.saveImageToGallery(weakContext.get(), filePath, fileName, this.butlleti, session.getSession());
                    }
                }
            }

        // A failure while moving files is logged when a session exists and is otherwise dropped.
        try {
            renameFiles(files);
        } catch (Exception e) {
            SessionSingleton session = SessionSingleton.getInstance();
            if (session.hasSession()) {
                Utilities.escriureLog("Error rename files in impbut" + e.toString(), session.getSession());
            }
        }

        return  null;
    }

    /**
     * Moves non-null files whose lowercased name ends with the JPG suffix into the transfer root
     * under their name; the current denuncia's butlleti is read again for each file.
     */
    private void renameFiles(File[] fRename) {
        for (int i = 0; i < fRename.length; i++) {
            if (fRename[i] != null) {
                File f = fRename[i];
                String fName = f.getName();
                if (fName.toLowerCase().endsWith(ConstIMG.JPG_FILE_SUFFIX)) {
                    String butlleti = SingletonDenuncia.getInstance().getDenuncia().getButlleti();

                    if (fName.contains("null")) {
                        //the file name holds "null" in place of the butlleti; put in the current one
                        fName = fName.replace("null", butlleti);
                        f.renameTo(new File(IniciBBDD.session.getArrelApp_transf(), fName));
                    }

                    // A name matching either the current denuncia's butlleti or the one given to
                    // this task is moved; for names that held "null", the replaced name is the one
                    // checked and used.
                    if (fName.contains(butlleti) || fName.contains(this.butlleti)) {
                        f.renameTo(new File(IniciBBDD.session.getArrelApp_transf(), fName));
                    }
                }
            }
        }
    }

}
