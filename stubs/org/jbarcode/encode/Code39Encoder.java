package org.jbarcode.encode;

import com.google.zxing.oned.Code39Writer;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * Code 39 over its 43 characters, with an optional modulo 43 check character. Gives bars and
 * spaces alternately, starting with a bar, each true when wide.
 */
public class Code39Encoder extends AbstractBarcodeEncoder {

    static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

    private static final Code39Encoder INSTANCE = new Code39Encoder();

    public static Code39Encoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        String data = toBasic(text);
        if (checksum) {
            data += check(data);
        }
        boolean[] modules = encodeWith(new Code39Writer(), data);
        // zxing draws narrow elements one module wide and wide ones two
        StringBuilder elements = new StringBuilder();
        int i = 0;
        while (i < modules.length) {
            int run = 1;
            while (i + run < modules.length && modules[i + run] == modules[i]) {
                run++;
            }
            elements.append(run > 1 ? '1' : '0');
            i += run;
        }
        return new BarSet[] {new BarSet(toElements(elements))};
    }

    @Override
    public String computeCheckSum(String text) throws InvalidAtributeException {
        return String.valueOf(check(toBasic(text)));
    }

    /**
     * The characters actually encoded; plain Code 39 takes only its own 43.
     */
    protected String toBasic(String text) throws InvalidAtributeException {
        for (int i = 0; i < text.length(); i++) {
            if (ALPHABET.indexOf(text.charAt(i)) < 0) {
                throw new InvalidAtributeException("Not a Code 39 character: " + text.charAt(i));
            }
        }
        return text;
    }

    /** Sum of the character values modulo 43; for example "CODE39" gives 'W'. */
    private static char check(String basic) {
        int sum = 0;
        for (int i = 0; i < basic.length(); i++) {
            sum += ALPHABET.indexOf(basic.charAt(i));
        }
        return ALPHABET.charAt(sum % 43);
    }
}
