package com.android.SOM_PDA;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.utilities.Utilities;

/**
 * Aquesta pantalla permet canviar la contrasenya de l'agent
 *
 */
public class PasswordAgent extends Activity  {

	private EditText objPwdActual, objPwdNou, objPwdNouConfir;
	private Button btnCanviar;
	
	ProgressDialog myprogress;
	Handler progresshandler;
	

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utilities.SetIdioma(getApplicationContext());

		return;

	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordagent);

		btnCanviar = (Button) findViewById(R.id.btn_canviarpwd);
		objPwdActual = (EditText) findViewById(R.id.objPwd_actual);
	
		objPwdNou = (EditText) findViewById(R.id.objPwd_nou);
	
		objPwdNouConfir = (EditText) findViewById(R.id.objPwd_nouConfir);
		
		// Afegim el listener als botons
		
		btnCanviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					//Validar camps obligatoris
					if (objPwdActual.getText().toString().equals("") || objPwdNou.getText().toString().equals("") || objPwdNouConfir.getText().toString().equals("") ){
						Toast.makeText(getApplicationContext(), R.string.pwd_manca, Toast.LENGTH_LONG).show();
					}
					else {
						//Validar coincidencia Pwd Nou i Pwd Nou confirmacio
						if (!objPwdNou.getText().toString().equals(objPwdNouConfir.getText().toString())){
							Toast.makeText(getApplicationContext(), R.string.pwd_nouconfirnoquadra, Toast.LENGTH_LONG).show();
						}
						else {
							//Validar que es pot fer l'operacio
							if (!Utilities.isOnline(getApplicationContext())){
								Toast.makeText(getApplicationContext(), R.string.pwd_opernopermesasensedades, Toast.LENGTH_LONG).show();
							}
							else {
								//Validar que la contraseña actual introducida es correcta
								String PassActMD5 = Utilities.getMd5Hash(objPwdActual.getText().toString());
								if (!PassActMD5.equals(IniciBBDD.session.getPassMD5())){
									// La contraseña introducida no es correcta, no es posible el canvi
									Toast.makeText(getApplicationContext(), R.string.pwd_pwdactualincorrecte, Toast.LENGTH_LONG).show();
								}
								else{
									//La contraseña introducida es correcta podemos proceder a modificar-la tornant com a parametres:
									//La contraseña actual ens ho dona el sistema i la del camp objPwd_nou i ho comprovem amb el web service
									myprogress = ProgressDialog.show(PasswordAgent.this, null, getString(R.string.pwd_sincronitzant), true);
									
									progresshandler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (msg.what != 1) {
												// Error
												Utilities.SendNotification(getApplicationContext(), msg.obj.toString() ,10000);
											} else {
												// Ok
												try {
													Utilities.SendNotification(getApplicationContext(), getString(R.string.pwd_pwdmodificatok),10000);
													finish(); //Tancar la pantalla
												} catch (Exception e) {
													Utilities.SendNotification(getApplicationContext(), "Error: "+ e.getMessage(),10000);
												}
												
											}
											myprogress.cancel();
											super.handleMessage(msg);
										}
									};
									Thread renovarToken = new Thread() {
										@Override
										public void run() {
											Message msg = new Message();
											String passwordActual = Utilities.getMd5Hash(objPwdActual.getText().toString());
											String passwordNuevo = Utilities.getMd5Hash(objPwdNou.getText().toString());
											WSCalls wsc = new WSCalls();
											
											//Realizamos la llamada al web service
											String resRenovar = wsc.ChangePassword(passwordActual, passwordNuevo);
											msg.obj = resRenovar.toString();
											
											if (resRenovar.equals("OK")) {
												msg.what = 1;
											} else if (resRenovar.startsWith("ErrorWS#")) {
												msg.what = 0;
											} else {
												msg.what = 2;
											}
											progresshandler.sendMessage(msg);
										}
									};
									renovarToken.start();
									
								}
							}
						}
					}
				
			}
		});
	}
}
