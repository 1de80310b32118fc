package com.starmicronics.starioextension;

/**
 * Stand-in for the Star SDK's StarIoExt; the app only names its Emulation enum, and only the
 * ESC/POS mobile command set.
 */
public final class StarIoExt {

    private StarIoExt() {
    }

    public enum Emulation {
        EscPosMobile
    }
}
