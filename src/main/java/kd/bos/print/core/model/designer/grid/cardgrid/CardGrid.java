package kd.bos.print.core.model.designer.grid.cardgrid;

import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.core.model.designer.grid.tabletail.ITableTailModel;
import kd.bos.print.core.model.designer.grid.tabletail.TableTail;

/**
 * 卡片式分录：a layout grid bound to an entry data source, whose rows are printed once per entry,
 * either one card after another with a spacing in mm between them, or a fixed number of cards per
 * page.
 */
public class CardGrid extends LayoutGrid implements IDatasourceSupport, ITableTailModel {

    private String datasource;
    // 是否分页打印，每页固定 pagePrintN 张卡片
    private boolean pagePrint;
    // 卡片间距(mm)
    private int spacing;
    private Integer pagePrintN;
    private TableTail tableTail;

    @Override
    public String getType() {
        return "CardGrid";
    }

    @Override
    public String getDatasource() {
        return datasource;
    }

    @Override
    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public boolean isPagePrint() {
        return pagePrint;
    }

    public void setPagePrint(boolean pagePrint) {
        this.pagePrint = pagePrint;
    }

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
    public TableTail getTableTail() {
        return tableTail;
    }

    @Override
    public void setTableTail(TableTail tableTail) {
        this.tableTail = tableTail;
    }
}
