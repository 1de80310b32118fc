/*
 * Activity that only inflates the inf_dades_acta layout when created and adds no further
 * behaviour.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

public class infDadesActa_POL extends Activity
{
    ListView listView;

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.inf_dades_acta);
    }
}
