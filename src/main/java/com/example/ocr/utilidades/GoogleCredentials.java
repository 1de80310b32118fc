/*
 * A process-wide flag recording whether an account was validated; it reads false until
 * setAccountalidation changes it.
 */
package com.example.ocr.utilidades;

public class GoogleCredentials {

    private static GoogleCredentials instance= null;

    private Boolean accountValid = false;

    private GoogleCredentials(){

    }

    public static GoogleCredentials getInstance(){
        if(instance==null){
            instance = new GoogleCredentials();
        }
        return instance;
    }

    public void setAccountalidation(Boolean validated){
        accountValid=validated;
    }

    public Boolean isAccountValidated(){
        return accountValid;
    }

}
