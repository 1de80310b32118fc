package com.example.ocr.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.example.ocr.procesamiento.imagen.FrameMetadata;
import com.example.ocr.procesamiento.imagen.VisionImageProcessor;
import com.example.ocr.utilidades.Configuracion;
import com.google.firebase.ml.common.FirebaseMLException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Obre la càmera posterior (API android.hardware.Camera), en mostra la previsualització i passa
 * cada frame NV21 al processador de reconeixement que s'hi hagi posat.
 *
 * Els frames arriben al fil que ha obert la càmera (el principal) i es lliuren al processador
 * sense girar-los: el gir per llegir-los el porta el mateix processador (setRotation).
 */
public class CameraSource {

    private static final String TAG = "CameraSource";

    /** Mida de previsualització que es busca quan no se n'ha demanat cap (alçada o amplada 0). */
    private static final int AMPLADA_DEFECTE = 1280;
    private static final int ALCADA_DEFECTE = 720;

    /** Buffers que té la càmera per omplir mentre un frame encara s'està processant. */
    private static final int NUM_BUFFERS = 3;

    private final Activity activity;
    private final int alcadaDemanada;
    private final int ampladaDemanada;
    private final int rotacion;
    private final Configuracion.ConfiguracionCamara configuracion;

    private Camera camera;
    private int ampladaPreview = 0;
    private int alcadaPreview = 0;
    private int orientacioPreview = 0;

    private final Object processorLock = new Object();
    private VisionImageProcessor frameProcessor;

    /** Buffer que embolcalla cada array donat a la càmera, per no crear-ne un a cada frame. */
    private final Map<byte[], ByteBuffer> bytesToByteBuffer = new IdentityHashMap<>();

    /**
     * @param alto      alçada de previsualització demanada; 0 tria la mida per defecte
     * @param ancho     amplada de previsualització demanada; 0 tria la mida per defecte
     * @param contexto  d'on es llegeix la configuració de càmera (configuracion_ocr.xml: fps,
     *                  autofocus)
     * @param rotacion  quarts de volta que gira la càmera respecte de la pantalla en vertical, el
     *                  mateix valor que reben els processadors (1 = 90 graus)
     */
    public CameraSource(Activity activity, int alto, int ancho, Context contexto, int rotacion) {
        this.activity = activity;
        this.alcadaDemanada = alto;
        this.ampladaDemanada = ancho;
        this.rotacion = rotacion;
        this.configuracion = Configuracion.getInstance(contexto).getConfiguracionCamara();
    }

    /**
     * Canvia el processador que rep els frames. L'anterior, si n'hi havia un altre, s'atura.
     */
    public void setMachineLearningFrameProcessor(VisionImageProcessor processor) {
        synchronized (processorLock) {
            if (frameProcessor != null && frameProcessor != processor) {
                frameProcessor.stop();
            }
            frameProcessor = processor;
        }
    }

    /**
     * Atura la càmera i el processador. Després d'això cal posar un processador nou abans de
     * tornar-la a engegar.
     */
    public void release() {
        stop();
        synchronized (processorLock) {
            if (frameProcessor != null) {
                frameProcessor.stop();
                frameProcessor = null;
            }
        }
    }

