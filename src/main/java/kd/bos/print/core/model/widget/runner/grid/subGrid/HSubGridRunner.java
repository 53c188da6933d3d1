package kd.bos.print.core.model.widget.runner.grid.subGrid;

import java.awt.Rectangle;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.print.core.model.widget.runner.grid.AbstractDataGridRunner;
import kd.bos.print.core.model.widget.runner.stat.GridStatSet;

/**
 * Sub-grid printed to the right of its parent grid's rows. Each parent row gets the cells of the
 * sub-grid's design row of the same type, appended after its own cells: a detail row takes its
 * values from the entry of the parent row's collection at the data index; once the parent row is
 * complete, each further entry is output as a row of its own below it, beside the parent's cells
 * left blank. Title rows show the sub-grid's text, statistic rows the sums over the entries of
 * all parent rows.
 */
public class HSubGridRunner extends AbstractDataGridRunner {

    private int dataIndex;

    public void resetDataIndex(CollectionField rows) {
        this.dataIndex = 0;
    }

    public void executeSubGrid(PWDataGrid parent, AbstractPWGridRow outputRow, CollectionField rows) {
        PWDataGrid subGrid = getOutputWidget();
        if (statSet == null) {
            // one stat set over the entries of all parent rows, which execute does not make
            statSet = new GridStatSet(subGrid, helper);
        }
        AbstractPWDataGridRow designRow = null;
        for (int i = subGrid.getRowsCount() - 1; i >= 0; i--) {
            if (subGrid.getRow(i).getRowType() == outputRow.getRowType()) {
                designRow = subGrid.getRow(i);
                break;
            }
        }
        if (designRow == null) {
            return;
        }
        List<DataRowSet> value = rows == null ? null : rows.getValue();
        DataRowSet dataRow = null;
        if (value != null && dataIndex < value.size()) {
            dataRow = value.get(dataIndex);
        }
        // the parent's cells, blanked, for the rows of the further entries
        AbstractPWGridRow blankRow = (AbstractPWGridRow) outputRow.copy();
        for (int col = 0; col < outputRow.getCellCount(); col++) {
            AbstractPWGridCell blankCell = outputRow.getCell(col) == null ? null : (AbstractPWGridCell) outputRow.getCell(col).copy();
            if (blankCell != null) {
                blankCell.setOutputText("");
                blankCell.getChildren().clear();
            }
            blankRow.addCell(blankCell);
        }
        addSubCells(subGrid, designRow, outputRow, dataRow);
        if (rows != null && !outputRow.isRemainContent()) {
            if (dataRow != null) {
                statSet.doStats(dataRow);
            }
            dataIndex++;
            // every further entry gets a row of its own below, beside the blanked parent cells
            for (; value != null && dataIndex < value.size(); dataIndex++) {
                AbstractPWGridRow entryRow = (AbstractPWGridRow) blankRow.copy();
                for (int col = 0; col < blankRow.getCellCount(); col++) {
                    entryRow.addCell(blankRow.getCell(col) == null ? null : (AbstractPWGridCell) blankRow.getCell(col).copy());
                }
                addSubCells(subGrid, designRow, entryRow, value.get(dataIndex));
                statSet.doStats(value.get(dataIndex));
                if (entryRow.getHeight() > parent.getContext().getMaxHeightToAdjust()) {
                    // the page break is the parent's, on the parent runner's page context
                    setRelativeContext(parent.getRunner().getRelativeContext());
                    executePagination(parent);
                }
                parent.outputRow((AbstractPWDataGridRow) entryRow);
                parent.getContext().setMaxHeightToAdjust(parent.getContext().getMaxHeightToAdjust() - entryRow.getHeight());
            }
        }
    }

    private void addSubCells(PWDataGrid subGrid, AbstractPWDataGridRow designRow, AbstractPWGridRow outputRow, DataRowSet dataRow) {
        int height = outputRow.getHeight();
        for (int col = 0; col < designRow.getCellCount(); col++) {
            AbstractPWGridCell cell = designRow.getCell(col);
            if (cell == null) {
                continue;
            }
            AbstractPWGridCell outputCell = (AbstractPWGridCell) cell.copy();
            outputCell.setOutputText(getCellText(outputCell, dataRow));
            outputCell.setRectangle(new Rectangle(subGrid.getColumn(col).getWidth(), height));
            outputCell.setRowIndex(designRow.getRowIndex());
            outputCell.setSubCell(true);
            outputRow.addCell(outputCell);
        }
    }

    private String getCellText(AbstractPWGridCell cell, DataRowSet dataRow) {
        ACellValue cellValue = cell.getCellValue();
        if (cellValue instanceof CellValueText) {
            return ((CellValueText) cellValue).getValue();
        }
        if (cellValue instanceof CellValueStat) {
            return ((TextRunner) cell.getRunner()).formatOutputValue(getStatFieldValue(helper, (CellValueStat) cellValue, cell.getDatasource())).toString();
        }
        if (cellValue instanceof CellValueField && dataRow != null) {
            Field field = dataRow.getField(((CellValueField) cellValue).getField());
            if (field == null) {
                return "";
            }
            TextRunner runner = (TextRunner) cell.getRunner();
            return runner.formatOutputValue(field).toString();
        }
        return "";
    }
}
