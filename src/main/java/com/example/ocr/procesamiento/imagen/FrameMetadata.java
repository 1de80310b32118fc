package com.example.ocr.procesamiento.imagen;

/**
 * Mida (amplada x alçada, en píxels) del frame de la càmera que omple el buffer que es passa al
 * motor de reconeixement.
 */
public class FrameMetadata {

    private final int width;
    private final int height;

    private FrameMetadata(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {

        private int width;
        private int height;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public FrameMetadata build() {
            return new FrameMetadata(width, height);
        }
    }
}
