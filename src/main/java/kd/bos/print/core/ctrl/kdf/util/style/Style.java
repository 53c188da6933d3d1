package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Arrays;

import kd.bos.print.core.ctrl.swing.KDFont;

/**
 * A resolved, read-only style, shared between widgets: get one with Styles.getStyle and change
 * it through getNewAttribute. Unset font size, font colour and background resolve to the
 * defaults; alignment and padding stay null when unset.
 */
public class Style implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Background of a style without fill. */
    public static final Color TRANSPARENT = new Color(255, 255, 255, 0);

    /** Line spacing type whose spacing is a multiple of the line height (getLineSpaceB). */
    public static final int LINE_SPACING_MULTIPLE = 1;

    private final StyleAttributes sa;

    private transient int hash;

    Style(StyleAttributes source) {
        this.sa = new StyleAttributes(source);
    }

    /**
     * A mutable copy of this style's attributes.
     */
    public StyleAttributes getNewAttribute() {
        return new StyleAttributes(sa);
    }

    /**
     * The font to draw with: the named font (the default font when unnamed or unknown) in the
     * style's weight, posture and pixel size.
     */
    public Font getFont() {
        int awtStyle = Font.PLAIN;
        if (sa.isBold()) {
            awtStyle |= Font.BOLD;
        }
        if (sa.isItalic()) {
            awtStyle |= Font.ITALIC;
        }
        float size = getFontSizeF();
        Font font = KDFont.createFont(sa.getFontName(), awtStyle, size);
        if (font == null) {
            font = new Font(sa.getFontName(), awtStyle, 1).deriveFont(size);
        }
        return font;
    }

    public String getFontName() {
        return sa.getFontName();
    }

    /**
     * Font size in pixels at the current dpi.
     */
    public float getFontSizeF() {
        return sa.getFontSize() > 0 ? sa.getFontSize() : Styles.DEFAULT_FONT_SIZE;
    }

    public Color getFontColor() {
        return sa.getFontColor() != null ? sa.getFontColor() : Color.BLACK;
    }

    public boolean isBold() {
        return sa.isBold();
    }

    public boolean isItalic() {
        return sa.isItalic();
    }

    public boolean isUnderline() {
        return sa.isUnderline();
    }

    public boolean isStrikeThrough() {
        return sa.isStrikeThrough();
    }

    public Color getBackground() {
        return sa.getBackground() != null ? sa.getBackground() : TRANSPARENT;
    }

    public Styles.HorizontalAlignment getHorizontalAlign() {
        return sa.getHorizontalAlign();
    }

    public Styles.VerticalAlignment getVerticalAlign() {
        return sa.getVerticalAlign();
    }

    /**
     * Padding in lom; null when unset.
     */
    public Rect getPadding() {
        return sa.getPadding();
    }

    public int getLineSpacingType() {
        return sa.getLineSpacingType();
    }

    public float getLineSpaceB() {
        return sa.getLineSpaceB();
    }

    public float getLinespacing() {
        return sa.getLinespacing();
    }

    public float getWordspacing() {
        return sa.getWordspacing();
    }

    public int getRotation() {
        return sa.getRotation();
    }

    /**
     * Rotated text is drawn by rotating the graphics.
     */
    public boolean isG2DRotate() {
        return sa.getRotation() % 360 != 0;
    }

    public boolean isShrinkText() {
        return sa.isShrinkText();
    }

    public boolean isClip() {
        return sa.isClip();
    }

    public boolean isWrapText() {
        return sa.isWrapText();
    }

    public Border getBorder(Styles.Position position) {
        return new Border(position, this);
    }

    public LineStyle getBorderLineStyle(Styles.Position position) {
        return sa.getBorderLineStyle(position);
    }

    public PenStyle getBorderPenStyle(Styles.Position position) {
        return sa.getBorderPenStyle(position);
    }

    public Color getBorderColor(Styles.Position position) {
        return sa.getBorderColor(position);
    }

    private Object[] values() {
        Object[] values = new Object[] { sa.getFontName(), sa.getFontSize(), sa.getFontColor(), sa.isBold(),
                sa.isItalic(), sa.isUnderline(), sa.isStrikeThrough(), sa.getBackground(), sa.getHorizontalAlign(),
                sa.getVerticalAlign(), sa.getPadding(), sa.getLineSpacingType(), sa.getLineSpaceB(),
                sa.getLinespacing(), sa.getWordspacing(), sa.getRotation(), sa.isShrinkText(), sa.isClip(),
                sa.isWrapText(), null, null, null, null, null, null, null, null, null, null, null, null };
        int i = 19;
        for (Styles.Position position : Styles.Position.values()) {
            values[i++] = sa.getBorderLineStyle(position);
            values[i++] = sa.getBorderPenStyle(position);
            values[i++] = sa.getBorderColor(position);
        }
        return values;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Style)) {
            return false;
        }
        Style other = (Style) obj;
        return hashCode() == other.hashCode() && Arrays.equals(values(), other.values());
    }

    @Override
    public int hashCode() {
        int h = hash;
        if (h == 0) {
            h = Arrays.hashCode(values());
            hash = h;
        }
        return h;
    }

    @Override
    public String toString() {
        return "Style" + Arrays.toString(values());
    }
}
