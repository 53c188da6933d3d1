package kd.bos.print.core.model.widget.barcode.painter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads GS1-128 (EAN-128) values. A value is either written with its application identifiers in
 * brackets, "(01)09501101530003(10)AB12", or plain, "010950110153000310AB12", where a field of
 * variable length that is not the last ends with a GS (0x1D) or FNC1 character. Lengths follow the
 * GS1 application identifier table; a value that does not fit it is refused with an
 * IllegalArgumentException.
 */
public class EAN128Utils {

    /** FNC1 as zxing's Code 128 writer takes it. */
    static final char FNC1 = '\u00f1';

    private static final char GS = '\u001d';

    private EAN128Utils() {
    }

    /**
     * The value with each application identifier in brackets, e.g. "(01)09501101530003(10)AB12".
     */
    public static String buildHumanReadableMsg(String value) {
        StringBuilder sb = new StringBuilder();
        for (String[] element : parse(value)) {
            sb.append('(').append(element[0]).append(')').append(element[1]);
        }
        return sb.toString();
    }

    /**
     * The Code 128 contents: FNC1 first, then the element strings, with FNC1 after each field of
     * variable length that is not the last.
     */
    static String toCode128Contents(String value) {
        List<String[]> elements = parse(value);
        StringBuilder sb = new StringBuilder().append(FNC1);
        for (int i = 0; i < elements.size(); i++) {
            String[] element = elements.get(i);
            sb.append(element[0]).append(element[1]);
            if (i < elements.size() - 1 && fixedDataLength(element[0]) < 0) {
                sb.append(FNC1);
            }
        }
        return sb.toString();
    }

    /**
     * Splits a value into {AI, data} pairs.
     */
    static List<String[]> parse(String value) {
        List<String[]> elements = new ArrayList<>();
        if (value.startsWith("(")) {
            int pos = 0;
            while (pos < value.length()) {
                int close = value.indexOf(')', pos);
                if (value.charAt(pos) != '(' || close < 0) {
                    throw new IllegalArgumentException("Bad GS1-128 value: " + value);
                }
                String ai = value.substring(pos + 1, close);
                int next = value.indexOf('(', close);
                if (next < 0) {
                    next = value.length();
                }
                String data = value.substring(close + 1, next);
                checkElement(ai, data);
                elements.add(new String[] {ai, data});
                pos = next;
            }
        } else {
            int pos = value.length() > 0 && value.charAt(0) == FNC1 ? 1 : 0;
            while (pos < value.length()) {
                if (pos + 2 > value.length()) {
                    throw new IllegalArgumentException("Bad GS1-128 value: " + value);
                }
                int aiLength = aiLength(value.substring(pos, pos + 2));
                if (pos + aiLength > value.length()) {
                    throw new IllegalArgumentException("Bad GS1-128 value: " + value);
                }
                String ai = value.substring(pos, pos + aiLength);
                pos += aiLength;
                int fixed = fixedDataLength(ai);
                int end;
                if (fixed >= 0) {
                    end = Math.min(pos + fixed, value.length());
                } else {
                    end = pos;
                    while (end < value.length() && value.charAt(end) != GS && value.charAt(end) != FNC1) {
                        end++;
                    }
                }
                String data = value.substring(pos, end);
                checkElement(ai, data);
                elements.add(new String[] {ai, data});
                pos = end;
                if (pos < value.length() && (value.charAt(pos) == GS || value.charAt(pos) == FNC1)) {
                    pos++;
                }
            }
        }
        if (elements.isEmpty()) {
            throw new IllegalArgumentException("Empty GS1-128 value");
        }
        return elements;
    }

    private static void checkElement(String ai, String data) {
        for (int i = 0; i < ai.length(); i++) {
            if (!Character.isDigit(ai.charAt(i))) {
                throw new IllegalArgumentException("Bad application identifier: " + ai);
            }
        }
        if (ai.length() < 2 || ai.length() != aiLength(ai.substring(0, 2))) {
            throw new IllegalArgumentException("Bad application identifier: " + ai);
        }
        int fixed = fixedDataLength(ai);
        if (data.isEmpty() || (fixed >= 0 && data.length() != fixed)) {
            throw new IllegalArgumentException("Bad data for AI " + ai + ": " + data);
        }
    }

    /**
     * Number of digits of an application identifier, from its first two digits.
     */
    private static int aiLength(String prefix) {
        int p;
        try {
            p = Integer.parseInt(prefix);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad application identifier: " + prefix);
        }
        if (p <= 22 || p == 30 || p == 37 || p >= 90) {
            return 2;
        }
        if ((p >= 23 && p <= 29) || (p >= 40 && p <= 42) || p == 71) {
            return 3;
        }
        return 4;
    }

    /**
     * Data length of the AIs of predefined length (00-04, 11-20, 31-36, 41), which need no FNC1
     * after them; -1 for the others.
     */
    private static int fixedDataLength(String ai) {
        int p = Integer.parseInt(ai.substring(0, 2));
        if (p == 0) {
            return 18;
        }
        if (p >= 1 && p <= 3) {
            return 14;
        }
        if (p == 4) {
            return 16;
        }
        if (p >= 11 && p <= 19) {
            return 6;
        }
        if (p == 20) {
            return 2;
        }
        if (p >= 31 && p <= 36) {
            return 6;
        }
        if (p == 41) {
            return 13;
        }
        return -1;
    }
}
