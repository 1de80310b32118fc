/*
 * Asks for an agent code and hands it back to the calling activity as the "CODIAGENT" extra with
 * RESULT_OK, then closes; the caller reads it in its onActivityResult. When the institution marks
 * agent codes as alphanumeric ("1"), the field accepts free text and typed letters are turned to
 * upper case; otherwise the field keeps the input type set in the layout.
 */
package com.android.SOM_PDA.signaturaDigital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.Denuncia;
import com.SingletonDenuncia;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;

public class AfegircodiAgent extends Activity {

	private EditText codiAgent;
	private Button btnOK;
	private Denuncia denuncia;
	public static String ObvRec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codiagent_signaturadigital);
		
		SingletonDenuncia sdenuncia = SingletonDenuncia.getInstance();
		denuncia = sdenuncia.getDenuncia();
		
		codiAgent = (EditText) findViewById(R.id.codiAgent);
		
		if(SingletonInstitucion.getInstance().getInstitucio().getAgentAlfanumeric().equals("1"))
		{
			//Si el agente pot tenir tant numero com lletres:
			codiAgent.setInputType(InputType.TYPE_CLASS_TEXT);

			//Les lletres estan forçades a majuscules
			codiAgent.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int count, int after) {
					// Calling setText fires this listener again; on that second pass the text
					// already equals its upper-case form, so this comparison stops the loop.
					if(!codiAgent.getText().toString().equals(s.toString().toUpperCase()))
					{
						codiAgent.setText(s.toString().toUpperCase());
					}

				}

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}
			});
		}
		
		btnOK = (Button) findViewById(R.id.btnOK);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty code leaves the activity open and returns nothing, so the caller only
				// ever receives a non-empty code.
				if(!codiAgent.getText().toString().equals("")) {
					
					Intent returnIntent = new Intent();
					returnIntent.putExtra("CODIAGENT",codiAgent.getText().toString());
					setResult(Activity.RESULT_OK,returnIntent);
					finish();
				}				
			}
		});
	}

}
