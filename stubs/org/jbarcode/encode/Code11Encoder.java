package org.jbarcode.encode;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * Code 11 (USD-8): digits and '-', each as bar-space-bar-space-bar with one or two wide elements,
 * followed by a narrow space, between start/stop characters. Check characters: C, and K as well
 * when the value has 10 characters or more.
 */
public class Code11Encoder extends AbstractBarcodeEncoder {

    private static final String CHARS = "0123456789-";

    /** Element widths per character, 1 = wide, for 0-9, '-' and then start/stop. */
    private static final String[] PATTERNS = {"00001", "10001", "01001", "11000", "00101",
            "10100", "01100", "00011", "10010", "10000", "00100", "00110"};

    private static final int WIDE = 3;

    private static final Code11Encoder INSTANCE = new Code11Encoder();

    public static Code11Encoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        String data = checksum ? text + computeCheckSum(text) : text;
        StringBuilder modules = new StringBuilder();
        appendChar(modules, PATTERNS[11]);
        for (int i = 0; i < data.length(); i++) {
            appendChar(modules, PATTERNS[value(data.charAt(i))]);
        }
        appendChar(modules, PATTERNS[11]);
        // no gap after the stop character
        modules.setLength(modules.length() - 1);
        return toBarSets(toElements(modules));
    }

    /**
     * C weights the values 1..10 from the right; K weights 1..9 from the right over the value and
     * C. A result of 10 is written '-'. For example "123-45" gives C = '5'.
     */
    @Override
    public String computeCheckSum(String text) throws InvalidAtributeException {
        char c = check(text, 10);
        if (text.length() < 10) {
            return String.valueOf(c);
        }
        return String.valueOf(c) + check(text + c, 9);
    }

    private static char check(String text, int maxWeight) throws InvalidAtributeException {
        int sum = 0;
        int weight = 1;
        for (int i = text.length() - 1; i >= 0; i--) {
            sum += value(text.charAt(i)) * weight;
            weight = weight == maxWeight ? 1 : weight + 1;
        }
        return CHARS.charAt(sum % 11);
    }

    private static int value(char c) throws InvalidAtributeException {
        int v = CHARS.indexOf(c);
        if (v < 0) {
            throw new InvalidAtributeException("Not a Code 11 character: " + c);
        }
        return v;
    }

    private static void appendChar(StringBuilder modules, String pattern) {
        for (int i = 0; i < pattern.length(); i++) {
            appendModules(modules, i % 2 == 0, pattern.charAt(i) == '1' ? WIDE : 1);
        }
        appendModules(modules, false, 1);
    }
}
