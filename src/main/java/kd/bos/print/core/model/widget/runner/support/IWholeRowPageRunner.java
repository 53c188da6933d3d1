package kd.bos.print.core.model.widget.runner.support;

import kd.bos.print.core.model.widget.IAdjustHeightSupport;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

/**
 * Decides whether a grid row moves whole to the next page instead of being split.
 */
public interface IWholeRowPageRunner {

    /**
     * Whether whole-row paging is on for the grid.
     */
    boolean isOpenWholeRowPage();

    /**
     * The row's design height does not fit in the height left.
     */
    boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight);

    /**
     * The row's wrapped text does not fit, and what fits is less than pageHeight (half a new page).
     */
    boolean isRowRuntimePagination(AdjustHeightUtil.AdjustInfo adjustInfo, int pageHeight, AbstractPWGridRow row);

    /**
     * A child widget of the row's cell did not fit.
     */
    boolean isRowChildWidgetPagination(IAdjustHeightSupport childWidget, AbstractPWGridRow row);
}
