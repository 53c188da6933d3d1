package org.jbarcode.encode;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * MSI Plessey: each digit as 4 bits, most significant first; a 0 bit is a narrow bar and a wide
 * space, a 1 bit a wide bar and a narrow space. Start is a 1 bit, stop a narrow bar, wide space and
 * narrow bar. The optional check digit is the modulo 10 (Luhn) one.
 */
public class MSIPlesseyEncoder extends AbstractBarcodeEncoder {

    private static final MSIPlesseyEncoder INSTANCE = new MSIPlesseyEncoder();

    public static MSIPlesseyEncoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        String digits = checksum ? text + computeCheckSum(text) : text;
        checkDigits(digits);
        StringBuilder modules = new StringBuilder("110");
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            for (int bit = 3; bit >= 0; bit--) {
                modules.append(((d >> bit) & 1) == 1 ? "110" : "100");
            }
        }
        modules.append("1001");
        return toBarSets(toElements(modules));
    }

    /**
     * Digits at odd places from the right are doubled (digit sums taken), the rest added as they
     * are; the check makes the total a multiple of 10. For example "1234567" gives 4.
     */
    @Override
    public String computeCheckSum(String text) throws InvalidAtributeException {
        checkDigits(text);
        int sum = 0;
        boolean doubled = true;
        for (int i = text.length() - 1; i >= 0; i--) {
            int d = text.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                d = d / 10 + d % 10;
            }
            sum += d;
            doubled = !doubled;
        }
        return String.valueOf((10 - sum % 10) % 10);
    }
}
