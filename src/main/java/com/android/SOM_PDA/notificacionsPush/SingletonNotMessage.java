/*
 * Keeps one process-wide object that carries the notification being answered between screens: its
 * SOM id, reply text, file names, send path, the current Notificacio and the received
 * Notificacions. The list adapter sets the id and notification before opening the reply screen.
 * setSomId resets the text, file name and path first, so values from an earlier notification do
 * not carry over. getNotificacions needs setNotficacions to have been called first.
 */
package com.android.SOM_PDA.notificacionsPush;

import java.util.List;

public class SingletonNotMessage {
       
    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance.
     */
    private static final SingletonNotMessage ourInstance = new SingletonNotMessage();
    /**
     * "0" is the value initSingleton restores, so it stands for the reset state.
     */
    private String somid = "0";
    private String newFileName = "";
    private String txt = "";
    private String strFileName = "";
    private String strPathToSend = "";
    
    // Objeto de Notificacions.java, las que han ido llegando por push
    private Notificacions notificacions;
    // Notificacio actual
    private Notificacions.Notificacio notificacio;
    
    private SingletonNotMessage() { }
           
    public String getNewFileName() {
        return newFileName;
    }

    public String getTxt() {    
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
    
    public String getStrFileName() {
        return strFileName;
    }
    
    public String getStrPathToSend() {
        return this.strPathToSend;
    }
    
    public void setStrPathToSend(String strPathToSend) {
        this.strPathToSend = strPathToSend;
    }
    
    public static SingletonNotMessage getInstance() {
        return ourInstance;
    }
    
    public void setStrFileName(String strFileName) {
        this.strFileName = strFileName;
    }
     
    /**
     * Resets somid, strFileName, strPathToSend and txt before storing the new id. newFileName and
     * the current notificacio are kept.
     */
    public void setSomId(String somid) {
        this.initSingleton();
        this.somid = somid;
    }
    
    /**
     * Resets only these four fields; newFileName, notificacions and notificacio keep their values.
     */
    private void initSingleton () {
        this.somid = "0";
        this.strFileName = "";
        this.strPathToSend = "";
        this.txt = "";
    }

    public String getSomId() {
        return this.somid;
    }
    
    public  List<Notificacions.Notificacio> getNotificacions() {
        // Delegates to the stored Notificacions object, so it throws NullPointerException if
        // setNotficacions was never called.
        return this.notificacions.getNotificacions();
    }  
    
    public void setNotficacions(Notificacions notificacions) {
        this.notificacions = notificacions;
    }    

    public Notificacions.Notificacio getNotificacio() {
        return notificacio;
    }

    public void setNotificacio(Notificacions.Notificacio notificacio) {
        this.notificacio = notificacio;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }
}
