/*
 * Holds every style attribute as plain mutable fields. Style copies these fields when it is built,
 * reads them through its resolving getters, and hands out a fresh copy through getNewAttribute for
 * editing. Null object attributes are either filled in by Style (font colour black, background
 * transparent) or passed on as null (font name, alignment, padding). The four border sides live in
 * parallel arrays indexed by Position ordinal, and the constructor and setters keep every slot
 * non-null.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;
import java.io.Serializable;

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
    /**
     * Null means unset; Style.getFontColor then gives black.
     */
    private Color fontColor;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikeThrough;

    /**
     * Null means unset; Style.getBackground then gives its fully transparent white.
     */
    private Color background;
    private Styles.HorizontalAlignment horizontalAlign;
    private Styles.VerticalAlignment verticalAlign;
    /**
     * The copy constructor shares this Rect rather than copying it; Rect has only final fields, so
     * one copy's padding cannot change through the other.
     */
    private Rect padding;

    /**
     * Starts at 0, which is not Style.LINE_SPACING_MULTIPLE (1); getDefaultSA sets the type to 1
     * and lineSpaceB to 1.
     */
    private int lineSpacingType;
    private float lineSpaceB;
    private float linespacing;
    private float wordspacing;

    /**
     * Style.isG2DRotate treats any multiple of 360 as no rotation, e.g. 0, 360 or -720, while 90
     * or -90 rotate the graphics.
     */
    private int rotation;
    private boolean shrinkText;
    private boolean clip;
    /**
     * False for a new instance; getDefaultSA turns it on.
     */
    private boolean wrapText;

    /**
     * One slot per Position in ordinal order (TOP, RIGHT, BOTTOM, LEFT); the size 4 matches the
     * four constants and the loops in the constructors.
     */
    private final LineStyle[] borderLineStyles = new LineStyle[4];
    private final PenStyle[] borderPenStyles = new PenStyle[4];
    private final Color[] borderColors = new Color[4];

    /**
     * Every side starts as NULL_LINE with a solid black pen, so an empty set draws no border but
     * already has a pen and colour if only the line style is set later.
     */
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
        // Copies field by field, so a new field must be added here as well as to Style's value
        // list. If it is left out, each Style built from these attributes and each getNewAttribute
        // copy resets it to its default.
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
        // arraycopy fills this instance's own arrays, so setting a border on the copy leaves other
        // unchanged; only the element references are shared.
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
        // The Position ordinal picks the slot, e.g. LEFT reads index 3.
        return borderLineStyles[position.ordinal()];
    }

    public void setBorderLineStyle(Styles.Position position, LineStyle lineStyle) {
        // Null is stored as NULL_LINE, so getters never return null and Border.isNull sees a real
        // value; passing null or NULL_LINE both clear the side.
        borderLineStyles[position.ordinal()] = lineStyle == null ? LineStyle.NULL_LINE : lineStyle;
    }

    public PenStyle getBorderPenStyle(Styles.Position position) {
        return borderPenStyles[position.ordinal()];
    }

    public void setBorderPenStyle(Styles.Position position, PenStyle penStyle) {
        // Null falls back to a solid pen, the same default the constructor uses.
        borderPenStyles[position.ordinal()] = penStyle == null ? PenStyle.PS_SOLID : penStyle;
    }

    public Color getBorderColor(Styles.Position position) {
        return borderColors[position.ordinal()];
    }

    public void setBorderColor(Styles.Position position, Color color) {
        // Null falls back to black, matching the constructor.
        borderColors[position.ordinal()] = color == null ? Color.BLACK : color;
    }

    /**
     * Takes line style, pen and colour of the given side from source.
     */
    public void setBorder(Styles.Position position, StyleAttributes source) {
        // Goes through the setters, so any null in source is turned into the same default as a
        // direct set would give.
        setBorderLineStyle(position, source.getBorderLineStyle(position));
        setBorderPenStyle(position, source.getBorderPenStyle(position));
        setBorderColor(position, source.getBorderColor(position));
    }

    /**
     * Takes all four border sides from source.
     */
    public void setBorder(StyleAttributes source) {
        // Covers all four sides, so afterwards every border slot equals source's.
        for (Styles.Position position : Styles.Position.values()) {
            setBorder(position, source);
        }
    }

    /**
     * Sets the border's own side from it.
     */
    public void setBorder(Border border) {
        // Only the side the Border was taken for changes; the other three keep their values.
        Styles.Position position = border.getPosition();
        setBorderLineStyle(position, border.getLineStyle());
        setBorderPenStyle(position, border.getPenStyle());
        setBorderColor(position, border.getColor());
    }
}
