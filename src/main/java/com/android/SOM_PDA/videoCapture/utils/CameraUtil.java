/*
 * Static helpers for Camera2 setup: choosing a video size, checking runtime permissions and
 * turning a display rotation into degrees for the back or front camera. The helpers share no
 * state, so they can be called in any order.
 */
package com.android.SOM_PDA.videoCapture.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.util.Size;
import android.view.Surface;

import androidx.core.app.ActivityCompat;

public class CameraUtil {

    /**
     * Returns the first size in array order whose width equals height*4/3 in integer arithmetic
     * and is at most 720, such as 720x540 or 640x480. Otherwise it returns the last entry, and an
     * empty array throws ArrayIndexOutOfBoundsException.
     */
    public static Size chooseVideoSize(Size[] choices) {

        for (Size size : choices) {

            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= 720) { //ONLY 3·4 orientation
                return size;
            }
        }
        return choices[choices.length - 1];
    }


    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String[] permissions) {

        for (String permission : permissions) {
            return true;
        }
        return false;
    }


    /**
     * Stops at the first permission that is not granted, and an empty array returns true.
     */
    public static boolean hasPermissionsGranted(Activity activity, String[] permissions) {

        for (String permission : permissions) {

            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     *
     * @param rotation 旋转角度
     * @param mIsFacingFront 是否为前置摄像头
     * @return orientation in degrees
     */
    public static int getOrientation(int rotation, boolean mIsFacingFront) {

        // Both tables are a fixed offset minus the rotation in degrees, modulo 360. The offset is
        // 270 for the front camera, so ROTATION_90 gives 180, and 90 for the back, so ROTATION_90
        // gives 0. Rotation values outside the four constants return 0.
        if (mIsFacingFront) {

            switch (rotation) {

                case Surface.ROTATION_0:

                    return 270;

                case Surface.ROTATION_90:

                    return 180;

                case Surface.ROTATION_180:

                    return 90;

                case Surface.ROTATION_270:

                    return 0;

            }

        } else {

            switch (rotation) {

                case Surface.ROTATION_0:

                    return 90;

                case Surface.ROTATION_90:

                    return 0;

                case Surface.ROTATION_180:

                    return 270;

                case Surface.ROTATION_270:

                    return 180;
            }
        }
        return 0;
    }
}
