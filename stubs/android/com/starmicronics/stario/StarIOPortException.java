package com.starmicronics.stario;

/**
 * Stand-in for StarIO's port exception: a port that can't be found, opened or used.
 */
public class StarIOPortException extends Exception {

    public StarIOPortException(String message) {
        super(message);
    }
}
