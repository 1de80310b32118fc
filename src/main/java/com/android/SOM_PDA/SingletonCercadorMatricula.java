/*
 * Holds a lazily created shared instance with the mat string, a saved copy in temp_mat, and pais.
 * Clearing mat through setMat("") or reset() also clears pais. temp_mat changes only through
 * setTemp_mat or addMatToTempMat.
 */
package com.android.SOM_PDA;

public class SingletonCercadorMatricula {
    private static SingletonCercadorMatricula ourInstance ;

    private String mat="";
    private String temp_mat="";
    private String pais;

    public String getMat() {
        return mat;
    }

    public void setMat(String mat) {
        this.mat = mat;

        // Only an empty value clears pais; a null mat would throw here.
        if(mat.equals(""))
            pais="";
    }

    private SingletonCercadorMatricula() {
    }

    public String getTemp_mat() {
        return temp_mat;
    }

    public void setTemp_mat(String temp_mat) {
        this.temp_mat = temp_mat;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public static SingletonCercadorMatricula getInstance(){
        if(ourInstance==null)
            ourInstance= new SingletonCercadorMatricula();

        return ourInstance;
    }

    public void reset(){
        mat="";
        pais="";
    }

    public void addMatToTempMat(){
        temp_mat=mat;
    }
}
