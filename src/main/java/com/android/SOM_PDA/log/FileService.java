package com.android.SOM_PDA.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Helpers for locating storage roots and for checking and creating files and directories.
 */
public class FileService {

    private static final Pattern DIR_SEPORATOR = Pattern.compile("/");

    /**
     * Raw y externa.
     *
     * @return Una lista hashset (no duplicados), con los
     *         paths absolutos de la memoria externa.
     */
    public static HashSet<String> getStorageDirectories() {

        // Hashset
        Set<String> rutas = new HashSet<String>();

        // En primer lugar obtenemos el campo  EXTERNAL_STORAGE de los archivos de entorno
        String externalStorage = System.getenv("EXTERNAL_STORAGE");

        // Posteriormente obtenemos el segundo campo de la memoria secundaria (EXTERNA)
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");

        // Informacion del emulador
        String emulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        // Comprobar si el almacenamiento es emulado
        if (TextUtils.isEmpty(emulatedStorageTarget)) {
            // El uso del dispositivo es tipo raw (root)
            if (TextUtils.isEmpty(externalStorage)) {
                // Desconocido
                rutas.add("/storage/sdcard0");
            } else {
                rutas.add(externalStorage);
            }
        } else {
            // Almacenamiento emulado
            String rawUserId = "";

            // Verificar el nivel de API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Obtenemos la ruta actual para extraer el identificador:  /storage/emulated/0, only 0 is needed.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();

                // Diferentes líneas separadas por "/"
                String[] folders = DIR_SEPORATOR.split(path);

                // obtenemos el ultimo elemento del array, que es el id de identificación
                String lastFolder = folders[folders.length - 1];

                // Comprobar que es un numero
                boolean isDigit = false;
                // Integer.valueOf is only a numeric check and its result is discarded. A segment
                // that is non-numeric or outside int range leaves rawUserId empty.
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                // En caso de ser un digito, lo usaremos como identificacion
                rawUserId = isDigit ? lastFolder : "";
            }
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                rutas.add(emulatedStorageTarget);
            } else {
                rutas.add(emulatedStorageTarget + File.separator + rawUserId);
            }
        }

        // Añadir todos los demás....
        // Todas las rutas tienen que ser anexadas usando el mismo patrón,
        // así luego será más fácil realizar el corte
        if (!TextUtils.isEmpty(secondaryStorage)) {
            // For example, "/a:/b" with ":" as the separator adds two entries.
            String rutasSeparadas[] = secondaryStorage.split(java.io.File.pathSeparator);
            Collections.addAll(rutas, rutasSeparadas);
        }
        // This cast holds because rutas is built as a HashSet.
        return (HashSet<String>) rutas;
    }

    /**
     * Utilizamos la lista de rutas obtenidas con el mètodo anterior, y miramos donde reside la carpeta SOMINTEC, y la empezaremos a utilizar desde allì
     *
     * @return Ruta absoluta
     */
    public static String GetSDCard() {
        String rutal = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        boolean trobat = false;
        HashSet<String> rutas = getStorageDirectories();
        for (Iterator iterator = rutas.iterator(); iterator.hasNext() && !trobat; ) {
            String ruta = iterator.next().toString();
            if (new File(ruta + "/SOMINTEC").exists()) {
                rutal = ruta;
                trobat = true;
            }
        }
        return rutal;
    }

    /**
     * Check if file exists in a directory~
     */
    public static boolean fileExists(Context context, String filename) {
        // context is not used, and filename must be a full path.
        try {
            File file = new File(filename);
            return file.exists() ? true : false;
        } catch (Exception e) {
            Log.e("GSANC", e.getMessage());
            return false;
        }
    }

    /**
     * Comprueba la existencia de el path completo de un directorio.
     *
     * @param path Directorio a comprobar su existencia
     * @return True: el directorio existe False: el directorio no existe
     */
    public static boolean existeDirectorio(String path) {
        // Exceptions are logged and rethrown to the caller.
        try {
            return new File(path).exists();
        } catch (Exception e) {
            Log.e("SSERVICE", e.getMessage());
            throw e;
        }
    }

    /**
     * Crea un directorio.
     *
     * @param path Directorio a crear
     */
    public static void crearDirectorio(String path) {
        try {
            // mkdir creates only the last level, so the parent must already exist. Its result is
            // ignored.
            new File(path).mkdir();
        } catch (Exception e) {
            Log.e("SSERVICE", e.getMessage());
            throw e;
        }

    }

    /**
     * Comprueba la existencia de un directorio y si no existe lo crea
     *
     * @param path Directorio a comprobar
     */
    public static void compruevaYcreaDirectorio(String path) {
        try {
            if (!existeDirectorio(path)) {
                crearDirectorio(path);
            }
        } catch (Exception e) {
            Log.e("SSERVICE", e.getMessage());
            throw e;
        }

    }

    /*
     * Función a partir de un File se trata de convertir en String con todo el contenido
     *
     * @param Fxml el fichero en formato File
     * @param xEncoding no se utiliza
     *
     * @return el contenido del File en un String
     * */
    private static String getTextFromFile(File Fxml, String xEncoding) {
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(Fxml));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        } catch (IOException e) {
            LogService.escriureLog(e.getStackTrace().toString());
        }
        return text.toString();
    }
}
