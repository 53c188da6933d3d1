package kd.bos.print.core.execute.render.common.linewrap;

/**
 * One wrapped line; its text is filled into the current chunk.
 */
public class TextLine {
    private final TextChunk chunk = new TextChunk();

    public TextChunk getCurrentChunk() {
        return chunk;
    }

    /**
     * The source text of the line.
     */
    public String getText() {
        return chunk.getText();
    }

    public float getTextWidth() {
        return chunk.getTextWidth();
    }

    public int length() {
        return chunk.length();
    }

    public boolean isEmpty() {
        return length() == 0;
    }
}
