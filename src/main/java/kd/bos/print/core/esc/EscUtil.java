package kd.bos.print.core.esc;

/**
 * Character helpers of the ESC outputs. Printers print East Asian wide characters (CJK
 * ideographs, kana, hangul, full-width forms) in two character cells.
 */
public class EscUtil {

    private EscUtil() {
    }

    public static boolean isDoubleWidth(char c) {
        return (c >= 0x1100 && c <= 0x115F)
                || (c >= 0x2E80 && c <= 0x303E)
                || (c >= 0x3041 && c <= 0x33FF)
                || (c >= 0x3400 && c <= 0x4DBF)
                || (c >= 0x4E00 && c <= 0x9FFF)
                || (c >= 0xA000 && c <= 0xA4CF)
                || (c >= 0xAC00 && c <= 0xD7A3)
                || (c >= 0xF900 && c <= 0xFAFF)
                || (c >= 0xFE30 && c <= 0xFE4F)
                || (c >= 0xFF00 && c <= 0xFF60)
                || (c >= 0xFFE0 && c <= 0xFFE6);
    }

    /**
     * Width of a text in single character cells.
     */
    public static int cellWidth(String text) {
        int cells = 0;
        for (int i = 0; i < text.length(); i++) {
            cells += isDoubleWidth(text.charAt(i)) ? 2 : 1;
        }
        return cells;
    }
}
