/*
 * Shows the vehicle_acta layout and nothing more; it wires no listeners and loads no data.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

public class VehiclesActa_POL extends Activity {
	ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.vehicle_acta);        
    }

}
