package kd.bos.print.core.execute.render.common.linewrap;

/**
 * A run of the source text placed on one line: its characters (line breaks included, as they
 * appear in the source), its measured width and the extra space put before each character when
 * the line is stretched to its full width.
 */
public class TextChunk {
    private final StringBuilder text = new StringBuilder();
    private float textWidth;
    private float flexOffset;

    public void append(char c, float width) {
        text.append(c);
        textWidth += width;
    }

    public int length() {
        return text.length();
    }

    public String getText() {
        return text.toString();
    }

    public float getTextWidth() {
        return textWidth;
    }

    public float getFlexOffset() {
        return flexOffset;
    }

    public void setFlexOffset(float flexOffset) {
        this.flexOffset = flexOffset;
    }
}
