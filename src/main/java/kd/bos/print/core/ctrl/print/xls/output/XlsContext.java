package kd.bos.print.core.ctrl.print.xls.output;

import java.awt.Point;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.print.core.execute.render.painter.PaintContext;

/**
 * Shared state of one workbook export: the paint context (image share), and the total-page cells
 * that are filled in once the page total is known.
 */
public class XlsContext {

    private PaintContext paintContext;

    /** Sheet name to the (row, column) points of its total-page cells. */
    private Map<String, List<Point>> pageTotalIndxMap = new HashMap<>();

    /** Ids of the total-page cells exported and not yet filled. */
    private Set<String> pageTotalIdSet = new HashSet<>();

    private int pageTotal;

    public PaintContext getPaintContext() {
        return paintContext;
    }

    public void setPaintContext(PaintContext paintContext) {
        this.paintContext = paintContext;
    }

    public Map<String, List<Point>> getPageTotalIndxMap() {
        return pageTotalIndxMap;
    }

    public Set<String> getPageTotalIdSet() {
        return pageTotalIdSet;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }
}
