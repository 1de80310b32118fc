/*
 * Dialog button handler that empties vehMatricula and clears both the validantResidents and
 * denunciar flags on the enclosing ZonaBlava.
 */
package com.android.SOM_PDA;

import android.content.DialogInterface;

class ZonaBlava$10
  implements DialogInterface.OnClickListener
{
  final ZonaBlava zonaBlava;

  ZonaBlava$10(ZonaBlava zonaBlava)
  {
    this.zonaBlava = zonaBlava;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    zonaBlava.vehMatricula.setText("");
    zonaBlava.validantResidents = false;
    zonaBlava.denunciar = false;
  }
}
