/*
 * A print table cell that acts as a container for child report objects and also carries formula
 * data and a merge summary flag. Its inset rectangle is placed at the style's left and top
 * padding, with zero width and height, and is converted from Lom units to pixels. Currency column
 * formatting is always reported as supported.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.ICurrencySupport;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;
import kd.bos.print.core.model.designer.grid.AbstractCell;

/**
 * 打印表格单元格
 */
public class DataGridCell extends AbstractCell implements IContainer, ITextSupport, ICurrencySupport {
    /**
     * Raw list that stays null until getChildren creates it; getChildrenCount reads it directly so
     * counting never allocates.
     */
    private ArrayList children;
    private List<Object> formulaData;

    private boolean mergeSummary;

    @Override
    public void addChild(IReportObject child) {
        // Goes through getChildren so the first add creates the list; removeChild does the same.
        getChildren().add(child);
    }

    @Override
    public boolean isCanAddChild(Point ptAtThis) {
        // Any point is accepted, since the point argument is ignored.
        return true;
    }

    @Override
    public int getChildrenCount() {
        if (children == null)
            return 0;
        return children.size();
    }

    @Override
    public List getChildren() {
        if (children == null)
            children = new ArrayList();
        return children;
    }

    @Override
    public void removeChild(IReportObject child) {
        getChildren().remove(child);
    }

    @Override
    public int getInsetsXLom() {
        // Falls back to 0 when no style is set; the Y inset does the same with the top padding.
        Style style = getStyle();
        if (style != null)
            return style.getPadding().getLeft();
        return 0;
    }

    @Override
    public int getInsetsYLom() {
        Style style = getStyle();
        if (style != null)
            return style.getPadding().getTop();
        return 0;
    }

    @Override
    public int getInsetsWidthLom() {
        // Width and height insets are always 0, so only the position of the inset rectangle
        // depends on the style.
        return 0;
    }

    @Override
    public int getInsetsHeightLom() {
        return 0;
    }

    @Override
    public Rectangle getInsetRect(String layoutParm) {
        // Built in Lom units and then converted in place to pixels. For example, left padding 10
        // and top padding 5 give a rectangle (10, 5, 0, 0) before conversion; layoutParm is not
        // used.
        Rectangle rect = new Rectangle(getInsetsXLom(), getInsetsYLom(), getInsetsWidthLom(), getInsetsHeightLom());
        Util.lom2Pixel(rect);
        return rect;
    }

	/**
	 * 返回表格单元格是否支持货币列格式化功能, 始终为 true
	 */
	@Override
	public boolean isCurrencyColumnSupport() {
		return true;
	}

	@Override
	public void setFormulaData(List<Object> formulaData) {
		this.formulaData = formulaData;
	}

	@Override
	public List<Object> getFormulaData() {
		return this.formulaData;
	}

    public boolean isMergeSummary() {
        return mergeSummary;
    }

    public void setMergeSummary(boolean mergeSummary) {
        this.mergeSummary = mergeSummary;
    }
}
