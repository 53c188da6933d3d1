package org.jbarcode.encode;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * POSTNET: each digit as 5 bars of which 2 are full height (weights 7 4 2 1 0), between two full
 * height frame bars, with a check digit making the digit sum a multiple of 10. Each element is one
 * bar, true when full height.
 */
public class PostNetEncoder extends AbstractBarcodeEncoder {

    private static final String[] PATTERNS = {"11000", "00011", "00101", "00110", "01001",
            "01010", "01100", "10001", "10010", "10100"};

    private static final PostNetEncoder INSTANCE = new PostNetEncoder();

    public static PostNetEncoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        String digits = checksum ? text + computeCheckSum(text) : text;
        checkDigits(digits);
        StringBuilder bars = new StringBuilder("1");
        for (int i = 0; i < digits.length(); i++) {
            bars.append(PATTERNS[digits.charAt(i) - '0']);
        }
        bars.append('1');
        return toBarSets(toElements(bars));
    }

    /** For example "12345" sums to 15 and gives 5. */
    @Override
    public String computeCheckSum(String text) throws InvalidAtributeException {
        checkDigits(text);
        int sum = 0;
        for (int i = 0; i < text.length(); i++) {
            sum += text.charAt(i) - '0';
        }
        return String.valueOf((10 - sum % 10) % 10);
    }
}
