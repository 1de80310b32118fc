/*
 * Shows the vehicle and holder data from a DGT lookup and lets the user carry it into the next
 * step. onCreateView binds the views, takes the shared DGT object from SingletonDgt and fills
 * every field through setInfoDgt. setInformacion is a second filling path from a ResultadoX1P1
 * that also stores the result with ControllerDataBaseLecturas. Taps on the holder or vehicle
 * blocks copy fields into VariablesGlobals, set TipusButlleti to "D" and call the inicializador
 * callback. The buttons steer the host consultarDGT activity or open the XML viewer. Both fill
 * methods write to views, so they need onCreateView to have run first.
 */
package com.android.SOM_PDA.DGT;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.DalnoTro.ResultadoX1P1;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.PreviewActivity;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.VariablesGlobals;
import com.android.SOM_PDA.Vehicle;
import com.android.SOM_PDA.lecturasSomOcr.ControllerDataBaseLecturas;

/**
 * The fragment is the one click listener for its four buttons and two data blocks, and onClick
 * tells them apart by view id.
 */
public class fragmentDadesDGT extends Fragment implements View.OnClickListener{

    /**
     * Callback run after a holder or vehicle tap has copied the lookup data into VariablesGlobals;
     * it is supplied only through setInformacion.
     */
    public interface inicializarNovaDen{
        public void inicializa();
    }
    /**
     * Return callback that this class only stores; the DNI fragment calls volverDgt on its copy
     * from its back button.
     */
    public interface volverConculta{
        public void volverDgt();
    }
    /**
     * Bundle keys written in onSaveInstanceState and read back in onActivityCreated.
     */
    private static String CONST_CODIGO_LECTURA = "codigo_lectura";
    private static String CONST_MATRICULA = "matricula";
    private static String CONST_INFORMACION = "informacion_dgt";
    private static String CONST_RAW_XML = "raw_xml";
    private static String CONST_DELEGATE_RETURN = "return_delegate";
    private static String CONST_DELEGATE_NOVADEN = "nova_den_delegate";
    private Button backButton;
    private Button btnDenunciar;
    private Button btnDenunciarConPersona;
    private TextView matriculaTextView,nombreTextView,direccionTextView,direccion2TextView,dniTextView;
    private TextView itvDesde,itvHastaTextView,seguroDesde,seguroHastaTextView;
    private TextView tipoVehiculoTextView, fechaMatriculacionTextView, entidadSegurosTextView, marcaModeloTextView,bBastidorTextView, colorTextView;
    private LinearLayout titularLayout,vehicleLayout;
    private Button buttonXml;
    Intent intent;
    /**
     * Filled by setInformacion or a restored bundle, but setInfoDgt replaces matricula with the
     * shared DGT's plate and codigoLectura with an empty string.
     */
    private String matricula = null, codigoLectura = null;
    public inicializarNovaDen inicializador;
    public volverConculta retorno;
    /**
     * Result passed to setInformacion or restored from the bundle; while it is null the holder and
     * vehicle taps do nothing.
     */
    private ResultadoX1P1 informacion = null;
    /**
     * Shared lookup object; after setInfoDgt it points at whatever DGT was passed in.
     */
    private DGT dgt = null;
    private ImageView itvCorrectImageView, seguroCorrectImageView;
    private String rawXml = null;
    /**
     * loadedView tells setInformacion whether the views exist yet; loadedInfo is set by both fill
     * paths.
     */
    private boolean loadedInfo = false, loadedView = false;
    private EditText observacionesEditText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.fragment_dades_dgt, container, false);

        // The singleton must already hold a DGT here, because setInfoDgt below dereferences it,
        // its alertas and its information part without null checks.
        dgt = SingletonDgt.getInstance().getDgt();

        intent = new Intent(getActivity(), Vehicle.class);
        backButton = (Button) inflatedView.findViewById(R.id.fragment_dades_dgt_back_button);
        btnDenunciar = (Button) inflatedView.findViewById(R.id.btn_go_to_denunciar_pol);
        btnDenunciarConPersona = (Button) inflatedView.findViewById(R.id.btn_go_to_denunciar_pol_plus_persona);

        buttonXml = (Button) inflatedView.findViewById(R.id.fragment_dades_dgt_xml_button);
        matriculaTextView = (TextView) inflatedView.findViewById(R.id.matricula);
        nombreTextView = (TextView) inflatedView.findViewById(R.id.textNom);
        direccionTextView = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_direccion_text_view);
        direccion2TextView = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_cp_municipio);
        dniTextView = (TextView) inflatedView.findViewById(R.id.textDNI);
        itvDesde = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_itv_desde_text_view);
        itvHastaTextView = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_itv_hasta_text_view);
        seguroDesde = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_seguro_desde_text_view);
        seguroHastaTextView = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_seguro_hasta_text_view);
        entidadSegurosTextView = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_seguro_nombre);
        bBastidorTextView = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_bastidor_valor);
        fechaMatriculacionTextView = (TextView) inflatedView.findViewById(R.id.fregmant_dades_dgt_matriculacion_fecha_valor);
        tipoVehiculoTextView = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_tipo_vehiculo_text_view);
        marcaModeloTextView = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_marca_modelo_text_view);
        colorTextView = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_color_coche_text_view);
         itvCorrectImageView = (ImageView) inflatedView.findViewById(R.id.fragment_dades_dgt_itv_checkbox);
         seguroCorrectImageView = (ImageView) inflatedView.findViewById(R.id.fragment_dades_dgt_seguro_checkbox);
        observacionesEditText = (EditText) inflatedView.findViewById(R.id.fragment_dades_dgt_observaciones_edit_text);

        titularLayout = (LinearLayout) inflatedView.findViewById(R.id.TITULAR);
        vehicleLayout = (LinearLayout) inflatedView.findViewById(R.id.VEHICLE);

        // All six listeners point at this fragment, so each new clickable view also needs a case
        // in onClick.
        buttonXml.setOnClickListener(this);
        backButton.setOnClickListener(this);
        btnDenunciar.setOnClickListener(this);
        btnDenunciarConPersona.setOnClickListener(this);
        titularLayout.setOnClickListener(this);
        vehicleLayout.setOnClickListener(this);

            // Marking the views as bound before filling lets a later setInformacion call update
            // the screen instead of only storing its arguments.
            loadedView = true;
            setInfoDgt(dgt);
            matriculaTextView.setText(dgt.getMatricula());

        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // An exception in any branch, such as a host activity that is not consultarDGT or a
        // callback that was never set, is printed and reported with a long toast instead of ending
        // the app.
        try {

            switch (view.getId()) {
                case R.id.TITULAR:
                    // Copies the holder's name, DNI and address together with the vehicle
                    // description into VariablesGlobals; colour, CL and numinf are set to empty
                    // strings and the country is fixed.
                    if (informacion != null) {
                        VariablesGlobals variablesGlobals = VariablesGlobals.getInstance();
                        NovaDenTab.isDgt = true;
                        matriculaTextView.getText().toString();
                        variablesGlobals.put("matriculaTextView", matricula);
                        variablesGlobals.put("desmarca", informacion.descripcionVehiculo);
                        variablesGlobals.put("model", informacion.modeloCoche);
                        variablesGlobals.put("color", "");
                        variablesGlobals.put("nif", informacion.DNI);
                        variablesGlobals.put("nom", informacion.nombre);
                        variablesGlobals.put("ap1", informacion.apellido1);
                        variablesGlobals.put("ap2", informacion.apellido2);
                        variablesGlobals.put("CL","");
                        variablesGlobals.put("numinf","");
                        variablesGlobals.put("carrerinf", informacion.calle);
                        variablesGlobals.put("cp",informacion.codigoPostal);
                        variablesGlobals.put("listpob", informacion.municipio);
                        variablesGlobals.put("prov",informacion.provincia);
                        variablesGlobals.put("pais", "ESPA\u00d1A");
                        // Sets TipusButlleti "D" on both NovaDenTab and the session and resets the
                        // three signature flags to "0" before the alerts are reinitialised.
                        NovaDenTab.TipusButlleti = "D";
                        IniciBBDD.session.setTipusButlleti("D");
                        variablesGlobals.put("firmaAgent1", "0");
                        variablesGlobals.put("firmaAgent2", "0");
                        variablesGlobals.put("firmaInfractor", "0");
                        PreviewActivity.inicialitzarAlertes();
                        // inicializador is assigned only in setInformacion; if that never ran,
                        // this call throws and the catch shows the error toast.
                        inicializador.inicializa();
                    }
                    break;
                // Works like the holder branch but writes only the plate and vehicle keys, so it
                // does not overwrite any nif, name or address values already in VariablesGlobals.
                case R.id.VEHICLE:
                    if (informacion != null) {
                        NovaDenTab.isDgt = true;
                        VariablesGlobals variablesGlobals = VariablesGlobals.getInstance();
                        variablesGlobals.put("matriculaTextView", matricula);

                        variablesGlobals.put("desmarca", informacion.descripcionVehiculo);
                        variablesGlobals.put("model", informacion.modeloCoche);
                        variablesGlobals.put("color", "");
                        NovaDenTab.TipusButlleti = "D";
                        IniciBBDD.session.setTipusButlleti("D");
                        variablesGlobals.put("firmaAgent1", "0");
                        variablesGlobals.put("firmaAgent2", "0");
                        variablesGlobals.put("firmaInfractor", "0");
                        PreviewActivity.inicialitzarAlertes();
                        inicializador.inicializa();
                    }
                    break;
                // Switches the host to the police tab and marks only the vehicle for export on the
                // shared DGT.
                case R.id.btn_go_to_denunciar_pol:
                    ((consultarDGT) getActivity()).goToPoliciaTab();
                    SingletonDgt.getInstance().getDgt().setExportarVehicle(true);
                    break;

                // Marks both the person and the vehicle for export on the shared DGT, then
                // switches the host to the police tab.
                case R.id.btn_go_to_denunciar_pol_plus_persona:
                    SingletonDgt.getInstance().getDgt().setExportarPersona(true);
                    SingletonDgt.getInstance().getDgt().setExportarVehicle(true);
                    ((consultarDGT) getActivity()).goToPoliciaTab();
                    break;
                // Goes back to the OCR screen through the host activity.
                case R.id.fragment_dades_dgt_back_button:
                    ((consultarDGT) getActivity()).inflateOcrFragment();
                    break;
                case R.id.fragment_dades_dgt_xml_button:
                    // The viewer receives the shared DGT's XML, not the rawXml field; this local
                    // intent hides the field with the same name.
                    Intent intent = new Intent(getActivity(), VisualizadorHtmlActivity.class);
                    intent.putExtra(VisualizadorHtmlActivity.CONST_CONTENT_XML, dgt.getXml());
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error no se puede realizar la operaci\u00f3n", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Saves the setInformacion state, with ResultadoX1P1 stored as a Serializable; the DGT object
     * itself is not saved and is read from SingletonDgt again on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(CONST_INFORMACION, informacion);
        savedInstanceState.putString(CONST_MATRICULA, matricula);
        savedInstanceState.putString(CONST_CODIGO_LECTURA, codigoLectura);
        savedInstanceState.putString(CONST_RAW_XML, rawXml);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Null entries are skipped, so the matching fields keep their defaults.
        if(savedInstanceState != null) {
            if (savedInstanceState.getSerializable(CONST_INFORMACION) != null) {
                informacion = (ResultadoX1P1) savedInstanceState.getSerializable(CONST_INFORMACION);
            }

            if(savedInstanceState.getString(CONST_CODIGO_LECTURA) != null)
                codigoLectura = savedInstanceState.getString(CONST_CODIGO_LECTURA);

            if(savedInstanceState.getString(CONST_MATRICULA) != null)
                matricula = savedInstanceState.getString(CONST_MATRICULA);

            if(savedInstanceState.getString(CONST_RAW_XML) != null)
                rawXml = savedInstanceState.getString(CONST_RAW_XML);

            // setInfoDgt replaces the restored matricula with the shared DGT's plate and
            // codigoLectura with an empty string, so the plate shown next comes from the singleton
            // and not from the bundle.
            setInfoDgt(SingletonDgt.getInstance().getDgt());
            matriculaTextView.setText(matricula);
        }

    }

    /**
     * Second fill path that stores the result, the callbacks, the plate and the reading code. If
     * the views are not bound yet, nothing is shown, and onCreateView later fills from the shared
     * DGT rather than from these fields.
     */
    public void setInformacion(ResultadoX1P1 informacion, String rawXml,inicializarNovaDen inicializador, volverConculta retorno, String matricula, String codigoLectura){
        this.matricula = matricula;
        this.codigoLectura = codigoLectura;
        this.informacion = informacion;
        this.inicializador = inicializador;
        this.retorno = retorno;
        this.rawXml = rawXml;
        loadedInfo = true;
        if(loadedView) {
            // A null result blanks the plate, the holder and part of the vehicle fields, and the
            // remaining views keep their previous text.
            if (informacion != null) {
                matriculaTextView.setText(matricula);
                nombreTextView.setText(informacion.nombre + " " + informacion.apellido1 + " " + informacion.apellido2);
                direccionTextView.setText(informacion.calle);
                direccion2TextView.setText(informacion.codigoPostal + " " + informacion.municipio);
                dniTextView.setText(informacion.DNI);
                itvDesde.setText(informacion.fechaItv);
                itvHastaTextView.setText(informacion.fechaFinItv);
                seguroDesde.setText(informacion.fechaInicioSeguro);
                seguroHastaTextView.setText(informacion.fechaFinSeguro);
                tipoVehiculoTextView.setText(informacion.tipoCoche);
                marcaModeloTextView.setText(informacion.descripcionVehiculo + " " + informacion.modeloCoche);
                fechaMatriculacionTextView.setText(informacion.fechaMatriculacion);
                entidadSegurosTextView.setText(informacion.nombreCompaniaSeguros);
                bBastidorTextView.setText(informacion.bastidor);

                // Each icon is a check when its flag is true and an alert otherwise.
                if (informacion.itvCorrecto)
                    itvCorrectImageView.setImageResource(R.drawable.check);
                else itvCorrectImageView.setImageResource(R.drawable.alert);

                if (informacion.seguroCorrecto)
                    seguroCorrectImageView.setImageResource(R.drawable.check);
                else seguroCorrectImageView.setImageResource(R.drawable.alert);
            } else {
                matriculaTextView.setText("");
                nombreTextView.setText("");
                direccionTextView.setText("");
                direccion2TextView.setText("");
                dniTextView.setText("");
                itvDesde.setText("");
                seguroDesde.setText("");
                tipoVehiculoTextView.setText("");
                colorTextView.setText("");
            }

            // Observaciones: only the non-empty incidences are listed
            if (informacion != null) {
                // Builds the observations from the non-empty fields in a fixed order; for example
                // incidencias "A" and embargo "B" with the rest empty give "Incidencias:
                // A\nEmbargo: B\n". If every field is empty the text is an empty string that is
                // still coloured red. Each field must be non-null, because equals is called on it.
                String string = "";
                if (!informacion.incidencias.equals("")) {
                    string += "Incidencias: " + informacion.incidencias + "\n";
                }
                if (!informacion.sustraccion.equals("")) {
                    string += "Sustracci\u00f3n: " + informacion.sustraccion + "\n";
                }
                if (!informacion.embargo.equals("")) {
                    string += "Embargo: " + informacion.embargo + "\n";
                }
                if (!informacion.renting.equals("")) {
                    string += "Renting: " + informacion.renting + "\n";
                }
                if (!informacion.bajaDefinitiva.equals("")) {
                    string += "Baja Definitiva: " + informacion.bajaDefinitiva + "\n";
                }
                if (!informacion.bajaTemporal.equals("")) {
                    string += "Baja Temporal: " + informacion.bajaTemporal + "\n";
                }
                observacionesEditText.setText(string);
                observacionesEditText.setTextColor(getResources().getColor(R.color.red_text));
            }
        }
        // Runs whether or not the views are bound, and also for a null result, storing it under
        // codigoLectura.
        ControllerDataBaseLecturas.getInstance().updateInformacion(codigoLectura, informacion);
    }

    /**
     * Main fill path, used by onCreateView and onActivityCreated. info, its alertas and its
     * information part must be non-null, and the views must already be bound, because every getter
     * result goes straight into a view.
     */
    public void setInfoDgt(DGT info){
        // The object created here is replaced on the next line, so after these lines dgt is always
        // info.
        if(dgt == null)
            dgt = new DGT();
        dgt = info;
        matricula = info.getMatricula();
        // This path carries no reading code, so codigoLectura is reset to an empty string.
        codigoLectura = "";
        loadedInfo = true;
                matriculaTextView.setText(matricula);
                nombreTextView.setText(dgt.getNombre() + " " + dgt.getApellido1() + " " + dgt.getApellido2());
                direccionTextView.setText(dgt.getAdressaPle());
                direccion2TextView.setText(dgt.getCodPostal() + " " + dgt.getMunicipio());
                dniTextView.setText(dgt.getDni());
                itvDesde.setText(dgt.getFechaItv());
                itvHastaTextView.setText(dgt.getFechaItvControl());
                seguroDesde.setText(dgt.getSeguroDesde());
                seguroHastaTextView.setText(dgt.getSeguroHasta());
                tipoVehiculoTextView.setText(dgt.getTipoVehiculo());
                marcaModeloTextView.setText(dgt.getMarca() + " " + dgt.getModelo());
                fechaMatriculacionTextView.setText(dgt.getFechaMatriculacion());
                entidadSegurosTextView.setText(dgt.getEntidatSeguros());
                bBastidorTextView.setText(dgt.getBastidor());

                if (dgt.getAlertas().getItvCorrecto())
                    itvCorrectImageView.setImageResource(R.drawable.check);
                else itvCorrectImageView.setImageResource(R.drawable.alert);

                if (dgt.getAlertas().getSeguroCorrecto())
                    seguroCorrectImageView.setImageResource(R.drawable.check);
                else seguroCorrectImageView.setImageResource(R.drawable.alert);

            // Applies the same observations rule as setInformacion to the incidence getters of
            // dgt.information, each of which must return a non-null string.
            String string = "";
            if (!dgt.information.getIncidencias().equals("")) {
                string += "Incidencias: " +dgt.information.getIncidencias() + "\n";

            }
            if (!dgt.information.getSustraccion().equals("")) {
                string += "Sustracci\u00f3n: " + dgt.information.getSustraccion() + "\n";
            }
            if (!dgt.information.getEmbargo().equals("")) {
                string += "Embargo: " + dgt.information.getEmbargo() + "\n";
            }
            if ( !dgt.information.getRenting().equals("")) {
                string += "Renting: " + dgt.information.getRenting() + "\n";
            }
            if (!dgt.information.getBajaDefinitiva().equals("")) {
                string += "Baja Definitiva: " + dgt.information.getBajaDefinitiva() + "\n";
            }
            if (!dgt.information.getBajaTemporal().equals("")) {
                string += "Baja Temporal: " + dgt.information.getBajaTemporal() + "\n";
            }
            observacionesEditText.setText(string);
            observacionesEditText.setTextColor(getResources().getColor(R.color.red_text));

    }
}
