package org.jbarcode.encode;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * Full ASCII Code 93: the writer turns characters outside the 43 into shift pairs.
 */
public class Code93ExtEncoder extends Code93Encoder {

    private static final Code93ExtEncoder INSTANCE = new Code93ExtEncoder();

    public static Code93ExtEncoder getInstance() {
        return INSTANCE;
    }

    @Override
    protected void checkCharacters(String text) throws InvalidAtributeException {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 127) {
                throw new InvalidAtributeException("Not an ASCII character: " + text.charAt(i));
            }
        }
    }
}
