/*
 * Holds one vehicle and owner record that a caller fills tag by tag through its setters, with
 * nested value types for insurances, ITV inspections, valid permits, lessees, status texts and
 * alert flags. Several setters keep state: one setter opens a Seguro, ITV, PermisoVigente or
 * Arrendatario, and a later one files it into its list, so the order of calls must follow the tag
 * order. Insurance and ITV date getters read the last filed entry through UtilsDgt, not the open
 * one. Vehicle address setters copy into the owner's address fields only while those are still
 * empty. Alert flags start true and are cleared by setFechaItvControl and getAlertas.
 */
package com.android.SOM_PDA.DGT;

import com.UtlButlleti;
import com.utilities.Utilities;

import java.util.ArrayList;

public class DGT {
        /**
         * Creates the three lists and the two helper objects. arrendatarios is not created here,
         * so getArrendatarios returns null until a lessee setter has run.
         */
        public DGT() {
            alertas = new Alertas();
            information = new Information();
            seguros = new ArrayList<Seguro>();
            permisos = new ArrayList<PermisoVigente>();
            itvs = new ArrayList<ITV>();
        }

        /**
         * Defaults are empty strings rather than null so that the length() checks in setters and
         * getters work before any value arrives; a null passed to those setters throws instead.
         */
        String xml="";
        String matricula="";
        String nombre="";
        String apellido1="";
        String apellido2="";
        String direccion="";
        String direccion2="";
        String dni="";
        String itvDesde="";
        String itvHasta="";
        String seguroDesde = "";
        String seguroHasta ="";
        String entidatSeguros="";
        String bastidor="";
        String fechaMatricula="";
        String tipoVehiculo="";
        String marcaModelo="";
        String color="";
        String titular="";
        String vehicle = "";
        /**
         * Plain flags with their own setters, kept apart from the Alertas flags that the date
         * checks clear.
         */
        Boolean isSeguro=true;
        Boolean isITV=true;
        Boolean isExportarVehicle = false;
        Boolean isExportarPersona = false;
        Boolean isRenting=false;
        int typedgt=0;

    private String fechaNacimiento="";
    private String tipoPersona="";
    private String codPostal="";
    private String municipio ="";
    private String pueblo ="";
    private String provinciaCodigo = "";
    private String provinciaDescripcion="";
    private String adressaPle="";
    private String escalera="";
    private String numeroVia="";
    private String planta="";
    private String portal="";
    private String puerta="";
    private String tipoVia="";
    private String via="";
    private String cif = "";
    private String nombreEmpresa ="";
    private String modelo="";
    private String marca="";
    private String vehiculoAdressaPle="";
    private String vehiculoCodPostal="";
    private String vehiculoMunicipio="";
    private String vehiculoPueblo="";
    private String vehiculoProvinciaCodigo="";
    private String vehiculoProvinciaDescripcion="";
    private String vehiculoTipoVia="";
    private String vehiculoVia="";
    private String fechaItv = "";
    private String fechaMatriculacion="";
    private String propulsion ="";
    private String fechFinItv ="";
    private boolean isPersonaJuridica = false;
    private String codMarca="";
    private String fechaItvControl = "";
    private String titularCodiPostal = "";
    private String titularMunicipio = "";
    private String titularVia = "";
    private String titularNumeroVia = "";
    private String titularPueblo = "";
    private String titularEscalera = "";
    private String titularPuerta = "";
    private String titularPlanta = "";
    private String titularPortal = "";
    private String titularTipoVia = "";
    /**
     * Permit being built by setListaPermisosVigentes. It is already in permisos once its codigo
     * arrives, so a later fechaInicio still reaches the listed object through this reference.
     */
    private PermisoVigente permiso;
    private ArrayList<PermisoVigente>permisos;
    /**
     * Insurance being built. It is created only by setEntidatSeguros and is read directly by
     * getDesdeDeSeguro, getCompanyaDeSeguro and getAlertas.
     */
    Seguro seguro;
    private ArrayList<Seguro>seguros;
    /**
     * ITV opened by setFechaFinItv and filed by setFechaItv or by the next setFechaFinItv; it is
     * null while none is open.
     */
    private ITV itv;
    private ArrayList<ITV>itvs;
    public Information information;
    public Alertas alertas;


