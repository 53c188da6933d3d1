package kd.bos.print.core.ctrl.kdf.util.style;

/**
 * Border line kinds with their line width in pixels. NULL_LINE means no line.
 */
public enum LineStyle {
    NULL_LINE(0),
    SINGLE_LINE(1),
    /** A hairline; its width is taken as 1 where only whole pixels count, 0.5 elsewhere. */
    SINGLE_LINE_HALF(1),
    DOUBLE_LINE_A(2),
    DOUBLE_LINE_B(2),
    TRIGRAM_SOLID_LINE(3),
    WIDTH4(4),
    WIDTH5(5),
    WIDTH6(6),
    WIDTH7(7),
    WIDTH8(8),
    WIDTH9(9),
    WIDTH10(10);

    private final int width;

    LineStyle(int width) {
        this.width = width;
    }

    /**
     * Line width in pixels.
     */
    public int getWidth() {
        return width;
    }
}
