/*
 * Keeps string values in one static map behind a lazily created singleton. put and get both use
 * that static map, so every caller shares the same entries. getInstance has no synchronization,
 * and get returns null for an absent key.
 */
package com.android.SOM_PDA;

import java.util.HashMap;
import java.util.Map;

public class VariablesGlobals{

    public static Map<String,String> global = new HashMap<String,String>();
    
    private static VariablesGlobals instance = null;
    
    private VariablesGlobals() {
    }
    
    public static VariablesGlobals getInstance() {
    
        if (instance == null) {
            instance = new VariablesGlobals();
        }
        return instance;
    
    }      
    
    public void put(String clau, String valor){
    	global.put(clau, valor);
    }

    public String get(String clau){    	
    	try  {  	
    		return global.get(clau);
    	}
    	catch (Exception ex) {
    		
			return "";
    	}
    }    
    
}
