package com.syverio.pkgtool.core.packing.exception;

/**
 * The copy target exists and may not be overwritten.
 */
public class FileAlreadyExistsException extends Exception {

    public FileAlreadyExistsException(String path) {
        // The message is the target's path.
        super(path);
    }
}
