/*
 * Holds the state for one print job, kept in SingletonImpressioDPPObject. Callers set the
 * configuration: type, cancellation code and entity, pagcodibarres, anulcodibarres and modalitat.
 * The HelperPrinterObject classes then read that configuration and write the derived flags:
 * barcode, plate, convivencia, payment barcode and footer. getAnulcodibarres and getReferenciaPago
 * replace a null with a default the first time they are read. The inner TallTemplate turns a
 * "start%%stop" string into two integers.
 */
package com.android.SOM_PDA.Printers.Refactor;

public class ImpressioDPPObject {

    /**
     * Splits the two numbers in a TallTemplate string, such as "3%%10".
     */
    private static final String SEPARATOR = "%%";


    // -------------------------------------------
    private int printerObjectType;
    private String codianulacio;
    private String entitatAnulacio;
    private boolean noprintRotulAnul;
    /**
     * Boxed value that stays null until it is set. The helpers unbox it, so it must be set before
     * any helper runs.
     */
    private Integer pagcodibarres;
    private String anulcodibarres;
    /**
     * Null until setTallAnulcodibarres builds it.
     */
    public TallTemplate tallTemplate;
    private String modalitat;
    private boolean isClauCurt;
    private boolean isConvivencia2 = false;

    private boolean isCanPrintBarcode = false;
    private boolean isMatricula = false;
    private boolean isConvivencia = false;
    private boolean isBarresPagament = false;
    private boolean isTextPeu = false;
    private String referenciaPago = "";

    public int getPrinterObjectType() {
        return printerObjectType;
    }

    public void setPrinterObjectType(int printerObjectType) {
        this.printerObjectType = printerObjectType;
    }

    public String getCodianulacio() {
        return codianulacio;
    }

    public void setCodianulacio(String codianulacio) {
        this.codianulacio = codianulacio;
    }

    public String getEntitatAnulacio() {
        return entitatAnulacio;
    }

    public void setEntitatAnulacio(String entitatAnulacio) {
        this.entitatAnulacio = entitatAnulacio;
    }

    public void setNoprintRotulAnul(boolean val) {
        this.noprintRotulAnul = val;
    }

    public boolean isNoprintRotulAnul() {
        return this.noprintRotulAnul;
    }

    public void setPagcodibarres(Integer pagcodibarres) {
        this.pagcodibarres = pagcodibarres;
    }

    public Integer getPagcodibarres() {
        return this.pagcodibarres;
    }

    public void setAnulcodibarres(String anulcodibarres) {
        this.anulcodibarres = anulcodibarres;
    }

    public String getAnulcodibarres() {

        // Stores "0" back into the field, so later reads also return "0".
        if (this.anulcodibarres == null)
            this.anulcodibarres = "0";

        return this.anulcodibarres;
    }

    public void setModalitat(String modalitat) { this.modalitat = modalitat; }
    public String getModalitat() { return this.modalitat; }

    public void setIsClauCurt(boolean isClauCurt) { this.isClauCurt = isClauCurt; }
    public boolean isClauCurt() { return this.isClauCurt; }

    public void setIsCanPrintBarcode(Boolean isCanPrintBarcode) { this.isCanPrintBarcode = isCanPrintBarcode; }
    public boolean isCanPrintBarcode() { return this.isCanPrintBarcode; }

    public boolean isMatricula() { return this.isMatricula; }
    public void setIsMatrucula(boolean isMatricula) { this.isMatricula = isMatricula; }

    public void setIsConvivencia(boolean isConvivencia) { this.isConvivencia = isConvivencia; }
    public boolean isConvivencia() { return isConvivencia; }

    public void setBarresPagament(boolean isBarresPagament) { this.isBarresPagament = isBarresPagament; }
    public boolean isBarresPagament() { return isBarresPagament; }

    public void setTextPeu(boolean isTextPeu) { this.isTextPeu = isTextPeu; }
    public boolean isTextPeu() { return isTextPeu; }

    /**
     * Builds the template from the string argument. The anulcodibarres field is neither read nor
     * changed.
     */
    public void setTallAnulcodibarres(String anulcodibarres) {
        this.tallTemplate = new TallTemplate(anulcodibarres);
    }

    public TallTemplate getTallTemplate() {
        return this.tallTemplate;
    }

    public String getReferenciaPago() {
        // Stores "" in place of null, so a null set earlier reads back as empty.
        if(this.referenciaPago == null)
            this.referenciaPago = "";

        return referenciaPago;
    }

    public void setReferenciaPago(String referenciaPago) {
        this.referenciaPago = referenciaPago;
    }

    public class TallTemplate {

        /**
         * Example: "3%%10" gives start 3 and stop 10, "5" gives start 5 and stop -1. "abc" or null
         * fails to parse and leaves the flag false, because the exception is caught.
         */
        public TallTemplate(String anulCodiBarres) {

            this.startLetra = 0;
            this.stopLetra = 0;
            this.isTallBarcodiTemplate = false;

            try {

                if (anulCodiBarres.contains(SEPARATOR)) {
                    this.startLetra = Integer.parseInt(anulCodiBarres.substring(0, anulCodiBarres.indexOf(SEPARATOR)));
                    this.stopLetra = Integer.parseInt(anulCodiBarres.substring(anulCodiBarres.indexOf(SEPARATOR) + SEPARATOR.length()));
                }
                else {
                    this.startLetra = Integer.parseInt(anulCodiBarres);
                    this.stopLetra = -1;
                }

                // Reached only after every parse succeeds. If "3%%x" fails on its second number,
                // startLetra is already 3 but the flag stays false.
                this.isTallBarcodiTemplate = true;

            }
            catch (Exception ex) {
                this.isTallBarcodiTemplate = false;
            }
        }

        public Boolean isTallBarcodiTemplate;
        public int startLetra;
        public int stopLetra;
    }
}
