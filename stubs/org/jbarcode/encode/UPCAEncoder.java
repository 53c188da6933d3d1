package org.jbarcode.encode;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * UPC-A: 11 digits plus a modulo 10 check digit, drawn as an EAN-13 with a leading 0, with
 * 10-module quiet zones on both sides for the outer digits.
 */
public class UPCAEncoder extends AbstractBarcodeEncoder {

    private static final UPCAEncoder INSTANCE = new UPCAEncoder();

    public static UPCAEncoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        String digits = checksum ? text + computeCheckSum(text) : text;
        checkDigits(digits, 12);
        return new BarSet[] {quietZone(10), new BarSet(EAN13Encoder.symbol("0" + digits, false)), quietZone(10)};
    }

    @Override
    public String computeCheckSum(String text) throws InvalidAtributeException {
        checkDigits(text, 11);
        return String.valueOf(mod10(text));
    }
}
