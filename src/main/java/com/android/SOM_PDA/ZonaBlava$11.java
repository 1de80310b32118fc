/*
 * Dialog button handler that only clears the enclosing ZonaBlava's validantResidents flag, leaving
 * vehMatricula and denunciar as they are.
 */
package com.android.SOM_PDA;

import android.content.DialogInterface;

class ZonaBlava$11
  implements DialogInterface.OnClickListener
{
  final ZonaBlava zonaBlava;

  ZonaBlava$11(ZonaBlava zonaBlava)
  {
    this.zonaBlava = zonaBlava;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    zonaBlava.validantResidents = false;
  }
}
