/*
 * Holds the selected printer's MAC, name and connection settings. setPrinter stores the MAC and
 * name and derives the rest. portName becomes "BT:" followed by the MAC, paperSize becomes 576,
 * portSetting becomes "mini", and the virtual flag becomes true. The result is the same whether or
 * not the name contains "Star".
 */
package com.android.SOM_PDA.Printers.Entities;

public class PrinterDades {

    // -----------------------------------------------------------------------------------
    private String mac = "";
    private String name = "";
    private String portSetting = "";
    private String portName = "";
    private int paperSize = 0;
    private Boolean isImpresVirtual = false;


    // -----------------------------------------------------------------------------------
    public Boolean getImpresVirtual() {
        return isImpresVirtual;
    }

    public void setImpresVirtual(Boolean setImpresVirtual) {
        this.isImpresVirtual = setImpresVirtual;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getPortSetting() {
        return portSetting;
    }

    public String getPortName() {
        return portName;
    }

    public int getPaperSize() {
        return paperSize;
    }


    public void setPrinter(String mac, String name) {
        this.mac = mac;
        this.name = name;

        // name must not be null, or contains throws before any setting is assigned.
        if(name.contains("Star")) {
            this.paperSize = 576;
            this.portName  = "BT:" + mac;
            this.portSetting = "mini";
            this.isImpresVirtual = true;
        }
        else {
            this.paperSize = 576;
            this.portName  = "BT:" + mac;
            this.portSetting = "mini";
            this.isImpresVirtual = true;

        }
    }
}
