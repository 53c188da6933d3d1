package org.jbarcode.encode;

import com.google.zxing.oned.UPCEReader;
import com.google.zxing.oned.UPCEWriter;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * UPC-E: number system 0 or 1 and 6 digits, plus the check digit of the UPC-A it expands to, with
 * 10-module quiet zones on both sides for the outer digits.
 */
public class UPCEEncoder extends AbstractBarcodeEncoder {

    private static final UPCEEncoder INSTANCE = new UPCEEncoder();

    public static UPCEEncoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        String digits = checksum ? text + computeCheckSum(text) : text;
        checkDigits(digits, 8);
        return new BarSet[] {quietZone(10), new BarSet(encodeWith(new UPCEWriter(), digits)), quietZone(10)};
    }

    /**
     * For example "0123456" expands to "01234500006" and gives 5.
     */
    @Override
    public String computeCheckSum(String text) throws InvalidAtributeException {
        checkDigits(text, 7);
        if (text.charAt(0) != '0' && text.charAt(0) != '1') {
            throw new InvalidAtributeException("Number system must be 0 or 1: " + text);
        }
        // the expansion copies the 8th character as the check digit; only the first 11 are used
        String upca = UPCEReader.convertUPCEtoUPCA(text + "0");
        return String.valueOf(mod10(upca.substring(0, 11)));
    }
}
