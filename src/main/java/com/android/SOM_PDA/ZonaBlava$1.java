/*
 * Click listener that sends every click on the view it is attached to to the enclosing ZonaBlava's
 * obtenerHora method.
 */
package com.android.SOM_PDA;

import android.view.View;

class ZonaBlava$1
  implements View.OnClickListener
{
  final ZonaBlava zonaBlava;

  ZonaBlava$1(ZonaBlava zonaBlava)
  {
    this.zonaBlava = zonaBlava;
  }

  public void onClick(View view)
  {
    zonaBlava.obtenerHora();
  }
}
