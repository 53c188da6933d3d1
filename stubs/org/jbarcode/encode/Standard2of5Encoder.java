package org.jbarcode.encode;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * Standard (industrial) 2 of 5: only the bars carry data, 5 bars per digit of which 2 are wide
 * (weights 1 2 4 7 and parity), all spaces narrow; start is wide-wide-narrow, stop
 * wide-narrow-wide. The optional check digit is modulo 10 with weights 3 and 1.
 */
public class Standard2of5Encoder extends AbstractBarcodeEncoder {

    private static final String[] PATTERNS = {"00110", "10001", "01001", "11000", "00101",
            "10100", "01100", "00011", "10010", "01010"};

    private static final int WIDE = 3;

    private static final Standard2of5Encoder INSTANCE = new Standard2of5Encoder();

    public static Standard2of5Encoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        String digits = checksum ? text + computeCheckSum(text) : text;
        checkDigits(digits);
        StringBuilder modules = new StringBuilder();
        appendBars(modules, "110");
        for (int i = 0; i < digits.length(); i++) {
            appendBars(modules, PATTERNS[digits.charAt(i) - '0']);
        }
        appendBars(modules, "101");
        // no space after the last stop bar
        modules.setLength(modules.length() - 1);
        return toBarSets(toElements(modules));
    }

    @Override
    public String computeCheckSum(String text) throws InvalidAtributeException {
        checkDigits(text);
        return String.valueOf(mod10(text));
    }

    private static void appendBars(StringBuilder modules, String pattern) {
        for (int i = 0; i < pattern.length(); i++) {
            appendModules(modules, true, pattern.charAt(i) == '1' ? WIDE : 1);
            appendModules(modules, false, 1);
        }
    }
}
