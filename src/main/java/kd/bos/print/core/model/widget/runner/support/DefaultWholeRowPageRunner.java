package kd.bos.print.core.model.widget.runner.support;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.model.widget.IAdjustHeightSupport;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

/**
 * Whole-row paging following the grid's setting. A row moves only when it is whole (not cut
 * through by a vertical merge of other rows) and the current page already holds data rows of the
 * grid: on a page without them the row would not fit better on the next page either, so it is
 * split.
 */
public class DefaultWholeRowPageRunner implements IWholeRowPageRunner {

    protected final AbstractPWGrid grid;

    public DefaultWholeRowPageRunner(AbstractPWGrid grid) {
        this.grid = grid;
    }

    @Override
    public boolean isOpenWholeRowPage() {
        return grid.isWholeRowPage();
    }

    @Override
    public boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight) {
        return isOpenWholeRowPage() && row != null && row.getHeight() > maxAdjustHeight
                && PWidgetUtil.isWholePagination(row) && hasDataRowOutput();
    }

    @Override
    public boolean isRowRuntimePagination(AdjustHeightUtil.AdjustInfo adjustInfo, int pageHeight, AbstractPWGridRow row) {
        return isOpenWholeRowPage() && StringUtils.isNotBlank(adjustInfo.getRemainText())
                && adjustInfo.getUsedHeight() < pageHeight && PWidgetUtil.isWholePagination(row) && hasDataRowOutput();
    }

    @Override
    public boolean isRowChildWidgetPagination(IAdjustHeightSupport childWidget, AbstractPWGridRow row) {
        return isOpenWholeRowPage() && childWidget.isRemainContent() && PWidgetUtil.isWholePagination(row)
                && hasDataRowOutput();
    }

    /**
     * Whether rows other than the ones repeated on every page were output on the current page.
     */
    protected boolean hasDataRowOutput() {
        List<AbstractPWGridRow> outputRows = grid.getOutputRows();
        if (outputRows == null) {
            return false;
        }
        for (AbstractPWGridRow outputRow : outputRows) {
            if (outputRow != null && !isRepeatedRow(outputRow)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rows printed on every page anyway; none here.
     */
    protected boolean isRepeatedRow(AbstractPWGridRow outputRow) {
        return false;
    }
}
