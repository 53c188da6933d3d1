package kd.bos.print.core.model.widget.runner;

import kd.bos.print.core.model.widget.IAdjustHeightSupport;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

/**
 * A runner that can move a grid row whole to the next page instead of splitting it.
 */
public interface IWholeRowPaginationSupport {

    IWholeRowPageRunner createWholeRowPageRunner();

    boolean isOpenWholeRowPage();

    boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight);

    boolean isRowRuntimePagination(AdjustHeightUtil.AdjustInfo adjustInfo, int pageHeight, AbstractPWGridRow row);

    boolean isRowChildWidgetPagination(IAdjustHeightSupport childWidget, AbstractPWGridRow row);
}
