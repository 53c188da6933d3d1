package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;
import java.io.Serializable;

/**
 * One side of a style's border: line style, pen and colour at a position.
 */
public class Border implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Styles.Position position;
    private final LineStyle lineStyle;
    private final PenStyle penStyle;
    private final Color color;

    /**
     * The border of style at position.
     */
    public Border(Styles.Position position, Style style) {
        this.position = position;
        this.lineStyle = style.getBorderLineStyle(position);
        this.penStyle = style.getBorderPenStyle(position);
        this.color = style.getBorderColor(position);
    }

    public Styles.Position getPosition() {
        return position;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public PenStyle getPenStyle() {
        return penStyle;
    }

    public Color getColor() {
        return color;
    }

    /**
     * True when this side draws no line.
     */
    public boolean isNull() {
        return lineStyle == null || lineStyle == LineStyle.NULL_LINE;
    }
}
