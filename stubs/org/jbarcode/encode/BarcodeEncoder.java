package org.jbarcode.encode;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * Turns a value into the bar elements of one symbology.
 */
public interface BarcodeEncoder {

    /**
     * Encodes text. With checksum true the symbology's check characters are computed and encoded
     * too; otherwise text is taken as it is.
     */
    BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException;

    /**
     * The check characters for text as they are printed; empty where the symbology never prints
     * them.
     */
    String computeCheckSum(String text) throws InvalidAtributeException;
}
