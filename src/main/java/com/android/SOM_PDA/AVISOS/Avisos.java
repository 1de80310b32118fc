/*
 * Plain data holders for notices, their attached files and tree items. `AvisosDataBaseConsultas`
 * fills the package-private fields directly, and a `Fitxer` belongs to the `Avis` whose `id`
 * equals its `id_avis`.
 */
package com.android.SOM_PDA.AVISOS;

import java.util.List;

import tellh.com.recyclertreeview_lib.TreeNode;

public class Avisos
{
    List<Avis> avisos;
    public static class Avis
    {
        String id;
        String asunto;
        String asuntoId;
        String observacio;
        String observacio2;
        String longitude;
        String latitude;
        String date;
        String isSent;
        List<Fitxer> fitxers;
    }

    public static class Fitxer
    {
        /**
         * `getAvisos` attaches a file to a notice when this value equals that notice's `id`.
         */
        String id_avis;
        String isSent;
        String id_fitxer;
        String nomFitxer;
    }

    public static class TreeCadenaItem{
        public Integer id;
        public Integer parent_id;
        public Boolean isFitxer;
        public String descripcion;
        public Boolean isUpdated = false;
        public TreeNode node;
    }
}
