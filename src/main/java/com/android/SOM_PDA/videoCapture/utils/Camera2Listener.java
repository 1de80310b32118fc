package com.android.SOM_PDA.videoCapture.utils;

import android.hardware.camera2.CameraAccessException;

import java.io.IOException;

/**
 * Interface para escuchar las causas por las que la camara2 puede fallar o no estar disponible-
 */

public interface Camera2Listener {

    /**
     * Each callback reports one cause that left the camera unusable. A configuration failure
     * carries no exception.
     */
    void onCameraException(CameraAccessException e);

    void onIOException(IOException e);

    void onInterruptedException(InterruptedException e);

    void onNullPointerException(NullPointerException e);

    void onConfigurationFailed();

}
