/*
 * Shares one lazily created holder of an Institucio. getInstitucio creates an empty Institucio on
 * first use, so callers never receive null. resetInstitucion replaces the held object with a fresh
 * one.
 */
package com.android.SOM_PDA;

import com.beans.Institucio;

public class SingletonInstitucion{
    private static SingletonInstitucion instance;

    private SingletonInstitucion(){
    }

    private Institucio institucio=null;

    public static SingletonInstitucion getInstance(){
        if(instance==null){
            instance= new SingletonInstitucion();
        }

        return instance;
    }

    public void resetInstitucion(){
        this.institucio=new Institucio();
    }

    public Institucio getInstitucio() {

        if( institucio == null )
            institucio = new Institucio();

        return institucio;
    }

    private void setInstitucio(Institucio institucio) {
        this.institucio = institucio;
    }

}
