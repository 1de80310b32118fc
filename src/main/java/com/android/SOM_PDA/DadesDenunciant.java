/*
 * Edits who filed the complaint on the Denuncia held by SingletonDenuncia. A spinner chooses the
 * complainant type: positions 0 and 1 show only an agent code field, while any other position
 * shows NIF, name, profession, address, postcode, town, province and country fields. Country,
 * province and town are picked in separate list screens, and their results come back through
 * onActivityResult to be looked up in the local database. The chosen ids are kept in static fields
 * that chain each lookup to the previous one. onPause writes the type and fields back into the
 * Denuncia and InfraccioBBDD, and onCreate restores them from there.
 */
package com.android.SOM_PDA;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.Denuncia;
import com.SingletonDenuncia;
import com.android.SOM_PDA.Constants.Params;
import com.utilities.Utilities;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class DadesDenunciant extends AppBaseActivity {

	/** Camps de la pantalla */
	private Spinner spTipDen;
	private EditText objDenAgent;
	private EditText objNif;
	private EditText objNom;
	private EditText objProf;
	private EditText objCarrer;
	private EditText objPob;
	private EditText objCp;
	private EditText objProv;
	private EditText objPais;
    private TextView lb_nif;
    private TextView lb_nom;
    private TextView lb_carrer;
    private TextView lb_professio;
    private TextView lb_cp;
    private TextView lb_pob;
    private TextView lb_pais;
    private TextView lb_prov;
    private TextView lb_infractornom;

	private ImageButton btnPais;
	private ImageButton btnProv;
	private ImageButton btnPob;



    private Button btnCancelar;
	
	/** Model de Dades */

	public String[] ArrTipDen;
	/**
	 * Static, so the selected country id outlives this activity instance and is still set when the
	 * screen reopens in the same process; the province and municipality ids below behave the same
	 * way.
	 */
	public static String strDBOPais = "";
	public String strPais = "";
	public static String strDBOProv = "";
	public String strProv = "";
	public static String strDBOMun = "";
	public String strPob = "";

    private Denuncia denuncia;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		 Utilities.SetIdioma(getApplicationContext());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();

		setContentView(R.layout.denunciant);

       // onPause later writes into this same shared Denuncia object.
       denuncia = SingletonDenuncia.getInstance().getDenuncia();

		objDenAgent = (EditText) findViewById(R.id.objDenAgent);
		objNif = (EditText) findViewById(R.id.objDenNif);
		objNom = (EditText) findViewById(R.id.objDenNom);
		objProf = (EditText) findViewById(R.id.objDenProf);
		objCarrer = (EditText) findViewById(R.id.objDenCarrer);
		objPob = (EditText) findViewById(R.id.objDenPob);
		objCp = (EditText) findViewById(R.id.objDenCp);
		objProv = (EditText) findViewById(R.id.objDenProv);
		objPais = (EditText) findViewById(R.id.objDenPais);
		btnCancelar = (Button) findViewById(R.id.btnTancar);
        lb_nif=(TextView) findViewById(R.id.lb_NIF);
        lb_nom=(TextView) findViewById(R.id.lb_nom);
        lb_carrer=(TextView) findViewById(R.id.lb_carrer);
        lb_professio=(TextView) findViewById(R.id.lb_professio);
        lb_cp=(TextView) findViewById(R.id.lb_cp);
        lb_pob=(TextView) findViewById(R.id.lb_pob);
        lb_pais=(TextView) findViewById(R.id.lb_pais);
        lb_prov=(TextView) findViewById(R.id.lb_prov);

        btnPais= findViewById(R.id.btnPais);
        btnProv= findViewById(R.id.btnProv);
        btnPob= findViewById(R.id.btnPob);

        // The pickers answer through onActivityResult: 1 country, 2 province, 3 municipality.
        btnPais.setOnClickListener(v -> startActivityForResult(new Intent(this, inf_pais.class)
                .putExtra("DESCPAIS", objPais.getText().toString()), 1));
        // Besides the typed text, the province picker receives the current country id and the town
        // picker receives the current province id.
        btnProv.setOnClickListener(v -> startActivityForResult(new Intent(this, inf_prov.class)
                .putExtra("DESCPROV", objProv.getText().toString()).putExtra("strDBOPais", strDBOPais), 2));
        btnPob.setOnClickListener(v -> startActivityForResult(new Intent(this, inf_pob.class)
                .putExtra("DESCPOB", objPob.getText().toString()).putExtra("strDBOProv", strDBOProv), 3));

		// Spinner positions follow the order of this array; MostraCamps and onPause give positions
		// 0, 1 and 2 their meaning.
		ArrTipDen = getResources().getStringArray(R.array.arrtippersden);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ArrTipDen);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipDen = (Spinner) findViewById(R.id.objTipPersDen);
        spTipDen.setAdapter(adapter);
		

		objNif.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!objNif.getText().equals(""))
						ValidaDNI(objNif.getText().toString());
				}
			}
		});


        btnCancelar.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
                   finish();
             }
        });


		spTipDen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				MostraCamps(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

        load_dades_den();

		// Restores the type saved by the last onPause; the selection listener then calls
		// MostraCamps, so the visible fields match it.
		spTipDen.setSelection(InfraccioBBDD.IdTipusDenunciant);
	}

	/** Valida el Nif del Denunciant */
	public boolean ValidaDNI(String txt_nif) {

        // Returns true unless a check below shows an alert; an empty string, or any length other
        // than 8 or 9, passes unchecked.
        boolean resultat = true;
    	
    	try {
    		if (!txt_nif.equals("")) {

    		// Eight characters are rejected with the format message.
    		if (txt_nif.length() == 8) {
				Utilities.MostraAlerta(DadesDenunciant.this,getResources().getString(R.string.infct_validaciodni),getResources().getString(R.string.infct_dniformat));
    				resultat = false;
    		} else if (txt_nif.length() == 9) {
    		        // With a leading digit, the first eight characters are parsed and
    		        // Utilities.lletraDNI of that number is compared with the ninth character. For
    		        // example, 12345678 plus a letter passes only when that letter equals what
    		        // lletraDNI returns for 12345678.
    		        if (Utilities.isNumeric(txt_nif.substring(0, 1))) {
    		        	 int nombre = Integer.parseInt(txt_nif.substring(0, 8));
    		             String lletra = Utilities.lletraDNI(nombre);
    		             if (!txt_nif.substring(8, 9).equals(lletra)) {
							 Utilities.MostraAlerta(DadesDenunciant.this,getResources().getString(R.string.infct_validaciodni),getResources().getString(R.string.infct_dnilletraincorrect));
    		            	 resultat = false;
    		             }
    		        } else {   		        	
    	    	        // With a leading non-digit, the value is rejected when the remaining eight
    	    	        // characters are numeric; otherwise it passes.
    	    	        if (Utilities.isNumeric(txt_nif.substring(1, 9))) {
							Utilities.MostraAlerta(DadesDenunciant.this,getResources().getString(R.string.infct_validaciodni),getResources().getString(R.string.infct_cifnodenunciable));
    	    	        	resultat = false;
    	    	        }
    		        } 			    		            		     
    	      }
       }  
     } catch (NumberFormatException e) {
		// Reached when the value starts with a digit but the first eight characters are not all
		// digits, such as 1234A678B, because Integer.parseInt then throws.
		Utilities.MostraAlerta(DadesDenunciant.this,getResources().getString(R.string.infct_validaciodni),getResources().getString(R.string.infct_dniformat));
		resultat = false;
     }
     return resultat;
	}
	


	/** Carrega PAisos BBDD */
	public void Load_PaisBBDD() {

        // Selects the country whose id equals INSTIPARAMETRES.dboidpaisdefecte; if several rows
        // match, the loop leaves the last one in the fields.
        Cursor dt = IniciBBDD.dt.db_butlleti.rawQuery("SELECT PAIDBOIDE,PAINOMPAI FROM PAISES, INSTIPARAMETRES  where PAISES.PAIDBOIDE = INSTIPARAMETRES.dboidpaisdefecte", null);

		    if(dt != null) {
			   if (dt.moveToFirst()) {
				   do {
				       strDBOPais = dt.getString(0);
	                    strPais = dt.getString(1);
                        objPais.setText(strPais);
				   } while (dt.moveToNext());

				}
			    dt.close();
		    }
	}

	
	/** Retorn de les llistes de paisos, provincies i municipis */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	   // A null intent changes nothing; resultCode is not checked, so any returned intent is
	   // applied.
	   if (intent != null) {
           // The id chosen in the picker; request codes 1, 2 and 3 route it to the country,
           // province and town loaders.
           String resp = intent.getStringExtra(Params.INFOID_RETURN);
            switch (requestCode) {
                case 1:
                    try {
                        Load_PaisBBDDR(resp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        Load_ProvBBDDR(resp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        Load_PobBBDDR(resp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
	        }
        }

	    }


	/** Retorn per carregar el pais des de la llista de paisos */
	public void Load_PaisBBDDR(String resp) throws ParserConfigurationException, XPathExpressionException, SAXException, IOException {
	    Cursor dt = IniciBBDD.dt.db_butlleti.rawQuery("SELECT PAIDBOIDE,PAINOMPAI FROM PAISES WHERE PAIDBOIDE = ?", new String[]{String.valueOf(resp)});
	    if(dt!=null ) {
		  if (dt.moveToFirst()){
		
			strDBOPais= dt.getString(0);
            strPais= dt.getString(1);
            objPais.setText(strPais);

            // Province and town picker buttons are shown only for the institution's default
            // country and hidden for any other.
            if (strDBOPais.equals(IniciBBDD.institucio.getIdPaisDefault())){
                btnProv.setVisibility(Button.VISIBLE);
                btnPob.setVisibility(Button.VISIBLE);
            }else{
                btnProv.setVisibility(Button.INVISIBLE);
                btnPob.setVisibility(Button.INVISIBLE);
            }

		} else  { 
			 // An unknown id clears the country id, name and field.
			 strDBOPais="";  strPais="";
			 objPais.setText("");
			}
	     	dt.close();
	    	} else 	{ 
	    		
      			 strDBOPais="";  strPais="";
      			 objPais.setText("");
		}		 	 	   
		}
	

	
	/** Retorn per carregar la Provincia des de la llista de provincies*/
	public void Load_ProvBBDDR(String resp) throws ParserConfigurationException, XPathExpressionException, SAXException, IOException {
	    // The province must belong to the current strDBOPais, so an id from another country finds
	    // no row and clears the province.
	    Cursor dt = IniciBBDD.dt.db_butlleti.rawQuery("SELECT PRODBOIDE,PRONOMPRO FROM PROVINCIA WHERE PROPAISES =? AND PRODBOIDE=?", new String[]{String.valueOf(strDBOPais), String.valueOf(resp)});
	
	    if(dt!= null) {
		     if (dt.moveToFirst()){
		
			     strDBOProv= dt.getString(0);
                 strProv= dt.getString(1);
                 objProv.setText(strProv);
			     // Rechecks the stored town against the new province; if it does not belong there,
			     // strDBOMun and the town field are cleared.
			     Load_PobBBDDR(strDBOMun);
		   } else  { strDBOProv="";  strProv="";
			 objProv.setText("");
			}
	     	dt.close();
	    	} else 	{ 
	    		strDBOProv="";  strProv="";
      			objProv.setText("");
		}		 
	}

	
	/** Retorn per carregar el Municipi des de la llista de Municipis*/
		public void Load_PobBBDDR(String resp) throws ParserConfigurationException, XPathExpressionException, SAXException, IOException {
		      // Filters by strDBOProv, so the province id must already be set.
		      Cursor dt = IniciBBDD.dt.db_butlleti.rawQuery("SELECT MUNDBOIDE,MUNCODMUN,MUNPROVIN,MUNNOMMUN,MUNCODPOS FROM MUNICIPI WHERE MUNPROVIN =? AND MUNDBOIDE=?", new String[]{String.valueOf(strDBOProv), String.valueOf(resp)});
		      if(dt!= null)  {
  			     if (dt.moveToFirst()){
 
  			        strDBOMun= dt.getString(0);
  			        strPob= dt.getString(3);
				     // The postcode is overwritten only when a town is found; otherwise it keeps
				     // its previous value.
				     objCp.setText(dt.getString(4));
  				} else  {
  					strDBOMun="";  strPob="";
  			    }
  		     	// Set in both branches, so a town that is not found empties the field.
  		     	objPob.setText(strPob); 
  		     	dt.close();
		        } else 	{ 
		        	strDBOMun="";  strPob="";  objPob.setText("");
			}		 	 	   
  		}

	/** Carrega les dades de la Denuncia*/
	public void load_dades_den() {

	    // Each field is filled only when the stored value is non-empty, so layout defaults stay
	    // for blank values.
	    if(!denuncia.getDenundni().equals(""))
	        objNif.setText(denuncia.getDenundni());

        if(!denuncia.getDenunnom().equals(""))
            objNom.setText(denuncia.getDenunnom());

        if(!denuncia.getDenunprof().equals(""))
            objProf.setText(denuncia.getDenunprof());

        if(!denuncia.getDenuncarrer().equals(""))
            objCarrer.setText(denuncia.getDenuncarrer());

        if(!denuncia.getDenunpob().equals(""))
            objPob.setText(denuncia.getDenunpob());

        if(!denuncia.getDenuncp().equals(""))
            objCp.setText(denuncia.getDenuncp());

        if(!denuncia.getDenunprov().equals(""))
            objProv.setText(denuncia.getDenunprov());

        if(!denuncia.getDenunpais().equals(""))
            objPais.setText(denuncia.getDenunpais());

	}

	/** Mostras o ocuta els camps del denunciant depenent de si es l'AGENT o una altre persones*/
	public void MostraCamps(int id) {
		// Position 0 shows Principal.agent read-only and position 1 shows
		// InfraccioBBDD.CodiAgentDenunciant as editable; every person field, label and picker
		// button is then hidden.
		if (id == 0 || id == 1) {
			objDenAgent.setVisibility(TextView.VISIBLE);
			
			if (id == 0) {
				objDenAgent.setText(Principal.agent);
                objDenAgent.setEnabled(false);
            } else if (id == 1) {
                objDenAgent.setText(InfraccioBBDD.CodiAgentDenunciant);
                objDenAgent.setEnabled(true);
            }
				
				lb_nif.setVisibility(TextView.GONE);
				lb_nom.setVisibility(TextView.GONE);
				lb_carrer.setVisibility(TextView.GONE);
				lb_professio.setVisibility(TextView.GONE);
				lb_cp.setVisibility(TextView.GONE);
				lb_pob.setVisibility(TextView.GONE);
				lb_pais.setVisibility(TextView.GONE);
				lb_prov.setVisibility(TextView.GONE);
				
				objNif.setVisibility(TextView.GONE);
				objNom.setVisibility(TextView.GONE);
				objProf.setVisibility(TextView.GONE);
				objCarrer.setVisibility(TextView.GONE);
				objPob.setVisibility(TextView.GONE);
				objCp.setVisibility(TextView.GONE);
				objProv.setVisibility(TextView.GONE);
				objPais.setVisibility(TextView.GONE);
				
				btnPais.setVisibility(ImageButton.GONE);
				btnProv.setVisibility(ImageButton.GONE);
				btnPob.setVisibility(ImageButton.GONE);				
				
			} else {
				// Any other position hides the agent field and shows all person fields and the
				// three picker buttons, including any hidden earlier by the country lookup.
				objDenAgent.setVisibility(TextView.GONE);
				
				lb_nif.setVisibility(TextView.VISIBLE);
				lb_nom.setVisibility(TextView.VISIBLE);
				lb_carrer.setVisibility(TextView.VISIBLE);
				lb_professio.setVisibility(TextView.VISIBLE);
				lb_cp.setVisibility(TextView.VISIBLE);
				lb_pob.setVisibility(TextView.VISIBLE);
				lb_pais.setVisibility(TextView.VISIBLE);
				lb_prov.setVisibility(TextView.VISIBLE);
				
				objNif.setVisibility(TextView.VISIBLE);
				objNom.setVisibility(TextView.VISIBLE);
				objProf.setVisibility(TextView.VISIBLE);
				objCarrer.setVisibility(TextView.VISIBLE);
				objPob.setVisibility(TextView.VISIBLE);
				objCp.setVisibility(TextView.VISIBLE);
				objProv.setVisibility(TextView.VISIBLE);
				objPais.setVisibility(TextView.VISIBLE);
				
				btnPais.setVisibility(ImageButton.VISIBLE);
				btnProv.setVisibility(ImageButton.VISIBLE);
				btnPob.setVisibility(ImageButton.VISIBLE);		
			}
		}



	/** Grava les dades del Denunciante a memoria*/
    @Override
	protected void onPause() {
		super.onPause();

        // When Utilities.SetActivitatApp returns false every activity is closed, yet the data
        // below is still saved.
        if(!Utilities.SetActivitatApp(this,Principal.DateLastActivity)) {
            closeAllActivities();
        }

		String nif, nom, prof, carrer, pob, cp, prov, pais;
		// Kept in InfraccioBBDD so onCreate can restore the selection next time.
		InfraccioBBDD.IdTipusDenunciant = spTipDen.getSelectedItemPosition();
		
		switch (InfraccioBBDD.IdTipusDenunciant) {
			// Types 0 and 1 blank every person field, so switching to an agent type discards
			// personal data at the next pause.
			case 0:
                InfraccioBBDD.CodiAgentDenunciant = "";
                denuncia.setTipoDenunciant("0");
                nif = "";
                nom = "";
                prof = "";
                carrer = "";
                pob = "";
                cp = "";
                prov = "";
                pais = "";
				break;
			case 1:
                // Type 1 keeps the typed agent code both in InfraccioBBDD and as the Denuncia's
                // other agent.
                InfraccioBBDD.CodiAgentDenunciant = objDenAgent.getText().toString();
                denuncia.setAltre_agent(objDenAgent.getText().toString());
                denuncia.setTipoDenunciant("1");
                nif = "";
                nom = "";
                prof = "";
                carrer = "";
                pob = "";
                cp = "";
                prov = "";
                pais = "";
				break;
		case 2:
                InfraccioBBDD.CodiAgentDenunciant = "";
                denuncia.setTipoDenunciant ("2");
                // Only type 2 copies the person fields from the screen.
                nif = objNif.getText().toString();
                nom = objNom.getText().toString();
                prof = objProf.getText().toString();
                carrer = objCarrer.getText().toString();
                pob = objPob.getText().toString();
                cp = objCp.getText().toString();
                prov = objProv.getText().toString();
                pais = objPais.getText().toString();


                break;
		// Positions beyond 2 blank the fields and leave the stored type and agent code unchanged.
		default:
                nif = "";
                nom = "";
                prof = "";
                carrer = "";
                pob = "";
                cp = "";
                prov = "";
                pais = "";
		}

        // Runs for every type, so the Denuncia always receives the values chosen above, empty
        // strings included.
        denuncia.updatedenunciant(nif,nom,prof,carrer,pob,cp, prov,pais);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

        unRegisterBaseActivityReceiver();

	}



}
