/*
 * Prints a layout grid, outputting every row as a static title row and resolving stat cells from
 * the grid's stat set. Starting at the current cursor, each row is printed and the cursor
 * advanced. In the All print mode, the run stops as soon as a page break is needed. In container
 * mode, rowOverPage reports false, row heights are clamped to the space left, and caching outputs
 * columns, borders and merges directly instead of through the base caching.
 */
package kd.bos.print.core.model.widget.runner.grid;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridRow;
import kd.bos.print.core.model.widget.runner.stat.GridStatSet;

public class LayoutGridRunner extends AbstractGridRunner<PWLayoutGrid> {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        super.execute(helper);
        PWLayoutGrid outputGrid = this.getOutputWidget();
        if(outputGrid.isHide())
            return;

        int rowCount = outputGrid.getRowsCount();

        // The loop starts from the current cursor rather than from row 0.
        while(outputGrid.getRowCursor() < rowCount) {
            PWLayoutGridRow row = outputGrid.getRow(outputGrid.getRowCursor());
            this.executeTitleRow(outputGrid, row);
            outputGrid.addRowCursor();
            if(this.getOutputWidget().getPrintAtPage() == PrintAtPage.All) {
                // Only the All mode checks for a page break. The loop then stops with the cursor
                // on the first unprinted row.
                if(this.needPagination(outputGrid))
                    break;
            }
        }

        cacheOutput(outputGrid);
        this.endOutput(outputGrid);
    }

    @Override
    public void setStatSet(GridStatSet statSet) {
        this.statSet = statSet;
    }

    @Override
    public GridStatSet getStatSet() {
        return this.statSet;
    }

    @Override
    protected GridDataVisitor getTitleRowGridDataVisitor() {
        return (ds, f) -> {
            // A missing cell value prints as NullField. A stat cell with a nonzero stat type uses
            // the stat set when one is present, and anything else is read from the data helper.
            if(f == null) {
                return NullField.get();
            }
            CellValueStat statField;
            if(f instanceof CellValueStat && (statField = (CellValueStat) f).getStatType() != 0 && (statSet != null)) {
                return getStatFieldValue(helper, statField, ds);
            } else {
                return helper.getDataHelper().getFieldValue(ds, f.getField());
            }
        };
    }

    @Override
    protected boolean rowOverPage() {
        return this.getOutputWidget().getPrintAtPage()!= PrintAtPage.InContainer;
    }

    @Override
    protected int designRowHeightAdjust(AbstractPWGridRow row, int rowHeight,
                                               int maxHeightToAdjust) {
        if(this.getOutputWidget().getPrintAtPage() == PrintAtPage.InContainer)
            return Math.min(rowHeight, maxHeightToAdjust);

        return  super.designRowHeightAdjust(row, rowHeight, maxHeightToAdjust);
    }

    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        AbstractPWGrid grid = (AbstractPWGrid) outputWidget;
        if(outputWidget.getPrintAtPage() == PrintAtPage.InContainer) {
            grid.columnsOutput();
            handGridBorder(grid, grid);
            handMerge(grid);
        } else {
            super.cacheOutput(outputWidget);
        }
    }

}
