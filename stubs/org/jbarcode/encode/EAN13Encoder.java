package org.jbarcode.encode;

import com.google.zxing.oned.EAN13Writer;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * EAN-13: 12 digits plus a modulo 10 check digit, with a 10-module quiet zone on the left (room
 * for the first digit) and 7 on the right.
 */
public class EAN13Encoder extends AbstractBarcodeEncoder {

    private static final EAN13Encoder INSTANCE = new EAN13Encoder();

    public static EAN13Encoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        return new BarSet[] {quietZone(10), new BarSet(symbol(text, checksum)), quietZone(7)};
    }

    @Override
    public String computeCheckSum(String text) throws InvalidAtributeException {
        checkDigits(text, 12);
        return String.valueOf(mod10(text));
    }

    /**
     * The 95 modules of an EAN-13 symbol. Without checksum, 13 digits are encoded as given, so a
     * wrong check digit is drawn as it stands rather than refused.
     */
    static boolean[] symbol(String text, boolean checksum) throws InvalidAtributeException {
        String digits = checksum ? text + INSTANCE.computeCheckSum(text) : text;
        checkDigits(digits, 13);
        // zxing computes the check digit itself from the first 12 digits
        boolean[] modules = encodeWith(new EAN13Writer(), digits.substring(0, 12));
        int given = digits.charAt(12) - '0';
        if (given != mod10(digits.substring(0, 12))) {
            // the last digit sits before the 3-module end guard, as a right-hand (complemented) code
            String code = EAN_L_CODES[given];
            int start = modules.length - 3 - 7;
            for (int i = 0; i < 7; i++) {
                modules[start + i] = code.charAt(i) == '0';
            }
        }
        return modules;
    }
}
