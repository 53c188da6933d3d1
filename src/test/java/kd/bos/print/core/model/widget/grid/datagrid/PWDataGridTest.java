/*
 * Tests PWDataGrid's row model (deep copy, row creation by type code and deletion rules) and
 * PWidgetUtil's header and footer heights on a PWPage. The grid helper builds two columns, a row
 * from addRow(1) and a PWDetailRow from addRow(2), joins row 0's two cells with one MergeBlock
 * registered under key 0_0, and puts a PWText in the first cell. That gives copy something to
 * duplicate at every level: rows, cells, children and shared merge blocks.
 */
package kd.bos.print.core.model.widget.grid.datagrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.utils.PTuple;

class PWDataGridTest {

    private static PWDataGrid grid() {
        PWDataGrid grid = new PWDataGrid();
        grid.addColumn();
        grid.addColumn();
        grid.addRow(1);
        grid.addRow(2);
        // The block's right value is 1, which the copy test reads back to prove the original block
        // was not touched.
        MergeBlock block = MergeBlock.create(0, 1, 0, 0);
        grid.getMergeBlocks().put("0_0", block);
        // Both cells hold the one block instance, the same sharing the copy has to reproduce.
        grid.getRow(0).getCell(0).setMergeBlock(block);
        grid.getRow(0).getCell(1).setMergeBlock(block);
        grid.getRow(0).getCell(0).addChild(new PWText());
        return grid;
    }

    @Test
    void copyKeepsRowsCellsAndMergeBlocksApart() {
        PWDataGrid original = grid();
        PWDataGrid copy = (PWDataGrid) original.copy();
        assertEquals(2, copy.getRowsCount());
        // Row types survive the copy: row 1, made by addRow(2), is still a PWDetailRow.
        assertTrue(copy.getRow(1) instanceof PWDetailRow);
        AbstractPWGridCell cell = copy.getRow(0).getCell(0);
        assertNotSame(original.getRow(0), copy.getRow(0));
        assertNotSame(original.getRow(0).getCell(0), cell);
        assertNotSame(original.getRow(0).getCell(0).getChildren().get(0), cell.getChildren().get(0));
        // The copy must own a new MergeBlock, and its map and both copied cells must point to that
        // same new instance. Setting right to 5 on it leaves the original's right at 1.
        MergeBlock copied = copy.getMergeBlocks().get("0_0");
        assertNotSame(original.getMergeBlocks().get("0_0"), copied);
        assertSame(copied, cell.getMergeBlock());
        assertSame(copied, copy.getRow(0).getCell(1).getMergeBlock());
        copied.setRight(5);
        assertEquals(1, original.getMergeBlocks().get("0_0").getRight());
    }

    @Test
    void rowsByTypeCodeAndDetailRowStays() {
        PWDataGrid grid = grid();
        // Codes 3, 4 and 5 give normal, group and extend rows, and each new row gets one cell per
        // column, here 2. Code 9 is rejected.
        assertTrue(grid.addRow(3) instanceof PWNormalRow);
        assertTrue(grid.addRow(4) instanceof PWGroupRow);
        assertTrue(grid.addRow(5) instanceof PWExtendRow);
        assertEquals(2, grid.getRow(4).getCellCount());
        assertThrows(IllegalArgumentException.class, () -> grid.addRow(9));
        // The detail row at index 1 cannot be deleted. Deleting row 0 moves it to index 0, and 4
        // of the 5 rows remain.
        assertThrows(PrintException.class, () -> grid.delRow(1));
        grid.delRow(0);
        assertTrue(grid.getRow(0) instanceof PWDetailRow);
        assertEquals(4, grid.getRowsCount());
    }

    @Test
    void headerAndFooterHeightsComeFromBandTypes() {
        PWPage page = new PWPage();
        // Both bands are PWFooter objects and only their type tells header from footer. The
        // heights come out as 30 and 20, the rectangles' heights, and the footer's y of 200 does
        // not show up in the result.
        PWFooter header = new PWFooter();
        header.setType("Header");
        header.setRectangle(new Rectangle(0, 0, 100, 30));
        PWFooter footer = new PWFooter();
        footer.setType("Footer");
        footer.setRectangle(new Rectangle(0, 200, 100, 20));
        page.getChildren().add(header);
        page.getChildren().add(footer);
        PTuple heights = PWidgetUtil.getHeaderFooterHeight(page);
        assertEquals(30, heights.getItem1());
        assertEquals(20, heights.getItem2());
    }
}
