package com.android.SOM_PDA.DeltaCar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.android.SOM_PDA.utilities.ZoomFunctionality;

/**
 * Full-screen zoomable view of the DeltaCar photo the gallery shows at the moment
 * (SingletonTasquesDeltaCar.getFileFotoActual). It closes at once when there is none.
 */
public class ZoomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at half width and height, for example 4000x3000 becomes 2000x1500.
        options.inSampleSize = 2;

        String fotoActual = SingletonTasquesDeltaCar.getInstance().getFileFotoActual();
        if (fotoActual != null)
        {
            Bitmap bitmap = BitmapFactory.decodeFile(fotoActual, options);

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
