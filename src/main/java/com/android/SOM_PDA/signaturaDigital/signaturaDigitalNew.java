/*
 * An Android screen that captures handwritten signatures for the report held in the
 * SingletonDenuncia session. onCreate builds the list of signature labels, drops those already
 * marked "1", and shows the pending ones either in a spinner or, when only one is left, as a
 * single enabled button. Saving goes from guardarSignatura(View), which turns the chosen label
 * into a file-name prefix, to the private guardarSignatura(String), which asks CanvasView to write
 * the image, sets the matching report flag and restarts the activity through thisRefresh. For the
 * second agent, the flag is set only in onActivityResult, after AfegircodiAgent returns the agent
 * code.
 */
package com.android.SOM_PDA.signaturaDigital;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.Denuncia;
import com.SingletonDenuncia;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class signaturaDigitalNew extends Activity implements AdapterView.OnItemSelectedListener{

	private Button tv_agent1,tv_agent2,tv_infractor, tv_altre_agent, b_guardar;

	private Spinner firma;
	private CanvasView customCanvas;
	private LinearLayout pers_firmats;
	private String codiagent, butlleti;
	private Bitmap emptyBitmap;
	private View view;
	private int last_selected_position;
	/**
	 * Request code for AfegircodiAgent; onActivityResult acts only on results carrying this value.
	 */
	public static int REQUEST_CODI = 5000;
	private Denuncia denuncia;
	/**
	 * Labels still waiting for a signature, filled in onCreate; the spinner's adapter is built
	 * over this same list.
	 */
	List<String> arr_tipos_firmas = new ArrayList<String>();
	/**
	 * Label seen at the last real spinner change; while empty, the listener treats the first
	 * pending label as the previous one.
	 */
	private String last_position ="";
	/**
	 * When not null, this overrides the spinner selection in guardarSignatura(View); it is set
	 * only around the automatic save in the spinner listener.
	 */
	private String firma_pendent = null;
	/**
	 * File-name prefixes passed to CanvasView; the startsWith checks in the private
	 * guardarSignatura depend on them, and agent 1 also gets codiagent appended.
	 */
	private String FIRMA_AGENT_1 = "firmaAgent1_",
			FIRMA_AGENT_2 = "firmaAgent2_",
			FIRMA_INFRACTOR = "firmaDenunciat",
			FIRMA_ALTRE_AGENT = "firmaAltreAgent";
	/**
	 * is_refresc_spinner makes the next onItemSelected call a no-op, so a spinner event that was
	 * not a user change, such as the first one after the adapter is attached, triggers no save.
	 */
	private Boolean is_firma_consulta = false, is_refresc_spinner = false;
	private ArrayList<String> arr_firmas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signatura_digital);
		
		// The resource array is copied into a mutable list because a fourth label may be appended
		// below; the code treats indices 0, 1 and 2 as agent 1, agent 2 and infractor.
		arr_firmas = new ArrayList<String>();
		for (String s : this.getResources().getStringArray(R.array.signatures_array)) {
			arr_firmas.add(s);
		}
	
		// Get Denuncia Object from Session of SingletonDenuncia
		denuncia = SingletonDenuncia.getInstance().getDenuncia();
	
		if (!denuncia.getAltre_agent().equals("")){
			arr_firmas.add(FIRMA_ALTRE_AGENT);
		}
		firma = (Spinner) findViewById(R.id.spinnerFirma);
		
		codiagent = denuncia.getCodiagent();
		butlleti = denuncia.getButlleti();
	    customCanvas = (CanvasView) findViewById(R.id.signature_canvas);
	    customCanvas.setBackgroundColor(Color.WHITE);
	    
	    b_guardar = (Button) findViewById(R.id.btnGuardar);
		tv_agent1 = (Button) findViewById(R.id.tv_agent1);
		tv_agent2 = (Button) findViewById(R.id.tv_agent2);
		tv_infractor = (Button) findViewById(R.id.tv_infractor);
		tv_altre_agent = (Button) findViewById(R.id.tv_altre_agent);

		if (denuncia.getFirmaAgent1().equals("1")) tv_agent1.setVisibility(View.VISIBLE);
		if (denuncia.getFirmaAgent2().equals("1")) tv_agent2.setVisibility(View.VISIBLE);
		if (denuncia.getFirmaDenunciat().equals("1")) tv_infractor.setVisibility(View.VISIBLE);
		if (denuncia.getFirmaAltreAgente().equals("1")) tv_altre_agent.setVisibility(View.VISIBLE);
		
		
		// Each label button only resets the canvas background to CanvasView's empty bitmap, the
		// same as clearPantalla.
		View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
				public void onClick(View v) {
					BitmapDrawable ob = new BitmapDrawable(getResources(), customCanvas.getEmptyBitmap());
					customCanvas.setBackground(ob);
				}
			};
			
		tv_agent1.setOnClickListener(clickListener);
		tv_agent2.setOnClickListener(clickListener);
		tv_infractor.setOnClickListener(clickListener);
		tv_altre_agent.setOnClickListener(clickListener);
		
		firma.setFocusableInTouchMode(true);
		firma.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}    
		});
		// On a real selection change, any drawing on the canvas is first saved under the label
		// that was selected before, then the activity restarts.
		firma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				if (is_refresc_spinner){
					is_refresc_spinner = false;
				}else{
					if (!firma.getSelectedItem().toString().equals(last_position)){
						// Example: the pending labels are A and B, and the user picks B for the
						// first time; last_position is still empty, so the drawing is saved as A,
						// the spinner's initial item.
						String firma_anterior = last_position.equals("") ? arr_tipos_firmas.get(0) : last_position;
						last_position = firma.getSelectedItem().toString();
						
						// Save the pending drawing before switching to another signature
						if (customCanvas!=null && customCanvas.is_drawed){
							firma_pendent = firma_anterior;
							guardarSignatura(selectedView);
							// Reset so that a later press of the save button uses the spinner
							// selection again.
							firma_pendent = null;
							thisRefresh();
						}
						refrescarBtnsFirmats();
						is_firma_consulta = false;
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				if (is_firma_consulta){
					is_firma_consulta = false;
				}
			}
		});
		
		Boolean setAgent1Signatura = false,
				setAgent2Signatura = false,
				setInfractorSignatura = false;

		// Each signature already marked "1" skips its own label; pass i pairs with label i.
		// Example: three labels, only agent 1 signed. Pass 0 is skipped, and passes 1 and 2 add
		// labels 1 and 2, so the spinner shows two items.
		for (int i=0;i<arr_firmas.size();i++){

			if (i==0 && !setAgent1Signatura){
				if (denuncia.getFirmaAgent1().equals("1")){
					tv_agent1.setVisibility(View.VISIBLE);
					tv_agent1.setText(getString(R.string.firma_agent) + " - " + denuncia.getCodiagent());
					setAgent1Signatura = true;
					continue;
				}else{
					tv_agent1.setVisibility(View.GONE);	
				}
			}
			if (i==1 && !setAgent2Signatura){
				if (denuncia.getFirmaAgent2().equals("1")){
					tv_agent2.setVisibility(View.VISIBLE);
					tv_agent2.setText(getString(R.string.firma_agent) + " - " + denuncia.getCodiagent2());
					setAgent2Signatura = true;
					continue;
				}else{
					tv_agent2.setVisibility(View.GONE);
				}
			}
			if (i==2 && !setInfractorSignatura){
				if (denuncia.getFirmaDenunciat().equals("1")){
					tv_infractor.setVisibility(View.VISIBLE);
					tv_infractor.setText(getString(R.string.novadentab_infractor));
					setInfractorSignatura = true;
					continue;
				}else{
					tv_infractor.setVisibility(View.GONE);
				}
			}
			// Every label not skipped above becomes pending, including the other-agent label at
			// index 3.
			arr_tipos_firmas.add(arr_firmas.get(i));
		}	
		// With a single pending label the spinner stays hidden and the button for that label
		// becomes the visible target; the first two labels are matched with contains and the third
		// with equals.
		if(arr_tipos_firmas.size()==1){
			firma.setVisibility(View.GONE);		
			String primera_firmas = arr_tipos_firmas.get(0);
			if (primera_firmas.contains(arr_firmas.get(0))){
				tv_agent1.setVisibility(View.VISIBLE);
				tv_agent1.setEnabled(true);
			}else if (primera_firmas.contains(arr_firmas.get(1))){
				tv_agent2.setVisibility(View.VISIBLE);
				tv_agent2.setEnabled(true);
			}else if(primera_firmas.equals(arr_firmas.get(2))){
				tv_infractor.setVisibility(View.VISIBLE);
				tv_infractor.setText(getString(R.string.novadentab_infractor));
				tv_infractor.setEnabled(true);
			}else if (arr_firmas.size() == 4){
				tv_altre_agent.setVisibility(View.VISIBLE);
				tv_altre_agent.setEnabled(true);
			}

			customCanvas.setIsTouched(true);
		}
		// A spinner appears only when there are at least two labels to choose from.
		if (arr_tipos_firmas.size()>1){
			firma.setVisibility(View.VISIBLE);	
			ArrayAdapter<String> arrayAdapter = 
			        new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr_tipos_firmas);
			firma.setAdapter(arrayAdapter);
		}else{
			firma.setVisibility(View.GONE);	
		}
		// When no labels are pending, every signature is done and the save button is hidden.
		if (arr_tipos_firmas.size() == 0){
			b_guardar.setVisibility(View.GONE);
		}else{
			b_guardar.setVisibility(View.VISIBLE);
		}
		refrescarBtnsFirmats();
	}
	
	public void clearPantalla(){	
		if (customCanvas != null){
			BitmapDrawable ob = new BitmapDrawable(getResources(), customCanvas.getEmptyBitmap());
			customCanvas.setBackground(ob);
		}
	}

	/**
	 * Shows an existing signature image as the canvas background when a stored file name contains
	 * param. If the name matches but the file is gone, only setIsTouched(true) runs; if no name
	 * matches, nothing changes.
	 */
	public void comprobaFirmador(String param){
			String fichero_firma = getFilePerPatro("transf", param);
			if (!fichero_firma.equals("")){
				File ficheroFirma = new File(fichero_firma);
				if (ficheroFirma.exists()){
					Bitmap firmadorImage = BitmapFactory.decodeFile(ficheroFirma.getAbsolutePath());
					BitmapDrawable ob = new BitmapDrawable(getResources(), firmadorImage);
					customCanvas.setBackground(ob);
					is_firma_consulta = true;
					customCanvas.setIsTouched(false);
				}else{
					customCanvas.setIsTouched(true);
				}
				
			}
	}
	@Override
	public void onResume()
	{
	    super.onResume();
	}
	/**
	 * The view is kept in a field because the private guardarSignatura passes this.view to
	 * CanvasView.
	 */
	public void clearCanvas(View view){
		this.view = view;
		if (customCanvas != null){
			customCanvas.clearCanvas();
		}
	}
	/**
	 * The label is taken from firma_pendent first, then from the spinner, and last from the first
	 * pending label. Example: only the infractor is pending, so the spinner has no adapter and
	 * getSelectedItem is null; arr_tipos_firmas.get(0) is the infractor label, which maps to
	 * FIRMA_INFRACTOR.
	 */
	public void guardarSignatura(View view){

		String firmaDigital="";
		//Comprobamos que seleccionado en Spinner para saber a que nombre y campo corresponde
		if (firma_pendent != null){
			firmaDigital = firma_pendent;
		}else if (firma.getSelectedItem() != null ){
			firmaDigital = firma.getSelectedItem().toString();
		}else{
			firmaDigital = arr_tipos_firmas.get(0);
		}
		
		if(firmaDigital.equals(arr_firmas.get(0))){		//Firma Agent1
			guardarSignatura(FIRMA_AGENT_1 + codiagent);
		}else if(firmaDigital.equals(arr_firmas.get(1))){	//Firma Agent2
			guardarSignatura(FIRMA_AGENT_2);
		}else if(firmaDigital.equals(arr_firmas.get(2))){	//Firma Infractor
			guardarSignatura(FIRMA_INFRACTOR);
		}else{
			// With four labels, an unmatched label saves nothing; otherwise the first pending
			// label itself becomes the file prefix.
			if (arr_firmas.size() == 4){
				if (firmaDigital.equals(arr_firmas.get(3))){	//Firma Altre Agent
					guardarSignatura(FIRMA_ALTRE_AGENT);
				}
			}else{
				guardarSignatura(arr_tipos_firmas.get(0));
			}
		}
		
	}
