package kd.bos.print.core.model.widget.grid.tabletail;

import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;

/**
 * A grid that may carry a table tail. A tail placed FlowAll follows the grid on every page, so its
 * height is kept free on each page; a tail placed FlowNature follows the grid once, at its end.
 */
public interface ITableTailSupport {

    PWTableTail getTableTail();

    void setTableTail(PWTableTail tableTail);

    default boolean isTableTailFlowAll() {
        PWTableTail tableTail = getTableTail();
        return tableTail != null && tableTail.getPrintAtPage() == PrintAtPage.FlowAll;
    }

    default boolean isTableTailFlowNative() {
        PWTableTail tableTail = getTableTail();
        return tableTail != null && tableTail.getPrintAtPage() == PrintAtPage.FlowNature;
    }

    /**
     * Takes the height of a tail that follows every page off the height left for rows, e.g. 600
     * left with a tail 100 high leaves 500.
     */
    default void calMaxHeightToAdjust(GridExecuteContext context) {
        if (isTableTailFlowAll()) {
            context.setMaxHeightToAdjust(context.getMaxHeightToAdjust() - getTableTail().getRectangle().height);
        }
    }
}
