/*
 * Answers every whole-row paging query with false, so a grid using this runner has whole-row
 * paging off and no row is reported as needing a page break at design time, at run time or for a
 * child widget.
 */
package kd.bos.print.core.model.widget.runner.support;

import kd.bos.print.core.model.widget.IAdjustHeightSupport;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

/**
 * For grids that cannot page whole rows (fixed-row templates, right-hand sub-grids, page-printed
 * cards): rows are always split.
 */
public class NotSupportWholeRowPageRunner implements IWholeRowPageRunner {

    @Override
    public boolean isOpenWholeRowPage() {
        return false;
    }

    @Override
    public boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight) {
        // The row and the height limit are not read; the answer is the same for every input.
        return false;
    }

    @Override
    public boolean isRowRuntimePagination(AdjustHeightUtil.AdjustInfo adjustInfo, int pageHeight, AbstractPWGridRow row) {
        return false;
    }

    @Override
    public boolean isRowChildWidgetPagination(IAdjustHeightSupport childWidget, AbstractPWGridRow row) {
        return false;
    }
}
