package kd.bos.print.core.execute.render.common.linewrap;

import java.awt.font.LineMetrics;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * Measures text for line wrapping: character and string widths and the height of lines.
 */
public interface ITextMeasurer {

    float charWidth(int codePoint);

    float stringWidth(String str);

    /**
     * Height of one line, line spacing included.
     */
    float calculateLineHeight(LineMetrics lineMetrics, Style style);

    /**
     * Height of rowNum lines: rowNum times the line height.
     */
    default float calculateTotalRowHeight(int rowNum, LineMetrics lineMetrics, Style style) {
        if (rowNum <= 0) {
            return 0F;
        }
        return rowNum * calculateLineHeight(lineMetrics, style);
    }
}
