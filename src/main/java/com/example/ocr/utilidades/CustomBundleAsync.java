/*
 * Hands a string pair from a sender to the single registered receiver through a shared singleton,
 * calling it at once on the caller's thread.
 */
package com.example.ocr.utilidades;

import androidx.core.util.Pair;

public class CustomBundleAsync {

    private static CustomBundleAsync customBundleAsync =null;

    private CustomBundleAsyncListener listener;

    public interface CustomBundleAsyncListener{
        void passDataObject(Pair<String,String> objet);
    }

    private CustomBundleAsync(){}

    public static CustomBundleAsync getInstance(){
        if(customBundleAsync ==null){
            customBundleAsync =new CustomBundleAsync();
        }
        return customBundleAsync;
    }

    /**
     * Replaces any earlier listener; only the last one set is called.
     */
    public void setListener(CustomBundleAsyncListener lis){
        listener=lis;
    }

    /**
     * setListener must be called first; the listener runs before this method returns.
     */
    public void setNewObjectTransfer(Pair<String,String> obj){
        listener.passDataObject(obj);
    }
}
