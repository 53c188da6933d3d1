package org.jbarcode.encode;

import com.google.zxing.oned.EAN8Writer;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * EAN-8: 7 digits plus a modulo 10 check digit, with 7-module quiet zones on both sides.
 */
public class EAN8Encoder extends AbstractBarcodeEncoder {

    private static final EAN8Encoder INSTANCE = new EAN8Encoder();

    public static EAN8Encoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        String digits = checksum ? text + computeCheckSum(text) : text;
        checkDigits(digits, 8);
        return new BarSet[] {quietZone(7), new BarSet(encodeWith(new EAN8Writer(), digits)), quietZone(7)};
    }

    @Override
    public String computeCheckSum(String text) throws InvalidAtributeException {
        checkDigits(text, 7);
        return String.valueOf(mod10(text));
    }
}
