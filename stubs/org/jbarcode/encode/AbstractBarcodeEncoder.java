package org.jbarcode.encode;

import com.google.zxing.oned.OneDimensionalCodeWriter;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * Helpers shared by the encoders: module strings, digit checks and the zxing hand-over.
 */
public abstract class AbstractBarcodeEncoder implements BarcodeEncoder {

    /** Module patterns of the EAN/UPC left-hand odd-parity digits; right-hand digits are their complement. */
    static final String[] EAN_L_CODES = {"0001101", "0011001", "0010011", "0111101", "0100011",
            "0110001", "0101111", "0111011", "0110111", "0001011"};

    /** Wraps a module array (true = dark) as a single bar set. */
    protected static BarSet[] toBarSets(boolean[] modules) {
        return new BarSet[] {new BarSet(modules)};
    }

    /** Turns a string of '1' (true) and '0' (false) into an element array. */
    protected static boolean[] toElements(CharSequence pattern) {
        boolean[] elements = new boolean[pattern.length()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = pattern.charAt(i) == '1';
        }
        return elements;
    }

    /** Appends count modules of one colour to a '1'/'0' module string. */
    protected static void appendModules(StringBuilder sb, boolean dark, int count) {
        for (int i = 0; i < count; i++) {
            sb.append(dark ? '1' : '0');
        }
    }

    /** Modules of a light quiet zone. */
    protected static BarSet quietZone(int modules) {
        return new BarSet(new boolean[modules]);
    }

    /** Hands text to a zxing one-dimensional writer, which gives the modules without quiet zones. */
    protected static boolean[] encodeWith(OneDimensionalCodeWriter writer, String text) throws InvalidAtributeException {
        try {
            return writer.encode(text);
        } catch (IllegalArgumentException e) {
            throw new InvalidAtributeException(e.getMessage());
        }
    }

    protected static void checkDigits(String text) throws InvalidAtributeException {
        if (text.isEmpty()) {
            throw new InvalidAtributeException("Empty value");
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                throw new InvalidAtributeException("Only digits allowed: " + text);
            }
        }
    }

    protected static void checkDigits(String text, int length) throws InvalidAtributeException {
        checkDigits(text);
        if (text.length() != length) {
            throw new InvalidAtributeException("Need " + length + " digits: " + text);
        }
    }

    /**
     * Modulo 10 check digit with weights 3 and 1, 3 on the rightmost digit (EAN, UPC, 2 of 5).
     * For example "400638133393" gives 1.
     */
    protected static int mod10(String digits) {
        int sum = 0;
        boolean three = true;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            sum += three ? d * 3 : d;
            three = !three;
        }
        return (10 - sum % 10) % 10;
    }
}
