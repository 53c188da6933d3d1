package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;
import java.io.Serializable;
import java.util.Locale;

import kd.bos.print.core.ctrl.common.KDToolkit;

/**
 * The mutable attribute set of a style: font, colours, alignment, padding, spacing, text flags,
 * rotation and one border per side. Fill it and turn it into a shared Style with
 * Styles.getStyle. Unset object attributes are null; a side without a border has NULL_LINE.
 */
public class StyleAttributes implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fontName;
    /** Font size in pixels at the current dpi; 0 means unset. */
    private float fontSize;
    private Color fontColor;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikeThrough;

    private Color background;
    private Styles.HorizontalAlignment horizontalAlign;
    private Styles.VerticalAlignment verticalAlign;
    private Rect padding;

    private int lineSpacingType;
    private float lineSpaceB;
    private float linespacing;
    private float wordspacing;

    private int rotation;
    private boolean shrinkText;
    private boolean clip;
    private boolean wrapText;

    private final LineStyle[] borderLineStyles = new LineStyle[4];
    private final PenStyle[] borderPenStyles = new PenStyle[4];
    private final Color[] borderColors = new Color[4];

    public StyleAttributes() {
        for (int i = 0; i < 4; i++) {
            borderLineStyles[i] = LineStyle.NULL_LINE;
            borderPenStyles[i] = PenStyle.PS_SOLID;
            borderColors[i] = Color.BLACK;
        }
    }

    /**
     * A copy of other; both can then change independently.
     */
    public StyleAttributes(StyleAttributes other) {
        this.fontName = other.fontName;
        this.fontSize = other.fontSize;
        this.fontColor = other.fontColor;
        this.bold = other.bold;
        this.italic = other.italic;
        this.underline = other.underline;
        this.strikeThrough = other.strikeThrough;
        this.background = other.background;
        this.horizontalAlign = other.horizontalAlign;
        this.verticalAlign = other.verticalAlign;
        this.padding = other.padding;
        this.lineSpacingType = other.lineSpacingType;
        this.lineSpaceB = other.lineSpaceB;
        this.linespacing = other.linespacing;
        this.wordspacing = other.wordspacing;
        this.rotation = other.rotation;
        this.shrinkText = other.shrinkText;
        this.clip = other.clip;
        this.wrapText = other.wrapText;
        System.arraycopy(other.borderLineStyles, 0, this.borderLineStyles, 0, 4);
        System.arraycopy(other.borderPenStyles, 0, this.borderPenStyles, 0, 4);
        System.arraycopy(other.borderColors, 0, this.borderColors, 0, 4);
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public void setStrikeThrough(boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Styles.HorizontalAlignment getHorizontalAlign() {
        return horizontalAlign;
    }

    public void setHorizontalAlign(Styles.HorizontalAlignment horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    public Styles.VerticalAlignment getVerticalAlign() {
        return verticalAlign;
    }

    public void setVerticalAlign(Styles.VerticalAlignment verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public Rect getPadding() {
        return padding;
    }

    public void setPadding(Rect padding) {
        this.padding = padding;
    }

    public int getLineSpacingType() {
        return lineSpacingType;
    }

    /**
     * Style.LINE_SPACING_MULTIPLE takes the multiple from lineSpaceB; any other type takes the
     * fixed spacing from linespacing.
     */
    public void setLineSpacingType(int lineSpacingType) {
        this.lineSpacingType = lineSpacingType;
    }

    public float getLineSpaceB() {
        return lineSpaceB;
    }

    /**
     * Line spacing as a multiple of the single line height (1, 1.5, 2 ...).
     */
    public void setLineSpaceB(float lineSpaceB) {
        this.lineSpaceB = lineSpaceB;
    }

    public float getLinespacing() {
        return linespacing;
    }

    /**
     * Fixed line spacing in points.
     */
    public void setLinespacing(float linespacing) {
        this.linespacing = linespacing;
    }

    public float getWordspacing() {
        return wordspacing;
    }

    /**
     * Extra space between characters, in points.
     */
    public void setWordspacing(float wordspacing) {
        this.wordspacing = wordspacing;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Text rotation in degrees.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isShrinkText() {
        return shrinkText;
    }

    public void setShrinkText(boolean shrinkText) {
        this.shrinkText = shrinkText;
    }

    public boolean isClip() {
        return clip;
    }

    public void setClip(boolean clip) {
        this.clip = clip;
    }

    public boolean isWrapText() {
        return wrapText;
    }

    public void setWrapText(boolean wrapText) {
        this.wrapText = wrapText;
    }

    public LineStyle getBorderLineStyle(Styles.Position position) {
        return borderLineStyles[position.ordinal()];
    }

    public void setBorderLineStyle(Styles.Position position, LineStyle lineStyle) {
        borderLineStyles[position.ordinal()] = lineStyle == null ? LineStyle.NULL_LINE : lineStyle;
    }

    public PenStyle getBorderPenStyle(Styles.Position position) {
        return borderPenStyles[position.ordinal()];
    }

    public void setBorderPenStyle(Styles.Position position, PenStyle penStyle) {
        borderPenStyles[position.ordinal()] = penStyle == null ? PenStyle.PS_SOLID : penStyle;
    }

    public Color getBorderColor(Styles.Position position) {
        return borderColors[position.ordinal()];
    }

    public void setBorderColor(Styles.Position position, Color color) {
        borderColors[position.ordinal()] = color == null ? Color.BLACK : color;
    }

    /**
     * Takes line style, pen and colour of the given side from source.
     */
    public void setBorder(Styles.Position position, StyleAttributes source) {
        setBorderLineStyle(position, source.getBorderLineStyle(position));
        setBorderPenStyle(position, source.getBorderPenStyle(position));
        setBorderColor(position, source.getBorderColor(position));
    }

    /**
     * Takes all four border sides from source.
     */
    public void setBorder(StyleAttributes source) {
        for (Styles.Position position : Styles.Position.values()) {
            setBorder(position, source);
        }
    }

    /**
     * Sets the border's own side from it.
     */
    public void setBorder(Border border) {
        Styles.Position position = border.getPosition();
        setBorderLineStyle(position, border.getLineStyle());
        setBorderPenStyle(position, border.getPenStyle());
        setBorderColor(position, border.getColor());
    }

    /**
     * Sets one attribute by its StyleKey key (e.g. "font-size", "border-left-color"). Values
     * may be given as their own type or as text: colours as Color or "#rrggbb", flags as Boolean
     * or "true", alignments as the enum or its value ("left", "middle" ...), pens as PenStyle or
     * its name, padding as Rect, one number or "top;right;bottom;left" in lom. The font size and
     * word spacing are in points, a border width in pixels (0 removes the border, 0.5 is a
     * hairline). "line-spacing" sets the multiple and the fixed spacing alike; the
     * "line-spacing-type" decides which one applies. Horizontal and vertical borders set top and
     * bottom, or left and right. Keys that are no style attribute, such as "format", change
     * nothing.
     */
    public void setProperty(String key, Object value) {
        if (key == null) {
            return;
        }
        switch (key) {
            case "font-name":
                setFontName(value == null ? null : value.toString());
                break;
            case "font-size":
                setFontSize(toFloat(value) * KDToolkit.getCurrentDpi() / 72f);
                break;
            case "font-color":
                setFontColor(toColor(value));
                break;
            case "font-bold":
                setBold(toBoolean(value));
                break;
            case "font-italic":
                setItalic(toBoolean(value));
                break;
            case "underline":
                setUnderline(toBoolean(value));
                break;
            case "strikethrough":
                setStrikeThrough(toBoolean(value));
                break;
            case "background":
                setBackground(toColor(value));
                break;
            case "horizontal-align":
                setHorizontalAlign(toHorizontalAlign(value));
                break;
            case "vertical-align":
                setVerticalAlign(toVerticalAlign(value));
                break;
            case "text-wrap":
                setWrapText(toBoolean(value));
                break;
            case "text-shrink":
                setShrinkText(toBoolean(value));
                break;
            case "rotation":
                setRotation(Math.round(toFloat(value)));
                break;
            case "line-spacing":
                setLineSpaceB(toFloat(value));
                setLinespacing(toFloat(value));
                break;
            case "line-spacing-type":
                setLineSpacingType(Math.round(toFloat(value)));
                break;
            case "word-spacing":
                setWordspacing(toFloat(value));
                break;
            case "padding":
                setPadding(toRect(value));
                break;
            default:
                setBorderProperty(key, value);
                break;
        }
    }

    /**
     * Keys "border-{side}-{width|style|color}" with side left, right, top, bottom, horizontal
     * (top and bottom) or vertical (left and right).
     */
    private void setBorderProperty(String key, Object value) {
        if (!key.startsWith("border-")) {
            return;
        }
        String[] parts = key.split("-");
        if (parts.length != 3) {
            return;
        }
        Styles.Position[] positions;
        switch (parts[1]) {
            case "horizontal":
                positions = new Styles.Position[] { Styles.Position.TOP, Styles.Position.BOTTOM };
                break;
            case "vertical":
                positions = new Styles.Position[] { Styles.Position.LEFT, Styles.Position.RIGHT };
                break;
            case "left":
            case "right":
            case "top":
            case "bottom":
                positions = new Styles.Position[] { Styles.Position.valueOf(parts[1].toUpperCase(Locale.ENGLISH)) };
                break;
            default:
                return;
        }
        for (Styles.Position position : positions) {
            if ("width".equals(parts[2])) {
                setBorderLineStyle(position, toLineStyle(value));
            } else if ("style".equals(parts[2])) {
                setBorderPenStyle(position, toPenStyle(value));
            } else if ("color".equals(parts[2])) {
                setBorderColor(position, toColor(value));
            }
        }
    }

    private static float toFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return value == null ? 0f : Float.parseFloat(value.toString().trim());
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    private static Color toColor(Object value) {
        if (value == null || value instanceof Color) {
            return (Color) value;
        }
        if (value instanceof Number) {
            return new Color(((Number) value).intValue());
        }
        String text = value.toString().trim();
        return Color.decode(text.startsWith("#") ? text : "#" + text);
    }

    private static Styles.HorizontalAlignment toHorizontalAlign(Object value) {
        if (value == null || value instanceof Styles.HorizontalAlignment) {
            return (Styles.HorizontalAlignment) value;
        }
        String text = value.toString().trim();
        for (Styles.HorizontalAlignment align : Styles.HorizontalAlignment.values()) {
            if (align.getValue().equalsIgnoreCase(text) || align.name().equalsIgnoreCase(text)) {
                return align;
            }
        }
        return null;
    }

    private static Styles.VerticalAlignment toVerticalAlign(Object value) {
        if (value == null || value instanceof Styles.VerticalAlignment) {
            return (Styles.VerticalAlignment) value;
        }
        String text = value.toString().trim();
        for (Styles.VerticalAlignment align : Styles.VerticalAlignment.values()) {
            if (align.getValue().equalsIgnoreCase(text) || align.name().equalsIgnoreCase(text)) {
                return align;
            }
        }
        return null;
    }

    private static Rect toRect(Object value) {
        if (value == null || value instanceof Rect) {
            return (Rect) value;
        }
        if (value instanceof Number) {
            int v = ((Number) value).intValue();
            return new Rect(v, v, v, v);
        }
        String[] parts = value.toString().trim().split("[;,\\s]+");
        int[] v = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            v[i] = Math.round(Float.parseFloat(parts[i]));
        }
        // CSS shorthand: one value for all sides, "vertical;horizontal", or all four.
        if (v.length == 1) {
            return new Rect(v[0], v[0], v[0], v[0]);
        } else if (v.length < 4) {
            return new Rect(v[0], v[1], v[0], v[1]);
        }
        return new Rect(v[0], v[1], v[2], v[3]);
    }

    /**
     * The line style of a width in pixels: 0 or less none, below 1 a hairline, else the style of
     * the rounded width (at most 10).
     */
    private static LineStyle toLineStyle(Object value) {
        if (value instanceof LineStyle) {
            return (LineStyle) value;
        }
        float width = toFloat(value);
        if (width <= 0) {
            return LineStyle.NULL_LINE;
        }
        if (width < 1) {
            return LineStyle.SINGLE_LINE_HALF;
        }
        int w = Math.min(Math.round(width), 10);
        switch (w) {
            case 1:
                return LineStyle.SINGLE_LINE;
            case 2:
                return LineStyle.DOUBLE_LINE_A;
            case 3:
                return LineStyle.TRIGRAM_SOLID_LINE;
            default:
                return LineStyle.valueOf("WIDTH" + w);
        }
    }

    private static PenStyle toPenStyle(Object value) {
        if (value == null || value instanceof PenStyle) {
            return (PenStyle) value;
        }
        String text = value.toString().trim();
        for (PenStyle penStyle : new PenStyle[] { PenStyle.PS_SOLID, PenStyle.PS_DASH, PenStyle.PS_DOT }) {
            if (penStyle.getName().equalsIgnoreCase(text)) {
                return penStyle;
            }
        }
        return PenStyle.PS_SOLID;
    }
}
