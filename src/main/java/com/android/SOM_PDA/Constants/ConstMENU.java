package com.android.SOM_PDA.Constants;

/**
 * Ids of the main menu items (Item.getId) and of the screen a report is started from (the "SRC"
 * extra of NovaDenTab). They are compared both with equals and with ==, so every caller must use
 * these constants. All values are distinct.
 */
public class ConstMENU {

	public static final String NOVADEN_ID = "ND"; // Nova denuncia de transit
	public static final String NOVASAN_ID = "NS"; // Nova denuncia de convivencia (sancio)
	public static final String REPDEN_ID = "RD"; // Repetir l'ultima denuncia
	public static final String REIMPDEN_ID = "RI"; // Cerca i reimpressio de denuncies
	public static final String ADDPHOTO_ID = "AF"; // Afegir fotos a una denuncia
	public static final String ANULADEN_ID = "AN"; // Anul·lar denuncia
	public static final String COBRADEN_ID = "CB"; // Cobrar denuncia
	public static final String ZBDEN_ID = "ZBD"; // Denuncia de zona blava
	public static final String ZBREPDEN_ID = "ZBR"; // Repetir denuncia de zona blava
	public static final String CONFIG_ID = "CF"; // Configuracio
	public static final String DGT_ID = "DGT"; // Consulta DGT
	public static final String AVISOS_ID = "AV"; // Avisos
	public static final String GRUA_NOTIFICACIONS_ID = "GN"; // Notificacions de grua
	public static final String GRUA_NOVAPROP_ID = "GP"; // Nova proposta de grua
	public static final String TICKET = "TK"; // Tiquet
	public static final String DELTACAR_ID = "DC"; // Tasques DeltaCar
	public static final String QRSCANNER_ID = "QR"; // Lector QR
	public static final String NEW = "NW"; // Nou (agent 9999)
	public static final String PROPOSTA_CAR_POLICIA = "PCP"; // Propostes DeltaCar de policia
	public static final String PROPOSTA_CAR_ZB = "PCZ"; // Propostes DeltaCar de zona blava
}
