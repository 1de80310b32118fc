/*
 * A mutable width and height pair that returns a new android.util.Size from each getCameraSize or
 * setCameraSize call; setCameraSize stores the new values first.
 */
package com.beans;

import android.util.Size;

public class CameraSize {

    private int width;

    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public CameraSize(int width, int height) {
        this.width = width;
        this.height =   height;
    }

    public Size setCameraSize(int width, int height) {
        this.width = width;
        this.height =   height;

        return new Size(this.width, this.height);
    }

    public Size getCameraSize() {

        return new Size(width, height);
    }
}
