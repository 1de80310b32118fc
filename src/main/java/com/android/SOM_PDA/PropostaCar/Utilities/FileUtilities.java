/*
 * Manages proposal photos on disk under paths taken from the session. It decodes base64 photos
 * into a per-proposal folder, deletes a proposal's folder or its temporary copies, moves temporary
 * copies to the transfer folder and sorts proposals newest first. createFotoPaths fills the path
 * fields through the check methods before it uses propostaCarPath, while the static helpers read
 * the session paths directly. Temporary files are matched to a proposal by whether their name
 * contains its id.
 */
package com.android.SOM_PDA.PropostaCar.Utilities;

import android.util.Base64;
import android.util.Log;

import com.SessionSingleton;
import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;
import com.beans.PropostaCar.PropostaCar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class FileUtilities
{
    /**
     * Filled by the check methods, so these hold values only after createFotoPaths has run them.
     */
    String fotosRootPath;
    String propostaCarRootPath;
    String propostaCarPath;
    String fotosTmpPath;


    public void createFotoPaths(String id, String nom, JSONArray fotos) throws JSONException
    {
        // Order matters: mkdir creates one level only, so each parent folder is ensured before its
        // child.
        checkFotosPath();
        checkPropostaCarRootPath();
        checkPropostaCarPath();
        checkPropostaCarTmpPath();

        String fotosPropostaCarIdPath = propostaCarPath + id + "/";

        File file = new File(fotosPropostaCarIdPath);

        // Photos are written only when the proposal's folder is new; an existing folder is left as
        // it is, so repeated calls do not rewrite photos.
        if(!file.exists())
        {
            file.mkdir();

            for(int i = 0; i <= fotos.length() - 1; i++)
            {
                // Example: id 42, nom foto and two entries give 42/foto_0.jpeg and 42/foto_1.jpeg
                // under propostaCarPath.
                String nomFoto = fotosPropostaCarIdPath + nom + "_" + i + ".jpeg";

                File foto = new File(nomFoto);
                byte[] bytes = Base64.decode(fotos.get(i).toString().getBytes(), Base64.DEFAULT);

                // A write failure is logged and the next photo is still written; a JSONException
                // from fotos.get propagates to the caller.
                try
                {
                    try (FileOutputStream fos = new FileOutputStream(foto.getAbsoluteFile()))
                    {
                        fos.write(bytes);
                    }
                }
                catch (IOException e)
                {
                    Log.e("PictureDemo", "Exception in photoCallback", e);
                }
            }
        }
    }

    public ArrayList<PropostaCar> sortPropostesByTime(ArrayList<PropostaCar> propostes)
    {
        // Sorts the given list in place and returns that same list.
        Collections.sort(propostes, new PropostesCarTimeComparator());
        return propostes;
    }

    // Delete the proposal's photo folder
    public static void deleteFotos(String id)
    {
        String path = SessionSingleton.getInstance().getSession().getFotosPropostaCarPath() + id + "/";
        File folder = new File(path);

        if (folder.exists() && folder.isDirectory()) // a folder and exists
        {
            // Only direct entries are deleted; the folder goes last, because File.delete fails on
            // a folder that is not empty.
            String[] files = folder.list();
            // delete files inside the folder
            for (String file : files)
            {
                String pathFile =  path + file;
                File f = new File(pathFile);
                f.delete();
            }
            // and delete the folder once the files are removed
            folder.delete();
        }
    }

    public static void deleteTmpFotos(String id)
    {
        String path = SessionSingleton.getInstance().getSession().getFotosPropostaCarTmpPath();
        File folder = new File(path);

        if (folder.exists() && folder.isDirectory()) // a folder and exists
        {
            String[] files = folder.list();
            // delete files inside the folder
            for (String file : files)
            {
                // Substring match: an id of 4 also matches names containing 14 or 40.
                if(file.contains(id))
                {
                    String pathFile =  path + file;
                    File f = new File(pathFile);
                    f.delete();
                }
            }
        }
    }

    /**
     * Empties the temporary folder of every proposal's files; the folder itself stays.
     */
    public static void deleteTmpFotos()
    {
        String path = SessionSingleton.getInstance().getSession().getFotosPropostaCarTmpPath();
        File folder = new File(path);

        if (folder.exists() && folder.isDirectory()) // a folder and exists
        {
            String[] files = folder.list();
            // delete files inside the folder
            for (String file : files)
            {
                String pathFile =  path + file;
                File f = new File(pathFile);
                f.delete();
            }
        }
    }

    /**
     * Moves each temporary file whose name contains the id into the session's transfer folder
     * under the same name; a failed rename is logged and the file stays where it was.
     */
    public static void moveTmpFilesToTransf(String id)
    {
        String pathOrigen = SessionSingleton.getInstance().getSession().getFotosPropostaCarTmpPath();
        File folder = new File(pathOrigen);

        if (folder.exists() && folder.isDirectory())
        {
            File[] files = folder.listFiles();

            if (files != null)
            {
                for (File s : files)
                {
                    if (s.getName().contains(id))
                    {
                        File arxiuSortida = new File(SessionSingleton.getInstance().getSession().getArrelApp_transf(), s.getName());

                        boolean b = s.renameTo(arxiuSortida);

                        if (!b)
                        {
                            LogService.escriureLog(LogLevel.ERROR, "Error al renombrar el fitxer " + "" + "|", LogType.PROPOSTES);
                        }
                    }
                }
            }
        }
    }

    private void checkFotosPath()
    {
        fotosRootPath = SessionSingleton.getInstance().getSession().getFotosRootPath();
        File fotos = new File(fotosRootPath);

        if(!fotos.exists())
        {
            fotos.mkdir();
        }
    }

    private void checkPropostaCarRootPath()
    {
        propostaCarRootPath = SessionSingleton.getInstance().getSession().getFotosPropostaCarRootPath();
        File fotosPropostaCarRootPath = new File(propostaCarRootPath);

        if(!fotosPropostaCarRootPath.exists())
        {
            fotosPropostaCarRootPath.mkdir();
        }
    }

    private void checkPropostaCarPath()
    {
        propostaCarPath = SessionSingleton.getInstance().getSession().getFotosPropostaCarPath();
        File fotosPropostaCarPath = new File(propostaCarPath);

        if(!fotosPropostaCarPath.exists())
        {
            fotosPropostaCarPath.mkdir();
        }
    }

    private void checkPropostaCarTmpPath()
    {
        fotosTmpPath = SessionSingleton.getInstance().getSession().getFotosPropostaCarTmpPath();
        File fotosPropostaCarTmpPath = new File(fotosTmpPath);

        if(!fotosPropostaCarTmpPath.exists())
        {
            fotosPropostaCarTmpPath.mkdir();
        }
    }

    private int getRandom()
    {
        int min = 10;
        int max = 90;

        Random r = new Random();
        // nextInt(81) gives 0 to 80, so the result lies between 10 and 90 inclusive.
        return r.nextInt((max - min) + 1) + min;
    }

    public class PropostesCarTimeComparator implements Comparator<PropostaCar>
    {
        @Override
        public int compare(PropostaCar p1, PropostaCar p2)
        {
            // Compares p2 to p1, so the newest getFecha comes first; with the year-first
            // timestamps split in PropostaCarUtilities, string order matches time order.
            return p2.getFecha().compareTo(p1.getFecha());
        }
    }
}
