/*
 * Displays the photo whose path GalleryFragment stored in PropostaCarSingleton in a zoomable view,
 * and closes at once when no path is set.
 */
package com.android.SOM_PDA.PropostaCar.CommonFragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.android.SOM_PDA.PropostaCar.PropostaCarSingleton;
import com.android.SOM_PDA.utilities.ZoomFunctionality;

public class ZoomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 decodes the photo at half its width and half its height, a quarter of the
        // pixels, and zoom is then capped at 4x.
        options.inSampleSize = 2;

        if(PropostaCarSingleton.getInstance().getFotoActual() != null)
        {
            Bitmap bitmap = BitmapFactory.decodeFile(PropostaCarSingleton.getInstance().getFotoActual(), options);

            ZoomFunctionality view = new ZoomFunctionality(this);
            view.setImageBitmap(bitmap);
            view.setMaxZoom(4f);
            setContentView(view);
        }
        else
        {
            this.finish();
        }


    }
}
