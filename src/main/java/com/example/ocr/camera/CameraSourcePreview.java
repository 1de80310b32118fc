package com.example.ocr.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Vista on es veu la càmera: conté la superfície de previsualització i engega la CameraSource
 * quan la superfície ja existeix. La imatge omple tota la vista sense deformar-se; el que sobra
 * pels costats queda tallat.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private boolean startRequested = false;
    private boolean surfaceAvailable = false;
    private CameraSource cameraSource;
    private CambiosAspectRatioDelegate delegate;

    /**
     * Rep les mides de la imatge de la càmera (ja girada com es veu) i de la vista cada cop que
     * la previsualització es torna a col·locar.
     */
    public interface CambiosAspectRatioDelegate {
        void aspectRatioChanged(int cameraWidth, int cameraHeight, int screenWidth, int screenHeigt);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * Engega la càmera ara si la superfície ja existeix, o quan es creï. Amb una font null
     * s'atura la que hi havia.
     */
    public void start(CameraSource cameraSource, CambiosAspectRatioDelegate delegate) throws IOException {
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        this.delegate = delegate;
        if (this.cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    /** Atura la càmera; la font es conserva per tornar-la a engegar amb start. */
    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            startRequested = false;
            requestLayout();
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int ampladaVista = right - left;
        int alcadaVista = bottom - top;

        int ampladaCamera = ampladaVista;
        int alcadaCamera = alcadaVista;
        boolean midaCamera = cameraSource != null && cameraSource.getPreviewWidth() > 0
                && cameraSource.getPreviewHeight() > 0;
        if (midaCamera) {
            ampladaCamera = cameraSource.getPreviewWidth();
            alcadaCamera = cameraSource.getPreviewHeight();
            // Girada un quart de volta, la imatge es veu amb els costats intercanviats.
            if (cameraSource.getPreviewOrientation() % 180 != 0) {
                int tmp = ampladaCamera;
                ampladaCamera = alcadaCamera;
                alcadaCamera = tmp;
            }
        }

        int ampladaFill = ampladaVista;
        int alcadaFill = alcadaVista;
        if (ampladaCamera > 0 && alcadaCamera > 0) {
            float escala = Math.max((float) ampladaVista / ampladaCamera, (float) alcadaVista / alcadaCamera);
            ampladaFill = Math.round(ampladaCamera * escala);
            alcadaFill = Math.round(alcadaCamera * escala);
        }
        int x = (ampladaVista - ampladaFill) / 2;
        int y = (alcadaVista - alcadaFill) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View fill = getChildAt(i);
            fill.measure(MeasureSpec.makeMeasureSpec(ampladaFill, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(alcadaFill, MeasureSpec.EXACTLY));
            fill.layout(x, y, x + ampladaFill, y + alcadaFill);
        }

        if (midaCamera && delegate != null) {
            delegate.aspectRatioChanged(ampladaCamera, alcadaCamera, ampladaVista, alcadaVista);
        }

        try {
            startIfReady();
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }
}
