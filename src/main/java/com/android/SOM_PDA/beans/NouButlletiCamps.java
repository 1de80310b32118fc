/*
 * Builds a fixed, ordered list of column-and-table name pairs when constructed and hands that list
 * out through getNouButlletiCamps. Each pair is a NouButlletiCampsModel made by
 * addNouButlletiCamps, which takes the column first and the table second. The same column can
 * appear under more than one table, as REFERENCIAINTEGRACION does for NONOTI and AGENT, so only
 * the pair, not the column name alone, identifies an entry. Most entries name INSTIPARAMETRES; the
 * rest name DETINFRAC, NONOTI, AGENT, APARAT or MATRICULES_ESPECIALS.
 */
package com.android.SOM_PDA.beans;

import java.util.ArrayList;
import java.util.List;

public class NouButlletiCamps
{
    private List<NouButlletiCampsModel> nouButlletiCamps;

    public NouButlletiCamps()
    {
        // The list is filled in the order of the calls below, and anyone iterating it sees that
        // same order.
        nouButlletiCamps = new ArrayList<NouButlletiCampsModel>();

        this.addNouButlletiCamps("IPRHASTA", "DETINFRAC");
        this.addNouButlletiCamps("ALIAS_GRUA", "DETINFRAC");
        this.addNouButlletiCamps("ALIAS_SOMOCR", "DETINFRAC");
        // This column appears in two entries, once with NONOTI and once with AGENT as the table.
        this.addNouButlletiCamps("REFERENCIAINTEGRACION", "NONOTI");
        this.addNouButlletiCamps("REFERENCIAINTEGRACION", "AGENT");
        this.addNouButlletiCamps("APAMARGERRNOM", "APARAT");
        this.addNouButlletiCamps("DESCRIPCION", "MATRICULES_ESPECIALS");
        this.addNouButlletiCamps("RETIRADA_GRUA", "INSTIPARAMETRES");
        this.addNouButlletiCamps("ID_GOOGLE", "INSTIPARAMETRES");
        this.addNouButlletiCamps("SOM_XLT_ZIP", "INSTIPARAMETRES");
        this.addNouButlletiCamps("VERSIO_SOMXLT", "INSTIPARAMETRES");
        this.addNouButlletiCamps("IMG_PDF", "INSTIPARAMETRES");
        this.addNouButlletiCamps("VER_OCR", "INSTIPARAMETRES");
        this.addNouButlletiCamps("VISUAL_COLOR_DENUNCIAR_ZB", "INSTIPARAMETRES");
        this.addNouButlletiCamps("PDAS_PARATS", "INSTIPARAMETRES");
        this.addNouButlletiCamps("PDAS_SIN_OCR", "INSTIPARAMETRES");
        this.addNouButlletiCamps("VER_VISOR_CERCADOR_ZB", "INSTIPARAMETRES");
        this.addNouButlletiCamps("REDONDEODESCOMPTE", "INSTIPARAMETRES");
        this.addNouButlletiCamps("INSTRUCTOR_ZB", "INSTIPARAMETRES");
        this.addNouButlletiCamps("INTERCANVI_IMPRESORES", "INSTIPARAMETRES");
        this.addNouButlletiCamps("OPC_ADDFOTOS", "INSTIPARAMETRES");
        this.addNouButlletiCamps("CERCADOR_MOSTRA_IMPORT", "INSTIPARAMETRES");
        this.addNouButlletiCamps("MENU_DELTACAR", "INSTIPARAMETRES");
        this.addNouButlletiCamps("OPC_AGENT_ALFANUMERIC", "INSTIPARAMETRES");
        this.addNouButlletiCamps("OPC_ALARM", "INSTIPARAMETRES");
        this.addNouButlletiCamps("INST_APPS", "INSTIPARAMETRES");
        this.addNouButlletiCamps("RECUP_FOTOS", "INSTIPARAMETRES");
        this.addNouButlletiCamps("ORIGIN_RESIDENTS", "INSTIPARAMETRES");
        this.addNouButlletiCamps("OPC_AVISOS", "INSTIPARAMETRES");
        this.addNouButlletiCamps("ZB_TEMP_ANUL_ADD", "INSTIPARAMETRES");
        this.addNouButlletiCamps("AGENT_CHANGE_NAME", "INSTIPARAMETRES");
        this.addNouButlletiCamps("TXT_DEN_ZB_NO_ANULABLE", "INSTIPARAMETRES");
        this.addNouButlletiCamps("URL_CONSULTA_MATRICULA", "INSTIPARAMETRES");
        this.addNouButlletiCamps("OPC_VALTICKET_IMPRIMIR", "INSTIPARAMETRES");
        this.addNouButlletiCamps("MATRICULA_GRANDE", "INSTIPARAMETRES");
        this.addNouButlletiCamps("QR_Lector", "INSTIPARAMETRES");
        this.addNouButlletiCamps("HORAS_ANULACION", "INSTIPARAMETRES");
        this.addNouButlletiCamps("OPC_NO_MODIF_INFRAC", "INSTIPARAMETRES");
        this.addNouButlletiCamps("NUM_CARRER_INFRACCIO", "INSTIPARAMETRES");
        this.addNouButlletiCamps("PATRO_ZONAS_DESCARREGA", "INSTIPARAMETRES");
        this.addNouButlletiCamps("DENUNCIAS_POR_AREA", "DETINFRAC");
        this.addNouButlletiCamps("OBSERVACIO_OBLIGATORIA", "DETINFRAC");
        this.addNouButlletiCamps("OPC_MANIPUL_DESC_INFRAC", "INSTIPARAMETRES");
        this.addNouButlletiCamps("OPC_OBSERVACIO_OBLIGATORI", "INSTIPARAMETRES");
        this.addNouButlletiCamps("PATRO_VALIDAR_MATRICULA", "INSTIPARAMETRES");
        this.addNouButlletiCamps("OPC_VALIDA_MASINFO", "INSTIPARAMETRES");
        this.addNouButlletiCamps("GRABAR_VIDEO", "INSTIPARAMETRES");
        this.addNouButlletiCamps("OPC_ACEPTACION_GRUA_POLICIA_PDA", "INSTIPARAMETRES");
    }

    /**
     * Returns the live list, not a copy. A caller that adds or removes entries changes the list
     * for every later reader of this instance.
     */
    public List<NouButlletiCampsModel> getNouButlletiCamps()
    {
        return nouButlletiCamps;
    }

    /**
     * The column comes first and the table second. Swapping them records the pair the wrong way
     * round, with no error raised.
     */
    private void addNouButlletiCamps(String column, String table)
    {
        nouButlletiCamps.add(new NouButlletiCampsModel().setCamp(column, table));
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing NouButlletiCamps;
     * addNouButlletiCamps creates them from inside that instance. Both fields stay null until set.
     */
    public class NouButlletiCampsModel
    {
        private String table;
        private String column;

        public String getTable()
        {
            return table;
        }


        public void setTable(String table)
        {
            this.table = table;
        }


        public String getColumn()
        {
            return column;
        }


        public void setColumn(String column)
        {
            this.column = column;
        }

        /**
         * Sets both names in one call and returns this, so creation and setup fit in a single
         * expression.
         */
        public NouButlletiCampsModel setCamp(String column, String table)
        {
            this.column = column;
            this.table = table;

            return this;
        }
    }
}