    /**
     * Obre la càmera i comença la previsualització sobre la superfície donada. No fa res si ja
     * està engegada.
     *
     * @throws IOException si no hi ha càmera o no es pot obrir o configurar
     */
    synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        camera = obrirCameraPosterior();
        try {
            Camera.Parameters parameters = camera.getParameters();

            Camera.Size mida = triarMidaPreview(parameters.getSupportedPreviewSizes());
            if (mida != null) {
                ampladaPreview = mida.width;
                alcadaPreview = mida.height;
            } else if (parameters.getPreviewSize() != null) {
                ampladaPreview = parameters.getPreviewSize().width;
                alcadaPreview = parameters.getPreviewSize().height;
            } else {
                ampladaPreview = Math.max(ampladaDemanadaSensor(), 1);
                alcadaPreview = Math.max(alcadaDemanadaSensor(), 1);
            }
            parameters.setPreviewSize(ampladaPreview, alcadaPreview);

            int[] fps = triarFps(parameters.getSupportedPreviewFpsRange());
            if (fps != null) {
                parameters.setPreviewFpsRange(fps[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        fps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);

            if (configuracion.isAutofocus()) {
                List<String> modes = parameters.getSupportedFocusModes();
                if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            camera.setParameters(parameters);

            orientacioPreview = calcularOrientacioPreview();
            camera.setDisplayOrientation(orientacioPreview);

            camera.setPreviewCallbackWithBuffer(new PreviewCallback());
            for (int i = 0; i < NUM_BUFFERS; i++) {
                camera.addCallbackBuffer(crearBuffer());
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();

            if (configuracion.isAutofocus() && Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode())) {
                camera.autoFocus(null);
            }
        } catch (IOException | RuntimeException e) {
            stop();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    /**
     * Atura la previsualització i allibera la càmera; el processador es conserva.
     */
    synchronized void stop() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                camera.setPreviewDisplay(null);
            } catch (Exception e) {
                Log.e(TAG, "Failed to clear camera preview: " + e);
            }
            camera.release();
            camera = null;
        }
        bytesToByteBuffer.clear();
    }

    /** Amplada dels frames de la càmera (costat llarg del sensor); 0 abans d'engegar-la. */
    int getPreviewWidth() {
        return ampladaPreview;
    }

    /** Alçada dels frames de la càmera; 0 abans d'engegar-la. */
    int getPreviewHeight() {
        return alcadaPreview;
    }

    /** Graus que es gira la previsualització a la pantalla (0, 90, 180 o 270). */
    int getPreviewOrientation() {
        return orientacioPreview;
    }

    private Camera obrirCameraPosterior() throws IOException {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras < 1) {
            throw new IOException("No camera available");
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        Camera obert;
        try {
            obert = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera " + cameraId, e);
        }
        if (obert == null) {
            throw new IOException("Could not open camera " + cameraId);
        }
        return obert;
    }

    /** La mida demanada, posada com el sensor: el costat llarg com a amplada. */
    private int ampladaDemanadaSensor() {
        if (alcadaDemanada <= 0 || ampladaDemanada <= 0) {
            return AMPLADA_DEFECTE;
        }
        return Math.max(alcadaDemanada, ampladaDemanada);
    }

    private int alcadaDemanadaSensor() {
        if (alcadaDemanada <= 0 || ampladaDemanada <= 0) {
            return ALCADA_DEFECTE;
        }
        return Math.min(alcadaDemanada, ampladaDemanada);
    }

    /** La mida de previsualització suportada més propera a la demanada; null si no se'n coneix cap. */
    private Camera.Size triarMidaPreview(List<Camera.Size> suportades) {
        if (suportades == null || suportades.isEmpty()) {
            return null;
        }
        int amplada = ampladaDemanadaSensor();
        int alcada = alcadaDemanadaSensor();
        Camera.Size millor = null;
        int millorDiferencia = Integer.MAX_VALUE;
        for (Camera.Size mida : suportades) {
            int diferencia = Math.abs(mida.width - amplada) + Math.abs(mida.height - alcada);
            if (diferencia < millorDiferencia) {
                millor = mida;
                millorDiferencia = diferencia;
            }
        }
        return millor;
    }

    /**
     * El rang de fps suportat més proper als fps de la configuració (30 per defecte); null si la
     * càmera no en diu cap.
     */
    private int[] triarFps(List<int[]> rangs) {
        if (rangs == null || rangs.isEmpty()) {
            return null;
        }
        int objectiu = (int) (configuracion.getFps() * 1000.0f);
        int[] millor = null;
        int millorDiferencia = Integer.MAX_VALUE;
        for (int[] rang : rangs) {
            int diferencia = Math.abs(objectiu - rang[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(objectiu - rang[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diferencia < millorDiferencia) {
                millor = rang;
                millorDiferencia = diferencia;
            }
        }
        return millor;
    }

    /**
     * Gir de la previsualització: el de la càmera (rotacion, en quarts de volta) menys el que ja
     * té la pantalla, perquè la imatge surti dreta en qualsevol orientació.
     */
    private int calcularOrientacioPreview() {
        int grausPantalla = 0;
        if (activity != null) {
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    grausPantalla = 90;
                    break;
                case Surface.ROTATION_180:
                    grausPantalla = 180;
                    break;
                case Surface.ROTATION_270:
                    grausPantalla = 270;
                    break;
                default:
                    grausPantalla = 0;
            }
        }
        int grausCamera = ((rotacion % 4) + 4) % 4 * 90;
        return (grausCamera - grausPantalla + 360) % 360;
    }

    private byte[] crearBuffer() {
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        int mida = (int) Math.ceil((long) ampladaPreview * alcadaPreview * bitsPerPixel / 8.0d) + 1;
        byte[] bytes = new byte[mida];
        bytesToByteBuffer.put(bytes, ByteBuffer.wrap(bytes));
        return bytes;
    }

    /**
     * Lliura cada frame al processador actual i torna el buffer a la càmera. El processador ja
     * descarta els frames que li arriben mentre n'està llegint un altre.
     */
    private class PreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            VisionImageProcessor processor;
            synchronized (processorLock) {
                processor = frameProcessor;
            }
            if (processor != null && data != null) {
                ByteBuffer buffer = bytesToByteBuffer.get(data);
                if (buffer == null) {
                    buffer = ByteBuffer.wrap(data);
                }
                buffer.clear();
                try {
                    processor.process(buffer, new FrameMetadata.Builder()
                            .setWidth(ampladaPreview)
                            .setHeight(alcadaPreview)
                            .build());
                } catch (FirebaseMLException e) {
                    Log.e(TAG, "Frame processing failed: " + e);
                }
            }
            if (cam != null && data != null) {
                cam.addCallbackBuffer(data);
            }
        }
    }
}
