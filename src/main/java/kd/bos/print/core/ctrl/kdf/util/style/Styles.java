package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

/**
 * Style factory: turns mutable StyleAttributes into shared, read-only Style instances and gives
 * the standard attribute sets. Also holds the style enums (border sides and alignments).
 */
public class Styles {

    /** Default font size, in pixels at the current dpi (12 px is 9 pt at 96 dpi). */
    public static final float DEFAULT_FONT_SIZE = 12f;

    /**
     * Equal styles share one instance. Entries are held weakly, so unused styles can be
     * collected.
     */
    private static final Interner<Style> STYLE_INTERNER = Interners.<Style>newWeakInterner();

    private Styles() {
    }

    /**
     * One side of a box: the border slots of a style.
     */
    public enum Position {
        TOP, RIGHT, BOTTOM, LEFT
    }

    /**
     * Horizontal alignment; the value is the lower-case name used in client output.
     */
    public enum HorizontalAlignment {
        LEFT("left"), CENTER("center"), RIGHT("right");

        private final String value;

        HorizontalAlignment(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Vertical alignment; the value is the lower-case name used in client output.
     */
    public enum VerticalAlignment {
        TOP("top"), MIDDLE("middle"), BOTTOM("bottom");

        private final String value;

        VerticalAlignment(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Resolves the attributes into the shared read-only style. Later changes to sa do not reach
     * the returned style.
     */
    public static Style getStyle(StyleAttributes sa) {
        return STYLE_INTERNER.intern(new Style(sa));
    }

    /**
     * A mutable copy of the style's attributes.
     */
    public static StyleAttributes getSA(Style style) {
        return style.getNewAttribute();
    }

    /**
     * Attributes with nothing set: no font, colours, alignment or padding, and no borders.
     */
    public static StyleAttributes getEmptySA() {
        return new StyleAttributes();
    }

    /**
     * The standard widget attributes: default font at 12 px, black text on a transparent
     * background, left/top alignment, no padding, single line spacing and no borders.
     */
    public static StyleAttributes getDefaultSA() {
        StyleAttributes sa = new StyleAttributes();
        sa.setFontSize(DEFAULT_FONT_SIZE);
        sa.setFontColor(Color.BLACK);
        sa.setBackground(Style.TRANSPARENT);
        sa.setHorizontalAlign(HorizontalAlignment.LEFT);
        sa.setVerticalAlign(VerticalAlignment.TOP);
        sa.setPadding(new Rect());
        sa.setLineSpacingType(Style.LINE_SPACING_MULTIPLE);
        sa.setLineSpaceB(1f);
        sa.setWrapText(true);
        return sa;
    }

    /**
     * The default attributes with a thin solid black line on every side, the source of single
     * border sides (e.g. divide lines).
     */
    public static StyleAttributes getDefaultSSA() {
        StyleAttributes sa = getDefaultSA();
        for (Position position : Position.values()) {
            sa.setBorderLineStyle(position, LineStyle.SINGLE_LINE);
            sa.setBorderPenStyle(position, PenStyle.PS_SOLID);
            sa.setBorderColor(position, Color.BLACK);
        }
        return sa;
    }
}
