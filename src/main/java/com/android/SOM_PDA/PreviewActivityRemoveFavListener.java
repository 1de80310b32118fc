/*
 * On click, removes the current infraction (InfraccioBBDD.objDBOInfrac) from favourites through
 * PreviewActivity.gb. It then lets the activity update via infraccioEliminadaFavorits and shows a
 * short confirmation toast, in that order.
 */
package com.android.SOM_PDA;

import android.content.DialogInterface;
import android.widget.Toast;

class PreviewActivityRemoveFavListener implements DialogInterface.OnClickListener {
    final PreviewActivity activity;

    PreviewActivityRemoveFavListener(final PreviewActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        PreviewActivity.gb.eliminarInfraccioFavorita(InfraccioBBDD.objDBOInfrac);
        this.activity.infraccioEliminadaFavorits();
        Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.eliminar_favorit), android.widget.Toast.LENGTH_SHORT).show();
    }
}
