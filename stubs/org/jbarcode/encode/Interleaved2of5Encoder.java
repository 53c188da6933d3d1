package org.jbarcode.encode;

import com.google.zxing.oned.ITFWriter;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * Interleaved 2 of 5: digits in pairs, with an optional modulo 10 check digit (weights 3 and 1);
 * an odd count of digits gets a leading 0.
 */
public class Interleaved2of5Encoder extends AbstractBarcodeEncoder {

    private static final Interleaved2of5Encoder INSTANCE = new Interleaved2of5Encoder();

    public static Interleaved2of5Encoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        String digits = checksum ? text + computeCheckSum(text) : text;
        checkDigits(digits);
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        return toBarSets(encodeWith(new ITFWriter(), digits));
    }

    @Override
    public String computeCheckSum(String text) throws InvalidAtributeException {
        checkDigits(text);
        return String.valueOf(mod10(text));
    }
}
