package com.android.SOM_PDA.QRLector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.WSCalls;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import io.reactivex.disposables.Disposable;

/**
 * Lector QR de reserves (entrada QRSCANNER_ID del menú). Obre l'escàner de codis QR, consulta el
 * codi llegit al servidor de reserves (wsReservaLecturaQR, a l'adreça INSTIPARAMETRES.QR_Lector)
 * i mostra la reserva: matrícula, zona, inici, fi i si és vigent ara. D'una reserva sense sortida
 * se'n pot registrar la sortida (wsReservaSalidaQR), provisional o definitiva; la resposta arriba
 * pel mateix camí i es mostra igual. El codi també es pot escriure (o entrar-lo el lector de codis
 * del terminal) i consultar amb el botó o la tecla d'acció del teclat.
 */
public class QRLecturaResultActivity extends Activity {

    /** Nom amb què arriben a WSCalls.mObservable les respostes de lectura i de sortida. */
    private static final String METODE = "wsReservaLecturaQR";
    private static final String FORMAT_DATA = "yyyy/MM/dd HH:mm:ss";

    private EditText etCodi;
    private ProgressBar pbEspera;
    private TextView tvEstat;
    private TextView tvDades;
    private Button btnSortida;
    private Button btnSortidaDefinitiva;

    private Disposable observable;
    /** Hi ha una consulta enviada sense resposta. */
    private boolean esperant = false;
    /** Codi de la reserva mostrada, el que s'envia en registrar-ne la sortida. */
    private String codiConsultat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_lectura_result);

        etCodi = (EditText) findViewById(R.id.et_qr_codi);
        pbEspera = (ProgressBar) findViewById(R.id.pb_qr_espera);
        tvEstat = (TextView) findViewById(R.id.tv_qr_estat);
        tvDades = (TextView) findViewById(R.id.tv_qr_dades);
        btnSortida = (Button) findViewById(R.id.btn_qr_sortida);
        btnSortidaDefinitiva = (Button) findViewById(R.id.btn_qr_sortida_definitiva);
        Button btnEscanejar = (Button) findViewById(R.id.btn_qr_escanejar);
        Button btnConsultar = (Button) findViewById(R.id.btn_qr_consultar);

        btnEscanejar.setOnClickListener(v -> escanejar());
        btnConsultar.setOnClickListener(v -> consultar(etCodi.getText().toString()));
        etCodi.setOnEditorActionListener((v, actionId, event) -> {
            consultar(etCodi.getText().toString());
            return true;
        });
        btnSortida.setOnClickListener(v -> registrarSortida(false));
        btnSortidaDefinitiva.setOnClickListener(v -> registrarSortida(true));

        mostrarBotonsSortida(false);
        pbEspera.setVisibility(View.GONE);

        // La pantalla s'obre directament a l'escàner; en tornar-la a crear ja no.
        if (savedInstanceState == null) {
            escanejar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        observable = WSCalls.mObservable.subscribe(this::respostaWs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (observable != null && !observable.isDisposed()) {
            observable.dispose();
        }
    }

    private void escanejar() {
        new IntentIntegrator(this)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setPrompt(getString(R.string.qr_escaneja_prompt))
                .setBeepEnabled(true)
                .setOrientationLocked(false)
                .initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult resultat = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (resultat == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Sense contingut l'escaneig s'ha cancel·lat: la pantalla queda com estava.
        if (resultat.getContents() != null) {
            etCodi.setText(resultat.getContents());
            consultar(resultat.getContents());
        }
    }

    private void consultar(String codi) {
        codi = codi == null ? "" : codi.trim();
        if (codi.isEmpty()) {
            Toast.makeText(this, R.string.qr_codi_buit, Toast.LENGTH_SHORT).show();
            return;
        }
        codiConsultat = codi;
        tvEstat.setText("");
        tvDades.setText("");
        mostrarBotonsSortida(false);
        setEsperant(true);
        new WSCalls().validarQRLectura(SingletonInstitucion.getInstance().getInstitucio().getDboIdInstit(),
                Principal.idterminal, codi);
    }

    /**
     * Registra la sortida del vehicle de la reserva mostrada; la definitiva la tanca
     * (pstrIsDefinitiva "1"), la provisional no ("0").
     */
    private void registrarSortida(boolean definitiva) {
        if (codiConsultat.isEmpty()) {
            return;
        }
        mostrarBotonsSortida(false);
        setEsperant(true);
        new WSCalls().salidaReservaQR(SingletonInstitucion.getInstance().getInstitucio().getDboIdInstit(),
                Principal.idterminal, codiConsultat, definitiva ? "1" : "0");
    }

    private void respostaWs(String metode) {
        if (!esperant) {
            return;
        }
        if (METODE.equals(metode)) {
            setEsperant(false);
            mostrarResultat(SingletonWsRespostes.getInstance().getWsReservaLecturaQR());
        } else if ("errorWSCalls".equals(metode)) {
            // Només els errors d'aquesta consulta; els d'altres crides en segon pla no hi compten.
            String error = SingletonWsRespostes.getInstance().getErrorWSCalls();
            if (error != null && error.contains(METODE)) {
                setEsperant(false);
                mostrarError(getString(R.string.error_connexio));
            }
        }
    }

    private void mostrarResultat(ResultLecturaReserva reserva) {
        if (reserva == null) {
            mostrarError(getString(R.string.lectura_not_possible));
            return;
        }
        if (reserva.isError) {
            mostrarError(missatge(reserva.statusMessage));
            return;
        }

        String salt = System.getProperty("line.separator");
        StringBuilder dades = new StringBuilder();
        dades.append(getString(R.string.qr_matricula)).append(": ").append(text(reserva.matricula)).append(salt);
        dades.append(getString(R.string.qr_zona)).append(": ").append(text(reserva.zonaSomId)).append(salt);
        dades.append(getString(R.string.qr_inici)).append(": ").append(text(reserva.inicio)).append(salt);
        dades.append(getString(R.string.qr_fi)).append(": ").append(text(reserva.fin));
        boolean ambSortida = reserva.salida != null && !reserva.salida.isEmpty();
        if (ambSortida) {
            dades.append(salt).append(getString(R.string.qr_sortida)).append(": ").append(reserva.salida);
        }
        if (reserva.statusMessage != null && !reserva.statusMessage.isEmpty()) {
            dades.append(salt).append(salt).append(missatge(reserva.statusMessage));
        }
        tvDades.setText(dades.toString());

        if (ambSortida) {
            tvEstat.setText(R.string.qr_reserva_sortida);
            tvEstat.setTextColor(getResources().getColor(R.color.text_red));
        } else if (esVigent(reserva, new Date())) {
            tvEstat.setText(R.string.qr_reserva_vigent);
            tvEstat.setTextColor(getResources().getColor(R.color.text_green));
        } else {
            tvEstat.setText(R.string.qr_reserva_no_vigent);
            tvEstat.setTextColor(getResources().getColor(R.color.text_red));
        }
        if (reserva.codigoQr != null && !reserva.codigoQr.isEmpty()) {
            codiConsultat = reserva.codigoQr;
        }
        mostrarBotonsSortida(!ambSortida);
    }

    private void mostrarError(String missatge) {
        tvEstat.setText(missatge);
        tvEstat.setTextColor(getResources().getColor(R.color.text_red));
        tvDades.setText("");
        mostrarBotonsSortida(false);
    }

    /** Un nom de string de l'app es tradueix; qualsevol altre text es mostra tal qual. */
    private String missatge(String clau) {
        if (clau == null || clau.isEmpty()) {
            return getString(R.string.lectura_not_possible);
        }
        int id = getResources().getIdentifier(clau, "string", getPackageName());
        return id != 0 ? getString(id) : clau;
    }

    /** Vigent: ara és entre l'inici i la fi (inclosos); unes dates il·legibles no ho són. */
    private static boolean esVigent(ResultLecturaReserva reserva, Date ara) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATA);
            format.setLenient(false);
            Date inici = format.parse(reserva.inicio);
            Date fi = format.parse(reserva.fin);
            return !ara.before(inici) && !ara.after(fi);
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    private static String text(String valor) {
        return valor == null ? "" : valor;
    }

    private void setEsperant(boolean esperant) {
        this.esperant = esperant;
        pbEspera.setVisibility(esperant ? View.VISIBLE : View.GONE);
    }

    private void mostrarBotonsSortida(boolean visibles) {
        int visibilitat = visibles ? View.VISIBLE : View.GONE;
        btnSortida.setVisibility(visibilitat);
        btnSortidaDefinitiva.setVisibility(visibilitat);
    }
}
