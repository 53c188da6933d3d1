package kd.bos.print.core.execute.render.common.linewrap;

import java.util.ArrayList;
import java.util.List;

/**
 * One wrapped line, made of text chunks; the current chunk is the one being filled.
 */
public class TextLine {
    private final List<TextChunk> chunks = new ArrayList<>(2);
    /**
     * True when the line ends at a line break of the text rather than at the wrap width.
     */
    private boolean hardBreak;

    public TextLine() {
        chunks.add(new TextChunk());
    }

    public TextChunk getCurrentChunk() {
        if (chunks.isEmpty()) {
            return null;
        }
        return chunks.get(chunks.size() - 1);
    }

    /**
     * The source text of the line, all chunks joined.
     */
    public String getText() {
        StringBuilder builder = new StringBuilder();
        for (TextChunk chunk : chunks) {
            builder.append(chunk.getText());
        }
        return builder.toString();
    }

    public float getTextWidth() {
        float width = 0F;
        for (TextChunk chunk : chunks) {
            width += chunk.getTextWidth();
        }
        return width;
    }

    public int length() {
        int length = 0;
        for (TextChunk chunk : chunks) {
            length += chunk.length();
        }
        return length;
    }

    public boolean isEmpty() {
        return length() == 0;
    }

    public void setHardBreak(boolean hardBreak) {
        this.hardBreak = hardBreak;
    }
}
