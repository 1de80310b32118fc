package com.starmicronics.stario;

/**
 * Stand-in for the Star SDK's StarIOPortException: a port could not be opened, written or
 * released.
 */
public class StarIOPortException extends Exception {

    public StarIOPortException(String message) {
        super(message);
    }
}
