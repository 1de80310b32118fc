package com.android.SOM_PDA;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.SessionSingleton;
import com.beans.Institucio;
import com.beans.Session;
import com.constants.ConstIMG;
import com.utilities.Utilities;

import java.io.File;
import java.io.FileInputStream;

/**
 * Sends the photos waiting in the transfer folder to the server right away, on a worker thread,
 * the same way SendNotificationService does (TransfIMGDenV2, one photo at a time, deleted once the
 * server answers "OK"). Used when a tow proposal is saved, so its photos reach the server with it.
 * primeraImatgeEnviada() tells the caller how the first photo went: 0 while it is pending, 1 when
 * the server accepted it (or there was no photo to send), 2 when it failed. Photos that fail stay
 * in the folder and SendNotificationService sends them later.
 */
public class EnviarFitxers {

    private static final String TAG = "EnviarFitxers";

    private static EnviarFitxers instance;

    private volatile int primeraImatge = 1;
    private Thread thread;

    private EnviarFitxers() {
    }

    public static synchronized EnviarFitxers getInstance() {
        if (instance == null)
            instance = new EnviarFitxers();
        return instance;
    }

    /**
     * Starts sending. While an earlier send is still running nothing new starts, and the state of
     * that earlier send is kept.
     */
    public synchronized void init(Context context) {
        if (thread != null && thread.isAlive())
            return;

        primeraImatge = 0;
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        thread = new Thread(() -> enviar(appContext));
        thread.start();
    }

    /**
     * 0 = first photo still being sent, 1 = sent (or nothing to send), 2 = error.
     */
    public int primeraImatgeEnviada() {
        return primeraImatge;
    }

    private void enviar(Context context) {
        boolean primera = true;
        Session session = SessionSingleton.getInstance().getSession();
        try {
            Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
            String urlWebService = institucio.getUrlWebService();
            String codinstit = institucio.getCodInstit();
            String idterminal = Utilities.GetParametreTerminal("IDTERMINAL", session);
            String deviceId = Utilities.getDeviceId(context);

            File carpeta = new File(session.getArrelApp_transf());
            File[] fitxers = carpeta.listFiles();
            if (fitxers != null) {
                WSCalls serveiWeb = new WSCalls();
                for (File fitxer : fitxers) {
                    String nom = fitxer.getName();
                    String nomMinuscules = nom.toLowerCase();
                    if (!nomMinuscules.endsWith(ConstIMG.JPG_FILE_SUFFIX)
                            && !nomMinuscules.endsWith(ConstIMG.JPEG_FILE_SUFFIX)
                            && !nomMinuscules.endsWith(ConstIMG.PNG_FILE_SUFFIX))
                        continue;

                    String resultat;
                    try {
                        // Same rule as SendNotificationService: outside test "0" the photo is
                        // taken as sent without calling the server.
                        resultat = "OK";
                        if (institucio.getTest().equals("0")) {
                            String imatge = Base64.encodeToString(llegirFitxer(fitxer), Base64.DEFAULT);
                            resultat = serveiWeb.SendSingleImage(urlWebService, codinstit, idterminal, nom, imatge, deviceId);
                        }
                    } catch (Exception e) {
                        resultat = "ERROR: " + e.getMessage();
                    }

                    boolean correcte = resultat != null && resultat.equals("OK");
                    if (correcte) {
                        fitxer.delete();
                    } else {
                        Log.e(TAG, "Error enviant " + nom + ": " + resultat);
                        if (session != null)
                            Utilities.escriureLog("EnviarFitxers: error enviant " + nom + ": " + resultat, session);
                    }

                    if (primera) {
                        primera = false;
                        primeraImatge = correcte ? 1 : 2;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "enviar: " + e.getMessage());
            if (primera) {
                primera = false;
                primeraImatge = 2;
            }
        } finally {
            // Nothing was sent: there is no photo to wait for.
            if (primera)
                primeraImatge = 1;
        }
    }

    private static byte[] llegirFitxer(File fitxer) throws java.io.IOException {
        byte[] dades = new byte[(int) fitxer.length()];
        FileInputStream fis = new FileInputStream(fitxer);
        try {
            int llegits = 0;
            while (llegits < dades.length) {
                int n = fis.read(dades, llegits, dades.length - llegits);
                if (n < 0)
                    break;
                llegits += n;
            }
        } finally {
            fis.close();
        }
        return dades;
    }
}
