/*
 * Screen that collects the signatures for one bulletin on a CanvasView, one at a time, with the
 * entry chosen in a spinner: agent 1, agent 2, the offender and, when the report has another
 * agent, that agent. Changing the selection saves what was drawn for the previous entry, clears
 * the canvas and restores the new entry's saved image as a locked background. Saved signatures are
 * tracked by "1" flags on the shared Denuncia, and tvCheckFirmas lists them with check marks.
 * Agent 2 first needs a code, which comes from AfegircodiAgent through startActivityForResult.
 * Going back saves the current drawing before finishing.
 */
package com.android.SOM_PDA.signaturaDigital;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Denuncia;
import com.SingletonDenuncia;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.R;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class signaturaDigital extends Activity {

	private Spinner firma;

	private CanvasView customCanvas;
	private CanvasView _customCanvas;

	private Denuncia denuncia;

	private String codiagent;

	public static int REQUEST_CODI = 5000;

	private String butlleti;

	private TextView tvCheckFirmas;

	private ArrayList<String> checkedAgents;
	
	private View view;
	
	/**
	 * Spinner position whose drawing is on the canvas; onItemSelected saves under it before moving
	 * on.
	 */
	private int oldPosition = 0;
	
	private String reimprimi;

	List<String> arr_tipos_firmas = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signatura_digital);

		tvCheckFirmas = (TextView) findViewById(R.id.checkedFirmas);
		tvCheckFirmas.setVisibility(View.GONE);

		String[] arr_firmas = getResources().getStringArray(R.array.signatures_array);
		for (int i = 0; i < arr_firmas.length; i++) 
			arr_tipos_firmas.add(arr_firmas[i]);

		SingletonDenuncia sdenuncia = SingletonDenuncia.getInstance();
		denuncia = sdenuncia.getDenuncia();

		// The fourth entry, position 3, exists only when the report has another agent; the
		// position-based switches below rely on this order.
		if(!denuncia.getAltre_agent().isEmpty()) {
			String altre_agent = getResources().getString(R.string.altre_agent);
			arr_tipos_firmas.add(altre_agent);
		}

		firma = (Spinner) findViewById(R.id.spinnerFirma);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.firmas_spinner_dropdown, arr_tipos_firmas);
		firma.setAdapter(adapter);
		firma.setPadding(0, 0, 0, 0);
		oldPosition = firma.getSelectedItemPosition();

		firma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long arg3) {

				// Reset so that 20 new moves on the new entry emit again.
				customCanvas.setVARIABLE_TO_OBSERVE(0);

				// Order matters: the drawing must be saved under oldPosition before clearCanvas
				// wipes the path and before oldPosition is updated.
				if(customCanvas.is_drawed){
					guardarSignatura(view,oldPosition);
					customCanvas.clearCanvas();
					recuperarSignatura(position);
				}else{
					customCanvas.clearCanvas();
					recuperarSignatura(position);
				}

				oldPosition = position;
				
				customCanvas.is_drawed = false;				
				
				refreshAdapter();
				
				actualitzaTVFirmasGuardades();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
				
				refreshAdapter();
				
				
				actualitzaTVFirmasGuardades();
			}
			
			// Once a second agent code exists, " - code" is appended to entry 1. Otherwise the
			// list is rebuilt from the resource array, plus the other-agent entry as in onCreate.
			private void refreshAdapter(){
				if(denuncia.getCodiagent2()!=null && !denuncia.getCodiagent2().equals("")){
					String sp_position_agent2 = denuncia.getCodiagent2();
					String text_spinner_position_agent = arr_firmas[1] + " - " + sp_position_agent2;
					// This check keeps the entry from being rewritten on every selection.
					if(!text_spinner_position_agent.equals(firma.getItemAtPosition(1).toString())){
						arr_tipos_firmas.set(1, text_spinner_position_agent);
						adapter.notifyDataSetChanged();
					}
				}else{
					arr_tipos_firmas.clear();
					for (int i = 0; i < arr_firmas.length; i++) 
						arr_tipos_firmas.add(arr_firmas[i]);
					if (!denuncia.getAltre_agent().isEmpty())
						arr_tipos_firmas.add(getResources().getString(R.string.altre_agent));
					adapter.notifyDataSetChanged();
				}
			}

		});

		Bundle bundle = getIntent().getExtras();
		// Both extras go into file names: codiagent for agent 1, and butlleti as the suffix of
		// every signature file.
		codiagent = bundle.getString("codiagent");
		butlleti = bundle.getString("butlleti");

		customCanvas = (CanvasView) findViewById(R.id.signature_canvas);
		customCanvas.setBackgroundColor(Color.WHITE);
		
		customCanvas.mObservable.map(new Function<Integer, String>() {
			@Override
			public String apply(Integer integer) {

				if(integer==1){
					doMethod2();
				}
				return String.valueOf(integer);
			}
		}).subscribe(new Consumer<String>() {
			@Override
			public void accept(String s) {
				// This fires once 20 moves have been drawn, so the selected entry gets its tick
				// before it is actually saved.
				setTextToTVFirmas((String)firma.getSelectedItem());
				actualitzaTVFirmasGuardades();
			}
			
			
		});
		

		actualitzaTVFirmasGuardades();

	}

	private void setTextToTVFirmas(String firma){
		tvCheckFirmas.setVisibility(View.VISIBLE);
		// Drops the " - code" suffix added to the agent-2 entry, so an entry "X - 456" is listed
		// as "X" whatever the code.
		if(firma.contains(" - ")){
			firma = firma.substring(0, firma.indexOf(" - "));
		}
		// Appends only when that exact line is not already present, which avoids duplicate ticks.
		if(!tvCheckFirmas.getText().toString().contains(firma+" \u2713\n")) {
			tvCheckFirmas.setText(tvCheckFirmas.getText()+firma+" \u2713\n");
		}
	}

	private void doMethod2() {
		
	}


	/**
	 * Goes through onBackPressed so the current drawing is saved before leaving.
	 */
	public void sortirPantalla(View v) {
		view = v;
		this.onBackPressed();
	}

	public boolean recuperarSignatura(String name,String butlleti)
	{
		Boolean isRecuperat = false;
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File barcodeScreen = new File (IniciBBDD.session.getArrelApp_firmas()+name+butlleti+".png");
		isRecuperat = downloadBitmap(barcodeScreen);

		return isRecuperat;
	}

	public boolean recuperarSignatura(String namePattern)
	{
		Boolean isRecuperat = false;
		File barcodeScreen = searchFileByTemplate(namePattern, IniciBBDD.session.getArrelApp_firmas());
		if(barcodeScreen!=null){
			isRecuperat = downloadBitmap(barcodeScreen);
		}

		return isRecuperat;
	}

	private void addCheckedFirma(String newFirma) {
		if(arr_tipos_firmas.contains(newFirma)) {
			arr_tipos_firmas.add(newFirma);
		}
	}

	private void deleteCheckedFirma(String deleteFirma) {
		if(arr_tipos_firmas.contains(deleteFirma)) {
			arr_tipos_firmas.remove(deleteFirma);
		}
	}

	/**
	 * Shows the image as the canvas background and locks drawing, so a saved signature cannot be
	 * drawn over until the canvas is cleared. It returns true whenever no exception occurs,
	 * including when the file does not exist.
	 */
	private boolean downloadBitmap(File fileImg){
		Boolean isRecuperat = false;

		try
		{
			if (fileImg.exists()){

				Bitmap bitmap = BitmapFactory.decodeFile(fileImg.getAbsolutePath());
				BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);

				customCanvas.setBackground(background);

				customCanvas.setIsTouched(false);
			}

			isRecuperat = true;

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}

		return isRecuperat;
	}

	private File searchFileByTemplate(String namePattern, String path_firmas)
	{

		// A pattern such as "firmaAgent2%%B9" splits into firmaAgent2 and B9, and a file matches
		// when its name contains every piece.
		String[] listNamePattern = namePattern.split("%%");

		Integer numCoincidenciesNom = listNamePattern.length;

		Boolean trobat = false;

		File file = null;
		Log.d("Files", "Path: " + path_firmas);
		File directory = new File(path_firmas);
		File[] files = directory.listFiles();
		if(files==null) return null;
		Log.d("Files", "Size: "+ files.length);
		for (int i = 0; i < files.length; i++)
		{
			trobat = false;
			for(int j=0;j<numCoincidenciesNom;j++){

				Log.d("sDigital",files[i].getName());
				if(files[i].getName().contains(listNamePattern[j])){
					trobat = true;
				}else{ 
					// Pushing j past the end stops the check at the first missing piece.
					j = numCoincidenciesNom;
					trobat = false;
				}
			}
			if(trobat){
				file = files[i];
				// Setting i to the last index ends the outer loop, so the first match in listing
				// order wins; if nothing matches, null is returned.
				i = files.length-1;
			}


			Log.d("Files", "FileName:" + files[i].getName());
		}
		return file;
	}


	public void clearCanvas(View view){
		this.view = view;
		
		Integer selected_sp = firma.getSelectedItemPosition();
		netegaPantalla();

		switch (selected_sp) {
		case 0:
			denuncia.setFirmaAgent1("0");
			// Deletion matches by substring, so this removes every agent-1 file in the folder,
			// whatever its bulletin.
			deleteImage("firmaAgent1_");
			break;
		case 1:
			denuncia.setFirmaAgent2("0");
			// Clearing the code makes the agent-2 entry go back to its plain label at the next
			// selection.
			denuncia.setCodiagent2("");
			deleteImage("firmaAgent2_");
			break;
		case 2:
			denuncia.setFirmaDenunciat("0");
			deleteImage("firmaDenunciat");
			break;
		case 3:
			denuncia.setFirmaAltreAgente("0");
			deleteImage("firmaAltreAgent");
			break;
		default:
			break;
		}

		// The list is emptied and rebuilt from the flags, so the cleared entry loses its tick.
		tvCheckFirmas.setText("");
		actualitzaTVFirmasGuardades();

		customCanvas.setVARIABLE_TO_OBSERVE(0);

	}

	private void netegaPantalla() {
		customCanvas.clearCanvas();
		customCanvas.setBackgroundColor(Color.WHITE);
		customCanvas.setIsTouched(true);
	}

	private void refreshTVfirmas(){
		setTextToTVFirmas((String)firma.getSelectedItem());
	}


	public void guardarSignatura(View view, Integer value_spinner_pos){

		String text = (String)firma.getItemAtPosition(value_spinner_pos);

		switch (value_spinner_pos){
		case 0:
			// A slot already flagged "1" is not overwritten; it must be cleared first, which
			// resets the flag to "0".
			if(denuncia.getFirmaAgent1().equals("1")) {
			}else{
				// With codiagent "123" and butlleti "B9", the file becomes firmaAgent1_123B9.png
				// in the signature folder.
				guardarSignatura(view, "firmaAgent1_" + codiagent);
			}
			break;
		case 1:
			if(denuncia.getFirmaAgent2().equals("1")){
			}else{
				guardarSignatura(view, "firmaAgent2_" + denuncia.getCodiagent2());
			}
			break;
		case 2:

			if(denuncia.getFirmaDenunciat().equals("1")) {
			}else{
				guardarSignatura(view, "firmaDenunciat");
			}

			break;
		case 3:
			if(denuncia.getFirmaAltreAgente().equals("1")) {
			}else{
				guardarSignatura(view, "firmaAltreAgent");
			}
			break;
		}
	}

	private void actualitzaTVFirmasGuardades(){

		tvCheckFirmas.setVisibility(View.VISIBLE);

		if(denuncia.getFirmaAgent1().equals("1")) {
			setTextToTVFirmas(firma.getItemAtPosition(0).toString());
		}

		if(denuncia.getFirmaAgent2().equals("1")){
			setTextToTVFirmas(firma.getItemAtPosition(1).toString());
		}

		if(denuncia.getFirmaDenunciat().equals("1")) {
			setTextToTVFirmas(firma.getItemAtPosition(2).toString());
		}
		if(denuncia.getFirmaAltreAgente().equals("1")) {
			setTextToTVFirmas(firma.getItemAtPosition(3).toString());
		}
	}

	private void recuperarSignatura(Integer value_spinner_position){

		// Starts unlocked on white; only a saved image that is found locks the canvas again.
		netegaPantalla();
		switch (value_spinner_position){
		case 0:
			if(denuncia.getFirmaAgent1().equals("1")) {
				// Agent 1's file name is fully known, so it is opened directly; the other entries
				// are looked up by a pattern that must also contain the bulletin.
				recuperarSignatura("firmaAgent1_" + codiagent,butlleti);
			}
			break;
		case 1:
			if(denuncia.getFirmaAgent2().equals("1")){
				recuperarSignatura("firmaAgent2"+"%%"+butlleti);
			}else{
				// Without a saved agent-2 signature, the agent code is asked for first, and the
				// reply arrives in onActivityResult.
				customCanvas.setIsTouched(true);
				Intent intent = new Intent(signaturaDigital.this,AfegircodiAgent.class);
				startActivityForResult(intent, REQUEST_CODI);
			}

			break;
		case 2:

			if(denuncia.getFirmaDenunciat().equals("1")) {
				recuperarSignatura("firmaDenunciat"+"%%"+butlleti);
			}else{
				customCanvas.setIsTouched(true);
			}
			break;
		case 3:
			if(denuncia.getFirmaAltreAgente().equals("1")) {
				recuperarSignatura("firmaAltreAgent"+"%%"+butlleti);
			}
			break;
		}
	}

	private void guardarSignatura(String name){

		// Nothing is saved, and no flag is set, unless a move was drawn.
		if(!customCanvas.is_drawed){
			return;
		}
		
		boolean is_Guardat = customCanvas.guardarSignatura(name, butlleti); 
		
		if(is_Guardat){
			Toast.makeText(getApplicationContext(), R.string.firma_correcta,Toast.LENGTH_LONG).show();	

			if(name.startsWith("firmaAgent1")){
				denuncia.setFirmaAgent1("1");
			}else if(name.startsWith("firmaAgent2")){
				denuncia.setFirmaAgent2("1");
			}else if (name.startsWith("firmaAltreAgent")){
				denuncia.setFirmaAltreAgente("1");
			}else{
				denuncia.setFirmaDenunciat("1");
			}
			
		}
		else{
			Toast.makeText(getApplicationContext(), R.string.firma_erronea,Toast.LENGTH_LONG).show();
		}
	}

	private void guardarSignatura(View view, String name){
		guardarSignatura(name);
	}

	private void setTvCheckFirmas(String text, Integer value_spinner_position){
		value_spinner_position.intValue();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODI) {
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("CODIAGENT");

				denuncia.setCodiagent2(result);

				// The code is stored on the report, but the spinner label only shows it after the
				// next selection, when refreshAdapter runs.
				netegaPantalla();
				actualitzaTVFirmasGuardades();
				
			}
		}
	}

	private void deleteImage(String patro_name){
		customCanvas.deletePerPatron(patro_name);

	}


	@Override
	public void onBackPressed() {
		// Only a drawing is saved; the Spinner is passed as the view argument, which the save path
		// does not use.
		if(customCanvas.is_drawed){
			guardarSignatura(firma,firma.getSelectedItemPosition());
		}
		finish();
	}


}
