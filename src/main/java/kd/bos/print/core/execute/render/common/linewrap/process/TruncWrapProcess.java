/*
 * Wraps text to the cell width and reports, for each wrapped line, the offset where the source
 * text is split, along with that line's flex offset and measured width. createResult turns the
 * wrapped lines into three parallel arrays. TruncWrapInfo exposes them as an Iterable whose
 * iterator yields one TruncWrapInfo per line. Unlike the adjusting variant, no height limit is
 * applied here, and getFlexOffsets always zeroes the last line's offset.
 */
package kd.bos.print.core.execute.render.common.linewrap.process;

import java.awt.FontMetrics;
import java.util.Iterator;

import kd.bos.print.core.ctrl.common.util.FontUtil;
import kd.bos.print.core.ctrl.kdf.util.render.layout.ITextRender;
import kd.bos.print.core.execute.render.common.linewrap.TextChunk;
import kd.bos.print.core.execute.render.common.linewrap.TextLine;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;

public class TruncWrapProcess extends AbstractWrapProcess<TruncWrapProcess.TruncWrapInfo> {
    public TruncWrapProcess(LineWrapParam param) {
        super(param);
    }



    @Override
    protected TruncWrapInfo createResult() {
        // The arrays have one slot per line. A line with no current chunk leaves 0 in all three of
        // its slots.
        int[] positions = new int[lines.size()];
        float[] flexOffset = new float[lines.size()];
        float[] textWidths = new float[lines.size()];
        int position = 0;
        // cumulative split position of each line's end
        for (int i = 0; i < lines.size(); i++) {
            TextLine textLine = lines.get(i);
            TextChunk chunk = textLine.getCurrentChunk();
            if (chunk != null) {
                // Positions are running totals of chunk lengths. Chunks of length 5, 4 and 3 give
                // 5, 9 and 12, each being the end offset of its line in the joined text.
                position += chunk.length();
                positions[i] = position;
                flexOffset[i] = chunk.getFlexOffset();
                textWidths[i] = chunk.getTextWidth();
            }
        }
        // The returned object carries no split data of its own; callers read the lines by
        // iterating it.
        return new TruncWrapInfo(positions, flexOffset,textWidths);
    }

    @Override
    protected float[] getFlexOffsets() {
        float[] flexOffset = super.getFlexOffsets();
        if (flexOffset == null) {
            return null;
        }
        // The last line always gets a zero offset, whether or not text was cut.
        if (lines.size() > 0) {
            flexOffset[lines.size() - 1] = 0F;
        }
        return flexOffset;
    }

    @Override
    public float charWidth(int c) {
        // There is no measurer or non-printing check here. Characters the font cannot show are
        // measured with the fallback font from FontUtil.createSimSunFont.
        if (!this.font.canDisplay(c)) {
            FontMetrics fm = getFontMetrics(FontUtil.createSimSunFont(font));
            return ITextRender.charWidth((char) c, fm, fm, graphics2D, 0);
        }
        return ITextRender.charWidth((char) c, fontMetrics, fontMetrics, graphics2D, 0);
    }

    /**
     * Serves two roles: the top-level result, which wraps a SplitPosItr, and the per-line item
     * holding split position, flex offset and width. The result hands out the same iterator on
     * every call, so a second loop resumes where the first stopped. An item made with the
     * no-argument constructor returns null from iterator().
     */
    public static class TruncWrapInfo implements Iterable<TruncWrapInfo> {
        private SplitPosItr splitPosItr;
        private int splitPosition;
        private float flexOffset;
        private float textWidth;

        public TruncWrapInfo() {
        }

        public TruncWrapInfo(int[] positions, float[] flexOffsets) {
            this.splitPosItr = new SplitPosItr(positions, flexOffsets);
        }

        public TruncWrapInfo(int[] positions, float[] flexOffsets,float[] textWidth) {
            this.splitPosItr = new SplitPosItr(positions, flexOffsets, textWidth);
        }

        @Override
        public Iterator<TruncWrapInfo> iterator() {
            return splitPosItr;
        }

        public int getSplitPosition() {
            return splitPosition;
        }

        public void setSplitPosition(int splitPosition) {
            this.splitPosition = splitPosition;
        }

        public float getFlexOffset() {
            return flexOffset;
        }

        public void setFlexOffset(float flexOffset) {
            this.flexOffset = flexOffset;
        }

        public float getTextWidth() {
            return textWidth;
        }

        public void setTextWidth(float textWidth) {
            this.textWidth = textWidth;
        }
    }

    /**
     * Walks the parallel arrays by curIndex, and the length of positions decides how many items
     * there are. Missing or shorter offset arrays give 0, and missing or shorter width arrays
     * leave the width at 0.
     */
    public static class SplitPosItr implements Iterator<TruncWrapInfo> {
        private int curIndex;
        private final int[] positions;
        private final float[] flexOffsets;
        private float[] textWidth;

        public SplitPosItr(int[] positions, float[] flexOffsets) {
            this.positions = positions;
            this.flexOffsets = flexOffsets;
        }

        public SplitPosItr(int[] positions, float[] flexOffsets, float[] textWidth) {
            this(positions, flexOffsets);
            this.textWidth = textWidth;
        }

        @Override
        public boolean hasNext() {
            // Null positions means there are no items.
            return positions != null && curIndex < positions.length;
        }

        @Override
        public TruncWrapInfo next() {
            TruncWrapInfo truncWrapInfo = new TruncWrapInfo();
            // next does not check hasNext, so calling it past the end throws
            // ArrayIndexOutOfBoundsException from this array access.
            truncWrapInfo.setSplitPosition(positions[curIndex]);
            if (textWidth != null && curIndex < textWidth.length) {
                truncWrapInfo.setTextWidth(textWidth[curIndex]);
            }
            if (flexOffsets != null && curIndex >= 0 && curIndex < flexOffsets.length) {
                truncWrapInfo.setFlexOffset(flexOffsets[curIndex]);
            } else {
                truncWrapInfo.setFlexOffset(0f);
            }
            curIndex++;
            return truncWrapInfo;
        }
    }
}
