/*
 * Copies a proposal's JPG/JPEG photos in the background from its photo folder into the session's
 * temporary photo folder, adding an IMG_ prefix to names that lack it. PropostaCarUtilities starts
 * it with the folder's file listing and the proposal id, and doInBackground only runs the copy and
 * logs failures.
 */
package com.android.SOM_PDA.PropostaCar.Utilities;

import android.content.Context;

import com.SessionSingleton;
import com.android.SOM_PDA.asynctasks.CustomTask;
import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;
import com.constants.ConstIMG;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileTask extends CustomTask
{
    private Context context;
    /**
     * Listing from the proposal's folder; only the names are used, since copyFiles rebuilds each
     * source path from the session path and idProposta.
     */
    private File[] llistaFitxers;
    String idProposta;

    public FileTask(Context context, File[] llistaFitxers, String idProposta)
    {
        super(context, null, "");
        this.context = context;
        this.llistaFitxers = llistaFitxers;
        this.idProposta = idProposta;
    }

    @Override
    protected String doInBackground(String... strings)
    {
        try
        {
            copyFiles(llistaFitxers);
        }
        catch (Exception ex)
        {
            LogService.escriureLog(LogLevel.ERROR, ex.getMessage(), LogType.PROPOSTES);
        }

        return null;
    }

    private void copyFiles(File llistaFitxers[])
    {
        try
        {
            for (File fitxer : llistaFitxers)
            {
                // Null entries are skipped, and the suffix check compares in lower case, so only
                // JPG and JPEG names are copied whatever their case.
                if (fitxer != null)
                {
                    String nomFitxer = fitxer.getName();
                    File currSourceFile;
                    File currDestFile;

                    if (nomFitxer.toLowerCase().endsWith(ConstIMG.JPG_FILE_SUFFIX) || nomFitxer.toLowerCase().endsWith(ConstIMG.JPEG_FILE_SUFFIX))
                    {
                        String nouNomFitxer;
                        // Names already containing IMG_ are kept. Others get the prefix, the
                        // institution code and the butlleti of the report SingletonDenuncia holds
                        // when this runs.
                        if(!nomFitxer.contains("IMG_"))
                        {
                            nouNomFitxer = PropostaCarUtilities.renameFilesPropostaCar(nomFitxer);
                        }
                        else
                        {
                            nouNomFitxer = nomFitxer;
                        }

                        String pathFitxer = SessionSingleton.getInstance().getSession().getFotosPropostaCarPath() + idProposta + "/" + nomFitxer;
                        String pathFitxerSortida = SessionSingleton.getInstance().getSession().getFotosPropostaCarTmpPath() + nouNomFitxer;
                        // A failed copy is logged and the loop moves on to the next file; any
                        // other exception ends the whole loop at the outer catch.
                        try
                        {
                            currSourceFile = new File(pathFitxer);
                            currDestFile = new File(pathFitxerSortida);
                            FileUtils.copyFile(currSourceFile, currDestFile);
                        }
                        catch (IOException ex)
                        {
                            LogService.escriureLog(LogLevel.ERROR, ex.getMessage(), LogType.PROPOSTES);
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            LogService.escriureLog(LogLevel.ERROR, ex.getMessage(), LogType.PROPOSTES);
        }
    }
}
