package com.example.ocr.utilidades;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.SOM_PDA.ZBSearch;
import com.beans.Institucio;
import com.beans.Session;
import com.constants.ConstIMG;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.utilities.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Desa com a foto de la butlleta la imatge on el reconeixement ha llegit una matrícula.
 */
public class HelperImagenes {

    private static final String TAG = "HelperImagenes";

    private static HelperImagenes instance = null;

    private HelperImagenes() {
    }

    public static HelperImagenes getInstance() {
        if (instance == null) {
            instance = new HelperImagenes();
        }
        return instance;
    }

    /**
     * Desa la imatge a la carpeta temporal de l'app (SOMINTEC/Temp) amb el nom
     * prefijo + matrícula + "%" + codi d'institució + butlleti + "_" + HHmmss + ".jpg".
     * En desar la butlleta, les fotos amb "OCR" al nom es queden només si porten la matrícula i
     * es reanomenen a "IMG_" + el que va després del "%", el nom de les altres fotos de la butlleta.
     * La foto es redueix i es comprimeix com la resta (Utilities.decodeFile); amb marcaAigua s'hi
     * escriu la data i l'hora. Les fotos desades d'una butlleta de zona blava ("Z") se sumen a
     * ZBSearch.nfotosOCR. Un error només s'anota al log.
     */
    public void guardarImagenEnDispositivoPDA(Session session, FirebaseVisionImage imagen, Activity activity,
                                              boolean marcaAigua, Institucio institucio, String butlleti,
                                              String tipusButlleti, String prefijo, String matricula) {
        try {
            Bitmap bitmap = imagen.getBitmap();
            if (bitmap == null) {
                return;
            }

            File carpeta = new File(session.getArrelAppTemp());
            if (!carpeta.exists()) {
                carpeta.mkdirs();
            }
            String hora = new SimpleDateFormat("HHmmss").format(new Date());
            String nom = prefijo + matricula + "%" + institucio.getCodInstit() + butlleti + "_" + hora
                    + ConstIMG.JPG_FILE_SUFFIX;
            File foto = new File(carpeta, nom);

            FileOutputStream out = new FileOutputStream(foto);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            Utilities.decodeFile(foto, marcaAigua, session);

            if ("Z".equals(tipusButlleti)) {
                ZBSearch.nfotosOCR++;
            }
        } catch (Exception e) {
            Log.e(TAG, "guardarImagenEnDispositivoPDA: " + e);
            Utilities.escriureLog("Error desant la imatge OCR: " + e, session);
        }
    }
}
