package com.syverio.pkgtool.core.packing.exception;

/**
 * Stops packing with a message for the user (unlike the RuntimeExceptions of a wrong setup).
 */
public class StopException extends Exception {

    public StopException(String message) {
        // A checked exception, so each packing step must declare or catch it.
        super(message);
    }
}
