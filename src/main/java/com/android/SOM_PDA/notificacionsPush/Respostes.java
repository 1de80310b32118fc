/*
 * Holds two Gson JSON arrays, files and respostes, with no behaviour of its own.
 */
package com.android.SOM_PDA.notificacionsPush;

import com.google.gson.JsonArray;

class Respostes {

    JsonArray files;
    JsonArray respostes;
}
