/*
 * Keeps a terminal's ticket counter in step with the calendar year and with the tickets already
 * stored, all as a side effect of construction. When the terminal XML file exists and is
 * non-empty, the constructor reads the counter and its stored two-digit year from the terminal
 * parameters. If the year has changed, it rewrites the file through resetAny. It raises error 6
 * when the counter has reached the largest number the institution's pattern can hold. It then
 * generates the next ticket code into the shared Denuncia and, while that code matches a saved
 * ticket, advances the counter through incrementaCntButlleti.
 */
package com.android.SOM_PDA.comptador;

import android.content.Context;
import android.util.Log;

import com.BDException;
import com.Denuncia;
import com.FactoryGeneradorNumButlleti;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.SingletonInstitucion;
import com.beans.Institucio;
import com.beans.Session;
import com.iGeneradorNumButlleti;
import com.utilities.Utilities;

import java.io.File;
import java.math.BigInteger;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class ControllerComptador {
	private Session session;
	private UtlButlleti butlleti;
	/**
	 * Terminal parameter name used as the counter key and passed on to the increment; the
	 * two-argument constructor replaces this default.
	 */
	private String tipusButlleti   = "CNTBUT";
	private Boolean isPatroButlleti = false;
    private Boolean isCanviDelAny = false;
    private Boolean isTerminalXml = false;
    private UtlGravBut gravbut;
    /**
     * Taken from the shared singleton when the object is built, so the ticket number set here is
     * the one other code sees on that same Denuncia.
     */
    private Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
    
    /**
     * Last counter value read from the terminal parameters; stays "0" when the terminal XML file
     * is absent.
     */
    private String strUltimNumber = "0";
    private String strXmlAny;
    private Context context;
    private Institucio institucio;
    
    public ControllerComptador(Context context) {
        this(context, "CNTBUT");
    }
	public ControllerComptador(Context context, String tipusButlleti) {
        this.context = context;
		this.tipusButlleti = tipusButlleti;
		// session model verificació
		SessionSingleton sessionSingleton = SessionSingleton.getInstance();
        // Without a session, this.session stays null and is handed as is to the helpers below.
        if (sessionSingleton.hasSession())
            this.session = sessionSingleton.getSession();

		butlleti = new UtlButlleti(context, this.session);
        institucio = SingletonInstitucion.getInstance().getInstitucio();

        // Must run before the block below, which is skipped unless this sets isTerminalXml.
        probaTerminal();
        String patro_boli = "";

         if(isTerminalXml) {
            strUltimNumber = getUltimNumber(this.tipusButlleti);
             strXmlAny = getXmlAny();

            String mon = getAnoActual();

            String any2 = mon.substring(mon.length() - 2);
            if (!any2.equals(strXmlAny)) {
                Utilities.escriureLogNumeracio("era - " + strXmlAny + ", ahora - " + any2, session);
                Log.d("Any actual", mon);
                // For the institution with this exact id, a year change is only logged, and the
                // XML file keeps its old year and counters.
                if (!this.institucio.getDboIdInstit().equals("100105229499938368520")) {
                    resetAny(any2);
                }
            }

             /**
              * por cada 'c' del patro concateno un 9
              * para obtener el agujero max
              * */
             patro_boli = institucio.getPatroButlleta();
             // Removing every 'c' and comparing lengths counts the 'c' characters. ag_max is "0"
             // followed by that many 9s, e.g. pattern "aaccccc" has 5 and gives "099999", read as
             // 99999.
             String num_alfas = patro_boli.replaceAll("c", "");
             Integer length_a = patro_boli.length() - num_alfas.length();
             String ag_max = "0";
             for (int i = 0; i < length_a; i++) {
                 ag_max += "9";
            }
            // The capacity check applies only to patterns longer than 6 characters. When the
            // counter equals or exceeds ag_max, error "6" is written both to the terminal
            // parameter ERROR and to the current session.
            if (patro_boli.length() > 6) {
                 if (new BigInteger(strUltimNumber).compareTo(new BigInteger(ag_max)) >= 0) {
                     //ultimo num alcanzado = agujero max
                     //no hay huecos para numerar más
                     //error
                     Utilities.SetParametreTerminal("ERROR", "6", session);
                     SessionSingleton.getInstance().getSession().setError("6");
                 }
             }
        }

        String numNovaCta = "";
        String numButlleti = denuncia.getButlleti();
        gravbut = new UtlGravBut(context, this.session);
        // The code is built from the institution, the Denuncia's ticket type, the "N" flag and the
        // terminal id; the Denuncia is changed only when the code differs from its current number.
        numNovaCta = UtlButlleti.GeneraCodiDen(institucio, denuncia.getTipusbutlleti(), this.session, gravbut, "N", institucio.getIdTerminal());

        if (!numButlleti.equals(numNovaCta)) {
            denuncia.setButlleti(numNovaCta);
        }
        // A positive count means a ticket with this code is already stored, so the counter is
        // advanced; the log shows the value read before any increment.
        if (gravbut.getCountButlletiPerNum(numNovaCta) > 0) {
            Utilities.escriureLogContador("Contador per incremetar en ControllerContador - " + strUltimNumber, session);
            incrementaCntButlleti(this.tipusButlleti);
        }
	}

	/**
	 * Falls back to "0" when reading the pagmodalitat parameter throws BDException.
	 */
	private String getModalidat() {
		String modalitat = "0";
		try {
			modalitat = UtlButlleti.get_instiparametre("pagmodalitat", this.session);
        } catch (BDException e) {
			e.printStackTrace();
		}
		return modalitat;
	}

	private String getUltimNumber(String tipusButlleti) {
		String nombre = Utilities.GetParametreTerminal(tipusButlleti, this.session);
        return nombre;
	}

    private String getXmlAny() {
        String nombre = Utilities.GetParametreTerminal("ANYBUT", this.session);
        return nombre;
    }

	/**
	 * Increments the counter, regenerates the code and stores it on the Denuncia, then calls
	 * itself again while the new code is still found among stored tickets. If codes N, N+1 and N+2
	 * are taken, the constructor's call plus two recursive calls give three increments and end at
	 * N+3.
	 */
	private void incrementaCntButlleti(String tipusButlleti) {
		Utilities.IncrementaCntButlleti(this.session, tipusButlleti);
        String numButlleti = denuncia.getButlleti();
        String numNovaCta = UtlButlleti.GeneraCodiDen(institucio, denuncia.getTipusbutlleti(), this.session, gravbut, "N", institucio.getIdTerminal());

        if (!numButlleti.equals(numNovaCta)) {
            Utilities.escriureLogNumeracio("era num - " + numButlleti + ", ahora num. - " + numNovaCta, session);
            denuncia.setButlleti(numNovaCta);
        }

        // A fresh UtlGravBut replaces the field before each lookup, so every count after an
        // increment is taken with a new helper.
        gravbut = new UtlGravBut(context, this.session);
        if (gravbut.getCountButlletiPerNum(numNovaCta) > 0) {
            incrementaCntButlleti(this.tipusButlleti);
        }
	}

    /**
     * Sets isTerminalXml only for a regular file with at least one byte; otherwise the flag keeps
     * its value, false on a new object.
     */
    private void probaTerminal() {
        File f = new File(this.session.getRutaArxiu_terminal());

        if (f.isFile() && f.length() > 0) {
            isTerminalXml = true;
        }
    }

	/**
	 * Returns the PATRO_BUTLLETA parameter and sets isPatroButlleti when it has two or more
	 * characters.
	 */
	private String getPatro() {
		UtlButlleti utlButlleti = new UtlButlleti(context, this.session);
		String patro = utlButlleti.getInstiparametre("PATRO_BUTLLETA");
		/*
		 * Verifiquem que existeixi el patró del butlleti
		*/
		if (patro.length() > 1)
			this.isPatroButlleti = true;
		return patro;
	}

    /**
     * Year from the device calendar in its default time zone, as a decimal string.
     */
    private String getAnoActual() {
        Calendar actual = Calendar.getInstance();
        return String.valueOf(actual.get(Calendar.YEAR));
    }

    /**
     * Sets the text of the first CNTBUT element to "1" and writes the whole document back to the
     * terminal path, with no XML declaration and no indentation. Any exception is caught and
     * ignored, so the caller gets no sign of failure.
     */
    public void resetContadorPalma() {
        Document doc = null;

        try {
            //Crea el document builder
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            //Questes del namespace
            docBuilderFactory.setValidating(true);
            docBuilderFactory.setNamespaceAware(true);
            docBuilderFactory.setIgnoringElementContentWhitespace(true);
            File f = new File(this.session.getRutaArxiu_terminal());
            if (f.exists()) {
                if (f.canRead()) {
                }
            }
            InputSource inputSource = new InputSource("file:" + f.getAbsolutePath());
            doc = docBuilder.parse(inputSource);
            // Obtenim el node root
            doc.getDocumentElement().normalize();

            // Relies on CNTBUT existing with a text node as its first child; otherwise the cast or
            // null access throws and nothing is written.
            Element patro_any = (Element) doc.getDocumentElement().getElementsByTagName("CNTBUT").item(0);
            Text text_butlleti = (Text) patro_any.getChildNodes().item(0);

            text_butlleti.setNodeValue("1");

            // Escribim el document generat al fitxer XML.
            //Create transformer
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            String nomFitxerNorm = new File(this.session.getRutaArxiu_terminal()).toString();
            nomFitxerNorm = Utilities.noReturn(nomFitxerNorm);

            StreamResult resultFinal = new StreamResult(nomFitxerNorm);
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, resultFinal);
        } catch (Exception e) {
        }
    }

    /**
     * Writes anyActual into ANYBUT, may restart CNTBUT and CNTBUTSAN at "1", then saves the
     * document over the terminal file. A failure is logged to logcat and the numbering log, and
     * the constructor carries on.
     */
    public void resetAny(String anyActual) {
        Document doc = null;

        try {
            //Crea el document builder
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            //Questes del namespace
            docBuilderFactory.setValidating(true);
            docBuilderFactory.setNamespaceAware(true);
            docBuilderFactory.setIgnoringElementContentWhitespace(true);
            File f = new File(this.session.getRutaArxiu_terminal());
            if (f.exists()) {
                if (f.canRead()) {
                }
            }
            InputSource inputSource = new InputSource("file:" + f.getAbsolutePath());
            doc = docBuilder.parse(inputSource);
            // Obtenim el node root
            doc.getDocumentElement().normalize();
            Element docEle = doc.getDocumentElement();

            Element patroAny = (Element) docEle.getElementsByTagName("ANYBUT").item(0);
            Element anyButlleti = (Element) docEle.getElementsByTagName("CNTBUT").item(0);
            Element anyButlletiSan = (Element) docEle.getElementsByTagName("CNTBUTSAN").item(0);

            ((Text) patroAny.getChildNodes().item(0)).setNodeValue(anyActual);
            Text txtAnyButlletiValue = (Text) anyButlleti.getChildNodes().item(0);

            // CNTBUT is reset unless the pattern is non-empty and has no 'a'. Thus "cccccc" keeps
            // its count, while "aacccc" or an empty pattern restarts at 1.
            if (!(institucio.getPatroButlleta().length() > 0 && !institucio.getPatroButlleta().contains("a"))) {
            txtAnyButlletiValue.setNodeValue("1");
            }

            //Evitem patró de 10 alpha pur nomes
            Text anyButlletiSanValue = (Text) anyButlletiSan.getChildNodes().item(0);

            // CNTBUTSAN is reset only when the format is not "1" and the pattern length is not 10.
            // For example, format "2" with an 8-character pattern resets it, while format "1"
            // never does.
            if (!institucio.getFormatButlleta().equals("1")  && institucio.getPatroButlleta().length() != 10) {
            anyButlletiSanValue.setNodeValue("1");
            }

            // Escribim el document generat al fitxer XML.
            //Create transformer
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            String nomFitxerNorm = new File(this.session.getRutaArxiu_terminal()).toString();
            // Output goes to the same terminal path after Utilities.noReturn, so the parsed file
            // is replaced by the edited document.
            nomFitxerNorm = Utilities.noReturn(nomFitxerNorm);

            StreamResult resultFinal = new StreamResult(nomFitxerNorm);
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, resultFinal);
        } catch (Exception e) {
            Log.e("ControllerComptador", "resetAny() " + e, e);
            Utilities.escriureLogNumeracio("resetAny no completat - " + e, session);
        }
    }

    /**
     * Picks a generator from the institution's ticket format parsed as an integer, and uses
     * generator 0 if parsing or the factory throws. With no session, the result is the empty
     * string.
     */
    private String crearNumButlleta(Context context, String tipusPob) {
        UtlGravBut gravbut = new UtlGravBut(context, SessionSingleton.getInstance().getSession());
        String numButlleti = "";
        iGeneradorNumButlleti generadorNumButlleti = null;
        try {
            Integer formatButlleta = Integer.parseInt(SingletonInstitucion.getInstance().getInstitucio().getFormatButlleta());
            if (formatButlleta != null) {
                generadorNumButlleti = FactoryGeneradorNumButlleti.generaNumButlleti(formatButlleta);
            }
        } catch (Exception e) {
            Log.e("Principal:", "crearNumButlleta() " + e.getMessage().toString());
            generadorNumButlleti = FactoryGeneradorNumButlleti.generaNumButlleti(0);
        }

        SessionSingleton sessionSingleton = SessionSingleton.getInstance();
        if (sessionSingleton.hasSession()) {
            Session sessio = sessionSingleton.getSession();
            numButlleti = generadorNumButlleti.generaNumButlleti("", SingletonInstitucion.getInstance().getInstitucio(), tipusPob, sessio, gravbut, "N", SingletonInstitucion.getInstance().getInstitucio().getIdTerminal());
        }
        return numButlleti;
    }
}
