/*
 * Draws text into a box split into a fixed number of equal columns, one character per column. When
 * no split is set, draw hands the text to NoteTextRender. Otherwise it removes the decimal point
 * from numeric currency text and picks a starting column from the horizontal alignment. It marks
 * clipped ends with an ellipsis and draws separator lines, for which drawLine picks a thousands,
 * decimal or plain stroke from the target object's DivideModel. The column count and border flag
 * live in instance fields that are set before draw is called.
 */
package kd.bos.print.core.ctrl.kdf.util.render.r1print;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import kd.bos.print.core.ctrl.kdf.util.render.NoteTextRender;
import kd.bos.print.core.ctrl.kdf.util.render.layout.ITextRender;
import kd.bos.print.core.ctrl.kdf.util.render.layout.param.TextRenderParam;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.execute.ExecuteWorkFactory;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;

public class DivideCharacterRenderer {

    public static DivideCharacterRenderer shareInstance() {
        return ExecuteWorkFactory.get().getDivideCharacterRenderer();
    }

    /**
     * Sets the column count and border flag on the factory-supplied renderer and returns it, so
     * shareInstance(10, true) prepares it for a ten-column draw.
     */
    public static DivideCharacterRenderer shareInstance(int dividedCharNums, boolean drawBorder) {
        DivideCharacterRenderer render = shareInstance();
        render.setDividedCharNums(dividedCharNums);
        render.setDrawCharBorder(drawBorder);
        return render;
    }



    /**
     * Number of columns; zero or any negative value means no split, and draw then falls back to
     * plain text rendering.
     */
    private int charNums = 0;
    private boolean isDrawCharBorderField = true;

    public boolean isDivided() {
        return charNums > 0;
    }

    public void setDividedCharNums(int nums) {
        this.charNums = nums;
    }

    public int getDividedCharNums() {
        return charNums;
    }

    public void setDrawCharBorder(boolean isDrawBorder) {
        this.isDrawCharBorderField = isDrawBorder;
    }

    public boolean isDrawCharBorder() {
        return this.isDrawCharBorderField;
    }

