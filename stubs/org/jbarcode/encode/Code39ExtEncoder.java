package org.jbarcode.encode;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * Full ASCII Code 39: characters outside the 43 are written as a shift character ($ % / +)
 * followed by a letter or digit, and the check character is computed over that form.
 */
public class Code39ExtEncoder extends Code39Encoder {

    private static final Code39ExtEncoder INSTANCE = new Code39ExtEncoder();

    public static Code39ExtEncoder getInstance() {
        return INSTANCE;
    }

    @Override
    protected String toBasic(String text) throws InvalidAtributeException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 127) {
                throw new InvalidAtributeException("Not an ASCII character: " + c);
            }
            if (c == 0) {
                sb.append("%U");
            } else if (c <= 26) {
                sb.append('$').append((char) ('A' + c - 1));
            } else if (c <= 31) {
                sb.append('%').append((char) ('A' + c - 27));
            } else if (c == ' ' || c == '-' || c == '.' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')) {
                sb.append(c);
            } else if (c <= ',') {
                sb.append('/').append((char) ('A' + c - '!'));
            } else if (c == '/') {
                sb.append("/O");
            } else if (c == ':') {
                sb.append("/Z");
            } else if (c <= '?') {
                sb.append('%').append((char) ('F' + c - ';'));
            } else if (c == '@') {
                sb.append("%V");
            } else if (c <= '_') {
                sb.append('%').append((char) ('K' + c - '['));
            } else if (c == '`') {
                sb.append("%W");
            } else if (c <= 'z') {
                sb.append('+').append((char) ('A' + c - 'a'));
            } else {
                sb.append('%').append((char) ('P' + c - '{'));
            }
        }
        return sb.toString();
    }
}