/**
 * The label is compared with string resources rather than arr_firmas; for agent 2 this opens
 * AfegircodiAgent without writing the canvas first, and any other label is saved as the infractor.
 */
public void guardarSignatura2(View Afegir){

		
		String filename = firma.getSelectedItem().toString();
		this.view = Afegir;
		if (filename.equals(getString(R.string.firmaAgent))){
			guardarSignatura(FIRMA_AGENT_1 + codiagent);
		}else if(filename.equals(getString(R.string.firmaAgent2))){
			Intent myIntent = new Intent(this, AfegircodiAgent.class);
			startActivityForResult(myIntent, REQUEST_CODI);
		}else{
			guardarSignatura("firmaDenunciat");
		}
	
	}

	/**
	 * CanvasView writes the drawing using the stored view, the prefix and the report number. On
	 * success the prefix decides which report flag becomes "1"; agent 2 waits for its code from
	 * AfegircodiAgent. On failure only an error toast appears.
	 */
	private void guardarSignatura(String tipusButlleti){
		
		boolean is_Guardada = customCanvas.guardarSignatura(view, tipusButlleti, butlleti);
		
		if ( is_Guardada){
			Toast.makeText(getApplicationContext(), R.string.firma_correcta, Toast.LENGTH_LONG).show();
			if (tipusButlleti.startsWith("firmaAgent1")){
				denuncia.setFirmaAgent1("1");
				thisRefresh();
			}else if (tipusButlleti.startsWith("firmaAgent2")){
				Intent myIntent = new Intent(this, AfegircodiAgent.class);
				startActivityForResult(myIntent, REQUEST_CODI);	
			}else if (tipusButlleti.startsWith(FIRMA_ALTRE_AGENT)){
				denuncia.setFirmaAltreAgente("1");
				thisRefresh();		
			}else if (tipusButlleti.startsWith(FIRMA_INFRACTOR)){
				denuncia.setFirmaDenunciat("1");
				thisRefresh();			
			}
			
		}else{

			Toast.makeText(getApplicationContext(), R.string.firma_erronea, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only an OK result for REQUEST_CODI stores the returned CODIAGENT extra and marks agent 2
	    // as signed; any other result leaves the report unchanged.
	    if ((requestCode == REQUEST_CODI) && (resultCode == RESULT_OK)){
	    	String codiagent2="";
	    	Bundle extras = data.getExtras();
	    	codiagent2 = extras.getString("CODIAGENT");
	    	denuncia.setCodiagent2(codiagent2);
	    	denuncia.setFirmaAgent2("1");
	    	thisRefresh();
	    }
	}
	/**
	 * This only arms the flag; the spinner listener consumes it on its next call.
	 */
	private void refrescarBtnsFirmats(){
		is_refresc_spinner = true;
	}
	/**
	 * With pattern "transf" the folder comes from the session, and any other pattern leaves the
	 * path empty. The result is the folder string joined directly to the first file name that
	 * contains param, so the folder string must end with a separator. Otherwise the result is an
	 * empty string.
	 */
	public String getFilePerPatro(String patro, String param){
		String path_fichero="";
		if(patro.equals("transf")){
			path_fichero = IniciBBDD.session.getArrelApp_firmas();
		}
		File dir = new File(path_fichero);
		File[] fitxersFirmes = dir.listFiles();
		// listFiles gives null when the path is not a readable directory, so an empty result means
		// no file was found.
		if (fitxersFirmes == null){
			return "";
		}
		for (int i=0;i<fitxersFirmes.length;i++){
			if (fitxersFirmes[i].getName().contains(param)){
				return  path_fichero + fitxersFirmes[i].getName();
				
			}else{	//Si no coincide con el patro de trnasfs, entonces es una firma Digital, hay que comprobar si es Agent, infractor, Agent2
				Boolean is_trants = false;
				for (String s : this.getResources().getStringArray(R.array.signatures_array)) {
					if (fitxersFirmes[i].getName().contains(s)){
					
						is_trants = true;
					}
				}
				// If a file name contains none of the resource labels, substrings of the name
				// reset the matching report flag to "0".
				if (!is_trants){
					if (fitxersFirmes[i].getName().contains("gent1")){
						denuncia.setFirmaAgent1("0");
						}else if (fitxersFirmes[i].getName().contains("gent2")){
							denuncia.setFirmaAgent2("0");
						}else if (fitxersFirmes[i].getName().contains("enunci")){
							denuncia.setFirmaDenunciat("0");
						}else if (fitxersFirmes[i].getName().contains("enunci")){
						}
				}
			}
			if (customCanvas != null)customCanvas.isDrawingCacheEnabled(false);
		}
		return "";
	}
	
	/**
	 * These activity-level callbacks do nothing; spinner events are handled by the anonymous
	 * listener set in onCreate.
	 */
	public void onClick(View v) {
		v.getId();
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	/**
	 * A fresh instance is started and this one finished, so onCreate rebuilds the pending labels
	 * from the report, which the singleton keeps between instances.
	 */
	private void thisRefresh(){
		startActivity(new Intent(this, signaturaDigitalNew.class));
		finish();
	}

}
