package org.jbarcode.encode;

import com.google.zxing.oned.Code93Writer;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * Code 93 over its 43 data characters. The two check characters C and K (modulo 47) are part of
 * every symbol and are added by the writer.
 */
public class Code93Encoder extends AbstractBarcodeEncoder {

    private static final Code93Encoder INSTANCE = new Code93Encoder();

    public static Code93Encoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        checkCharacters(text);
        return toBarSets(encodeWith(new Code93Writer(), text));
    }

    /**
     * The check characters may be shift symbols, which have no printed form, so none are printed.
     */
    @Override
    public String computeCheckSum(String text) {
        return "";
    }

    protected void checkCharacters(String text) throws InvalidAtributeException {
        for (int i = 0; i < text.length(); i++) {
            // Code 93 has the same 43 data characters as Code 39
            if (Code39Encoder.ALPHABET.indexOf(text.charAt(i)) < 0) {
                throw new InvalidAtributeException("Not a Code 93 character: " + text.charAt(i));
            }
        }
    }
}
