package com.android.SOM_PDA;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.SOM_PDA.utilities.ZoomFunctionality;

/**
 * Shows one photo of the gallery full screen, with pinch zoom. The file path comes in the
 * "imageName" extra; without it, or when the file cannot be decoded, the screen closes at once.
 */
public class FullImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String imageName = getIntent().getStringExtra("imageName");
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imageName)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and height, as the proposal photos are shown.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(imageName, options);
        }

        if (bitmap == null) {
            finish();
            return;
        }

        ZoomFunctionality view = new ZoomFunctionality(this);
        view.setImageBitmap(bitmap);
        view.setMaxZoom(4f);
        setContentView(view);
    }
}
