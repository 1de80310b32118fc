/*
 * Builds an XML report of one traffic ticket as a single string. It gathers data from the shared
 * Denuncia, an Institucio and many call arguments, and it can also blank the footer text in a
 * saved file. getStringButlleti calls OmpleStrButlleti, which rebuilds the strCosButlleta field
 * from scratch, fills in missing Denuncia values through UtlButlleti lookups, and turns stored
 * signatures into Base64 PNGs. When the institution does not use images, it appends a TICKET_PDF
 * layout that getPDFTicketString assembles from pdfLine rows and pdfCell cells. The key kept in
 * clauAnulParkeon is set while the body is built and read later by the ticket, so that order is
 * required. The static eliminaTextPeuXML works on its own against an already-written file.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.android.SOM_PDA.SingletonInstitucion;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.Session;
import com.ipaulpro.afilechooser.R;
import com.utilities.Utilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ButlletiXML {

	private String NomVersio;
	private String infrac;
	/**
	 * Cancellation key copied from the Denuncia when the entity code is "3" or "1". The ticket's
	 * ANULACIO block reads it again, so it is only meaningful after the body part of
	 * OmpleStrButlleti has run.
	 */
	private String clauAnulParkeon;
	
	/**
	 * Output buffer that each call to OmpleStrButlleti overwrites. It is extended by plain string
	 * concatenation and then run through two escaping passes at the end.
	 */
	private String strCosButlleta;
	
	private Context context;
	/**
	 * Constructor argument that picks the ticket layout in getPDFTicketString ("S", "Z", "D" or
	 * any other value). It is separate from the TIPUSBUTLLETI tag, which comes from the Denuncia.
	 */
	private String tipusButlleti;
	
	/**
	 * Read once from the singleton; its language code fills IDIOMAPDA.
	 */
	private IdiomaSingleton idiomaSingleton = IdiomaSingleton.getInstance();
	
	private Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
	
	//objecte denuncia que conte totes les dades de la denuncia, sobretot a l'hora de generar el PDF
	private Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
				
	/**
	 * The Denuncia and IdiomaSingleton fields are resolved from their singletons when the object
	 * is created. An instance therefore keeps working on the Denuncia reference that was current
	 * at that moment.
	 */
	public ButlletiXML(String nomVersio, String tipusButlleti, Context context)
	{
		// infrac and clauAnulParkeon start empty, so the ticket's ANULACIO cell for entity "1" is
		// empty text unless the body branch has set the key.
		this.NomVersio = "";
		this.clauAnulParkeon = "";
		this.infrac = "";
		
		this.NomVersio = nomVersio;
		this.context = context;
		this.tipusButlleti = tipusButlleti;
	}
	
	/**
	 * Returns the field that the call just rebuilt. Calling it twice produces a new document each
	 * time and applies any Denuncia changes made by the first run, such as a looked-up infraction
	 * id.
	 */
	public String getStringButlleti(Institucio institucio,String numPda,String did,UtlButlleti butlleti, String latitudFinal_, String longitudFinal_, Session session, String nif, String nom, String apell1, String apell2, String identificacio, String refAmbBon, String impDenuncHasta, String impDenuncDesde, String impDenunc, String idZona, String[] fetDenunciatWEB, String[] dadesInfraccio, UtlGravBut utlGravBut, int denunciantTipus, String[] infraccionsIds, String nomCompletInfractor, String nomCognomsInfractor, String datosExternos)
	{
		// The coordinate arguments are passed in the reverse positions because the callee takes
		// longitude before latitude. Each value still reaches the parameter of the same meaning.
		OmpleStrButlleti(institucio,numPda,did,butlleti, longitudFinal_, latitudFinal_, session, nif, nom, apell1, apell2, identificacio, refAmbBon, impDenuncHasta, impDenuncDesde, impDenunc, idZona, fetDenunciatWEB, dadesInfraccio, utlGravBut, denunciantTipus, infraccionsIds, nomCompletInfractor, nomCognomsInfractor, datosExternos);
		return strCosButlleta;
	}

	private void OmpleStrButlleti(Institucio institucio,String numPda,String did,UtlButlleti butlleti, String longitudFinal, String latitudFinal, Session session, String nif, String nom, String apell1, String apell2, String identificacio, String refAmbBon, String impDenuncHasta, String impDenuncDesde, String impDenunc, String idZona, String[] fetDenunciatWEB, String[] dadesInfraccio, UtlGravBut utlBut, int denunciantTipus, String[] infraccionsIds, String nomCompletInfractor, String nomCognomsInfractor, String datosExternos) 
	{
		// OBJGPSLAT/OBJGPSLNG prefer the Denuncia's own coordinates. Only the longitude is tested:
		// if it is non-empty, both values come from the Denuncia even when its latitude is empty;
		// otherwise both come from the arguments.
		String longitudFinal_ = "";
		String latitudFinal_ = "";
		if (!denuncia.getLongitud().equals(""))
		{
			longitudFinal_ = denuncia.getLongitud();
			latitudFinal_ = denuncia.getLatitud();
		}
		else
		{
			longitudFinal_ = longitudFinal;
			latitudFinal_ =  latitudFinal;
		}
		
		// Plain assignment rather than +=, so text from an earlier call never carries over.
		strCosButlleta = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			
		strCosButlleta += "<BUTLLETI>";
								
		strCosButlleta+="<NUMPDA>"+numPda+"</NUMPDA>";
		strCosButlleta+="<DID>"+did+"</DID>";
		strCosButlleta+="<VERSIOAPK>"+NomVersio.toString()+"</VERSIOAPK>";
		strCosButlleta+="<OBJUSUARI>"+xmlText(denuncia.getCodiagent())+"</OBJUSUARI>";
		strCosButlleta+="<IDIOMAPDA>"+idiomaSingleton.getCodidioma() + "</IDIOMAPDA>";
		// Each REFINTEG tag goes with the id written next to it and is obtained from
		// UtlButlleti.getReferenciaIntegracion with two fixed string keys and that id.
		strCosButlleta+="<REFINTEGAGENTE>" + UtlButlleti.getReferenciaIntegracion("AGENT","AGEDBOIDE", denuncia.getCodiagent()) + "</REFINTEGAGENTE>";
		strCosButlleta+="<OBJINSTIT>"+institucio.getDboIdInstit()+"</OBJINSTIT>";
		strCosButlleta+="<OBJCODINSTIT>"+institucio.getCodInstit()+"</OBJCODINSTIT>";
		strCosButlleta+="<OBJGPSLAT>"+latitudFinal_+"</OBJGPSLAT>";
		strCosButlleta+="<OBJGPSLNG>"+longitudFinal_+"</OBJGPSLNG>";
		strCosButlleta+="<TIPUSBUTLLETI>"+denuncia.getTipusbutlleti()+"</TIPUSBUTLLETI>";
		strCosButlleta+="<OBJBUTLLETI>"+xmlText(denuncia.getButlleti())+"</OBJBUTLLETI>";
		strCosButlleta+="<OBJDATAINFRAC>"+xmlText(denuncia.getDataInfraccio())+"</OBJDATAINFRAC>";
		strCosButlleta+="<OBJHORAINFRAC>"+xmlText(denuncia.getHorainfrac())+"</OBJHORAINFRAC>";//Campo Hora de la infracción
		// The JUDICIAL element appears only when the flag is exactly 1. If the diligence-number
		// getter throws, the exception is swallowed and the element is written empty.
		if (denuncia.getIsJudicial()==1 ){
			String numDiligencia = "";
			try {
				numDiligencia = denuncia.getNumeroDiligenciaAlcoholemia();
			}catch (Exception e){
			}
			strCosButlleta+="<JUDICIAL>"+xmlText(numDiligencia)+"</JUDICIAL>";
		}
		// The OBJPALMAANUL block with ticket, amount and time is added only for these two
		// institution codes; all other institutions omit it.
		if (institucio.getCodInstit().equals("77040") || institucio.getCodInstit().equals("30001")) //Estructura XML per a l'anul·lació
		{
			strCosButlleta+="<OBJPALMAANUL>";
			strCosButlleta+="<TICKET>"+xmlText(denuncia.getPalmaAnulacioTicket())+"</TICKET>";
			strCosButlleta+="<IMPORT>"+xmlText(denuncia.getPalmaAnulacioImport())+"</IMPORT>";
			strCosButlleta+="<HORA>"+xmlText(denuncia.getPalmaAnulacioHora())+"</HORA>";
			strCosButlleta+="</OBJPALMAANUL>";
		}
		
		String tipoPdfOImg = "";
		// "1" selects IMG and any other value selects PDF. The same test further down decides
		// whether TICKET_PDF is appended.
		if(institucio.getImg_Pdf().equals("1"))
			tipoPdfOImg = "IMG";
		else
			tipoPdfOImg = "PDF";
		strCosButlleta+="<OBJPDFOIMG>"+tipoPdfOImg+"</OBJPDFOIMG>";//Valor ("IMG","PDF")
		
		// Inserted without xmlText, so any markup it contains becomes part of the document. Only
		// the final & pass changes it.
		if (!datosExternos.equals(""))
			strCosButlleta+="<DATOSEXTERNOSOBTENIDOS>" + datosExternos + "</DATOSEXTERNOSOBTENIDOS>";
		
		// An empty infraction id is resolved from the code, section, article, legal code and
		// option, and then stored back into the Denuncia. OBJDBOINFRAC, REFINTEGINFRAC and later
		// lookups depend on this running first. A failed lookup is logged and the id stays empty.
		if (denuncia.getIdInfraccio().equals("")){
			String codInfraccio = denuncia.getCodInfraccio();
			try{
				String apartatDenuncia = denuncia.getDenapartat();
				String articleDenuncia = denuncia.getDenarticle();
				String opcioDenuncia = denuncia.getDenopcio();
				String codLeg = denuncia.getDencodleg();
				String idInfr = UtlButlleti.selecDBOInfracForImpBut(codInfraccio,apartatDenuncia,articleDenuncia,codLeg,opcioDenuncia);
				denuncia.setIdInfraccio(idInfr);
				Utilities.escriureLog("ButlletiXML: Error obtenir num dboinfrac per butlleta - "+denuncia.getNumTicket(),session); 

			}
			catch(Exception e){
				Utilities.escriureLog("ButlletiXML: Error obtenir dboinfrac"+e.getMessage().toString(),session);
			}
		}
		
		// Exactly "1" gives True. Null or any other value gives False.
		String noAplicarDenuncia = "False";
		if(denuncia.getNoAplicarDenuncia()!= null)
		{
			if(denuncia.getNoAplicarDenuncia().equals("1")) //Només s'aplica si el valor és 1 (no s'aplica si és null)
				noAplicarDenuncia = "True";
		}
		
		strCosButlleta+="<NOAPLICARDENUN>"+noAplicarDenuncia+"</NOAPLICARDENUN>";
		
		String velCorregida = "";
		denuncia.getVelocitatVehicle();
		if (denuncia.getMargeError().length() > 0 && !Utilities.getVelocitatCorregida(denuncia.getVelocitatVehicle(), denuncia.getMargeError()).equals(denuncia.getDescripcioVelocitatCorregida()))
		{
			//Si hem introduït la velocitat corregida manualment
			if (denuncia.getDescripcioVelocitatCorregida().length() > 1)
				velCorregida = denuncia.getDescripcioVelocitatCorregida();
		}
		
		// Written after the lookup above, so it carries the resolved id when one was found.
		strCosButlleta+="<OBJDBOINFRAC>"+denuncia.getIdInfraccio()+"</OBJDBOINFRAC>";
		strCosButlleta+="<REFINTEGINFRAC>" + UtlButlleti.getReferenciaIntegracion("DETINFRAC","IPRDBOIDE", denuncia.getIdInfraccio()) + "</REFINTEGINFRAC>";
		strCosButlleta+="<OBJVELLIM>"+xmlText(denuncia.getVelocitatLimit())+"</OBJVELLIM>";
		// OBJVELVEH carries the corrected speed, OBJVELRADAR the raw radar reading and
		// OBJRADARCORR the error margin, each as separate text.
		strCosButlleta+="<OBJVELVEH>"+xmlText(denuncia.getVelocitatVehicleCorregida())+"</OBJVELVEH>";
		strCosButlleta+="<OBJVELRADAR>"+xmlText(denuncia.getVelocitatVehicle())+"</OBJVELRADAR>";
		strCosButlleta+="<OBJRADARCORR>"+xmlText(denuncia.getMargeError())+"</OBJRADARCORR>";
		strCosButlleta+="<OBJCODNONOTI>"+denuncia.getCodiNoNoti()+"</OBJCODNONOTI>";
		strCosButlleta+="<REFINTEGNONOTI>" + UtlButlleti.getReferenciaIntegracion("NONOTI","NONCODNON", denuncia.getCodiNoNoti()) + "</REFINTEGNONOTI>";
		strCosButlleta+="<OBJDBOCARRER>"+denuncia.getIdCarrer()+"</OBJDBOCARRER>";
		strCosButlleta+="<REFINTEGCARRER>" + UtlButlleti.getReferenciaIntegracion("CARRER","CALDBOIDE", denuncia.getIdCarrer()) + "</REFINTEGCARRER>";
		strCosButlleta+="<CALLELITERAL>"+xmlText(denuncia.getCarrer())+"</CALLELITERAL>";//literal del carrer
		strCosButlleta+="<OBJNUM>"+xmlText(denuncia.getNum())+"</OBJNUM>";
		strCosButlleta+="<OBJLISTCARREREXT>"+xmlText(denuncia.getListcarrerext())+"</OBJLISTCARREREXT>";
		strCosButlleta+="<OBJCODCARRER>"+xmlText(denuncia.getCodiCarrer())+"</OBJCODCARRER>";
		strCosButlleta+="<OBJLISTSENTIT>"+xmlText(denuncia.getListsentit())+"</OBJLISTSENTIT>";
		strCosButlleta+="<OBJLISTCARRERDESTI>"+xmlText(denuncia.getListcarrerdesti())+"</OBJLISTCARRERDESTI>";
		
		strCosButlleta+="<OBJCARRERDESTIEXTERN>"+xmlText(denuncia.getListcarrerdestiextern())+"</OBJCARRERDESTIEXTERN>";
		strCosButlleta+="<OBJLISTSIGLAINF>"+xmlText(denuncia.getSiglaCarrerInfractor())+"</OBJLISTSIGLAINF>";
		
		strCosButlleta+="<OBJCODCARRERINF>"+xmlText(denuncia.getDbodirinf())+"</OBJCODCARRERINF>";
		strCosButlleta+="<OBJCARRERINF>"+xmlText(denuncia.getCarrerInfractor())+"</OBJCARRERINF>";
		strCosButlleta+="<OBJNUMINF>"+xmlText(denuncia.getNumCarrerInfractor())+"</OBJNUMINF>";
		strCosButlleta += "<OBJESCALA>" + xmlText(denuncia.getEscala()) + "</OBJESCALA>";
		strCosButlleta += "<OBJPIS>" + xmlText(denuncia.getPis()) + "</OBJPIS>";
		strCosButlleta += "<OBJPORTA>" + xmlText(denuncia.getPorta()) + "</OBJPORTA>";
		strCosButlleta += "<OBJCP>" + xmlText(denuncia.getCp()) + "</OBJCP>";
		strCosButlleta += "<OBJTP>" + xmlText(denuncia.getToponimina()) + "</OBJTP>";
		strCosButlleta+="<OBJLISTPOB>"+xmlText(denuncia.getNomPoblacio())+"</OBJLISTPOB>";
		strCosButlleta+="<OBJPROV>"+xmlText(denuncia.getProvincia())+"</OBJPROV>";
		
		strCosButlleta+="<OBJDBOPAIS>"+xmlText(denuncia.getIdPais())+"</OBJDBOPAIS>";		
		strCosButlleta+="<OBJPAIS>"+xmlText(denuncia.getPais())+"</OBJPAIS>";
		
		strCosButlleta+="<OBJCODPRODBO>"+xmlText(denuncia.getCodprobo())+"</OBJCODPRODBO>";
		strCosButlleta+="<OBJDBOPOB>"+xmlText(denuncia.getIdPoblacio())+"</OBJDBOPOB>";
				
		strCosButlleta+="<OBJNIF>"+xmlText(denuncia.getNif())+"</OBJNIF>";
		strCosButlleta+="<OBJNOM>"+xmlText(denuncia.getNom())+"</OBJNOM>";
		strCosButlleta+="<OBJ1AP>"+xmlText(denuncia.getAp1())+"</OBJ1AP>";
		strCosButlleta+="<OBJ2AP>"+xmlText(denuncia.getAp2())+"</OBJ2AP>";
		
		strCosButlleta+="<OBJSIGLAPAIS>"+xmlText(denuncia.getSiglaPais())+"</OBJSIGLAPAIS>";
		strCosButlleta+="<OBJMAT>"+xmlText(denuncia.getMatricula())+"</OBJMAT>";
		strCosButlleta+="<OBJCODTIPVEH>"+denuncia.getIdTipusVehicle()+"</OBJCODTIPVEH>";
		//referencia integr tipo vehiculo = TTICODELE
		strCosButlleta+="<REFINTEGTIPVEH>" + UtlButlleti.getReferenciaIntegracion("TIPVEH","TTICODELE", denuncia.getIdTipusVehicle()) + "</REFINTEGTIPVEH>";
		strCosButlleta+="<OBJCODMARCA>"+denuncia.getIdMarca()+"</OBJCODMARCA>";
		//referencia integr marca = TTICODELE
		strCosButlleta+="<REFINTEGMARCA>" + UtlButlleti.getReferenciaIntegracion("MARCA","TTICODELE", denuncia.getIdMarca()) + "</REFINTEGMARCA>";
		strCosButlleta+="<OBJMODEL>"+xmlText(denuncia.getModel())+"</OBJMODEL>";
		strCosButlleta+="<OBJCOLOR>"+xmlText(denuncia.getColor())+"</OBJCOLOR>";		
		strCosButlleta+="<OBJPRIMERA>"+xmlText(denuncia.getPrimera())+"</OBJPRIMERA>";
		strCosButlleta+="<OBJSEGONA>"+xmlText(denuncia.getSegona())+"</OBJSEGONA>";
		strCosButlleta+="<OBJPRIMERAH>"+xmlText(denuncia.getPrimerah())+"</OBJPRIMERAH>";
		strCosButlleta+="<OBJSEGONAH>"+xmlText(denuncia.getSegonah())+"</OBJSEGONAH>";	
		strCosButlleta += "<OBJCODAPA>" + xmlText(denuncia.getCodiAparell()) + "</OBJCODAPA>";
		strCosButlleta+="<OBJCODLISTDADES>"+xmlText(denuncia.getCodListDades())+"</OBJCODLISTDADES>";
		strCosButlleta+="<OBJCODMARCADIS>"+xmlText(denuncia.getCodmarcadis())+"</OBJCODMARCADIS>";
		
		strCosButlleta += "<OBJPARALITZAEXP>" + xmlText(denuncia.getInstrueixDiligenciesAlcoholemia()) + "</OBJPARALITZAEXP>";
		strCosButlleta += "<OBJNUMDILI>" + xmlText(denuncia.getNumeroDiligenciaAlcoholemia().length() > 0 ? denuncia.getNumeroDiligenciaAlcoholemia() : "") + "</OBJNUMDILI>";

		strCosButlleta+="<OBJCODINFRACCIO>"+xmlText(denuncia.getCodInfraccio())+"</OBJCODINFRACCIO>";
		
		strCosButlleta+="<OBJDENUNDNI>"+xmlText(denuncia.getDenundni())+"</OBJDENUNDNI>";//Denunciant 3r
		strCosButlleta+="<OBJDENUNNOM>"+xmlText(denuncia.getDenunnom())+"</OBJDENUNNOM>";
		strCosButlleta+="<OBJDENUNPROF>"+xmlText(denuncia.getDenunprof())+"</OBJDENUNPROF>";
		strCosButlleta+="<OBJDENUNCARRER>"+xmlText(denuncia.getDenuncarrer())+"</OBJDENUNCARRER>";
		strCosButlleta+="<OBJDENUNPOB>"+xmlText(denuncia.getDenunpob())+"</OBJDENUNPOB>";
		strCosButlleta+="<OBJDENUNCP>"+xmlText(denuncia.getDenuncp())+"</OBJDENUNCP>";
		strCosButlleta+="<OBJDENUNPROV>"+xmlText(denuncia.getDenunprov())+"</OBJDENUNPROV>";
		strCosButlleta+="<OBJDENUNPAIS>"+xmlText(denuncia.getDenunpais())+"</OBJDENUNPAIS>";
		
		strCosButlleta+="<OBJCODINFRACTOR>";
		// Comparison uses equals on the arguments. A null Denuncia field therefore makes the test
		// false and the element is left empty, while a null nif, nom, apell1 or apell2 argument
		// would throw.
		if(nif.equals(denuncia.getNif()) && nom.equals(denuncia.getNom()) && apell1.equals(denuncia.getAp1()) && apell2.equals(denuncia.getAp2()))//Solament s'informa el codi de l'infractor si l'infractor no s'ha modificat
			strCosButlleta+=xmlText(denuncia.getCodinfractor());
		strCosButlleta+="</OBJCODINFRACTOR>";
		
		strCosButlleta+="<OBJDBODIRINF>"+xmlText(denuncia.getDbodirinf())+"</OBJDBODIRINF>";//mateix valor que OBJCODCARRERINF
								
		strCosButlleta+="<OBJOBVINFRAC>"+xmlText(denuncia.getObservacionsInfraccio())+"</OBJOBVINFRAC>";
		
		// A missing no-notification description is looked up from its code and stored in the
		// Denuncia. Both DESNONOTI and the ticket cell @DESNONOTI rely on it.
		if (denuncia.getDescripcioNoNoti().equals(""))
		{
			String desNoNoti = UtlButlleti.buscaDesNonotiPerCod(denuncia.getCodiNoNoti());
			denuncia.setDescripcioNoNoti(desNoNoti);
		}
		strCosButlleta+="<DESNONOTI>"+xmlText(denuncia.getDescripcioNoNoti())+"</DESNONOTI>";
		
		// Institution payment fields and identificacio are written raw, without xmlText.
		strCosButlleta+="<EMISSORA>"+ institucio.getPagEmisora()+"</EMISSORA>";
		strCosButlleta+="<MOD>"+ institucio.getPagModalitat()+"</MOD>";
		strCosButlleta+="<IDENTIFICACIO>"+identificacio+"</IDENTIFICACIO>";
		// A null reference becomes an empty element rather than the text "null".
		if(refAmbBon == null)
			refAmbBon = "";
		strCosButlleta+="<REFAMBBON>"+refAmbBon+"</REFAMBBON>";
		// A range is sent when the upper amount has more than one character. IMPDENUNC is then
		// forced to 0 and both bounds get a dot as decimal separator, e.g. "90,50" becomes
		// "90.50". A null or one-character value sends the single amount instead.
		if(impDenuncHasta!= null && impDenuncHasta.length() > 1)
		{
			strCosButlleta+="<IMPDENUNC>0</IMPDENUNC>";
			//S'envia amb el punt com a separador decimal
			strCosButlleta+="<IMPDENUNCHASTA>"+impDenuncHasta.replace(",", ".")+"</IMPDENUNCHASTA>";
			strCosButlleta+="<IMPDENUNCDESDE>"+impDenuncDesde.replace(",", ".")+"</IMPDENUNCDESDE>";
		}
		else
		{
			if(impDenunc== null)
				impDenunc = "";
			strCosButlleta+="<IMPDENUNC>"+impDenunc+"</IMPDENUNC>";
		}
		
		//Codigo Anulacion
		if (!denuncia.getZbimpanul().equals(""))
		{
			// With a cancellation amount present, the key depends on the entity code: "0" uses
			// UtlButlleti.getClauAnulacio on the ticket number; "7", "6" and "4" send the ticket
			// number itself; "3" and "1" send the Denuncia's anulcod and also store it as the
			// Parkeon code and in clauAnulParkeon. Any other code gives an empty element.
			if (denuncia.getEntitatCodiAnulacio().equals("0"))
			{
				String codiAnulacio = UtlButlleti.getClauAnulacio(denuncia.getButlleti());
				strCosButlleta+="<ZBANULACIO>"+codiAnulacio+"</ZBANULACIO>";
			}
			else if (denuncia.getEntitatCodiAnulacio().equals("7")) //7
			{
				String numButlletiAnul = denuncia.getButlleti();
				strCosButlleta+="<ZBANULACIO>"+numButlletiAnul+"</ZBANULACIO>";
			}
			else if (denuncia.getEntitatCodiAnulacio().equals("6")) //6
			{
				String numButlletiAnul = denuncia.getButlleti();
				strCosButlleta+="<ZBANULACIO>"+numButlletiAnul+"</ZBANULACIO>";
			}
			else if (denuncia.getEntitatCodiAnulacio().equals("4")) //4
			{
				String numButlletiAnul = denuncia.getButlleti();
				strCosButlleta+="<ZBANULACIO>"+numButlletiAnul+"</ZBANULACIO>";
			}
			else if (denuncia.getEntitatCodiAnulacio().equals("3")) //3
			{
				clauAnulParkeon = denuncia.getAnulcod();
				denuncia.setCodiParkeon(clauAnulParkeon);
				strCosButlleta+="<ZBANULACIO>"+clauAnulParkeon+"</ZBANULACIO>";
			}
			else if (denuncia.getEntitatCodiAnulacio().equals("1")) //1
			{
				String IssusingOffice = numPda;
				String SeriePDA = "";
				if(IssusingOffice.length() == 3 && IssusingOffice.startsWith("0"))
					SeriePDA = IssusingOffice.substring(1,3);
				String FineType = UtlButlleti.getFineType(denuncia.getIdInfraccio());
				String temps = UtlButlleti.getTempsAnulacio(denuncia.getIdInfraccio());
				
				clauAnulParkeon = denuncia.getAnulcod();
				denuncia.setCodiParkeon(clauAnulParkeon);
				strCosButlleta+="<ZBANULACIO>"+clauAnulParkeon+"</ZBANULACIO>";

			}
			else{
				strCosButlleta+="<ZBANULACIO></ZBANULACIO>";//S'envia sense informar
			}
		}
		else{
			strCosButlleta+="<ZBANULACIO></ZBANULACIO>";//s'ha d'enviar sense informar
		}
		//IdZona
		if (!idZona.equals(""))
			strCosButlleta+="<IDZONA>"+idZona+"</IDZONA>";
		else
			strCosButlleta+="<IDZONA></IDZONA>";
		
		if (denuncia.getObservacionsInfracZb().length()> 0)
			strCosButlleta+="<OBSERVACIONZB>"+xmlText(denuncia.getObservacionsInfracZb())+"</OBSERVACIONZB>";
		else
			strCosButlleta+="<OBSERVACIONZB></OBSERVACIONZB>";
		
		// Sent as returned by the getter, with no escaping or fallback.
		strCosButlleta+="<DATALIMITANULACIO>" + denuncia.getTiempoFinalAnulacion() + "</DATALIMITANULACIO>";
		
		// When barcodes are enabled, an empty code on an "S" ticket gives an empty element.
		// Otherwise the code is cut by 2 characters for modality "2" and by 3 for any other
		// modality, e.g. "123456789012" becomes "1234567890" or "123456789". The code must be at
		// least that long or substring throws.
		if (institucio.getPagCodiBarres()!=0 ){
			String codigoBarras = denuncia.getBarCodeNumber();
			if (codigoBarras.equals("") && denuncia.getTipusbutlleti().equals("S")){
				strCosButlleta+="<IDCODBARRES></IDCODBARRES>";
			}
			else{
				//Amb la modalitat 2, els últims 2 dígits no s'informen
				if (institucio.getPagModalitat().equals("2"))
					strCosButlleta+="<IDCODBARRES>"+codigoBarras.substring(0, codigoBarras.length()-2)+"</IDCODBARRES>"; 
				else
					strCosButlleta+="<IDCODBARRES>"+codigoBarras.substring(0, codigoBarras.length()-3)+"</IDCODBARRES>"; 
					
			}
		}
		else
		strCosButlleta+="<IDCODBARRES></IDCODBARRES>";
		
		if(!denuncia.getVersioSOM_XLT().equals(""))
		{
			strCosButlleta += "<VERSIO_SOMXLT>" + denuncia.getVersioSOM_XLT() + "</VERSIO_SOMXLT>";
		}
		else{
			strCosButlleta += "<VERSIO_SOMXLT></VERSIO_SOMXLT>";
		}
		
		// The value "no" marks that the institution has no origin to report, and it is sent as an
		// empty element.
		if (!institucio.getOrigenDenuncia().equals("no"))
			strCosButlleta += "<ORIGENDENUNCIA>" + institucio.getOrigenDenuncia() + "</ORIGENDENUNCIA>";
		else
			strCosButlleta += "<ORIGENDENUNCIA></ORIGENDENUNCIA>";
			
		if (!denuncia.getLlocObservacions().equals("") )
			strCosButlleta += "<LLOCOBSERVACION>" + xmlText(denuncia.getLlocObservacions())+ "</LLOCOBSERVACION>";
		else
			strCosButlleta += "<LLOCOBSERVACION></LLOCOBSERVACION>";
		
		// Turns &apos; back into ' so the final pass can escape it once. < and > become '-'
		// instead of being escaped.
		infrac = fetDenunciatWEB[0].replaceAll("&apos;", "'");
		infrac = infrac.replaceAll("<", "-");
		infrac = infrac.replaceAll(">", "-");
		
		// Only the first entry of fetDenunciatWEB is used, so the array must have at least one
		// element.
		strCosButlleta += "<TEXT_INFRACCIO>" + infrac + "</TEXT_INFRACCIO>";
		
		// Unlike OBJGPSLAT/OBJGPSLNG, these tags never fall back to the argument coordinates. They
		// are empty whenever the Denuncia has no longitude.
		if (!denuncia.getLongitud().equals("")){
			String longitud = denuncia.getLongitud();
			String latitud = denuncia.getLatitud();
			strCosButlleta+="<LONGITUD>"+longitud+"</LONGITUD>";
			strCosButlleta+="<LATITUD>"+latitud+"</LATITUD>";
		}
		else{
			strCosButlleta+="<LONGITUD></LONGITUD>";
			strCosButlleta+="<LATITUD></LATITUD>";
		}
		
		if(!denuncia.getPropostaGrua().equals(""))
		{
			strCosButlleta+="<PROPOSTAGRUA>"+xmlText(denuncia.getPropostaGrua())+"</PROPOSTAGRUA>";
		}	
		else
			strCosButlleta+="<PROPOSTAGRUA></PROPOSTAGRUA>";
		
		// A missing photo count is sent as 0 rather than empty.
		if(!denuncia.getNumFotos().equals(""))
		{
			strCosButlleta+="<NUM_FOTOS>"+denuncia.getNumFotos()+"</NUM_FOTOS>";
		}	
		else
			strCosButlleta+="<NUM_FOTOS>0</NUM_FOTOS>";
		
		// Index 5 of dadesInfraccio holds the points. The ticket reads the same slot for its
		// points cell, and it also reads slots 0 to 4, 6 and 8, so callers must pass a long enough
		// array.
		strCosButlleta+="<PUNTS>"+dadesInfraccio[5]+"</PUNTS>";
		
		Bitmap imatgeBitmapMosatraAgent1=null;
		Bitmap imatgeBitmapMosatraAgent2=null;
		Bitmap imatgeBitmapMosatraInfractor=null;
		Bitmap imatgeBitmapMosatraAltreAgent = null;
		
		byte[] firma = null;
		byte[] firmaAgent2 = null;
		byte[] firmaDenunciat = null;
		byte[] firmaAltreAgent = null;
		
		// The four signatures are fetched by ticket number with fixed keys. If one call throws,
		// the later ones are skipped and stay null: a failure on firmaDenunciat leaves firmaAgent2
		// and firmaAltreAgent null, and their tags go out empty.
		try
		{
			String numButlleti = denuncia.getButlleti();
			firma = utlBut.getFirma("firmaAgent1", numButlleti);
			firmaDenunciat = utlBut.getFirma("firmaDenunciat",numButlleti);
			firmaAgent2 = utlBut.getFirma("firmaAgent2", numButlleti);
			firmaAltreAgent = utlBut.getFirma("firmaAltreAgent", numButlleti);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if (firma != null)
		{
			// The stored bytes become a Bitmap through BitmapLoader and are re-encoded as PNG
			// Base64 text inside the element.
			imatgeBitmapMosatraAgent1 = BitmapLoader.getImage(firma);
			String imatge = bitmapToBase64(imatgeBitmapMosatraAgent1);
			strCosButlleta+="<image-dataAgent1>"+imatge+"</image-dataAgent1>";
			
		}
		else
			strCosButlleta+="<image-dataAgent1></image-dataAgent1>";
		
		if (firmaAgent2 != null){
			imatgeBitmapMosatraAgent2 = BitmapLoader.getImage(firmaAgent2);
			String imatge = bitmapToBase64(imatgeBitmapMosatraAgent2);
			strCosButlleta+="<image-dataAgent2>"+imatge+"</image-dataAgent2>";
			// The second agent's code is only looked up and sent when that agent's signature
			// exists; otherwise both tags are empty.
			String codiAgent2 = utlBut.getCodiAgent(denuncia.getButlleti());		
			strCosButlleta+="<CODI_AGENT2>"+codiAgent2+"</CODI_AGENT2>";
		}
			
		else{
			strCosButlleta+="<image-dataAgent2></image-dataAgent2>";
			strCosButlleta+="<CODI_AGENT2></CODI_AGENT2>";
		}
		
		if (firmaDenunciat != null){
			imatgeBitmapMosatraInfractor = BitmapLoader.getImage(firmaDenunciat);
			String imatge = bitmapToBase64(imatgeBitmapMosatraInfractor);
			strCosButlleta+="<image-dataInfractor>"+imatge+"</image-dataInfractor>";
		}
			
		else
			strCosButlleta+="<image-dataInfractor></image-dataInfractor>";
		
		if (firmaAltreAgent != null){
			imatgeBitmapMosatraAltreAgent = BitmapLoader.getImage(firmaAltreAgent);
			String imatge = bitmapToBase64(imatgeBitmapMosatraAltreAgent);
			strCosButlleta+="<image-dataAltreAgent>"+imatge+"</image-dataAltreAgent>";
		}
			
		else
			strCosButlleta+="<image-dataAltreAgent></image-dataAltreAgent>";
		
		// The first cancellation date falls back to the first fixed time when the Denuncia has no
		// date but has that time.
		String zonazulZB = denuncia.getZbdataanul();
		if (zonazulZB.equals("") && !denuncia.getTempsfixe1().equals(""))
			zonazulZB = denuncia.getTempsfixe1();
		if(zonazulZB!= null && zonazulZB !=""){
				strCosButlleta+="<DATA_ANUL1>" + zonazulZB + "</DATA_ANUL1>";
		}
		else
			strCosButlleta+="<DATA_ANUL1></DATA_ANUL1>";
		strCosButlleta+="<IMPORT_ANUL1>" + denuncia.getZbimpanul() + "</IMPORT_ANUL1>";
		
		// Same fallback for the second date. Here the element is written directly with whatever
		// value results.
		zonazulZB = denuncia.getZbdataanul2();
		String tfixe2= denuncia.getTempsfixe2();
		
		if (zonazulZB.equals("") && !tfixe2.equals(""))
			zonazulZB = tfixe2;
		
		strCosButlleta+="<DATA_ANUL2>" + zonazulZB + "</DATA_ANUL2>";
				
		strCosButlleta+="<IMPORT_ANUL2>" + denuncia.getZbimpanul2() + "</IMPORT_ANUL2>";
				
		strCosButlleta+="<HISTORIC_APARCARE>" + xmlText(denuncia.getHistoricAparcare()) + "</HISTORIC_APARCARE>";
		strCosButlleta+="<NUMTICKET>" + xmlText(denuncia.getNumTicket()) + "</NUMTICKET>";
		
		try
		{
			// An empty value, or any exception while reading it such as a null from the getter,
			// sends 0.
			String xalTest = institucio.getXalocTest();
			if(xalTest.equals(""))
				strCosButlleta+="<XALOCTEST>0</XALOCTEST>";
			else
				strCosButlleta+="<XALOCTEST>"+xalTest+"</XALOCTEST>";
		}
		catch(Exception e)
		{
			strCosButlleta+="<XALOCTEST>0</XALOCTEST>";
		}
		
		strCosButlleta+="<OBJMARCA>" + xmlText(denuncia.getDesmarca()) + "</OBJMARCA>";
					 
		//En cas de ser PDF afegim el tiquet
		if (!institucio.getImg_Pdf().equals("1"))
			strCosButlleta += getPDFTicketString(institucio, denunciantTipus, dadesInfraccio, infraccionsIds, fetDenunciatWEB, impDenuncHasta, nomCompletInfractor, nomCognomsInfractor, numPda);
		
		//Camp AliasGrua
		strCosButlleta+="<ALIAS_GRUA>" + denuncia.getAliasGrua() + "</ALIAS_GRUA>";	
				
		
		// TUTORLEGAL is always present; the tutor details are added only when the flag is exactly
		// "1".
		if (denuncia.getIsTutor().equals("1")){//Existeix tutor legal per a l'infractor
			strCosButlleta += "<TUTORLEGAL>";
			strCosButlleta += "<ISTUTOR>True</ISTUTOR>";
			strCosButlleta += "<TUTORNIENIF>" + xmlText(denuncia.getTutorNienif()) + "</TUTORNIENIF>";
			strCosButlleta += "<TUTORNOMBRE>" + xmlText(denuncia.getTutorNom()) + "</TUTORNOMBRE>";
			strCosButlleta += "<TUTORAPELLIDOS>" + xmlText(denuncia.getTutorApellidos()) + "</TUTORAPELLIDOS>";
			strCosButlleta += "<TUTORDOMICILIO>" + xmlText(denuncia.getTutorDomicilio()) + "</TUTORDOMICILIO>";
			strCosButlleta += "<TUTORLOCALIDAD>" + xmlText(denuncia.getTutorLocalidad()) + "</TUTORLOCALIDAD>";
			strCosButlleta += "<TUTORPROVINCIA>" + xmlText(denuncia.getTutorProvincia()) + "</TUTORPROVINCIA>";
			strCosButlleta += "<TUTORCP>" + xmlText(denuncia.getTutorCP()) + "</TUTORCP>";
			strCosButlleta += "</TUTORLEGAL>";			
		}
		else{
			strCosButlleta += "<TUTORLEGAL>";
			strCosButlleta += "<ISTUTOR>False</ISTUTOR>";			
			strCosButlleta += "</TUTORLEGAL>";
		}
		
		
		//Camp AliasGrua
		strCosButlleta+="<ALIAS_GRUA>" + denuncia.getAliasGrua() + "</ALIAS_GRUA>";	
				
		// Closes the root element; the two passes that follow work on the whole text, including
		// the ticket fragment.
		strCosButlleta+="</BUTLLETI>";
		// The document is assembled by plain concatenation, so this pass escapes every & that does
		// not already start &amp;, &lt; or &gt;. Text passed through xmlText is left as it is,
		// while raw values such as datosExternos, idZona or the TEXT_INFRACCIO text are caught
		// here. It must run before the apostrophe pass below; in the other order, each &apos; just
		// written would become &amp;apos;.
		strCosButlleta=strCosButlleta.replaceAll("&(?!(?:amp|lt|gt);)", "&amp;");
		// Runs last, so the &apos; entities it writes are not touched again. Every ' in the
		// document, including those in element text and in raw inserted values, is turned into
		// &apos;.
		strCosButlleta=strCosButlleta.replace("'", "&apos;");
	}
	
	/**
	 * Example: "A&B<1>" becomes "A&amp;B&lt;1&gt;". The final pass then leaves &amp; alone, so the
	 * text is not escaped twice.
	 */
	private static String xmlText(Object valor)
	{
		// & is replaced first so the &lt; and &gt; produced next are not escaped again. A null
		// value is written as the text "null".
		return String.valueOf(valor).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * The PNG output ignores the quality value of 100 because the format is lossless.
	 * Base64.DEFAULT breaks the output into lines, so the element text contains newlines.
	 */
	private String bitmapToBase64(Bitmap bitmap) {
	    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
	    byte[] byteArray = byteArrayOutputStream.toByteArray();
	    String result = Base64.encodeToString(byteArray, Base64.DEFAULT);
	    
	    
	    return result;
	}
	
	
	/**
	 * Builds the TICKET_PDF fragment: header texts, third-party complainant fields, then a PAGINA
	 * of LINEA rows and optional PAGAMENT and ANULACIO blocks. listDades is reused as the cell
	 * buffer for each row and must be cleared after every pdfLine call, or cells from one row
	 * would repeat in the next.
	 */
	private String getPDFTicketString(Institucio institucio, int tipoDenunciante, String[] dadesInfraccio, String[] infracIds, String[] textosInfraccio, String impDenuncHasta, String mostrarNombreCompletoInfractor , String mostrarNombrePDFApellidosInfractor, String numPda)
	{
		StringBuilder strPDF = new StringBuilder();
		
		String textoCapcalera = institucio.getTxtCapcalera();		 
		// The payment text combines a resource label with the deadline from getDataPagament. It is
		// included only when the institution's CodiBarresAnulacio is "1".
		String textoPago 	  = context.getString(R.string.pa_data_limite_descompte) +  " " + getDataPagament(institucio);	
				
		List<String> listDades = new ArrayList<String>();
		
		
		strPDF.append("<TICKET_PDF>");		
				
		// Resource strings used as titles and headers are inserted without escaping.
		strPDF.append("<TITLE>" + context.getString(R.string.pa_butlletadenun) + "</TITLE>");
		// Apostrophes become backticks because the ticket is appended before the final apostrophe
		// pass. A ' left inside this CDATA would come out as the literal text &apos;.
		strPDF.append("<TXTCAP><![CDATA[ " + textoCapcalera.replace("'", "`") + "]]></TXTCAP>");
		strPDF.append("<TXTPAGAMENT>" + ((institucio.getCodiBarresAnulacio().equals("1")) ? textoPago : "") + "</TXTPAGAMENT>");
		// The footer goes through xmlText here; eliminaTextPeuXML can later blank this element in
		// a saved file.
		strPDF.append("<TXTPEU>" + xmlText(institucio.getTxtPeu()) + "</TXTPEU>");
		strPDF.append("<OPC_CODIBARRES>" + institucio.getPagCodiBarres() + "</OPC_CODIBARRES>");
		strPDF.append("<DENUNCIANTTIPO>" + tipoDenunciante + "</DENUNCIANTTIPO>");
		
		strPDF.append("<ALTREAGENTCODI>" + xmlText(denuncia.getAltre_agent())   + "</ALTREAGENTCODI>");
		
		String codiAgentActual = "";
		
		if (tipoDenunciante == 0){
			codiAgentActual = denuncia.getCodiagent();
		}
		else if (tipoDenunciante == 1){
			codiAgentActual = denuncia.getCodiagent2();
		}
		
		String denundni = "";
		String denunnom = "";
		String denunprof = "";
		String denuncarrer = "";
		String denunpob = "";
		String denuncp = "";
		String denunprov = "";
		String denunpais = "";
					
		denundni = denuncia.getDenundni();
		denunnom = denuncia.getDenunnom();
		denunprof = denuncia.getDenunprof();
		denuncarrer = denuncia.getDenuncarrer();
		denunpob = denuncia.getDenunpob();
		denuncp = denuncia.getDenuncp();
		denunprov = denuncia.getDenunprov();
		denunpais = denuncia.getDenunpais();
	
		
		// Third-party complainant fields are escaped one by one, so any ' left in them is changed
		// later by the final apostrophe pass.
		strPDF.append("<DENUNCIANTERCERANIF>" + xmlText(denundni) + "</DENUNCIANTERCERANIF>");
		strPDF.append("<DENUNCIANTERCERANOM>" + xmlText(denunnom) + "</DENUNCIANTERCERANOM>");
		strPDF.append("<DENUNCIANTERCERAPROF>" + xmlText(denunprof) + "</DENUNCIANTERCERAPROF>");
		strPDF.append("<DENUNCIANTERCERACARRER>" + xmlText(denuncarrer) + "</DENUNCIANTERCERACARRER>");
		strPDF.append("<DENUNCIANTERCERAPOB>" + xmlText(denunpob) + "</DENUNCIANTERCERAPOB>");
		strPDF.append("<DENUNCIANTERCERACP>" + xmlText(denuncp) + "</DENUNCIANTERCERACP>");
		strPDF.append("<DENUNCIANTERCERAPROV>" + xmlText(denunprov) + "</DENUNCIANTERCERAPROV>");
		strPDF.append("<DENUNCIANTERCERAPAIS>" + xmlText(denunpais) + "</DENUNCIANTERCERAPAIS>");
		
		strPDF.append("<PAGINA>");
	    // The page orientation mode from the institution goes out unchanged.
	    strPDF.append("<MODE>" + institucio.getTipoTicket() + "</MODE>");//Si la página es horizontal o vertical
			
		//Cas per imprimir quines dades corresponen
		if (tipusButlleti.equals("S")){
			listDades.add(pdfCell(context.getString(R.string.pa_butlleta), "@OBJBUTLLETI", true,null));
			listDades.add(pdfCell(context.getString(R.string.pa_data), "@OBJDATAINFRAC",true,null));
			listDades.add(pdfCell(context.getString(R.string.pa_hora), "@OBJHORAINFRAC", true,null));
			strPDF.append(pdfLine(3, "35;35;30", listDades));
			listDades.clear();
		}
		else{
			listDades.add(pdfCell(context.getString(R.string.pa_butlleta), "@OBJBUTLLETI", true,null));
			listDades.add(pdfCell(context.getString(R.string.pa_data), "@OBJDATAINFRAC", true,null));
			listDades.add(pdfCell(context.getString(R.string.pa_hora), "@OBJHORAINFRAC",true,null));
			listDades.add(pdfCell(context.getString(R.string.pa_matricula), "@OBJMAT", true,null));
			strPDF.append(pdfLine(4, "32;28;20;20", listDades));
			listDades.clear();
				
		}		
		
		// The vehicle row is skipped for "S". Vehicle type and make plus model are passed as
		// values, not as @ tag names.
		if (!tipusButlleti.equals("S")){					
			listDades.add(pdfCell(context.getString(R.string.pa_vehicle),denuncia.getDescripcioTipusVehicle(),true, null));
			listDades.add(pdfCell(context.getString(R.string.pa_marcamodel),denuncia.getDesmarca() +" "+ denuncia.getModel(), true,null));
			listDades.add(pdfCell(context.getString(R.string.pa_color),"@OBJCOLOR", true,null));
			strPDF.append(pdfLine(3, "25;50;25", listDades));
			listDades.clear();			
		}
		
		// Builds the place text by adding each non-empty part after a space, e.g. street "Major",
		// number "12" and direction "N" give "Major 12 N". It is then justified to 47 columns.
		// Place observations are justified separately and put on a new line below.
		String strAux = denuncia.getCarrer();
		String llocObsTallat = Utilities.JustificaText(denuncia.getLlocObservacions(), 47, false);
		if(!denuncia.getNum().equals(""))
			strAux += " " + denuncia.getNum();
		if(!denuncia.getListcarrerext().equals(""))
			strAux += " " + denuncia.getListcarrerext();
		if(!denuncia.getListsentit().equals(""))
			strAux += " " + denuncia.getListsentit();
		if(!denuncia.getListcarrerdesti().equals(""))
			strAux += " " + denuncia.getListcarrerdesti();

		if(!denuncia.getListcarrerdestiextern().equals(""))
			strAux += " " + denuncia.getListcarrerdestiextern();
		
		strAux = Utilities.JustificaText(strAux, 47, false);

		//Si tenim alguna observació del lloc
		if(!denuncia.getLlocObservacions().equals(""))
			listDades.add(pdfCell(context.getString(R.string.pa_llocinfrac), strAux + "\n" + llocObsTallat , true,null));
		else
			listDades.add(pdfCell(context.getString(R.string.pa_llocinfrac), strAux , true,null));
		strPDF.append(pdfLine(1, null, listDades));
		listDades.clear();
		
		// Example: with slots 1, 2 and 3 set to "10", "2" and a blank, slot 0 "X" and infracIds[0]
		// "55", the text is the article label followed by " 10-2 (X-55)". A blank slot 3 is
		// dropped. The CDATA wrapper keeps it unescaped in pdfCell.
		strAux = context.getString(R.string.impbut_txtarticle) + " " + dadesInfraccio[1] +"-"+dadesInfraccio[2];
		if(dadesInfraccio[3]!= null && dadesInfraccio[3].replace(" ", "").length() > 0)
			strAux+="-"+dadesInfraccio[3];
		strAux += " (" + dadesInfraccio[0] + "-" + infracIds[0] + ")";
		listDades.add(pdfCell(context.getString(R.string.pa_precepte), "<![CDATA[" + strAux + "]]>" , false,null));
		strPDF.append(pdfLine(1, null ,listDades));
		listDades.clear();
		
		// Same rule as the header text: &apos; becomes a backtick so the final apostrophe pass
		// cannot put entity text inside the CDATA. Angle brackets become '-' so the text cannot
		// close the CDATA.
		String fetDenunciatWS = textosInfraccio[0].replaceAll("&apos;", "`");
		fetDenunciatWS = fetDenunciatWS.replaceAll("<", "-");
		fetDenunciatWS = fetDenunciatWS.replaceAll(">", "-");
	
		
		//descripcio de la infracció
		strAux = denuncia.getDescInfraccio();    	
	 	strAux = strAux.replaceAll("&apos;", "`");
	 	strAux = strAux.replaceAll("<", "-");
	 	strAux = strAux.replaceAll(">", "+");
		
		// The cell shows only the first infraction text, cleaned above. The not-centred flag lets
		// long text keep its own alignment.
		listDades.add(pdfCell(context.getString(R.string.pa_fetdenun), "<![CDATA[" + fetDenunciatWS + "]]>" , false,null));
		strPDF.append(pdfLine(1, null ,listDades));
		listDades.clear();
		
		// The amount line is only printed when the denuncia is applied, meaning the flag is not
		// "1". A null flag counts as applied.
		if(!"1".equals(denuncia.getNoAplicarDenuncia()))
		{
			// Non-"S" tickets show the base and reported amounts with points and agent in three
			// columns. "S" tickets show either the range (slots 4 and 8) or the same two amounts.
			// In both "S" cases the agent cell is then added and a two-column row is emitted.
			if (!tipusButlleti.equals("S")){
				String punts = dadesInfraccio[5];
					
				listDades.add(pdfCell(context.getString(R.string.pa_import),"<![CDATA[" + Utilities.FormatStrToStrMoneda(dadesInfraccio[4]) + "€ / " + Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()) + "€ ]]>",true,null));
					
				listDades.add(pdfCell(context.getString(R.string.pa_punts),punts,true,null));				
				listDades.add(pdfCell(context.getString(R.string.pa_agent),denuncia.getCodiagent(),true,null));
				
				strPDF.append(pdfLine(3, "33;33;33", listDades));
				
			}
			else
			{
				
				if (impDenuncHasta != null && impDenuncHasta.length() > 1){
					listDades.add(pdfCell(context.getString(R.string.pa_import_desdehasta),"<![CDATA[" + Utilities.FormatStrToStrMoneda(dadesInfraccio[4]) + "€ - / - " + Utilities.FormatStrToStrMoneda(dadesInfraccio[8]) + "€  ]]>", true, null));
				}
				else
					listDades.add(pdfCell(context.getString(R.string.pa_import),"<![CDATA[" + Utilities.FormatStrToStrMoneda( dadesInfraccio[4]) + "€ / " + Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()) + "€ ]]>", true, null));
					listDades.add(pdfCell(context.getString(R.string.pa_agent),denuncia.getCodiagent(),true,null));
					strPDF.append(pdfLine(2, "67;33", listDades));
				
			}
		}

		// Clears whatever the amount branches added. When the Denuncia is not applied, nothing was
		// added and the call has no effect.
		listDades.clear();
		
		// "Z" tickets skip observations, the reason for no notification, the infractor and the
		// signature note. "D" adds the reason cell. The infractor row is written only with a
		// non-empty NIF and shows the two name arguments on separate lines.
		if (!tipusButlleti.equals("Z")){
			listDades.add(pdfCell(context.getString(R.string.pa_observacions),"@OBJOBVINFRAC", true,null));
			strPDF.append(pdfLine(1, null ,listDades));
			listDades.clear();
				
			if (tipusButlleti.equals("D")){//No notificació
				listDades.add(pdfCell(context.getString(R.string.pa_motiunonoti),"@DESNONOTI",false,null));
				strPDF.append(pdfLine(1, null ,listDades));
				listDades.clear();
			}
			
			//Dades de l'infractor
			if (!denuncia.getNif().equals("")){//Solament s'imprimeix l'infractor si n'hi ha
				listDades.add(pdfCell(context.getString(R.string.pa_infractor),mostrarNombreCompletoInfractor + "\n" + mostrarNombrePDFApellidosInfractor,true,null));
				strPDF.append(pdfLine(1, null ,listDades));
				listDades.clear();
			}		
			
			//Si es boleta de denunciante o agente 2
			if (tipoDenunciante > 0){			
				// Only for complainant types above 0: a note with the notifying agent's code.
				listDades.add(pdfCell(context.getString(R.string.pa_firmes),context.getString(R.string.pa_firmes_info_agnotif) + " " + denuncia.getCodiagent(),false,null));
				strPDF.append(pdfLine(1, null ,listDades));
				listDades.clear();												
			}
		}
		
		strPDF.append("</PAGINA>");
		
		
		// The payment block needs the barcode option and an applied Denuncia. Slot 6 of
		// dadesInfraccio being "0" picks the plain amount label; any other value picks the
		// discount label, with the same amount in both.
		if(institucio.getPagCodiBarres()!=0 && !"1".equals(denuncia.getNoAplicarDenuncia()))
		{
			strPDF.append("<PAGAMENT>");
				
			listDades.add(pdfCell(context.getString(R.string.pa_pagament), null, true,null));
			strPDF.append(pdfLine(1, null ,listDades));
			listDades.clear();
						
			String importString;
			
			if (dadesInfraccio[6].equals("0"))
				importString = pdfCell(context.getString(R.string.pa_import), Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()), true, null);				
			else //Hi ha descompte
				importString = pdfCell(context.getString(R.string.pa_import_dte), Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()), true, null);
			//imprimimos codigo de barras		
			if(institucio.getPagModalitat().equals("2")){
				listDades.add(pdfCell(context.getString(R.string.pa_emissora), "@EMISSORA",true,null));						
				listDades.add(pdfCell(context.getString(R.string.pa_mod), "@MOD",true,null));				
				listDades.add(pdfCell(context.getString(R.string.pa_referencia), "@IDENTIFICACIO",true,null));
				listDades.add(pdfCell(context.getString(R.string.pa_identificacio), "@REFAMBBON",true,null));
				listDades.add(importString);
				strPDF.append(pdfLine(5, "18;9;25;30;18", listDades));	
				listDades.clear();
			}
			else{
				if(institucio.getPagModalitat().equals("3")){
					
					listDades.add(pdfCell(context.getString(R.string.pa_emissora), "@EMISSORA",true,null));												
					listDades.add(pdfCell(context.getString(R.string.pa_mod), "@MOD",true,null));					
					listDades.add(pdfCell(context.getString(R.string.pa_referencia), "@IDENTIFICACIO",true,null));
					listDades.add(importString);
					strPDF.append(pdfLine(4, "20;10;50;20", listDades));
					listDades.clear();
				}
			}
		
			strPDF.append("</PAGAMENT>");
		}
				
		
		//Poder anular	
		if (tipusButlleti.equals("Z") && !denuncia.getZbimpanul().equals("")){
			strPDF.append("<ANULACIO>");

			if (denuncia.getEntitatCodiAnulacio().equals("0"))
			{ 
				String codiAnulacio = UtlButlleti.getClauAnulacio(denuncia.getButlleti());
				listDades.add(pdfCell(context.getString(R.string.pa_anulacio), codiAnulacio, true,null));
			}
			else if (denuncia.getEntitatCodiAnulacio().equals("4")){
				String ButlletiCodiTGN = denuncia.getButlleti();
				listDades.add(pdfCell(context.getString(R.string.pa_anulacio), ButlletiCodiTGN, true,null));
			}
			else if (denuncia.getEntitatCodiAnulacio().equals("1")){
				
				String IssusingOffice = numPda;
				String SeriePDA = "";
				if(IssusingOffice.length() == 3 && IssusingOffice.startsWith("0"))
			    { 
			        SeriePDA = IssusingOffice.substring(1,3); 
			    }						      

				String FineType = UtlButlleti.getFineType(denuncia.getIdInfraccio());
				
				listDades.add(pdfCell(context.getString(R.string.pa_anulacio), clauAnulParkeon, true,null));
			}
					
			strPDF.append(pdfLine(1, null ,listDades));
			listDades.clear();					
			
			// Amount and date share a row split 40;60; the amount has " €" appended after
			// formatting.
			listDades.add(pdfCell(context.getString(R.string.pa_impanul), Utilities.FormatStrToStrMoneda(denuncia.getZbimpanul()) + " €", true, null));
			listDades.add(pdfCell(context.getString(R.string.pa_dataanul_xml),denuncia.getZbdataanul(),true,null));
			strPDF.append(pdfLine(2, "40;60", listDades));					
			listDades.clear();
			
			strPDF.append("</ANULACIO>");

		}					
		
		strPDF.append("</TICKET_PDF>");
		
		return strPDF.toString();
	}
	
	/**
	 * Parses the infraction date as dd/MM/yyyy and adds the institution's discount days.
	 * DAY_OF_YEAR addition carries over, so a date near year end rolls into the next year. A parse
	 * error is printed and the result is an empty string. SimpleDateFormat is lenient by default,
	 * so an out-of-range day is rolled over rather than rejected.
	 */
	private String getDataPagament(Institucio institucio) {
				
		String dataInfraccio = denuncia.getDataInfraccio();
		String dtePagament = "";
		
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		Date dataInfr;
		try {
			dataInfr = df.parse(dataInfraccio);
			
			Calendar c = Calendar.getInstance();
			c.setTime(dataInfr);
			c.add(Calendar.DAY_OF_YEAR, institucio.getPagNumDiesDcteImpTicket());
			dtePagament = df.format(c.getTime());
			
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		
		
		return dtePagament;
	}
	
	/**
	 * Wraps the cells in one LINEA element with a COLUMNS count and optional DIMENS. The count is
	 * not checked against the number of cells, and the cells are appended in list order.
	 */
	private String pdfLine(int columns, String dimensions, List<String> dades)
	{	
		StringBuilder resultat = new StringBuilder();

		
		resultat.append("<LINEA>");		
		resultat.append("<COLUMNS>" + columns + "</COLUMNS>");
		
		if(dimensions!= null)//si es null son columnas variables
			resultat.append("<DIMENS>" + dimensions + "</DIMENS>");
			
		for (String str : dades)
			resultat.append(str);

		resultat.append("</LINEA>");
		
		return resultat.toString();
	}
	
	/**
	 * Example: "A%%B" gives two VALUE elements, "A" and "B"; "A" gives one. A value of just "%%"
	 * splits into no parts, so the whole text is written once. A null value gives a cell with only
	 * its header. Every call here passes null for the height, so no HEIGTH tag appears.
	 */
	private String pdfCell(String header, String valor, Boolean centre, Float altura)
	{
		
		StringBuilder resultat = new StringBuilder();
				
		resultat.append("<DADES>");
		
		resultat.append("<HEADER>" + header + "</HEADER>");		
		
		if(valor!= null)
		{	
			//els valors separats per "%%" van cadascun en un VALUE
			String[] arrayValues = valor.split("%%");
			
			if(arrayValues.length == 1 || arrayValues.length == 0)//lo pasamos si sólo tiene un elemento
				resultat.append("<VALUE>" + replaceXmlMalSimbols(valor) + "</VALUE>");
			else
			{								
					for (String igualsSigno : arrayValues) 
					{					
						resultat.append("<VALUE>" + replaceXmlMalSimbols(igualsSigno) + "</VALUE>");
					}				
			}
		}
		
		if(centre)
			resultat.append("<CENTER/>");	
		
		if (altura != null)
			resultat.append("<HEIGTH>" + altura + "</HEIGTH>");
		
		resultat.append("</DADES>");
		
		return resultat.toString();
	}
	
	/**
	 * Comprovar símbols mal escrits a l'XML
	 * @param str
	 * @return
	 */
	private String replaceXmlMalSimbols(String str)
	{
		
		// 9 and 3 are the lengths of the CDATA opening and closing markers. A "]]>" inside is
		// split across two sections, e.g. "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>".
		// Anything not wrapped this way goes through xmlText.
		if(str.startsWith("<![CDATA[") && str.endsWith("]]>"))
		{
			String contingut = str.substring(9, str.length() - 3);
			return "<![CDATA[" + contingut.replace("]]>", "]]]]><![CDATA[>") + "]]>";
		}
		
		return xmlText(str);
	}

	/**
	 * Reads the XML in the file dir and checks the first OBJCODINSTIT. Only for "17125" does it
	 * set the first TXTPEU to a single space and write the whole document to filename; otherwise
	 * nothing is written. Errors are printed, and the input stream is closed in the finally block.
	 */
	public static void eliminaTextPeuXML(File dir, String filename){
		// Crear el procesador de XML
        BufferedInputStream buffer = null;
        try {
            // Buffer de entrada
            buffer = new BufferedInputStream(new FileInputStream(dir));

            // Construir el documento a partir del fichero
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Sense DOCTYPE ni entitats externes
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // el parser no admet aquesta opció
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource(buffer);
            Document documento = builder.parse(buffer);

            Element principal = documento.getDocumentElement();

            // Only the first match is used. A file without the tag makes item(0) null; the
            // resulting exception is caught by the general handler at the end.
            NodeList entidadcodi = principal.getElementsByTagName("OBJCODINSTIT");

            Node valorEntidadcodi = entidadcodi.item(0);

            String insitticodi = valorEntidadcodi.getTextContent();

            if (insitticodi.equals("17125"))// Aqui busca si es institucion 17125
            {

                NodeList TXTPEU = principal.getElementsByTagName("TXTPEU");

                Node eliminaDatos = TXTPEU.item(0);

                // A single space rather than an empty string, so the element keeps text content in
                // the rewritten file.
                eliminaDatos.setTextContent(" ");

                //Seccion para generar un nuevo archivo XML con cambios
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer;
                try {
                    // A default Transformer copies the DOM as-is. A transform failure is printed
                    // and leaves no guaranteed output file.
                    transformer = transformerFactory.newTransformer();
                    DOMSource source = new DOMSource(documento);
                    StreamResult result = new StreamResult(new File(filename));
                    transformer.transform(source, result);


                } catch (TransformerException e) {
                    e.printStackTrace();
                }


            }



        } catch (SAXException e) {
            System.out.println("ERROR: El formato XML del fichero no es correcto\n" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("ERROR: Se ha producido un error el leer el fichero\n"
                    + e.getMessage());
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            System.out.println("ERROR: No se ha podido crear el generador de documentos XML\n"
                    + e.getMessage());
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Closing happens in finally whether parsing succeeded or failed; a close error is
            // only printed.
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
	
}
