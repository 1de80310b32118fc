/*
 * Worker thread that shows a progress message, builds a log XML, then starts a ValidaReincidents
 * task with the institution code, the vehMatricula text and that XML, in that order.
 */
package com.android.SOM_PDA;

class ZonaBlava$9 extends Thread
{
  final ZonaBlava zonaBlava;

  ZonaBlava$9(ZonaBlava zonaBlava)
  {
    super();
    this.zonaBlava = zonaBlava;
  }

  public void run()
  {
    zonaBlava.showProgress("Validant Resident");
    String codInstit = zonaBlava.institucio.getCodInstit();
    String logXml = zonaBlava.GeneraLogXML(false);
    zonaBlava.new ValidaReincidents().execute(new String[] {
        codInstit, zonaBlava.vehMatricula.getText().toString(), logXml
    });
  }
}