    /**
     * targetObj decides the currency handling and must implement IDivideCharacterSupport whenever
     * the split is active, because its DivideModel is cast for and read unconditionally; any other
     * object fails here with ClassCastException.
     */
    public void draw(Graphics g, Rectangle rect, String text, Style style, Object targetObj) {
        NoteTextRender noteRender = NoteTextRender.shareInstance();
        if (!this.isDivided()) {
            noteRender.draw(g, rect, text, style);
            return;
        }

        // 货币列且文本以数字结尾时，去掉小数点，使整数位与小数位连续分列显示
        if (targetObj instanceof ICurrencySupport &&
                (text.length() > 0 && !text.endsWith(" ") && isNumber(text.charAt(text.length() - 1)) &&
                        ((ICurrencySupport) targetObj).isCurrencyColumnSupport()
                )) {
            // Only the first '.' is removed, so "123.45" becomes "12345" and the digits fill
            // consecutive columns, with the decimal line placed before the last two.
            int docIdx = text.indexOf('.');
            if (docIdx != -1) {
                String integer = text.substring(0, docIdx);
                String decimal = text.substring(docIdx + 1);
                text = integer + decimal;
            }
        }



        int textLength = text.length();
        //分列数
        int divideNums = this.getDividedCharNums();
        //文本字符开始列标
        int startCell = 0;
        //文本从第startCharIndex个字符开始显示
        int startCharIndex = 0;

        //小数线列标，-1表示没有小数线
        int decimalLineIndex = -1;

        //水平对齐方式为居左
        if (style.getHorizontalAlign() == Styles.HorizontalAlignment.LEFT) {
            startCell = 0;
            //文本内容字数大于分列数，无小数线
            if (divideNums >= textLength) {
                // The decimal line sits before the last two characters, so 5 characters in 10
                // columns give index 3; when the text is longer than the column count, no decimal
                // line is drawn.
                decimalLineIndex = textLength - 2;
            }
        } else if (style.getHorizontalAlign() == Styles.HorizontalAlignment.RIGHT) {
            // Right alignment fills the last columns: 10 columns and "12345" give startCell 5 and
            // a decimal line at column 8, between '3' and '4'. A negative startCell means the text
            // overflows on the left.
            startCell = divideNums - textLength;
            decimalLineIndex = divideNums - 2;
        } else {
            // Centring uses integer division, so an odd surplus leaves the extra blank column on
            // the right; for 10 columns and 5 characters, startCell is 2 and the decimal line
            // index is 5.
            startCell = (divideNums - textLength) / 2;
            if (divideNums > textLength) {
                decimalLineIndex = startCell + textLength - 2; //小数线位于末两位字符之前
            } else if (divideNums == textLength) {
                decimalLineIndex = divideNums - 2;
            }
        }

        //标识是否在分列的最左侧显示省略号
        boolean isLeftOutSide = false;
        // Overflowing text is clipped from the left: with 4 columns and "123456" right-aligned,
        // startCell is -2, so drawing starts at the third character and shows "3456", except that
        // the first column becomes "..." when isLeftOutSide is set.
        if (startCell < 0) {
            startCharIndex = -startCell;
            startCell = 0;

            //左侧是否生成省略号确认逻辑
            //货币列中被截去的字符里没有数字时，不生成省略号
            {
                // For currency columns, clipped leading characters outside '0' to '9', such as a
                // sign, do not produce an ellipsis.
                if (targetObj instanceof ICurrencySupport && ((ICurrencySupport) targetObj)
                        .isCurrencyColumnSupport()) {
                    isLeftOutSide = false;
                    for (int i = 0; i < startCharIndex; i++) {
                        if (isNumber(text.charAt(i))) {
                            isLeftOutSide = true;
                            break;
                        }
                    }
                } else {
                    isLeftOutSide = true;
                }
            }
        }

        // 每个字符在各自的分列内居中绘制
        StyleAttributes attributes = Styles.getSA(style);
        // The attributes are switched to centre alignment before being turned into charStyle, so
        // each character sits in the middle of its own column.
        attributes.setHorizontalAlign(Styles.HorizontalAlignment.CENTER);
        Style charStyle = Styles.getStyle(attributes);

        int charIndex = startCharIndex;
        Graphics2D graphics2D = (Graphics2D) g;
        // Adding one to the width before dividing spreads the extra pixel across the columns;
        // width 99 and 10 columns give cellWidth 10.0, so column i starts at rect.x + 10*i.
        float cellWidth = (float) (rect.width + 1) / divideNums;

        DivideModel model = ((IDivideCharacterSupport) targetObj).getDivideModel();
        for (int i = 0; i < divideNums; i++) {
            Rectangle charRect = new Rectangle(rect);
            double x = rect.getX() + cellWidth * i;
            charRect.x = (int)x;
            //多加一个像素以抵消取整误差
            charRect.width = (int) cellWidth + 1;

            //分列线从第二列开始绘制
            if (model.isShowLine() && (i) > 0) {
                // Separator height follows the line style in the model's TOP slot and reaches one
                // or two pixels beyond the box. The line is drawn at the column's left edge before
                // the skip test, so separators appear even in empty columns.
                LineStyle lineStyle = model.getSSA().getBorderLineStyle(Styles.Position.TOP);
                double startY, endY;
                if (lineStyle == LineStyle.SINGLE_LINE_HALF) {
                    startY = rect.y - 2;
                    endY = rect.y + rect.height + 2;
                } else if (lineStyle == LineStyle.DOUBLE_LINE_B || lineStyle == LineStyle.DOUBLE_LINE_A) {
                    startY = rect.y - 1;
                    endY = rect.y + rect.height + 1;
                } else {
                    startY = rect.y - 2;
                    endY = rect.y + rect.height + 1;
                }
                Line2D.Double line = new Line2D.Double(x, startY, x, endY);
                drawLine(graphics2D, i, decimalLineIndex, model, line);
            }

            // Columns before the text starts or after it ends stay empty apart from their
            // separator.
            if (i < startCell || charIndex >= textLength) {
                continue;
            }

            String aChar = String.valueOf(text.charAt(charIndex++));
            // The last column shows an ellipsis when characters remain after it, which happens
            // with left or centred overflow; charIndex has already been advanced past the
            // character just taken.
            if ((i == startCell && isLeftOutSide) || i == divideNums - 1 && charIndex < textLength) {
                aChar = "...";
            }

            // Each character, or the ellipsis, is laid out with its width fixed to the column and
            // drawn by the text renderer chosen for targetObj.
            LineWrapParam param = new LineWrapParam.Builder(aChar, LineWrapRule.ForceLine).style(charStyle).minW(charRect.width).maxW(charRect.width).build();
            TextRenderParam renderParam = new TextRenderParam(((Graphics2D) g), aChar, charRect, param, charStyle, false);
            ITextRender.createRender(targetObj, charStyle).drawText(renderParam);
        }

    }

    /**
     * Picks a stroke and colour by the column's distance from the decimal line: with decimalIndex
     * 8, columns 5 and 2 get the thousands stroke, column 8 the decimal stroke and the rest the
     * plain one. With decimalIndex -1, every line is plain. The graphics colour and stroke are
     * restored after each line, so later drawing is unaffected.
     */
    private void drawLine(Graphics2D g2, int nowIndex, int decimalIndex, DivideModel model, Line2D.Double line) {
        StyleAttributes ssa = model.getSSA();
        Color tempColor = g2.getColor();
        Stroke stroke = g2.getStroke();

        int which = (decimalIndex - nowIndex) % 3;
        //小于小数点，且能整除3
        if (decimalIndex > nowIndex && which == 0) {
            g2.setStroke(model.getThousandStroke());
            g2.setColor(ssa.getBorderColor(model.showThousandLine()));

            g2.draw(line);
            g2.setColor(tempColor);
            g2.setStroke(stroke);
        }
        //等于小数点
        else if (decimalIndex == nowIndex) { //小数点
            g2.setStroke(model.getDecimalStroke());
            g2.setColor(ssa.getBorderColor(model.showDecimalLine()));

            g2.draw(line);
            g2.setColor(tempColor);
            g2.setStroke(stroke);
        } else {
            //其他情况
            g2.setStroke(model.getOtherStroke());
            g2.setColor(ssa.getBorderColor(model.showOtherLine()));

            g2.draw(line);
            g2.setColor(tempColor);
            g2.setStroke(stroke);
        }
    }

    /**
     * Only ASCII digits count; full-width or other Unicode digits return false.
     */
    private boolean isNumber(char c) {
        return '0' <= c && c <= '9';
    }


}