    public String getCif () {
        return cif;
    }

    public String getNombreEmpresa () {
                return nombreEmpresa;
    }
    /**
     * Stays null until setArrendatarioFechaFin or setArrendatarioFilacion creates it.
     */
    private ArrayList<Arrendatario>arrendatarios;
    /**
     * Lessee being built; setArrendatarioFilacion files it and resets this to null.
     */
    private Arrendatario arrendatario;
    public ArrayList<Arrendatario> getArrendatarios () {
        return arrendatarios;
    }

    /**
     * One lessee. DGT's setArrendatario* methods fill it, and setArrendatarioIDdocumento writes
     * isPersonaFisica directly from the document number.
     */
    public static class Arrendatario {
        String IDdocumento;
        String filiacion;
        String fechaFin;
        String fechaInicio;
        Boolean isPersonaFisica;

        public Arrendatario () {
            IDdocumento = "";
            filiacion = "";
            fechaFin = "";
            fechaInicio = "";
            isPersonaFisica = false;
        }

        public String getIDdocumento() {
            return IDdocumento;
        }

        public void setIDdocumento(String IDdocumento) {
            this.IDdocumento = IDdocumento;
        }

        public String getFiliacion() {
            return filiacion;
        }

        public void setFiliacion(String filiacion) {
            this.filiacion = filiacion;
        }

        public String getFechaFin() {
            return fechaFin;
        }

        public void setFechaFin(String fechaFin) {
            this.fechaFin = fechaFin;
        }

        public String getFechaInicio() {
            return fechaInicio;
        }

        public void setFechaInicio(String fechaInicio) {
            this.fechaInicio = fechaInicio;
        }

        public Boolean getPersonaFisica () {
            return isPersonaFisica;
        }

        public void setPersonaFisica (Boolean personaFisica) {
            isPersonaFisica = personaFisica;
        }
    }

    /**
     * Both flags start true, and DGT's own methods only ever pass false, so within this class a
     * cleared flag stays cleared.
     */
    public static class Alertas {
        Boolean isItvCorrecto=true;
        Boolean isSeguroCorrecto=true;

        public Boolean getItvCorrecto() {
            return isItvCorrecto;
        }

        public void setItvCorrecto(Boolean itvCorrecto) {
            isItvCorrecto = itvCorrecto;
        }

        public Boolean getSeguroCorrecto() {
            return isSeguroCorrecto;
        }

