/*
 * Wraps text for a cell whose height may grow, keeping the lines that fit under a height limit and
 * moving later lines into an overflow list that is reported as left-over text. carriageResult
 * files each finished line into one of the two lists. createResult then builds one
 * AdjustHeightInfo holding the used height, the text to draw, the left-over text, a cut-off flag
 * and per-line flex offsets. The minimum and maximum heights are measured from offsetY. For ESC/P
 * export, a fixed-metric measurer replaces font-based measuring, and charWidth,
 * calculateLineHeight and calculateTotalRowHeight all route to it when it is set.
 */
package kd.bos.print.core.execute.render.common.linewrap.process;

import java.awt.FontMetrics;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.FontUtil;
import kd.bos.print.core.ctrl.kdf.util.render.layout.ITextRender;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.print.util.KPrintUtil;
import kd.bos.print.core.esc.EscUtil;
import kd.bos.print.core.execute.render.common.AdjustHeightInfo;
import kd.bos.print.core.execute.render.common.linewrap.ITextMeasurer;
import kd.bos.print.core.execute.render.common.linewrap.TextLine;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;

public class AdjustWrapProcess extends AbstractWrapProcess<AdjustHeightInfo> {
    /**
     * Lines that did not fit under maxHeight. The list is created only when the first line
     * overflows, so null means nothing overflowed.
     */
    private List<TextLine> remindLines = null;
    protected int minHeight;
    protected int maxHeight;
    protected double currentHeight;

    public AdjustWrapProcess(LineWrapParam param) {
        super(param);
        // Both limits are made relative to the vertical offset. For example, minH 100 with offsetY
        // 10 leaves a minimum of 90.
        this.minHeight = param.getMinH() - param.getOffsetY();
        this.maxHeight = param.getMaxH() - param.getOffsetY();
        // For the escp export type, text is measured with fixed widths and line heights instead of
        // the current font.
        if ("escp".equals(ExecuteContext.get().getExpType())) {
            // fixed character metrics for ESC/P output
            this.textMeasurer = new ITextMeasurer() {
                @Override
                public float charWidth(int codePoint) {
                    // A character's width depends only on whether EscUtil treats it as
                    // double-width; either constant is converted with lomToPrintPoint.
                    if (EscUtil.isDoubleWidth((char) codePoint)) {
                        return (float) KPrintUtil.lomToPrintPoint(42.38333384195964);
                    } else {
                        return (float) KPrintUtil.lomToPrintPoint(21.19166692097982);
                    }
                }
                @Override
                public float stringWidth(String str) {
                    // Blank input measures 0.
                    if (StringUtils.isBlank(str)) {
                        return 0F;
                    }
                    float result = 0F;
                    // Widths are summed per UTF-16 char, so a supplementary character is measured
                    // as two chars.
                    for (int i = 0; i < str.length(); i++) {
                        result += charWidth(str.charAt(i));
                    }
                    return result;
                }
                @Override
                public float calculateLineHeight(LineMetrics lineMetrics, Style style) {
                    // Every line gets the same height, whatever the font or style.
                    return (float) KPrintUtil.lomToPrintPoint(35.3194448682997);
                }
                @Override
                public float calculateTotalRowHeight(int rowNum, LineMetrics lineMetrics, Style style) {
                    // ESC/P output reserves one extra row
                    return ITextMeasurer.super.calculateTotalRowHeight(rowNum + 1,lineMetrics, style);
                }
            };
        }
    }

    @Override
    protected boolean notExecuteProcess() {
        // Wrapping is skipped when the available width is zero or negative.
        return minWidth <= 0;
    }

