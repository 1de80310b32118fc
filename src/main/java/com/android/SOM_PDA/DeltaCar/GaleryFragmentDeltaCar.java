/*
 * Shows the photos stored on disk for one DeltaCar task, one at a time, with left and right arrow
 * buttons to step through them. The task is the one SingletonTasquesDeltaCar marks for photo
 * display, or the first task in its list when none is marked. Its photos are the files in a folder
 * named after the task code under the session's photo root. Each time a photo is shown, its
 * absolute path is stored in the singleton through setFileFotoActual. The fileindex field is the
 * position shared by the arrow listeners.
 */
package com.android.SOM_PDA.DeltaCar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;

import com.SessionSingleton;
import com.android.SOM_PDA.R;
import com.beans.TascaDeltaCar;

import java.io.File;
import java.util.List;

/**
 * Fragment that shows the photos of a DeltaCar task, one at a time, with arrows to browse them.
 */
public class GaleryFragmentDeltaCar extends Fragment {

    private Context mContext;
    /**
     * Half opacity for both arrow buttons, so the photo stays visible under them.
     */
    private static float ALFA = (float) 0.5;
    private Bitmap myBitmap;
    /**
     * Index into the folder's file array of the photo on screen; it starts at 0, the right arrow
     * raises it and the left arrow lowers it.
     */
    private int fileindex = 0 ;
    private List<TascaDeltaCar> ltdc;
    private GestureDetectorCompat mDetector;

    /* ************************************** Override Block */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.galery_fragment_delta_car, container, false);
        ImageView iv = (ImageView)rootView.findViewById(R.id.iv_delta_car);
        ImageButton iv_arrow_left = rootView.findViewById(R.id.iv_arrow_left);
        ImageButton iv_arrow_right = rootView.findViewById(R.id.iv_arrow_right);
        ImageButton iv_btn_transparent = (ImageButton)rootView.findViewById(R.id.iv_btn_transparent);
        // Both arrows start hidden. The right arrow appears only when the folder holds more than
        // one file, and the left arrow only after the first step forward.
        iv_arrow_left.setVisibility(View.INVISIBLE);
        iv_arrow_right.setVisibility(View.INVISIBLE);

        iv_arrow_left.setAlpha (ALFA);
        iv_arrow_right.setAlpha (ALFA);

        // Tapping the transparent button starts ZoomActivity with no extras; the current photo
        // path is kept only in the singleton value set by setFileFotoActual.
        iv_btn_transparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast needs the host activity to be a DeltaCarNotificacions; any other host
                // throws ClassCastException here.
                Intent intent = new Intent((DeltaCarNotificacions)getActivity(),ZoomActivity.class);
                startActivity(intent);

            }
        });

        ltdc = SingletonTasquesDeltaCar.getInstance().getTasckDeltaCar();
        TascaDeltaCar taskFotos = SingletonTasquesDeltaCar.getInstance().getTascaMostraFotos();
        // When no task is marked for photos, the first task is used. With an empty list taskFotos
        // stays null and the block below is skipped.
        if(taskFotos == null && ltdc.size()>0) taskFotos =ltdc.get(0);
        if(ltdc.size()>0) {
            String idImage = taskFotos.getCodi();
            String url = SessionSingleton.getInstance().getSession().getArrelFotosDC();
            // The root and the task code are joined with no separator, so the root must end with
            // one: root "R/" and code "123" give "R/123/".
            String dirPath = url + idImage + "/";
            File directory = new File(dirPath);
            if (directory.exists() && directory.isDirectory()) {
                // File.listFiles gives no guaranteed order, so the browsing order depends on the
                // file system.
                File[] files = directory.listFiles();
                if (files.length > 0) {
                    // The first photo shown is at fileindex, which is 0 when the view is first
                    // created.
                    Bitmap myBitmap = BitmapFactory.decodeFile(files[fileindex].getAbsolutePath());
                    SingletonTasquesDeltaCar.getInstance().setFileFotoActual(files[fileindex].getAbsolutePath());
                    iv.setImageBitmap(myBitmap);
                    if (files.length > 1){
                        iv_arrow_right.setVisibility(View.VISIBLE);
                        iv_arrow_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each right tap advances one file. When the index reaches
                                // length-1 the right arrow is hidden: with 3 files, 0 to 1 keeps
                                // it and 1 to 2 hides it.
                                if (fileindex < files.length) {
                                    fileindex++;
                                    Bitmap myBitmap = BitmapFactory.decodeFile(files[fileindex].getAbsolutePath());
                                    SingletonTasquesDeltaCar.getInstance().setFileFotoActual(files[fileindex].getAbsolutePath());
                                    iv.setImageBitmap(myBitmap);
                                    iv_arrow_right.setVisibility(View.VISIBLE);
                                    if (fileindex == files.length-1){
                                        iv_arrow_right.setVisibility(View.GONE);

                                    }
                                    iv_arrow_left.setVisibility(View.VISIBLE);
                                    // The left listener is attached again on every right tap, so
                                    // the left arrow works only after a first step forward. It
                                    // uses the same files array and fileindex.
                                    iv_arrow_left.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // A left tap steps back while the index is above 0.
                                            // Reaching 0 hides the left arrow and leaves the right
                                            // one visible.
                                            if (fileindex > 0) {
                                                fileindex--;
                                                Bitmap myBitmap = BitmapFactory.decodeFile(files[fileindex].getAbsolutePath());
                                                SingletonTasquesDeltaCar.getInstance().setFileFotoActual(files[fileindex].getAbsolutePath());
                                                iv.setImageBitmap(myBitmap);
                                                iv_arrow_left.setVisibility(View.VISIBLE);
                                                // After going back there is always a next photo
                                                iv_arrow_right.setVisibility(View.VISIBLE);
                                                if (fileindex == 0) {
                                                    iv_arrow_left.setVisibility(View.GONE);
                                                    iv_arrow_right.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        }
                    }
            }

        }
        return rootView;
    }

    @Override
    public void onStart( ){
        // Exceptions from onStart are only logged, under the tag "MAP".
        try {
            super.onStart();

        } catch (Exception ex) {
            Log.e("MAP", "onStart() " + ex.getMessage().toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
