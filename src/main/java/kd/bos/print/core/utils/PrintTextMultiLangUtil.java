/*
 * Prepares print text for right-to-left scripts. ICU ArabicShaping turns Arabic letters into their
 * contextual joined forms, and ICU Bidi reorders each line into visual order with mirroring.
 * arabicShapingAndBidi drives the String path: it splits on line breaks and picks each line's
 * paragraph direction from the first strong character that detectDirection finds, using two static
 * BitSets of LTR and RTL code point ranges. The AttributedString overloads do the same direction
 * check and reordering for text that was already shaped. Failures in shaping or in the combined
 * method are logged, and the input is returned unchanged.
 */
package kd.bos.print.core.utils;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.Bidi;

import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.BitSet;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 打印多语言专用类，处理多语言字符非正常显示问题
 */
public class PrintTextMultiLangUtil {
    private static final Log log = LogFactory.getLog(PrintTextMultiLangUtil.class);


    /**
     *
     * 处理阿拉伯语上下文环境不同处于首位的字符连体问题，并处理语言显示方向
     * @param text   需要处理的文字
     * @param layoutDirect    对齐方向，为ltr时不处理
     * @param shaping  是否需要处理，处理文字，数字语言显示方向不同
     * @return 处理后的文字，出错时返回原文字
     */
    public static  String arabicShapingAndBidi(String text,String layoutDirect,boolean shaping) {
        // Returns the input untouched when shaping is off, the text is blank, or the direction is
        // exactly "ltr"; any other direction value, including null or "rtl", proceeds.
        if (!shaping ||StringUtils.isBlank(text) || PrintConst.DEFAULT_LAYOUT_DIRECTION_LTR.equals(layoutDirect)) {
            return text;
        }
        try {
            StringBuilder res = new StringBuilder();
            int start = 0, end = 0;
            for (end = 0; end < text.length(); end++) {
                char c = text.charAt(end);
                // Each \r or \n closes a line that is shaped and reordered on its own, and the
                // break is then re-appended, so breaks keep their positions. For "ab\r\ncd" the
                // parts are "ab", "\r", an empty line, "\n", "cd".
                if (c == '\r' || c == '\n') {
                    int direction = detectDirection(text, start,end);
                    res.append(bidiShaping(arabicShaping(text.substring(start, end)), direction));
                    res.append(c);
                    start = end + 1;
                }
            }
            // After the loop, end equals text.length(), so this emits the last line. It is skipped
            // when the text ends with a break, because start then equals the length.
            if (start < text.length()) {
                int direction = detectDirection(text, start,end);
                res.append(bidiShaping(arabicShaping(text.substring(start, end)), direction));
            }
            return res.toString();
        }catch (
                Exception e) {
            log.error(e.getMessage());
            return text;
        }
    }

