package kd.bos.print.core.model.widget.grid.cardgrid;

import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.grid.tabletail.ITableTailSupport;
import kd.bos.print.core.model.widget.grid.tabletail.PWTableTail;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.grid.CardGridRunner;

/**
 * A card grid: its layout rows are printed once per entry of its data source, either one card
 * after another with a spacing in mm between them, or a fixed number of cards per page.
 */
public class PWCardGrid extends PWLayoutGrid implements IDatasourceSupport, ITableTailSupport {

    private String datasource;
    private boolean pagePrint;
    private int spacing;
    private Integer pagePrintN;
    private PWTableTail tableTail;

    @Override
    public String getDatasource() {
        return datasource;
    }

    @Override
    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    /**
     * True when each page holds getPagePrintN() cards.
     */
    public boolean isPagePrint() {
        return pagePrint;
    }

    public void setPagePrint(boolean pagePrint) {
        this.pagePrint = pagePrint;
    }

    /**
     * Space between cards, in mm.
     */
    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public Integer getPagePrintN() {
        return pagePrintN;
    }

    public void setPagePrintN(Integer pagePrintN) {
        this.pagePrintN = pagePrintN;
    }

    @Override
    public PWTableTail getTableTail() {
        return tableTail;
    }

    @Override
    public void setTableTail(PWTableTail tableTail) {
        this.tableTail = tableTail;
    }

    @Override
    protected IRunner createRunner() {
        return new CardGridRunner();
    }

    @Override
    public IPrintWidget copy() {
        PWCardGrid grid = (PWCardGrid) super.copy();
        grid.setDatasource(datasource);
        grid.setPagePrint(pagePrint);
        grid.setSpacing(spacing);
        grid.setPagePrintN(pagePrintN);
        grid.setTableTail(tableTail);
        return grid;
    }
}