    @Override
    protected AdjustHeightInfo createResult() {
        // With no lines, the result carries no text, a text height of 0, and still takes the
        // minimum height.
        if (lines == null) {
            AdjustHeightInfo result = new AdjustHeightInfo(minHeight, "", null);
            result.setTextHeight(0);
            result.setUsedHeight(minHeight);
            return result;
        }

        // The height is recomputed from the kept lines only and rounded up, replacing the running
        // sum from carriageResult. For example, 37.2 becomes 38.
        currentHeight = (int) Math.ceil(this.calculateTotalRowHeight(lines.size(), lineMetrics, style));
        String textToDraw = textToDraw();
        String textRemind = textRemind();
        // The cell never shrinks below minHeight. Text 38 high with a minimum of 50 uses 50.
        double usedHeight = Math.max(currentHeight, minHeight);
        if (StringUtils.isNotBlank(textToDraw)) {
            // Only the final newline is removed, because lastIndexOf finds the same "\n" that
            // endsWith matched.
            if (textToDraw.endsWith("\n")) {
                textToDraw = textToDraw.substring(0, textToDraw.lastIndexOf("\n"));
            }
        }
        AdjustHeightInfo result = new AdjustHeightInfo((int) usedHeight, textToDraw, textRemind);
        result.setTextHeight((int) currentHeight);
        result.setUsedHeight((int) usedHeight);


        float oneLineHeight = this.calculateLineHeight(lineMetrics, style);
        // If even one line is taller than the limit, both heights are set to maxHeight + 1, one
        // past the limit, replacing the values set just above.
        if (oneLineHeight > maxHeight) {
            result.setUsedHeight(maxHeight + 1);
            result.setTextHeight(maxHeight + 1);
        }
        // The result is cut off whenever any lines overflowed into the remind text.
        result.setCutOff(!CollectionUtils.isEmpty(remindLines));
        result.setThrowAwayField(false);
        float[] flexOffset = this.getFlexOffsets();
        result.setFlexOffset(flexOffset);
        // Both line lists are cleared here, so nothing further can be read from them once the
        // result is returned.
        finish();
        return result;
    }


    @Override
    public float charWidth(int c) {
        if (textMeasurer != null) {
            return textMeasurer.charWidth(c);
        }
        // Non-printing code points take no width; the measurer branch above takes precedence over
        // this check.
        if (noPrint(c)) {
            return 0f;
        }
        // Characters the current font cannot display are measured with a fallback font built by
        // FontUtil.createSimSunFont from that font.
        if (!this.font.canDisplay(c)) {
            FontMetrics fm = getFontMetrics(FontUtil.createSimSunFont(font));
            return ITextRender.charWidth((char) c, fm, fm, graphics2D, 0);
        }
        return ITextRender.charWidth((char) c, fontMetrics, fontMetrics, graphics2D, 0);
    }

    @Override
    protected float[] getFlexOffsets() {
        float[] flexOffset = super.getFlexOffsets();
        if (flexOffset == null) {
            return null;
        }
        // When nothing overflowed, the last kept line ends the text and gets a zero offset; a line
        // followed by overflow keeps its offset.
        if (lines.size() > 0 && CollectionUtils.isEmpty(remindLines)) {
            flexOffset[lines.size() - 1] = 0F;
        }
        return flexOffset;
    }


    private void finish() {
        if (lines != null) {
            this.lines.clear();
        }
        if (remindLines != null) {
            remindLines.clear();
        }
    }


    @Override
    protected void carriageResult() {
        currentHeight += this.calculateLineHeight(lineMetrics, style);

        if (currentHeight < maxHeight) {
            lines.add(line);
        } else {
            if (remindLines == null) {
                remindLines = new ArrayList<>(10);
            }
            remindLines.add(line);
        }
    }

    @Override
    public float calculateLineHeight(LineMetrics lineMetrics, Style style) {
        // Uses the ESC/P fixed height when the measurer is set, otherwise the font-based height.
        if (textMeasurer != null) {
            return textMeasurer.calculateLineHeight(lineMetrics, style);
        }
        return super.calculateLineHeight(lineMetrics, style);
    }

    @Override
    public float calculateTotalRowHeight(int rowNum, LineMetrics lineMetrics, Style style) {
        // The ESC/P measurer adds one row to the count before summing.
        if (textMeasurer != null) {
            return textMeasurer.calculateTotalRowHeight(rowNum, lineMetrics, style);
        }
        return super.calculateTotalRowHeight(rowNum, lineMetrics, style);
    }

    /**
     * Rebuilds the left-over text from the overflowed lines.
     */
    private String textRemind() {
        return lineToOriText(remindLines);
    }
}