    /**
     * 阿拉伯语处理，连体问题
     * @param text 需要处理的文字
     * @return 处理后的文字，出错时返回原文字
     */
    public static String arabicShaping(String text) {
        try {
            // LETTERS_SHAPE replaces letters with presentation forms chosen by their logical-order
            // neighbours, so shaping runs on each whole line before reordering.
            ArabicShaping shaper = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);
            return shaper.shape(text);
        } catch (Exception e) {
            log.error(e.getMessage());
            return text;
        }
    }

    /**
     * 处理语言显示方向
     * @param text 需要处理的文字
     * @param direction  段落方向（0从左向右，1从右向左）
     * @return 重排后的文字
     */
    public static  String bidiShaping(String text,int direction) {
        // The direction is used as the paragraph level: 0 from detectDirection gives left-to-right
        // and 1 gives right-to-left. DO_MIRRORING swaps paired characters such as parentheses
        // inside right-to-left runs. Exceptions are not caught here.
        Bidi bidi = new Bidi(text, direction);
        return bidi.writeReordered(Bidi.DO_MIRRORING);
    }

    /**
     * 处理语言显示方向，这里传进来的AttributedString为阿拉伯语处理后
     * @param as 阿拉伯语处理后的文字
     * @param direction 127从右向左，0从左向右
     * @return 重排后的文字
     */
    public static  String bidiShaping(AttributedString as,int direction) {
        // Per the doc, 127 marks right-to-left and 0 left-to-right; any other value adds no
        // RUN_DIRECTION attribute. addAttribute spans the whole string and throws
        // IllegalArgumentException on an empty one, which this method does not catch.
        if(direction == 127){
            as.addAttribute(TextAttribute.RUN_DIRECTION,TextAttribute.RUN_DIRECTION_RTL);
        }else if(direction == Bidi.DIRECTION_LEFT_TO_RIGHT){
            as.addAttribute(TextAttribute.RUN_DIRECTION,TextAttribute.RUN_DIRECTION_LTR);
        }
        Bidi bidi = new Bidi(as.getIterator());
        return bidi.writeReordered(Bidi.DO_MIRRORING);
    }



    /**
     * 判断用于测量的文本的显示方向，返回0从左向右，1从右向左
     * @param text 需要判断的文字
     * @param start 开始截取位置（“\r”换行）
     * @param end 结束截取位置
     * @return 显示方向
     */
    public static int detectDirection(String text, int start,int end) {
        if (text == null || text.isEmpty()) {
            return Bidi.DIRECTION_LEFT_TO_RIGHT;
        }
        // Walks by code point, so surrogate pairs are read whole. The first character found in
        // either BitSet decides the direction. Digits, spaces and punctuation are in neither set
        // and are passed over, so "12 שלום" returns right-to-left while "12 abc" returns
        // left-to-right.
        for (int i = start; i < end; ) {
            int codePoint = text.codePointAt(i);
            int charType = Character.getType(codePoint);
            // Format characters such as explicit direction marks are skipped without being looked
            // up.
            if (charType == Character.FORMAT) {
                i += Character.charCount(codePoint);// 跳过格式控制字符
                continue;
            }

            if (LTR_CHARS.get(codePoint)) {
                return Bidi.DIRECTION_LEFT_TO_RIGHT;
            }

            if (RTL_CHARS.get(codePoint)) {
                return Bidi.DIRECTION_RIGHT_TO_LEFT;
            }
            i += Character.charCount(codePoint);
        }

        return Bidi.DIRECTION_LEFT_TO_RIGHT;
    }

    /**
     * 判断已经阿拉伯语处理的文字显示方向
     * @param as 阿拉伯语处理后的文字
     * @return 显示方向，0从左向右，1从右向左
     */
    public static int detectDirection(AttributedString as) {
        if (as == null) {
            return Bidi.DIRECTION_LEFT_TO_RIGHT;
        }
        AttributedCharacterIterator aci = as.getIterator();
        // Reads UTF-16 units through the iterator, so a supplementary range such as
        // 0x10E60–0x10E7F cannot match here. Every path that continues the loop calls next(),
        // which keeps current() aligned with i.
        for (int i = 0; i < aci.getEndIndex(); i++) {
            char nowChar = aci.current();
            int charType = Character.getType(nowChar);
            if (charType == Character.FORMAT) {
                aci.next();
                continue;
            }
            if (LTR_CHARS.get(nowChar)) {
                return Bidi.DIRECTION_LEFT_TO_RIGHT;
            }
            if (RTL_CHARS.get(nowChar)) {
                return Bidi.DIRECTION_RIGHT_TO_LEFT;
            }
            aci.next();
        }
        return Bidi.DIRECTION_LEFT_TO_RIGHT;
    }

    /**
     * Indexed by code point; a set bit marks a strong character of that direction. The static
     * block below fills them, and it runs after these declarations in textual order.
     */
    private static final BitSet LTR_CHARS = new BitSet(0x10FFFF);
    private static final BitSet RTL_CHARS = new BitSet(0x10FFFF);

    static {
        // LTR codepoint ranges (Latin etc.)
        addRange(LTR_CHARS, 0x0041, 0x005A);  // LATIN_CAPITAL_LETTER_A .. LATIN_CAPITAL_LETTER_Z
        addRange(LTR_CHARS, 0x0061, 0x007A);  // LATIN_SMALL_LETTER_A .. LATIN_SMALL_LETTER_Z
        addRange(LTR_CHARS, 0x00C0, 0x00D6);  // Latin 1 Supplement (partial)
        addRange(LTR_CHARS, 0x00D8, 0x00F6);  // Latin 1 Supplement (partial)
        addRange(LTR_CHARS, 0x00F8, 0x02FF);  // Latin 1 Supplement (partial) .. Spacing Modifier Letters
        addRange(LTR_CHARS, 0x1E00, 0x1EFF);  // Latin Extended Additional

        // RTL codepoint ranges (Hebrew, Arabic, etc.)
        addRange(RTL_CHARS, 0x0590, 0x05FF);  // Hebrew
        addRange(RTL_CHARS, 0x0600, 0x06FF);  // Arabic
        addRange(RTL_CHARS, 0x0750, 0x077F);  // Arabic Supplement
        addRange(RTL_CHARS, 0x08A0, 0x08FF);  // Arabic Extended-A
        addRange(RTL_CHARS, 0xFB50, 0xFDFF);  // Arabic Presentation Forms-A
        addRange(RTL_CHARS, 0xFE70, 0xFEFF);  // Arabic Presentation Forms-B
        addRange(RTL_CHARS, 0x10E60, 0x10E7F);  // Rumi Numeral Symbols
    }

    private static void addRange(BitSet set, int start, int end) {
        // The upper bound of BitSet.set is exclusive, so end + 1 makes ranges inclusive:
        // addRange(LTR_CHARS, 0x0041, 0x005A) sets all 26 capital letters.
        set.set(start, end + 1);
    }
}
