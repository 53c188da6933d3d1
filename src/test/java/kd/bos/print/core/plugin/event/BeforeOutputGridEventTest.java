/*
 * Checks how BeforeOutputGridEvent classifies rows inserted into a runtime data grid, and that it
 * deletes rows.
 */
package kd.bos.print.core.plugin.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWNormalRow;

class BeforeOutputGridEventTest {

    @Test
    void rowInsertedAfterTheDetailRowIsATailRowAndBeforeItATitleRow() {
        PWDataGrid grid = new PWDataGrid();
        grid.addColumn();
        grid.addRow(1);
        grid.addRow(2);
        BeforeOutputGridEvent evt = new BeforeOutputGridEvent(grid);
        // The row inserted at index 2 follows row type 2 and becomes a tail row, type 3; inserting
        // at 0 then shifts it to index 3.
        evt.insertRow(2, 60);
        evt.insertRow(0, 60);
        assertEquals(3, ((PWNormalRow) grid.getRow(3)).getRowType());
        assertEquals(1, ((PWNormalRow) grid.getRow(0)).getRowType());
    }

    @Test
    void theOnlyRowCanBeDeleted() {
        PWDataGrid grid = new PWDataGrid();
        grid.addColumn();
        grid.addRow(1);
        // Deleting the only row leaves the grid empty.
        new BeforeOutputGridEvent(grid).delRow(0);
        assertEquals(0, grid.getRowsCount());
    }
}
