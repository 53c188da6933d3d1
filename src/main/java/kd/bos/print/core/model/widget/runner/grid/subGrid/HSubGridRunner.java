package kd.bos.print.core.model.widget.runner.grid.subGrid;

import java.awt.Rectangle;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.print.core.model.widget.runner.grid.AbstractDataGridRunner;

/**
 * Sub-grid printed to the right of its parent grid's rows. Each parent row gets the cells of the
 * sub-grid's design row of the same type, appended after its own cells: a detail row takes its
 * values from the entry of the parent row's collection at the data index, which moves on once the
 * parent row is complete; title and statistic rows show the sub-grid's text.
 */
public class HSubGridRunner extends AbstractDataGridRunner {

    private int dataIndex;

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        super.execute(helper);
    }

    public void resetDataIndex(CollectionField rows) {
        this.dataIndex = 0;
    }

    public void executeSubGrid(PWDataGrid parent, AbstractPWGridRow outputRow, CollectionField rows) {
        PWDataGrid subGrid = getOutputWidget();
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
        DataRowSet dataRow = null;
        if (rows != null) {
            List<DataRowSet> value = rows.getValue();
            if (value != null && dataIndex < value.size()) {
                dataRow = value.get(dataIndex);
            }
        }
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
        if (rows != null && !outputRow.isRemainContent()) {
            dataIndex++;
        }
    }

    private String getCellText(AbstractPWGridCell cell, DataRowSet dataRow) {
        ACellValue cellValue = cell.getCellValue();
        IPrintWidget runnerWidget = cell;
        if (cellValue instanceof CellValueText) {
            return ((CellValueText) cellValue).getValue();
        }
        if (cellValue instanceof CellValueField && dataRow != null) {
            Field field = dataRow.getField(((CellValueField) cellValue).getField());
            if (field == null) {
                return "";
            }
            TextRunner runner = (TextRunner) runnerWidget.getRunner();
            return runner.formatOutputValue(field).toString();
        }
        return "";
    }
}
