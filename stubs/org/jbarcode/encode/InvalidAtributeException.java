package org.jbarcode.encode;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * Thrown when a value cannot be encoded in the chosen symbology.
 */
public class InvalidAtributeException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidAtributeException(String message) {
        super(message);
    }
}
