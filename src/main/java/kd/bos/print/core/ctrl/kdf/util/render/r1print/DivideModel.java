/*
 * Holds the look of the column separator lines used by the divided-character renderer. It records
 * whether the lines are shown and keeps one border slot each for thousands, decimal and plain
 * lines, stored under LEFT, RIGHT and TOP of a StyleAttributes built on first access. Strokes are
 * rebuilt from those slots on every request, so changes made through setLinesStyle or
 * upDataDivideLine show up on the next draw.
 */
package kd.bos.print.core.ctrl.kdf.util.render.r1print;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

public class DivideModel {

    /**
     * Created lazily by getSSA; the positions in it name line kinds, not sides of a cell.
     */
    private StyleAttributes _diVideModified;// 分列线样式变化 修改 --适用于单元格

    private boolean _isShowLine = false;

    /**
     * Multiplier from line-style units to pixels; at 1, the widths in getLineWidth are used as
     * they are.
     */
    private static final float pixePerLom = 1f;

    public boolean isShowLine() {
        return _isShowLine;
    }

    public void setShowLine(boolean isShowLine) {
        _isShowLine = isShowLine;
    }

    public Styles.Position showThousandLine() {
        return Styles.Position.LEFT;
    }

    public Stroke getThousandStroke() {
        return getStroke(Styles.Position.LEFT);
    }

    public Styles.Position showDecimalLine() {
        return Styles.Position.RIGHT;
    }

    public Stroke getDecimalStroke() {
        return getStroke(Styles.Position.RIGHT);
    }

    public Styles.Position showOtherLine() {
        return Styles.Position.TOP;
    }

    public Stroke getOtherStroke() {
        return getStroke(Styles.Position.TOP);
    }

    //单元格分列线样式
    public StyleAttributes getSSA() {
        // On first use, the thousands and decimal slots get DOUBLE_LINE_A on top of the default
        // border, while the plain slot keeps the default border.
        if (_diVideModified == null) {
            _diVideModified = Styles.getEmptySA();
            _diVideModified.setBorder(showThousandLine(), Styles.getDefaultSSA());
            _diVideModified.setBorderLineStyle(showThousandLine(), LineStyle.DOUBLE_LINE_A);
            _diVideModified.setBorder(showDecimalLine(), Styles.getDefaultSSA());
            _diVideModified.setBorderLineStyle(showDecimalLine(), LineStyle.DOUBLE_LINE_A);
            _diVideModified.setBorder(showOtherLine(), Styles.getDefaultSSA());
        }
        return _diVideModified;
    }

    //修改单元格分列线形状属性
    public void setLinesStyle(Styles.Position position, PenStyle penStyle, LineStyle lineStyle, Color color) {
        this.getSSA().setBorderLineStyle(position, lineStyle);
        this.getSSA().setBorderPenStyle(position, penStyle);
        this.getSSA().setBorderColor(position, color);
    }

    //用给定样式更新分列线边框
    public void upDataDivideLine(StyleAttributes ssa){
        this.getSSA().setBorder(ssa);
    }

    //通过线型获取线宽
    private float getLineWidth(LineStyle penStyle) {
        // Double lines map to 2, TRIGRAM_SOLID_LINE to 3, each WIDTHn to n, SINGLE_LINE_HALF to
        // 0.5, and any other style to 1.
        if (penStyle == LineStyle.DOUBLE_LINE_A || penStyle == LineStyle.DOUBLE_LINE_B) {
            return 2 * pixePerLom;
        } else if (penStyle == LineStyle.TRIGRAM_SOLID_LINE) {
            return 3 * pixePerLom;
        } else if (penStyle == LineStyle.WIDTH4) {
            return 4 * pixePerLom;
        } else if (penStyle == LineStyle.WIDTH5) {
            return 5 * pixePerLom;
        } else if (penStyle == LineStyle.WIDTH6) {
            return 6 * pixePerLom;
        } else if (penStyle == LineStyle.WIDTH7) {
            return 7 * pixePerLom;
        } else if (penStyle == LineStyle.WIDTH8) {
            return 8 * pixePerLom;
        } else if (penStyle == LineStyle.WIDTH9) {
            return 9 * pixePerLom;
        } else if (penStyle == LineStyle.WIDTH10) {
            return 10 * pixePerLom;
        } else if (penStyle == LineStyle.SINGLE_LINE_HALF) {
            return 0.5f * pixePerLom;
        }
        return 1 * pixePerLom;
    }

    //获取某条边的stroke
    private Stroke getStroke(Styles.Position position) {
        // A null or empty dash array gives a solid stroke. Otherwise the pen's dash pattern is
        // applied with butt caps, mitre joins, mitre limit 10 and phase 0, at the width of that
        // slot's line style.
        float[] dash = this.getSSA().getBorderPenStyle(position).getDash();
        if (dash == null || dash.length == 0) {
            return new BasicStroke(getLineWidth(this.getSSA().getBorderLineStyle(position)));
        }
        return new BasicStroke(getLineWidth(this.getSSA().getBorderLineStyle(position)), BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 10f, dash, 0f);
    }





}
