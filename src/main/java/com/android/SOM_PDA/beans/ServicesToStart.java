/*
 * Provides a list of service names that starts with the single entry "somintec.som_tracking".
 * getServicesToStart returns the live list, so changes made by callers persist.
 */
package com.android.SOM_PDA.beans;

import java.util.ArrayList;
import java.util.List;

public class ServicesToStart
{
    private List<String> arr;
    public ServicesToStart()
    {
        arr = new ArrayList<String>();
        arr.add("somintec.som_tracking");
    }

    public List<String> getServicesToStart()
    {
        return arr;
    }
}
