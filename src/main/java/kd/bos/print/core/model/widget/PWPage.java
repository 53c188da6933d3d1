package kd.bos.print.core.model.widget;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.PageRunner;

/**
 * One page: the widgets placed on it, the footer height of its design page, the design page it
 * came from and the data row it prints. copy() gives a blank page of the same size with no
 * children.
 */
public class PWPage extends AbstractPrintWidget {

    private List<AbstractPrintWidget> children = new ArrayList<>();
    private int footerHeight;
    private int designPageIndex;
    private int dataIndex;

    public List<AbstractPrintWidget> getChildren() {
        return children;
    }

    public void setChildren(List<AbstractPrintWidget> children) {
        this.children = children;
    }

    /**
     * Adds the widget unless it is hidden, so hidden widgets never reach the printed page.
     */
    public void addChildNoHide(AbstractPrintWidget widget) {
        if (widget.isHide() || widget.isHideMove()) {
            return;
        }
        children.add(widget);
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    public void setDesignPageIndex(int designPageIndex) {
        this.designPageIndex = designPageIndex;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    @Override
    protected IRunner createRunner() {
        return new PageRunner();
    }

    @Override
    public IPrintWidget copy() {
        PWPage page = (PWPage) super.copy();
        page.setFooterHeight(footerHeight);
        page.setDesignPageIndex(designPageIndex);
        page.setDataIndex(dataIndex);
        return page;
    }
}
