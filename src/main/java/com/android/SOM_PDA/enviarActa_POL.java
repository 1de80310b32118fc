/*
 * Activity that only inflates the enviar_acta layout when created and adds no further behaviour.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

public class enviarActa_POL extends Activity
{
    ListView listView;

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.enviar_acta);
    }
}
