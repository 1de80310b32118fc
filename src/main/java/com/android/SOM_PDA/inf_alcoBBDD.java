/*
 * Edits the measurement part of the current complaint held by SingletonDenuncia: for infraction
 * type "A" without the drugs flag it shows two readings with their times, and for type "V" a speed
 * limit, a measured speed and a corrected speed, plus the measuring device in both cases. Devices
 * come from the APARAT table, filtered by instrument type and by a revision date later than the
 * moment the screen was created. Picking a device copies its data into the labels, the static Sel*
 * fields and the complaint, and the margin and speed watchers keep the corrected speed in step.
 * load_dades refills the widgets from the complaint on create and resume, and onPause writes the
 * widget values back to InfraccioBBDD.butInfrac and the complaint.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.adapters.DispAdapter;
import com.android.SOM_PDA.beans.Dispositiu;
import com.utilities.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class inf_alcoBBDD extends Activity
{
	public EditText etData1, etData2, etHora1, etHora2, etVelVeh, etVelVehCorr;
	private EditText etMargenError;
	/**
	 * Hold the hour and minute chosen in each time picker, starting at the creation time, so
	 * reopening a picker shows the last value picked.
	 */
	final Calendar calendari1 = Calendar.getInstance();
	final Calendar calendari2 = Calendar.getInstance();
	public TextView lb_1h, lb_2h, lb_Hora1, lb_Hora2, lb_velimit,lb_veveh,lb_desdispositiu, lb_desmarca, lb_desmodel,lb_desnumserie, lb_desdata,
	                lb_dispositiu, lb_marca, lb_model, lb_numserie, lb_data, lb_proccorr, lb_desproccorr,vevehcorr;
	private TextView lb_vevehcorr;
	private CheckBox chkInstrueixDilis;
	private TextView lb_numdili;

	public Button btnH1, btnH2;
	public Spinner SpNumSerie, sp_seldisp, spInstrueixDilis;
	/**
	 * Static, so they outlive this screen and are shared by every instance; SelMargeError is the
	 * margin the speed watcher reads and SelCodApa the device code that onPause passes to
	 * updateMesures.
	 */
	public static String SelCodApa = "", SelACDispositiu = "", SelACMarca = "", SelACModel = "",SelACNumSerie = "", SelACData = "", SelMargeError = "";
	public Spinner spVeLimit;
	private UtlButlleti dt;
	public Cursor c;
	DispAdapter adapterSeldisp;
	/**
	 * Milliseconds at onCreate; getOpcionsDispositiu keeps only devices whose revision date is
	 * strictly later than this.
	 */
	private long currentTime;
	/**
	 * Set from the DROGUES extra; when true, the alcohol readings stay hidden and are not saved,
	 * even for type "A".
	 */
	private boolean es_drogues;
	private Denuncia denuncia;
	public Spinner spMarca;
	public Spinner spModel;
	public Spinner spD;
	private Boolean es_diligencias = false;
	private TextView lb_provacontrast;
	/**
	 * Items are blank, no and yes, so position 0 means no answer given.
	 */
	ArrayAdapter<String> adapterprovcont;

	private EditText etNumDili;
	public Spinner spProvContrast;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Re-applies the app language, since a configuration change can bring back the system
		// locale.
		Utilities.SetIdioma(getApplicationContext());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onPause sets dt to null, so each resume rebuilds it, and it is also rebuilt when the
		// shared database has been closed.
		if (dt == null || UtlButlleti.db_butlleti == null || !UtlButlleti.db_butlleti.isOpen())
		{
			dt = new UtlButlleti(this.getApplicationContext(), SessionSingleton.getInstance().getSession());
		}

		// Refills the widgets from the complaint, then picks the only device when there is exactly
		// one, as onCreate does.
		load_dades();
		if (this.getOpcionsDispositiu().size() == 1)
		{
			sp_seldisp.setSelection(0);
		}
		
		// For type "V" this setText fires the corrected-speed watcher, which writes the same value
		// back into the complaint.
		etVelVehCorr.setText(denuncia.getVelocitatVehicleCorregida());
	}

	/**
	 * Metodo que carga la pantalla de mediciones
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.inf_alcobbdd);

		dt = new UtlButlleti(this.getApplicationContext(), SessionSingleton.getInstance().getSession());

		this.currentTime = java.util.Calendar.getInstance().getTime().getTime();
		this.denuncia = SingletonDenuncia.getInstance().getDenuncia();
		// Cleared first, then set to "DR", "A" or "V" below depending on the extras and the
		// infraction type.
		this.denuncia.setAddTipusButlleti("");

		this.etData1 = (EditText) findViewById(R.id.objPrimera);

		this.etData2 = (EditText) findViewById(R.id.objSegona);

		this.etHora1 = (EditText) findViewById(R.id.objPrimeraH);

		this.etHora2 = (EditText) findViewById(R.id.objSegonaH);
		
		this.etMargenError = (EditText) findViewById(R.id.objMargenError);

		this.btnH1 = (Button) findViewById(R.id.btnobjPrimeraH);

		this.btnH2 = (Button) findViewById(R.id.btnobjSegonaH);

		this.lb_1h = (TextView) findViewById(R.id.lb_1h);

		this.lb_2h = (TextView) findViewById(R.id.lb_2h);

		this.lb_Hora1 = (TextView) findViewById(R.id.lb_Hora1);

		this.lb_Hora2 = (TextView) findViewById(R.id.lb_Hora2);

		this.lb_velimit = (TextView) findViewById(R.id.lb_velimit);

		this.lb_veveh = (TextView) findViewById(R.id.lb_veveh);

		this.spVeLimit = (Spinner) findViewById(R.id.objVellim_spin);

		this.etVelVeh = (EditText) findViewById(R.id.objVelVeh);		

		this.etVelVehCorr = (EditText) findViewById(R.id.objVelVehCorr);
		
		
		this.lb_desdispositiu = (TextView) findViewById(R.id.lb_desdispositiu);

		this.lb_desmarca = (TextView) findViewById(R.id.lb_desmarca);

		this.lb_desmodel = (TextView) findViewById(R.id.lb_desmodel);

		this.lb_desnumserie = (TextView) findViewById(R.id.lb_desnumserie);

		this.lb_desdata = (TextView) findViewById(R.id.lb_desdata);

		this.lb_proccorr = (TextView) findViewById(R.id.lb_proccorr);

		this.lb_vevehcorr = (TextView) findViewById(R.id.lb_vevehcorr);

		this.lb_dispositiu = (TextView) findViewById(R.id.lb_dispositiu);

		this.lb_marca = (TextView) findViewById(R.id.lb_marca);

		this.lb_model = (TextView) findViewById(R.id.lb_model);

		this.lb_numserie = (TextView) findViewById(R.id.lb_numserie);

		this.lb_data = (TextView) findViewById(R.id.lb_data);

		this.lb_desproccorr = (TextView) findViewById(R.id.lb_desproccorr);

		
		//Instruir dilis
		this.chkInstrueixDilis = (CheckBox) findViewById(R.id.chkInstrueixDilis);
		this.lb_numdili = (TextView) findViewById(R.id.lb_numdili);
		this.etNumDili = (EditText) findViewById(R.id.objNumDili);

		
		//Prova de contrast
		this.lb_provacontrast = (TextView) findViewById(R.id.lb_provacontrast);
		this.spProvContrast = (Spinner) findViewById(R.id.objListProvaContrast);

		String[] data = new String[] { "", this.getString(R.string.msg_no), this.getString(R.string.msg_si)};
		this.adapterprovcont = new ArrayAdapter<String>(inf_alcoBBDD.this, android.R.layout.simple_spinner_item, data);



		//Dispositivos
		this.sp_seldisp = (Spinner) this.findViewById(R.id.sp_seldisp);
		

		// Built once; the item-selected listener indexes this same list by spinner position, so it
		// must match the adapter's contents.
		final ArrayList<Dispositiu> opcionsdispositiu = this.getOpcionsDispositiu();
		adapterSeldisp = new DispAdapter(this, opcionsdispositiu);
		
		this.sp_seldisp.setAdapter(adapterSeldisp);
		
		
		final String tipInfrac = InfraccioBBDD.TipInfrac.toString(); 


		// Every type-specific widget is hidden first; the branches below show only what the
		// current type needs.
		this.Alco_Amaga_TxtDilis();
		this.Alco_Amaga_LstProvaCont();		

		this.sp_seldisp.setVisibility(View.GONE);
		this.lb_desdispositiu.setVisibility(View.GONE);
		this.lb_desmarca.setVisibility(View.GONE);
		this.lb_desmodel.setVisibility(View.GONE);
		this.lb_desnumserie.setVisibility(View.GONE);
		this.lb_desdata.setVisibility(View.GONE);
		this.lb_dispositiu.setVisibility(View.GONE);
		this.lb_marca.setVisibility(View.GONE);
		this.lb_model.setVisibility(View.GONE);
		this.lb_numserie.setVisibility(View.GONE);
		this.lb_data.setVisibility(View.GONE);
		this.etData1.setVisibility(View.GONE);
		this.etData2.setVisibility(View.GONE);
		this.etHora1.setVisibility(View.GONE);
		this.etHora2.setVisibility(View.GONE);
		this.btnH1.setVisibility(View.GONE);
		this.btnH2.setVisibility(View.GONE);
		this.lb_1h.setVisibility(View.GONE);
		this.lb_2h.setVisibility(View.GONE);
		this.lb_Hora1.setVisibility(View.GONE);
		this.lb_Hora2.setVisibility(View.GONE);
		this.lb_proccorr.setVisibility(View.GONE);
		this.lb_vevehcorr.setVisibility(View.GONE);
		this.lb_velimit.setVisibility(View.GONE);
		this.lb_veveh.setVisibility(View.GONE);
		this.etVelVehCorr.setVisibility(View.GONE);
		this.spVeLimit.setVisibility(View.GONE);
		this.etVelVeh.setVisibility(View.GONE);

		
		this.es_drogues = false;

		Bundle extras = getIntent().getExtras();
		
		if (extras != null) 
		{
			if (extras.containsKey("DROGUES"))
			{
				final String drogues = (String) extras.get("DROGUES");
				
				Log.d("ing_alcoBBDD", extras.get("DROGUES").toString());

				// A substring test, so any value containing "SI" sets the drugs flag.
				if (drogues.contains("SI"))
				{
					this.es_drogues = true;
					this.denuncia.setAddTipusButlleti("DR");
				}
			}
			if (extras.containsKey("DILIGENCIAS"))
			{
				// A non-String or null extra throws here, and the catch leaves the flag false.
				try
				{
					final String diligencias = (String) extras.get("DILIGENCIAS");
					if (diligencias.contains("SI"))
					{
						this.es_diligencias = true;
					}
				}
				catch (Exception ex)
				{
					this.es_diligencias = false;
				}
			}
		}
				
		// Alcohol layout: device data, the two readings with their times and their time buttons.
		if (tipInfrac.equals("A") && !this.es_drogues) 
		{
			this.sp_seldisp.setVisibility(View.VISIBLE);
			this.lb_desdispositiu.setVisibility(View.VISIBLE);
			this.lb_desmarca.setVisibility(View.VISIBLE);
			this.lb_desmodel.setVisibility(View.VISIBLE);
			this.lb_desnumserie.setVisibility(View.VISIBLE);
			this.lb_desdata.setVisibility(View.VISIBLE);
			this.lb_dispositiu.setVisibility(View.VISIBLE);
			this.lb_marca.setVisibility(View.VISIBLE);
			this.lb_model.setVisibility(View.VISIBLE);
			this.lb_numserie.setVisibility(View.VISIBLE);
			this.lb_data.setVisibility(View.VISIBLE);
			this.etData1.setVisibility(View.VISIBLE);
			this.etData2.setVisibility(View.VISIBLE);
			this.etHora1.setVisibility(View.VISIBLE);
			this.etHora2.setVisibility(View.VISIBLE);
			this.btnH1.setVisibility(View.VISIBLE);
			this.btnH2.setVisibility(View.VISIBLE);
			this.lb_1h.setVisibility(View.VISIBLE);
			this.lb_2h.setVisibility(View.VISIBLE);
			this.lb_Hora1.setVisibility(View.VISIBLE);
			this.lb_Hora2.setVisibility(View.VISIBLE);

			// Provas contrast
			if (IniciBBDD.institucio.getOpcProvContAlcoho().equals("1"))
			{
				this.Alco_Mostra_LstProvaCont();
				this.spProvContrast.setAdapter(this.adapterprovcont);
			}
			

			// Defaults the complaint to the first valid device until the user picks another.
			if (opcionsdispositiu.size() > 0) 
			{					
				SelCodApa = opcionsdispositiu.get(0).getId();
				this.denuncia.setCodiAparell(SelCodApa);
			}
			
			
			this.denuncia.setAddTipusButlleti("A");
			
		}
		else if (tipInfrac.equals("V")) 
		{			
			//Velocidad vehicle (límit vehicle)						
			final ArrayList<String> velocitatsLimit = this.getVehLimits();			
	        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_vel, velocitatsLimit);
			
	        this.spVeLimit.setAdapter(adapter);
			// The list is sorted in descending order, so item 0 is the highest limit below 121.
			if (adapter.getCount() > 0)
			{
				this.spVeLimit.setSelection(0);

				String velLim = this.spVeLimit.getSelectedItem().toString();
				this.denuncia.setVelocitatLimit(velLim);
			}
			
			this.sp_seldisp.setVisibility(View.VISIBLE);
			this.etVelVehCorr.setVisibility(View.VISIBLE);
			
			this.lb_desdispositiu.setVisibility(View.VISIBLE);
			this.lb_desmarca.setVisibility(View.VISIBLE);
			this.lb_desmodel.setVisibility(View.VISIBLE);
			this.lb_desnumserie.setVisibility(View.VISIBLE);
			this.lb_desdata.setVisibility(View.VISIBLE);
			this.lb_desproccorr.setVisibility(View.VISIBLE);
			
			this.lb_dispositiu.setVisibility(View.VISIBLE);
			this.lb_marca.setVisibility(View.VISIBLE);
			this.lb_model.setVisibility(View.VISIBLE);
			this.lb_numserie.setVisibility(View.VISIBLE);
			this.lb_data.setVisibility(View.VISIBLE);
			this.lb_proccorr.setVisibility(View.VISIBLE);
			this.lb_velimit.setVisibility(View.VISIBLE);
			this.lb_veveh.setVisibility(View.VISIBLE);
			this.lb_vevehcorr.setVisibility(View.VISIBLE);

			
			
			this.spVeLimit.setVisibility(View.VISIBLE);
			this.etVelVeh.setVisibility(View.VISIBLE);

			if (opcionsdispositiu.size() > 0) {
				String valorConsulta = opcionsdispositiu.get(0).getId();
				this.denuncia.setCodiAparell(valorConsulta);			
			}
			
			// Each keystroke in the measured speed recomputes the corrected speed from the new
			// text and the current margin.
			this.etVelVeh.addTextChangedListener(new TextWatcher() {
						
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					String sSelMargeError = "";
					try 
					{ 
						sSelMargeError = SelMargeError;
					} 
					catch (Exception ex) 
					{
						sSelMargeError = ""; 
					}
					
					// The result goes to gestionarVelocitatCorregida, which treats an empty string
					// as no correction and falls back to the stored value.
					String velocitatCorregida = Utilities.getVelocitatCorregida(s, sSelMargeError);
					
					inf_alcoBBDD.this.gestionarVelocitatCorregida(velocitatCorregida);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			
			
			// Mirrors manual edits of the corrected speed into the complaint, which is only
			// possible while the field is enabled.
			this.etVelVehCorr.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					denuncia.setVelocitatVehicleCorregida(etVelVehCorr.getText().toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			
			
			this.denuncia.setAddTipusButlleti("V");
		}

		// Stores the picked time in calendari1 so the next dialog opens there, and writes it as
		// HH:mm into the first time field.
		TimePickerDialog.OnTimeSetListener t1 = new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				inf_alcoBBDD.this.calendari1.set(Calendar.HOUR_OF_DAY, hourOfDay);
				inf_alcoBBDD.this.calendari1.set(Calendar.MINUTE, minute);
				inf_alcoBBDD.this.getTime1(hourOfDay, minute);
			}
		};

		TimePickerDialog.OnTimeSetListener t2 = new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				inf_alcoBBDD.this.calendari2.set(Calendar.HOUR_OF_DAY, hourOfDay);
				inf_alcoBBDD.this.calendari2.set(Calendar.MINUTE, minute);
				inf_alcoBBDD.this.getTime2(hourOfDay, minute);
			}
		};

		// The final argument true makes the picker use 24-hour format, matching the HH:mm text
		// getTime1 writes.
		this.btnH1.setOnClickListener(b -> new TimePickerDialog(inf_alcoBBDD.this, R.style.AlertDialog, t1, inf_alcoBBDD.this.calendari1.get(Calendar.HOUR_OF_DAY),
		inf_alcoBBDD.this.calendari1.get(Calendar.MINUTE), true).show());

		this.btnH2.setOnClickListener(b -> new TimePickerDialog(inf_alcoBBDD.this, R.style.AlertDialog, t2, inf_alcoBBDD.this.calendari2.get(Calendar.HOUR_OF_DAY),
		inf_alcoBBDD.this.calendari2.get(Calendar.MINUTE), true).show());

		// Normalises a reading with Utilities.FormatMesuresAlc when the field loses focus; an
		// empty field is left empty.
		this.etData1.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					if (!inf_alcoBBDD.this.etData1.getText().toString().equals(""))
					{
						inf_alcoBBDD.this.etData1.setText(Utilities.FormatMesuresAlc(inf_alcoBBDD.this.etData1.getText().toString()));
					}
				}
			}
		});
		this.etData2.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					if (!inf_alcoBBDD.this.etData2.getText().toString().equals(""))
					{
						inf_alcoBBDD.this.etData2.setText(Utilities.FormatMesuresAlc(inf_alcoBBDD.this.etData2.getText().toString()));
					}
				}
			}
		});
		// The time fields are normalised the same way with Utilities.FormatHoresAlc.
		this.etHora1.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					if (!inf_alcoBBDD.this.etHora1.getText().toString().equals(""))
					{
						inf_alcoBBDD.this.etHora1.setText(Utilities.FormatHoresAlc(inf_alcoBBDD.this.etHora1.getText().toString()));
					}
				}
			}
		});

		this.etHora2.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					if (!inf_alcoBBDD.this.etHora2.getText().toString().equals(""))
					{
						inf_alcoBBDD.this.etHora2.setText(Utilities.FormatHoresAlc(inf_alcoBBDD.this.etHora2.getText().toString()));
					}
				}
			}
		});

		

		// Hiding the number field through Alco_Amaga_TxtDilis also clears its text, so unchecking
		// discards any typed number.
		chkInstrueixDilis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(chkInstrueixDilis.isChecked()){
					//Mostrar txt
					Alco_Mostra_TxtDilis();
				}
				else{
					//Amagar txt
					Alco_Amaga_TxtDilis();
				}
			}
		});

		
		// Uses the first device's margin and code as defaults and shows the editable margin field
		// instead of the margin label; with no devices, both keep their layout visibility.
		if (opcionsdispositiu.size() > 0)
		{
			
			SelMargeError = opcionsdispositiu.get(0).getMargeError();
			SelCodApa = opcionsdispositiu.get(0).getId();
			this.lb_desproccorr.setVisibility(View.GONE);
			this.etMargenError.setVisibility(View.VISIBLE);
			if (SelMargeError != null && SelMargeError.length() > 0)
			{
				// The margin watcher is added after this call, so this initial text does not
				// trigger a speed recalculation.
				this.etMargenError.setText(SelMargeError);
			}
		}

		// With a non-empty margin it stores the margin and recomputes the corrected speed from the
		// measured speed. With an empty margin it clears the corrected speed and unlocks it for
		// manual entry. Either way the margin is saved to the complaint, except when dt is null
		// after onPause, where the early return skips the save too.
		this.etMargenError.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
				String margeError = "";
				if (s.length() > 0)
				{
				    SelMargeError = s.toString();
				    String velVehCorregida = "";
				    
				    if (inf_alcoBBDD.this.dt == null) return;
				    
				    velVehCorregida = Utilities.getVelocitatCorregida(inf_alcoBBDD.this.etVelVeh.getText().toString(), SelMargeError);
				    margeError = s.toString();
				    
				    inf_alcoBBDD.this.gestionarVelocitatCorregida(velVehCorregida);
			    }
			    else
			    {
				    inf_alcoBBDD.this.etVelVehCorr.setText("");
				    inf_alcoBBDD.this.etVelVehCorr.setEnabled(true);
				    SelMargeError = "";
				    margeError = "";
				    
				    denuncia.setDescripcioVelocitatCorregida("");
			    }
				
				denuncia.setMargeError(margeError);
			}
		});

		
	
	
		// Copies the chosen device's code, margin and database details into the static fields, the
		// labels and the complaint; any exception is swallowed, so a failure can leave only part
		// of them updated.
		sp_seldisp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(android.widget.AdapterView<?> a, android.view.View v, int position, long id)
			{
				try
				{
					// selected item
					SelCodApa = opcionsdispositiu.get(position).getId();
					SelMargeError = opcionsdispositiu.get(position).getMargeError();

					SelMargeError = opcionsdispositiu.get(position).getMargeError();
					inf_alcoBBDD.this.lb_desproccorr.setVisibility(View.GONE);
					inf_alcoBBDD.this.etMargenError.setVisibility(View.VISIBLE);
					// The margin field takes the device's margin when it differs, and its watcher
					// stores it and corrects the speed.
					String margeDispositiu = SelMargeError == null ? "" : SelMargeError;
					if (!margeDispositiu.equals(inf_alcoBBDD.this.etMargenError.getText().toString()))
						inf_alcoBBDD.this.etMargenError.setText(margeDispositiu);
					
					// Columns 0 to 4 are read without moving the cursor, so this relies on
					// SelectAparell returning a cursor already on the device row: description,
					// brand, model, serial number, revision date.
					Cursor cur = inf_alcoBBDD.this.dt.SelectAparell(SelCodApa);
					if (cur != null)
					{
						SelACDispositiu = cur.getString(0);
						SelACMarca = cur.getString(1);
						SelACModel = cur.getString(2);
						if (cur.getString(2) == null)
						{
							SelACModel = "";
						}
						SelACNumSerie = cur.getString(3);

						SelACData = cur.getString(4);
						if (SelACData == null)
						{
							SelACData = "";
						}
						else
						{
							// Keeps at most the first ten characters, the length of a dd/MM/yyyy
							// value.
							SelACData = SelACData.substring(0, Math.min(10, SelACData.length()));
						}

						cur.close();
					}

					// Runs even when the cursor is null, in which case the labels show the values
					// left from the previous selection.
					inf_alcoBBDD.this.lb_desdispositiu.setText(SelACDispositiu);
					inf_alcoBBDD.this.lb_desmarca.setText(SelACMarca);
					inf_alcoBBDD.this.lb_desmodel.setText(SelACModel);
					inf_alcoBBDD.this.lb_desnumserie.setText(SelACNumSerie);
					inf_alcoBBDD.this.lb_desdata.setText(SelACData);
					inf_alcoBBDD.this.lb_desproccorr.setText(SelMargeError);
					
					inf_alcoBBDD.this.denuncia.setCodiAparell(SelCodApa);
					inf_alcoBBDD.this.denuncia.setCodmarcadis(SelACMarca);
					inf_alcoBBDD.this.denuncia.setCodmodelo(SelACModel);
					inf_alcoBBDD.this.denuncia.setCodnumser(SelACNumSerie);
					inf_alcoBBDD.this.denuncia.setCoddatarev(SelACData);
				}
				catch (Exception ex)
				{
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		
		// Repeats the resume-time loading, because load_dades selects the device stored in the
		// complaint and that selection must reach the listener registered above.
		this.load_dades();
		if (opcionsdispositiu.size() == 1)
		{
			// default value
			this.sp_seldisp.setSelection(0);
		}
		
		

	}

	
	/**
	 * If both the computed and the stored corrected speed are empty, it clears the field and
	 * unlocks it for manual entry. Otherwise it shows the computed value, or the stored one when
	 * the computed one is empty, locks the field and stores the shown value. Example: computed ""
	 * and stored "95" gives a locked field showing 95. Exceptions are only logged.
	 */
	private void gestionarVelocitatCorregida(String velVehCorregida)
	{
		try
		{
			if (velVehCorregida.isEmpty() && denuncia.getVelocitatVehicleCorregida().isEmpty())
			{
				inf_alcoBBDD.this.etVelVehCorr.setText("");
				inf_alcoBBDD.this.etVelVehCorr.setEnabled(true);
			}
			else
			{
				if (velVehCorregida.isEmpty()) velVehCorregida = denuncia.getVelocitatVehicleCorregida(); 
				
				inf_alcoBBDD.this.etVelVehCorr.setText(velVehCorregida);
				inf_alcoBBDD.this.etVelVehCorr.setEnabled(false);
				
				denuncia.setVelocitatVehicleCorregida(velVehCorregida);
			}
		}
		catch (Exception ex)
		{
			Utilities.escriureLog("inf_alcoBBDD.java.gestionarVelocitatCorregida: " + ex.getMessage(), SessionSingleton.getInstance().getSession());
		}
	}
	
	

	/**
	 * Metodo que devuelve los limites de velocidad inferiores a 121, de mayor a menor
	 * @return List con los limites de velocidad
	 */
	private ArrayList<String> getVehLimits()
	{		
		// Reads the shared static database directly, so it must already be open.
		final SQLiteDatabase db_butlleti = UtlButlleti.db_butlleti;
		final ArrayList<String> limites = new ArrayList<String>();
		      
        // GROUP BY removes duplicates and DESC sorts high to low; stored limits 50, 50, 120 and
        // 130 give "120" then "50".
        final Cursor c = db_butlleti.rawQuery("SELECT IVEVELLIM FROM INFVEL WHERE IVEVELLIM < 121  GROUP BY IVEVELLIM ORDER by IVEVELLIM DESC ", null);
        if (c != null)
        { 
           while (c.moveToNext())
           { 
               limites.add(c.getString(0));
           }
           c.close();
        }
         
        return limites;
	}
	
	/**
	 * Metodo que devuelve los dispositivos del tipo de infraccion actual con revision vigente
	 * @return List con los dispositivos
	 */
	public ArrayList<Dispositiu> getOpcionsDispositiu()
	{		
		// Reopens the database read-write from the session's file path when it has been closed.
		if (!IniciBBDD.dt.db_butlleti.isOpen())
		{
			IniciBBDD.dt.db_butlleti = SQLiteDatabase.openDatabase(IniciBBDD.session.getRutaArxiu_butlleti(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		
		final SQLiteDatabase db_butlleti = UtlButlleti.db_butlleti;
		final ArrayList<Dispositiu> miLista = new ArrayList<Dispositiu>();
		      
        // Type "A" selects alcohol instruments and "V" selects instruments coded 'R'; any other
        // type leaves the selection null, so every device is read.
        String selection = null;
        final String campos[] = new String[] {"APADESAPA", "APAMARCA", "APAMODELO", "APANUMSER", "APACADREV", "APACODAPA", "APAMARGERRNOM"};
        
        if (InfraccioBBDD.TipInfrac.equals("A"))
        {
        	selection = "APATIPOINST = 'A'"; 
        }
        else if (InfraccioBBDD.TipInfrac.equals("V"))
        {
        	selection = "APATIPOINST = 'R'";
        }
        
        try
        {
        	// The result goes into the public field c, which this method leaves open.
        	c = db_butlleti.query("APARAT", campos, selection, null, null, null, null);
        }
        catch (Exception ex)
        {
        }
         
        if (c != null)
        {
	        if (c.moveToFirst())
	        {        
	        	do
	        	{
		            //Recuperamos la información de la consulta
		            String descripcion = c.getString(0);
			       	 
		            String marca = c.getString(1);
		            if (marca == null) marca = "";
			       	 
		            String Modelo = c.getString(2);
			       	if (Modelo == null) Modelo = "";
	    			 
	    			String numserie = c.getString(3);
	    			if (numserie == null) numserie = "";
	    			
	    			String cadrev = c.getString(4);
	    			if (cadrev == null) 
	    			{
	    				cadrev = ""; 
	    			}
	    			else
	    			{
	    				// Keeps at most the first ten characters so the value fits the dd/MM/yyyy
	    				// pattern parsed below.
	    				cadrev = cadrev.substring(0, Math.min(10, cadrev.length())); 
	    			}

	    			String codapa = c.getString(5);
	    			String margeError = c.getString(6);
	    			
	    			String dateCer = cadrev;
		            
	    			long millisDocument = 0;
		            SimpleDateFormat str_date = new SimpleDateFormat("dd/MM/yyyy");
		            
		            try
		            {		            	
		            	Log.d("DataCer", dateCer);
		     		 	Date mDate = str_date.parse(dateCer);
		     		 	millisDocument = mDate.getTime();
		            }
		            catch (ParseException e)
		            {
		            	// Falls back to a fixed constant, so a device with an empty or unparsable
		            	// date is kept whenever that constant exceeds currentTime.
		            	millisDocument = Long.parseLong("9538458167000");
		     		 	e.printStackTrace();
		            }
		     		 
					Dispositiu o = new Dispositiu(codapa, descripcion, marca, Modelo, numserie, cadrev, margeError);
			  		
					// The parsed date is midnight of the revision day, so a device is dropped as
					// soon as that midnight is not later than the screen's creation time.
					if (millisDocument > this.currentTime)
					{
				   		miLista.add(o);
					}
	        	}
	        	while (c.moveToNext());
	        }        
        }         
		return miLista;
	}

	// obtenim time 1
	public void getTime1(int hora, int minut)
	{
		// Writes the time zero-padded, so hour 7 and minute 5 become "07:05".
		TextView tv = (TextView) findViewById(R.id.objPrimeraH);
		tv.setText(new StringBuilder().append(pad(hora)).append(":").append(pad(minut)));

	}

	// obtenim time 2
	public void getTime2(int hora, int minut)
	{
		TextView tv = (TextView) findViewById(R.id.objSegonaH);
		tv.setText(new StringBuilder().append(pad(hora)).append(":").append(pad(minut)));
	}

	private static String pad(int c)
	{
		// Only adds a leading zero below 10; this is enough for hour and minute values from the
		// picker.
		if (c >= 10) return String.valueOf(c);
		else return "0" + String.valueOf(c);
	}

	@Override
	protected void onPause()
	{
		// Saves the device labels as a Dispositiu with an empty code, then the type-specific
		// values. updateMesures runs only when both readings are non-empty, which only the alcohol
		// branch can produce. dt is cleared at the end, so onResume builds a new one.
		super.onPause();		
		//Denuncia
				
		final String disp = lb_desdispositiu.getText().toString();
		final String marca = lb_desmarca.getText().toString();
		final String modelo = lb_desmodel.getText().toString();
		final String numSerie = lb_desnumserie.getText().toString();
		final String data = lb_desdata.getText().toString();
		final String potencialError = lb_desproccorr.getText().toString();
		final String velVehCorregida = this.etVelVehCorr.getText().toString();
		final String dilis = this.denuncia.getInstrueixDiligenciesAlcoholemia();
		
				
		Dispositiu dispositivo = new Dispositiu("", disp, marca, modelo, numSerie, data, potencialError);
		InfraccioBBDD.butInfrac.setDisp(dispositivo);
		
		String mesuraPrimera = "";
		String mesuraSegona = "";
		String hora1 = "";
		String hora2 = "";
		String provaContrast = "";
		
		if (InfraccioBBDD.TipInfrac.equals("A") && !this.es_drogues)
		{
			mesuraPrimera = this.etData1.getText().toString();
			mesuraSegona = this.etData2.getText().toString();			
			hora1 = this.etHora1.getText().toString();
			hora2 = this.etHora2.getText().toString();
						
			InfraccioBBDD.butInfrac.setAlcoPrimera(mesuraPrimera);
			InfraccioBBDD.butInfrac.setAlcoSegona(mesuraSegona);
			InfraccioBBDD.butInfrac.setAlcoHoraPri(hora1);
			InfraccioBBDD.butInfrac.setAlcoHoraSeg(hora2);
			
		
			// Prova contraste
			if (IniciBBDD.institucio.getOpcProvContAlcoho().equals("1"))
			{
				// The list shown under the same institution option has its adapter set, so a
				// selected item exists to read.
				provaContrast = this.spProvContrast.getSelectedItem().toString(); 
				InfraccioBBDD.butInfrac.setAlcoContrast(provaContrast);
			}
		}
		else if (InfraccioBBDD.TipInfrac.equals("V"))
		{
			// The speed values are saved only when the limit spinner has at least one item,
			// because getSelectedItem would otherwise be null.
			if (this.spVeLimit.getAdapter().getCount() > 0)
			{
				String velLim = this.spVeLimit.getSelectedItem().toString();
				String velVehiculo = this.etVelVeh.getText().toString();
				String velVehCorr = this.etVelVehCorr.getText().toString();
				
				this.denuncia.setVelocitatLimit(velLim);
				this.denuncia.setVelocitatVehicle(velVehiculo);
				this.denuncia.setVelocitatVehicleCorregida(velVehCorr);
				
				this.denuncia.setCodListDades(dispositivo.getDispositiu());
			}
			
		}
		
		
		if (!mesuraPrimera.equals("") && !mesuraSegona.equals("")) 
		{			
			this.denuncia.updateMesures(mesuraPrimera, mesuraSegona, hora1, hora2, inf_alcoBBDD.SelCodApa,
					disp, marca, modelo, numSerie, data, "", "",
					dilis, "", provaContrast, potencialError, velVehCorregida);
		}

		// Until onResume rebuilds dt, the margin watcher returns early without saving.
		this.dt = null;
	}

	// Mostrar text diligencias
	public void Alco_Mostra_TxtDilis()
	{
		this.lb_numdili.setVisibility(View.VISIBLE);
		this.etNumDili.setVisibility(View.VISIBLE);

	}

	// Amagar text diligencias
	public void Alco_Amaga_TxtDilis()
	{
		
		this.etNumDili.setText("");
		this.lb_numdili.setVisibility(View.GONE);
		this.etNumDili.setVisibility(View.GONE);

	}

	// Mostrar prova contrast
	public void Alco_Mostra_LstProvaCont()
	{
		this.lb_provacontrast.setVisibility(View.VISIBLE);
		this.spProvContrast.setVisibility(View.VISIBLE);
	}

	// Amagar prova contrast
	public void Alco_Amaga_LstProvaCont()
	{
		// Resets to the blank answer before hiding, so a hidden list holds no stale choice.
		this.spProvContrast.setSelection(0);
		this.lb_provacontrast.setVisibility(View.GONE);
		this.spProvContrast.setVisibility(View.GONE);
	}
	
	// Buscamos la posición en la lista del adaptador para la velocidad actual
	private Integer getVelLimSelectPos(String velLim)
	{
		// Re-queries the limits and returns the index of the match, or 0 (the highest limit) when
		// there is none; for the list 120, 90, 50, the value "90" gives 1 and "30" gives 0.
		int velSelectPos = 0;
		
		final ArrayList<String> miLista = this.getVehLimits();
		int i = 0;
		for (String s : miLista) 
		{
			String a = s.toString();
			if (a.equals(velLim))
			{
				velSelectPos = i;
			}
					
			i++;
		}
		
		return velSelectPos; 
	}

	/**
	 * Every step runs inside one try, so the first exception, such as a null device code at the
	 * equals call, silently skips all the later steps.
	 */
	public void load_dades()
	{
		try{

			// Carregar dades des de la Denuncia
			this.etData1.setText(this.denuncia.getPrimera());
			this.etData2.setText(this.denuncia.getSegona());
			this.etHora1.setText(this.denuncia.getPrimerah());
			this.etHora2.setText(this.denuncia.getSegonah());
			this.lb_desdispositiu.setText(this.denuncia.getCodListDades());
			this.lb_desmarca.setText(this.denuncia.getCodmarcadis());
			this.lb_desmodel.setText(this.denuncia.getCodmodelo());
			this.lb_desnumserie.setText(this.denuncia.getCodnumser());
			this.lb_desdata.setText(this.denuncia.getCoddatarev());
			this.lb_desproccorr.setText(this.denuncia.getMargeError());

			SelCodApa = this.denuncia.getCodiAparell();
						
			// An empty code selects the first device when there is one; otherwise the adapter maps
			// the code to its position.
			if (!SelCodApa.equals(""))
			{
				this.sp_seldisp.setSelection(this.adapterSeldisp.getPositionByCodi(SelCodApa));
			}
			else 
			{
				if (this.adapterSeldisp.count() > 0) 
				{
					this.sp_seldisp.setSelection(0);
				}
			}
			
			Integer velLimSelectPos = this.getVelLimSelectPos(String.valueOf(this.denuncia.getVelocitatLimit()));
			this.spVeLimit.setSelection(velLimSelectPos);
			
			this.etVelVeh.setText(this.denuncia.getVelocitatVehicle());
			
			//Instruir dilis
			String txtDilis = this.denuncia.getInstrueixDiligenciesAlcoholemia();
			if (txtDilis.equals("1"))
			{
			}
			
			if (IniciBBDD.institucio.getOpcProvContAlcoho().equals("1"))
			{
				// Prova contraste
				int i = this.adapterprovcont.getPosition(this.denuncia.getAlc_provcont());
				this.spProvContrast.setSelection(i);
			}
		}
		catch (Exception err)
		{
		}
	}

}
