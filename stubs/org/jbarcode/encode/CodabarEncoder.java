package org.jbarcode.encode;

import com.google.zxing.oned.CodaBarWriter;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * Codabar: digits and - $ : / . + between start/stop characters A-D (A is used when the value has
 * none), with an optional modulo 16 check character placed before the stop character.
 */
public class CodabarEncoder extends AbstractBarcodeEncoder {

    private static final String VALUES = "0123456789-$:/.+ABCD";

    private static final CodabarEncoder INSTANCE = new CodabarEncoder();

    public static CodabarEncoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        String data = text;
        if (checksum) {
            String check = computeCheckSum(text);
            data = isFramed(text) ? text.substring(0, text.length() - 1) + check + text.charAt(text.length() - 1)
                    : text + check;
        }
        return toBarSets(encodeWith(new CodaBarWriter(), data));
    }

    /**
     * Sum of all character values, start and stop included (A..D are 16..19), made up to a
     * multiple of 16. For example "A123A" gives 32+6 = 38, so the check is 10, '-'.
     */
    @Override
    public String computeCheckSum(String text) throws InvalidAtributeException {
        String full = isFramed(text) ? text : "A" + text + "A";
        int sum = 0;
        for (int i = 0; i < full.length(); i++) {
            int v = VALUES.indexOf(Character.toUpperCase(full.charAt(i)));
            if (v < 0) {
                throw new InvalidAtributeException("Not a Codabar character: " + full.charAt(i));
            }
            sum += v;
        }
        return String.valueOf(VALUES.charAt((16 - sum % 16) % 16));
    }

    private static boolean isFramed(String text) {
        return text.length() >= 2 && "ABCD".indexOf(Character.toUpperCase(text.charAt(0))) >= 0
                && "ABCD".indexOf(Character.toUpperCase(text.charAt(text.length() - 1))) >= 0;
    }
}
