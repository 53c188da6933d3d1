package kd.bos.print.core.model.designer;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * 设计页：页头、页脚及页面上的元素。Positions of the elements are in lom from the top left of
 * the printable area, so the page itself has no insets.
 */
public class R1Page extends AbstractElement implements IR1Page {

    private List<IReportObject> children = new ArrayList<>();

    @Override
    public String getType() {
        return "Page";
    }

    /**
     * The live list, so elements can also be added through it.
     */
    @Override
    public List<IReportObject> getChildren() {
        return children;
    }

    @Override
    public void addChild(IReportObject child) {
        children.add(child);
    }

    @Override
    public void removeChild(IReportObject child) {
        children.remove(child);
    }

    @Override
    public boolean isCanAddChild(Point ptAtThis) {
        return true;
    }

    @Override
    public int getChildrenCount() {
        return children.size();
    }

    @Override
    public int getInsetsXLom() {
        return 0;
    }

    @Override
    public int getInsetsYLom() {
        return 0;
    }

    @Override
    public int getInsetsWidthLom() {
        return 0;
    }

    @Override
    public int getInsetsHeightLom() {
        return 0;
    }

    @Override
    public Rectangle getInsetRect(String layoutParm) {
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * Taken from the first footer band on the page.
     */
    @Override
    public int getFooterHeight() {
        for (IReportObject child : children) {
            if (child instanceof HeaderFooter && HeaderFooter.FOOTER.equals(child.getType())) {
                return ((HeaderFooter) child).getHeight();
            }
        }
        return 0;
    }
}
