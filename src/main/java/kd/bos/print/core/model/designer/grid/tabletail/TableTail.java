package kd.bos.print.core.model.designer.grid.tabletail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.PrintAtPage;

/**
 * 表尾：a band of elements printed right below its grid: once at the grid's end (FlowNature, the
 * default) or below the grid on every page (FlowAll).
 */
public class TableTail extends AbstractElement {

    // 所属表格的标识
    private String parentGridId;
    private List<IReportObject> children = new ArrayList<>();

    public TableTail() {
        setPrintAtPage(PrintAtPage.FlowNature);
    }

    @Override
    public String getType() {
        return "TableTail";
    }

    /**
     * Id of the grid the tail follows.
     */
    public String getParentGridId() {
        return parentGridId;
    }

    public void setParentGridId(String parentGridId) {
        this.parentGridId = parentGridId;
    }

    public List<IReportObject> getChildren() {
        return children;
    }

    public void addChild(IReportObject child) {
        children.add(child);
    }
}
