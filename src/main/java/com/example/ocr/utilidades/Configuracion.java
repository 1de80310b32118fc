/*
 * Keeps the camera settings in a lazily created singleton. The first getInstance call reads them
 * once through HelperFicheros, and later calls return the same object without reading the file
 * again.
 */
package com.example.ocr.utilidades;

import android.content.Context;

public class Configuracion {

    /**
     * A plain settings holder; the no-argument constructor gives every flag false and 30 fps.
     */
    public static class ConfiguracionCamara{
        private boolean isX10 = false, isX5 = false, captureImage = false, autofocus=false;
        private float fps = 30;

        public ConfiguracionCamara() {

        }

        public ConfiguracionCamara(boolean isX10, boolean isX5, boolean captureImage, int fps, boolean autofocus) {
            this.isX10 = isX10;
            this.isX5 = isX5;
            this.captureImage = captureImage;
            this.fps = fps;
            this.autofocus = autofocus;
        }

        public boolean isX10() {
            return isX10;
        }

        public void setX10(boolean x10) {
            isX10 = x10;
        }

        public boolean isX5() {
            return isX5;
        }

        public void setX5(boolean x5) {
            isX5 = x5;
        }

        public boolean isCaptureImage() {
            return captureImage;
        }

        public void setCaptureImage(boolean captureImage) {
            this.captureImage = captureImage;
        }

        public float getFps() {
            return fps;
        }

        /**
         * Takes an int that is widened into the float field, so getFps only ever returns whole
         * numbers.
         */
        public void setFps(int fps) {
            this.fps = fps;
        }

        public boolean isAutofocus() {
            return autofocus;
        }

        public void setAutofocus(boolean autofocus) {
            this.autofocus = autofocus;
        }
    }

    private static Configuracion mConfiguracion=null;

    /**
     * The field initializer runs before the constructor body, so this default survives when
     * reading the file throws.
     */
    private ConfiguracionCamara configuracionCamara = new ConfiguracionCamara();

    private Context mContext = null;

    private Configuracion(Context context){
        try{
            configuracionCamara = HelperFicheros.getInstance(context).obtenerConfiguracionCamara();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the context from the first call is used; later contexts are ignored.
     */
    public static Configuracion getInstance(Context context){
        if(mConfiguracion==null){mConfiguracion=new Configuracion(context);}
        return mConfiguracion;
    }

    public ConfiguracionCamara getConfiguracionCamara() {
        return configuracionCamara;
    }
}