        public void setSeguroCorrecto(Boolean seguroCorrecto) {
            isSeguroCorrecto = seguroCorrecto;
        }
    }
    /**
     * Has a side effect: reading the alerts can clear the insurance flag, and nothing here sets it
     * back to true.
     */
    public Alertas getAlertas () {
        // The emptiness test reads the last filed Seguro, but the date compared is on the seguro
        // field, the most recently started insurance; these match once that insurance is filed and
        // no later one has begun.
        if (UtilsDgt.getUltimSeguro (seguros).getFechaFin().length() > 0) {
            if (UtilsDgt.IsDgtDateLessThanNow(seguro.getFechaFin())) {
                alertas.setSeguroCorrecto(false);
            }
        }
        return alertas;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getNombre () {
        return nombre;
    }

    public void setNombre (String nombre) {
        this.nombre = nombre;
    }

    public String getApellido1 () {
        return apellido1;
    }

    /**
     * Keeps only the first non-empty surname. Once apellido1 has text, later calls are ignored,
     * and an empty argument never overwrites.
     */
    public void setApellido1 (String apellido1) {
        if (this.apellido1.length() == 0 && apellido1.length() > 0)
            this.apellido1 = apellido1;
         }

    public String getApellido2 () {
        return apellido2;
    }

    /**
     * Overwrites only while apellido2 is empty, so the first non-empty value sticks, as in
     * setApellido1.
     */
    public void setApellido2 (String apellido2) {
        if (this.apellido2.length() == 0)
                this.apellido2 = apellido2;
        }
    public String getDireccion () {
        return direccion;
    }

    public void setDireccion (String direccion) {
        this.direccion = direccion;
    }

    public String getDireccion2 () {
        return direccion2;
    }

    public void setDireccion2 (String direccion2) {
        this.direccion2 = direccion2;
    }

    public String getDni () {
        return dni;
    }

    public void setDni (String dni) {
        this.dni = dni;
    }

    public String getItvDesde() {
        return itvDesde;
    }

    public void setItvDesde(String fecha) {
         this.itvDesde = fecha;
    }

    public String getItvHasta() {
        return itvHasta;
    }

    public void setItvHasta (String fecha) {

        this.itvHasta = fecha;
    }

    /**
     * The list getters read the last stored Seguro via UtilsDgt.getUltimSeguro. The open one from
     * setEntidatSeguros is included once its element has ended.
     */
    public String getSeguroDesde () {
            return UtilsDgt.getUltimSeguro(seguros).getFechaInicio ();
    }

    /**
     * Reads the open insurance rather than the list, so it throws a NullPointerException if
     * setEntidatSeguros has not been called yet.
     */
    public String getDesdeDeSeguro () {
        return seguro.fechaInicio;
    }

    /**
     * null while no insurer has been read (a vehicle with no insurance on record).
     */
    public String getCompanyaDeSeguro () {
        return seguro == null ? null : seguro.descripcion;
    }


    /**
     * Needs setEntidatSeguros to have run first, because it writes into the open seguro. The date
     * is stored after conversion by UtilsDgt.UiDate.
     */
    public void setSeguroDesde (String fecha) {
        seguro.setFechaInicio(UtilsDgt.UiDate (fecha));
    }

    public String getSeguroHasta () {
        return UtilsDgt.getUltimSeguro(seguros).getFechaFin();
    }

    /**
     * Same precondition as setSeguroDesde: the end date goes onto the open seguro, which
     * getAlertas then tests against the current time.
     */
    public void setSeguroHasta (String fecha) {
        seguro.setFechaFin(UtilsDgt.UiDate (fecha));
    }

    public String getEntidatSeguros() {
        return UtilsDgt.getUltimSeguro(seguros).getSeguroDescripcion();
    }

    /**
     * Starts a new Seguro from its company name. xmlToObjectDGT adds it to seguros when its
     * element ends, so getters that read the list don't see it before.
     */
    public void setEntidatSeguros(String descripcion) {

        seguro = new Seguro ();
        seguro.setSeguroDescripcion(descripcion);

    }

    public String getBastidor () {
        return bastidor;
    }

    public void setBastidor (String bastidor) {
        this.bastidor = bastidor;
    }

    public String getFechaMatricula() {
        return fechaMatricula;
    }

    public void setFechaMatricula(String fechaMatricula) {

        this.fechaMatricula = fechaMatricula;
    }

    public String getTipoVehiculo () {
        return tipoVehiculo;
    }

    public void setTipoVehiculo (String tipoVehiculo) {
        this.tipoVehiculo = tipoVehiculo;
    }

    /**
     * Built from the separate marca and modelo fields, not from marcaModelo. For example, marca
     * "A" and modelo "B" give "A B", and two empty fields give a single space.
     */
    public String getMarcaModelo() {
        return (marca + " " + modelo);
    }

    public void setMarcaModelo (String marcaModelo) {
        this.marcaModelo = marcaModelo;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTitular() {
        return titular;
    }

    public void setTitular(String titular) {
        this.titular = titular;
    }

    public String getVehicle() { return vehicle; }

    public void setVehicle(String vehicle) {  this.vehicle = vehicle; }

    public Boolean getSeguro() {
        return isSeguro;
    }

    public void setSeguro(Boolean isSeguro) { this.isSeguro = isSeguro; }

    public Boolean getITV() {
        return isITV;
    }

    public void setITV(Boolean isITV) {
        this.isITV = isITV;
    }

    public int getTypedgt() {
        return typedgt;
    }

    public void setTypedgt(int typedgt) {
        this.typedgt = typedgt;
    }

    public String getFechaNacimiento() {
        return fechaNacimiento;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

    public String getTipoPersona() {
        return tipoPersona;
    }

    public void setTipoPersona(String tipoPersona) {
        this.tipoPersona = tipoPersona;
    }

    public String getCodPostal() {
        return codPostal;
    }

    public void setCodPostal(String codPostal) {
        this.codPostal = codPostal;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getPueblo() {
        return pueblo;
    }

    public void setPueblo(String pueblo) {
        this.pueblo = pueblo;
    }

    public String getProvinciaCodigo() {
        return provinciaCodigo;
    }

    public void setProvinciaCodigo(String provinciaCodigo) {
        this.provinciaCodigo = provinciaCodigo;
    }

    public String getProvinciaDescripcion() {
        return provinciaDescripcion;
    }

    public void setProvinciaDescripcion(String provinciaDescripcion) {
        this.provinciaDescripcion = provinciaDescripcion;
    }

    /**
     * Builds permits from tag/value pairs, and an empty value is dropped before the switch.
     * fechaFin must come first in each permit, because it alone creates the object. If it comes
     * empty, the previous permit stays current, so the next codigo is written onto that object and
     * the object is added to the list again.
     */
    public void setListaPermisosVigentes(String tag, String valor) {
        if (valor.length() == 0)
            return;

         switch (tag) {
            // Opens a new permit. Any earlier permit was already filed by its codigo.
            case "fechaFin":
                permiso = new PermisoVigente();
                permiso.setFechaFin(UtilsDgt.UiDate(valor));
                break;
            // Files the permit as soon as its type arrives. A codigo before any fechaFin finds
            // permiso null and throws.
            case "codigo":
                permiso.setTipoPermiso(valor);
                permisos.add(permiso);
                break;
            // May arrive after codigo; the permit is then already in the list and is updated
            // through the shared reference.
            case "fechaInicio":
                permiso.setFechaInicio(UtilsDgt.UiDate(valor));
                break;
        }
    }

    public String getAdressaPle() {
        return adressaPle;
    }

    /**
     * The replacement makes one pass over non-overlapping pairs. Three spaces "a   b" become "a
     * b", and four become two, so longer runs keep a double space.
     */
    public void setAdressaPle(String adressaPle) {
        this.adressaPle = adressaPle;
        if (adressaPle.contains("  "))
            this.adressaPle = this.adressaPle.replaceAll("  ", " ");
    }

    public String getEscalera() {
        return escalera;
    }

    public void setEscalera(String escalera) {
        this.escalera = escalera;
    }

    public String getNumeroVia() {
        return numeroVia;
    }

    public void setNumeroVia(String numeroVia) {
        this.numeroVia = numeroVia;
    }

    public String getPlanta() {
        return planta;
    }

    public void setPlanta(String planta) {
        this.planta = planta;
    }

    public String getPortal() {
        return portal;
    }

    public void setPortal(String portal) {
        this.portal = portal;
    }

    public String getPuerta() {
        return puerta;
    }

    public void setPuerta(String puerta) {
        this.puerta = puerta;
    }

    public String getTipoVia() {
        return tipoVia;
    }

    public void setTipoVia(String tipoVia) {
        this.tipoVia = tipoVia;
    }

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public ArrayList <PermisoVigente> getPermisos() {
        return permisos;
    }

    /**
     * Appends directly and bypasses the open permiso used by setListaPermisosVigentes.
     */
    public void addPermisoVegente (PermisoVigente permiso) {
        permisos.add (permiso);
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getMarca() {
        return marca;
    }

    /**
     * Looks up the brand code through UtlButlleti before storing the name, so codMarca always
     * follows the last brand set.
     */
    public void setMarca(String marca) {
        setCodMarca(UtlButlleti.getCodMarca(marca));
        this.marca = marca;
    }

    public String getVehiculoAdressaPle() {
        return vehiculoAdressaPle;
    }

    /**
     * Fills the owner's address only while it is still empty, without the double-space collapse of
     * setAdressaPle. If the owner's setter runs later, it overwrites this value; if it ran
     * earlier, its value is kept.
     */
    public void setVehiculoAdressaPle(String vehiculoAdressaPle) {
        if (adressaPle.length() == 0)
            adressaPle = vehiculoAdressaPle;
        this.vehiculoAdressaPle = vehiculoAdressaPle;
    }

    public String getVehiculoCodPostal() {
        return vehiculoCodPostal;
    }

    /**
     * Same fallback for the postcode: the owner's value wins if it was set first.
     */
    public void setVehiculoCodPostal(String vehiculoCodPostal) {
        if (getCodPostal().length() == 0)
            setCodPostal(vehiculoCodPostal);
        this.vehiculoCodPostal = vehiculoCodPostal;
    }

    public String getVehiculoMunicipio() {
        return vehiculoMunicipio;
    }

    /**
     * Same fallback for the municipality; getTitularPueblo can later return this copied value.
     */
    public void setVehiculoMunicipio(String vehiculoMunicipio) {
        if (getMunicipio().length() == 0)
            setMunicipio(vehiculoMunicipio);
        this.vehiculoMunicipio = vehiculoMunicipio;
    }

    /**
     * Same fallback for the town.
     */
    public void setVehiculoPueblo(String vehiculoPueblo) {
        if (getPueblo().length() == 0)
            setPueblo(vehiculoPueblo);
        this.vehiculoPueblo = vehiculoPueblo;
    }

    public String getVehiculoPueblo() {
        return vehiculoPueblo;
    }

    public String getVehiculoProvinciaCodigo() {
        return vehiculoProvinciaCodigo;
    }

    /**
     * Unlike the description, the province code is not copied to the owner's provinciaCodigo.
     */
    public void setVehiculoProvinciaCodigo(String vehiculoProvinciaCodigo) {
        this.vehiculoProvinciaCodigo = vehiculoProvinciaCodigo;
    }

    public String getVehiculoProvinciaDescripcion() {
        return vehiculoProvinciaDescripcion;
    }

    /**
     * Same fallback for the province description; getPersonaAdressa prints this owner field.
     */
    public void setVehiculoProvinciaDescripcion(String vehiculoProvinciaDescripcion) {
        if (getProvinciaDescripcion().length() == 0)
            setProvinciaDescripcion(vehiculoProvinciaDescripcion);
        this.vehiculoProvinciaDescripcion = vehiculoProvinciaDescripcion;
    }

    public String getVehiculoTipoVia() {
        return vehiculoTipoVia;
    }

    /**
     * The street type and street name are kept only for the vehicle and do not fill the owner's
     * fields.
     */
    public void setVehiculoTipoVia(String vehiculoTipoVia) {
        this.vehiculoTipoVia = vehiculoTipoVia;
    }

    public String getVehiculoVia() {
        return vehiculoVia;
    }

    public void setVehiculoVia(String vehiculoVia) {
        this.vehiculoVia = vehiculoVia;
    }

    /**
     * Reads the last filed ITV, so an ITV still open after setFechaFinItv is not seen.
     */
    public String getFechaItv() {
        return UtilsDgt.getUltimItv(itvs).getFechaItv();
    }

    /**
     * Closes the ITV opened by setFechaFinItv. With no open ITV, a non-empty date throws a
     * NullPointerException and an empty one adds null to itvs.
     */
    public void setFechaItv(String fecha) {
        if (fecha.length() > 0)
            itv.setFechaItv(UtilsDgt.UiDate(fecha));
        // An empty date still files the ITV, with fechaItv left empty.
        itvs.add (itv);
        itv = null;

    }

    public String getFechaMatriculacion() {
        return fechaMatriculacion;
    }

    /**
     * An empty date leaves the earlier value in place. This field is separate from fechaMatricula,
     * which setFechaMatricula stores as given.
     */
    public void setFechaMatriculacion(String fecha) {
        if (fecha.length() > 0)
             fechaMatriculacion = UtilsDgt.UiDate(fecha);
    }

    public String getPropulsion() {
        return propulsion;
    }

    public void setPropulsion(String propulsion) {
        this.propulsion = propulsion;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public ArrayList<Seguro> getSeguros() {
        return seguros;
    }

    /**
     * Files an insurance. Without this call, the Seguro built by setEntidatSeguros never reaches
     * the list-based getters.
     */
    public void addSeguroToList (Seguro seguro) {
        seguros.add (seguro);

    }

    public String getFechaFinItv() {
        return fechFinItv;
    }

    /**
     * Opens a new ITV. An empty date still creates the entry, with fechaFin left empty.
     */
    public void setFechaFinItv(String fecha) {
        // An ITV still open because setFechaItv never arrived is filed here before a new one
        // replaces it.
        if (itv != null) {
            itvs.add (itv);
        }
        itv = new ITV ();
        if (fecha.length() > 0)
            itv.setFechaFin(UtilsDgt.UiDate(fecha));
    }

    /**
     * Plain status texts with no logic; each setter overwrites the previous value.
     */
    public static class Information {
        String incidencias="";
        String sustraccion="";
        String embargo="";
        String renting="";
        String bajaDefinitiva="";
        String bajaTemporal="";


        public Information () {

        }


        public String getIncidencias () {
            return incidencias;
        }

        public void setIncidencias (String incidencias) {
            this.incidencias = incidencias;
        }

        public String getSustraccion () {
            return sustraccion;
        }

        public void setSustraccion (String sustraccion) {
            this.sustraccion = sustraccion;
        }

        public String getEmbargo () {
            return embargo;
        }

        public void setEmbargo (String embargo) {
            this.embargo = embargo;

        }

        public String getRenting () {
            return renting;
        }

        public void setRenting (String renting) {

            this.renting = renting ;
        }

        public String getBajaDefinitiva () {
            return bajaDefinitiva;
        }

        public void setBajaDefinitiva (String bajaDefinitiva) {
            this.bajaDefinitiva = bajaDefinitiva;
        }

        public String getBajaTemporal () {
            return bajaTemporal;
        }

        public void setBajaTemporal (String bajaTemporal) {
            this.bajaTemporal = bajaTemporal;

        }

    }

    public boolean isPersonaJuridica() {
        return isPersonaJuridica;
    }

    public void setIsPersonaJuridica(boolean personaJuridica) {
        isPersonaJuridica = personaJuridica;
    }

    public void setCodMarca(String codMarca) {
        this.codMarca = codMarca;
    }

    public String getCodMarca() {
        return codMarca;
    }

    /**
     * Reads fechaFin of the last filed ITV, not the value that setFechaItvControl stores.
     */
    public String getFechaItvControl() {
        return UtilsDgt.getUltimItv(itvs).getFechaFin();
    }

    /**
     * Clears the ITV alert when a non-empty date converted by UiDate lies before now. A later date
     * does not set the flag back to true.
     */
    public void setFechaItvControl(String fecha) {
        if (fecha.length() > 0) {
            if (UtilsDgt.IsDgtDateLessThanNow(UtilsDgt.UiDate(fecha)))
                alertas.setItvCorrecto(false);
        }
        // Stored even for an empty input, after passing through UiDate.
        fechaItvControl = UtilsDgt.UiDate(fecha);
    }

    public Boolean getExportarVehicle() {
        return isExportarVehicle;
    }

    public void setExportarVehicle(Boolean exportarVehicle) {
        isExportarVehicle = exportarVehicle;
    }

    public Boolean getExportarPersona() {
        return isExportarPersona;
    }

    public void setExportarPersona(Boolean exportarPersona) {
        isExportarPersona = exportarPersona;
    }

    public void setTitularCodiPostal(String codiPostal) {
        titularCodiPostal = codiPostal;
    }

    public void setTitularMunicipio(String municipio) {
        titularMunicipio = municipio;
    }

    public void setTitularVia(String via) {
        titularVia = via;
    }

    public void setTitularNumertoVia(String numertoVia) {
        titularNumeroVia = numertoVia;
    }

    public void setTitularPueblo(String pueblo) {
        titularPueblo = pueblo;
    }

    public void setTitularEscalera(String escalera) {
        titularEscalera = escalera;
    }

    public void setTitularPuerta(String puerta) {
        titularPuerta = puerta;
    }

    public void setTitularPlanta(String planta) {
        titularPlanta = planta;
    }

    public String getTitularCodiPostal() {
        return titularCodiPostal;
    }

    public String getTitularMunicipio() {
        return titularMunicipio;
    }

    public String getTitularVia() {
        return titularVia;
    }

    public String getTitularNumeroVia() {
        return titularNumeroVia;
    }

    /**
     * Falls back to the general municipio field. That field may hold the vehicle's municipality
     * when setVehiculoMunicipio filled it while it was empty.
     */
    public String getTitularPueblo() {
        if (titularPueblo.length() == 0)
            return municipio;
        return titularPueblo;
    }

    public String getTitularEscalera() {
        return titularEscalera;
    }

    public String getTitularPuerta() {
        return titularPuerta;
    }

    public String getTitularPlanta() {
        return titularPlanta;
    }

    public String getTitularPortal() {
        return titularPortal;
    }

    public void setTitularPortal(String titularPortal) {
        this.titularPortal = titularPortal;
    }

    public String getTitularTipoVia() {
        return titularTipoVia;
    }

    public void setTitularTipoVia(String titularTipoVia) {
        this.titularTipoVia = titularTipoVia;
    }

    /**
     * Only "S" turns renting on. Any other value leaves the flag unchanged, so it cannot reset it,
     * and a null tag throws.
     */
    public void setRenting(String tag ) {
        if (tag.equals("S"))
            this.isRenting = true;
    }

    public  boolean isRenting() {
        return isRenting;
}

    /**
     * Creates the lessee if none is open, so the ID may come before or after fechaInicio.
     */
    public void setArrendatarioIDdocumento (String IDdocumento) {
        if (arrendatario == null)
            arrendatario = new Arrendatario();
        // Checks the characters at positions 1 to 8, so an ID shorter than 9 characters throws
        // StringIndexOutOfBoundsException. For "B12345678" the slice is "12345678", and for
        // "12345678Z" it is "2345678Z". When isNumeric returns true, the lessee is marked as not a
        // natural person.
        if (Utilities.isNumeric(IDdocumento.substring(1,9)))
            arrendatario.isPersonaFisica= false;
        else
            arrendatario.isPersonaFisica = true;

        arrendatario.setIDdocumento(IDdocumento);
    }

    /**
     * Always starts a fresh lessee. Any open one that filiacion has not filed yet is dropped, so
     * fechaFin must open each record.
     */
    public void setArrendatarioFechaFin (String fechaFin) {
        if (arrendatarios == null)
            arrendatarios = new ArrayList<DGT.Arrendatario> ();
        // This replaces the open lessee even when the ID or the start date was already set on it.
        arrendatario = new Arrendatario();
        arrendatario.setFechaFin(fechaFin);
    }

    /**
     * Filiacion closes the record: it files the lessee and clears it, so values arriving
     * afterwards go into a new one.
     */
    public void setArrendatarioFilacion (String filacion) {
        if (arrendatario == null)
            arrendatario = new Arrendatario();
        arrendatario.setFiliacion(filacion);
        if (arrendatarios == null)
            arrendatarios = new ArrayList<DGT.Arrendatario> ();
        arrendatarios.add (arrendatario);
        arrendatario = null;
    }

    /**
     * Creates the lessee if none is open. A start date after filiacion therefore begins a new
     * record.
     */
    public void setArrendatarioFechaInicio (String fechaInicio) {
        if (arrendatario == null)
            arrendatario = new Arrendatario();
        arrendatario.setFechaInicio(fechaInicio);
    }

    public void setNombreEmpresa(String nombreEmpresa) {
        this.nombreEmpresa = nombreEmpresa;
    }

    public void setCifEmpresa(String cifEmpresa) {
        this.cif = cifEmpresa;
    }

    /**
     * Joins the holder's street parts and adds only the non-empty optional parts, in a fixed
     * order, then the postcode. For tipo "T", via "V", number "5", escalera "2" and postcode "C",
     * with the other optional parts empty, the result is "T V, 5,Escalera:2, C"; there is no space
     * before the first label.
     */
    public String getPersonaAdressa() {
        String adressa = titularTipoVia + " " + titularVia + ", " + titularNumeroVia + ",";
        if (getTitularPortal().length() > 0)
            adressa = adressa + "Portal:" + getTitularPortal() + ", ";
        if (getTitularEscalera().length() > 0)
            adressa = adressa + "Escalera:" + getTitularEscalera() + ", ";
        if (getTitularPuerta().length() > 0)
            adressa = adressa + "Puerta:" + getTitularPuerta() + ", ";
        // Uses getTitularPueblo, so an empty titularPueblo prints the general municipio under the
        // label Pueblo.
        if (getTitularPueblo().length() > 0)
            adressa = adressa + "Pueblo:" + getTitularPueblo() + ", ";
        if (getTitularMunicipio().length() > 0)
            adressa = adressa + "Municipio:" + getTitularMunicipio() + ", ";
        // The province is the owner's general provinciaDescripcion; there is no titular-specific
        // province field.
        if (getProvinciaDescripcion().length() > 0)
            adressa = adressa + "Provincia:" + getProvinciaDescripcion() + ", ";
        // The postcode is appended unconditionally, so an empty postcode leaves the trailing ", "
        // of the last part.
        return adressa + titularCodiPostal;
    }

    /**
     * fechaFin comes from setFechaFinItv, which opens the entry, and fechaItv comes from
     * setFechaItv, which files it. Both dates pass through UiDate when they are non-empty.
     */
    public static class ITV {
        String fechaItv="";
        String fechaFin="";

        public ITV () {

        }

        public String getFechaItv() {
            return fechaItv;
        }

        public void setFechaItv(String fechaItv) {

            this.fechaItv = fechaItv;
        }

        public String getFechaFin() {
            return fechaFin;
        }

        public void setFechaFin(String fechaFin) {
            this.fechaFin = fechaFin;
        }

    }

    /**
     * Filled by setListaPermisosVigentes from fechaFin, codigo and fechaInicio tags; both dates
     * pass through UiDate.
     */
    public static class PermisoVigente {
        String fechaFin="";
        String fechaInicio="";
        String tipoPermiso="";

        public PermisoVigente () {

        }

        public String getFechaFin() {
            return fechaFin;
        }

        public void setFechaFin(String fechaFin) {
            this.fechaFin = fechaFin;
        }

        public String getFechaInicio() {
            return fechaInicio;
        }

        public void setFechaInicio(String fechaInicio) {
            this.fechaInicio = fechaInicio;
        }

        public String getTipoPermiso() {
            return tipoPermiso;
        }

        public void setTipoPermiso(String tipoPermiso) {
            this.tipoPermiso = tipoPermiso;
        }
    }


    /**
     * Dates arrive already converted by UiDate through DGT's setters. DGT reads descripcion
     * directly in getCompanyaDeSeguro, and other code reads it through getSeguroDescripcion.
     */
    public static class Seguro {
        String fechaInicio="";
        String descripcion = "";
        String fechaFin="";


        public Seguro () {

        }

        public String getFechaInicio() {
            return fechaInicio;
        }

        public void setFechaInicio(String fechaInicio) {
           this.fechaInicio = fechaInicio;
        }

        public String getSeguroDescripcion() {
                return descripcion;
    }

        public void setSeguroDescripcion(String seguroDescripcion) {
                this.descripcion = seguroDescripcion;
    }

        public String getFechaFin() {
                return fechaFin;
    }

        public void setFechaFin(String fechaFin) {
                this.fechaFin = fechaFin;
    }
}
}
