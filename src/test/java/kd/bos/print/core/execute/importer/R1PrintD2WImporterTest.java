/*
 * Checks that R1PrintD2WImporter turns a designer page into the widget model: each design object
 * becomes a widget of matching type, with its box, data source, binding and grid structure carried
 * over. page() builds one design holding a text, a picture, a barcode and a two-column data grid
 * with a title row, a detail row and a stat row. The tests translate it and inspect the PWPage
 * tree, once in plain form and once with merge printing switched on through the ExecuteContext.
 * Each test gets a new context from setUp, since the importer reads merge-print settings from it.
 */
package kd.bos.print.core.execute.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.execute.importer.impl.R1PDataGrid_D2W;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.PictureObject;
import kd.bos.print.core.model.designer.R1Page;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridDetailRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridNormalRow;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWNormalRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;

class R1PrintD2WImporterTest {

    /**
     * The entry data source bound by the grid and its detail and stat cells.
     */
    private static final String ENTRY = "bill.entryentity";

    @BeforeEach
    void setUp() {
        // A new context per test keeps the merge-print map and form id set by one test from
        // reaching the next.
        ExecuteContext.set(new ExecuteContext());
    }

    @AfterEach
    void tearDown() {
        // The context is cleared so that later test classes do not see a leftover context.
        ExecuteContext.set(null);
    }

    /**
     * Builds the same design for every test; the tests depend on the child order text, picture,
     * barcode, grid (indexes 0 to 3).
     */
    private static R1Page page() {
        R1Page page = new R1Page();
        page.setId("page1");
        TextObject text = new TextObject();
        text.setId("billno");
        text.setRectangle(new Rectangle(10, 20, 300, 60));
        text.setDatasource("bill");
        text.setBindField("billno");
        page.addChild(text);
        PictureObject picture = new PictureObject();
        picture.setId("logo");
        picture.setRectangle(new Rectangle(400, 20, 100, 100));
        picture.setDatasource("bill");
        picture.setBindField("logo");
        page.addChild(picture);
        BarcodeObject barcode = new BarcodeObject();
        barcode.setId("code");
        barcode.setRectangle(new Rectangle(600, 20, 200, 80));
        barcode.setDatasource("bill");
        barcode.setBindField("billno");
        barcode.setBarcodeType("code128");
        page.addChild(barcode);

        // The grid's box is 900 wide, the sum of its two column widths, 500 + 400.
        DataGrid grid = new DataGrid();
        grid.setId("grid");
        grid.setDatasource(ENTRY);
        grid.setRectangle(new Rectangle(0, 200, 900, 240));
        grid.addColumn().setWidthLom(500);
        grid.addColumn().setWidthLom(400);
        // The title row's first cell has a binding but no data source; after translation it comes
        // out as fixed text, "Lines".
        DataGridNormalRow title = new DataGridNormalRow(2);
        ((DataGridCell) title.getCell(0)).setBindField("Lines");
        DataGridDetailRow detail = new DataGridDetailRow(2);
        // Both detail cells are bound to the entry source, material in column 0 and qty in column
        // 1; these become field values.
        for (int i = 0; i < 2; i++) {
            ((DataGridCell) detail.getCell(i)).setDatasource(ENTRY);
            ((DataGridCell) detail.getCell(i)).setBindField(i == 0 ? "material" : "qty");
        }
        DataGridNormalRow total = new DataGridNormalRow(2);
        // Marking the row as a stat row is what makes its summed qty cell come out as a stat value
        // rather than a field.
        total.setStatRow(true);
        DataGridCell sum = (DataGridCell) total.getCell(1);
        sum.setDatasource(ENTRY);
        sum.setBindField("qty");
        sum.setStatType("sum");
        title.setHeightLom(80);
        detail.setHeightLom(70);
        total.setHeightLom(80);
        grid.addRow(title);
        grid.addRow(detail);
        grid.addRow(total);
        // The block covers the title row's two cells; the test then expects cell (0,0) as the
        // merging cell and (0,1) as merged into it.
        grid.addMergeBlock(MergeBlock.create(0, 1, 0, 0));
        page.addChild(grid);
        return page;
    }

    @Test
    void pageWithTextPictureBarcodeAndGridTranslatesWidgetByWidget() {
        R1Page design = page();
        // Both constructor arguments are null; the design alone drives the translation here.
        PWPage page = (PWPage) new R1PrintD2WImporter(null, null).translate(design);
        // One widget per design child, in the design's order.
        assertEquals(4, page.getChildren().size());

        PWText text = (PWText) page.getChildren().get(0);
        assertEquals("billno", text.getId());
        assertEquals(new Rectangle(10, 20, 300, 60), text.getRectangle());
        assertEquals("bill", text.getDatasource());
        assertEquals("billno", text.getBindField());

        PWPicture picture = (PWPicture) page.getChildren().get(1);
        assertEquals(new Rectangle(400, 20, 100, 100), picture.getRectangle());
        assertEquals("logo", picture.getBindField());

        PWBarcode barcode = (PWBarcode) page.getChildren().get(2);
        assertEquals("bill", barcode.getDatasource());
        assertEquals("billno", barcode.getBindField());
        assertEquals("code128", barcode.getBarcodeObject().getBarcodeType());
        // The barcode widget holds its own barcode object rather than the design's instance, so
        // changing one does not change the other.
        assertNotSame(design.getChildren().get(2), barcode.getBarcodeObject());

        PWDataGrid grid = (PWDataGrid) page.getChildren().get(3);
        assertEquals(ENTRY, grid.getDatasource());
        assertEquals(new Rectangle(0, 200, 900, 240), grid.getRectangle());
        assertEquals(2, grid.getColumnCount());
        // Widths carry over unchanged: the first column keeps 500.
        assertEquals(500, grid.getColumn(0).getWidth());
        assertEquals(3, grid.getRowsCount());
        assertTrue(grid.getRow(0) instanceof PWNormalRow);
        assertTrue(grid.getRow(1) instanceof PWDetailRow);
        // The detail row keeps its own height of 70 rather than the 80 of the other rows.
        assertEquals(70, grid.getRow(1).getHeight());

        PWDataGridCell titleCell = grid.getRow(0).getCell(0);
        assertEquals("Lines", ((CellValueText) titleCell.getCellValue()).getValue());
        assertEquals(MergeType.Merged, titleCell.getMergeType());
        PWDataGridCell covered = grid.getRow(0).getCell(1);
        assertEquals(MergeType.BeMerged, covered.getMergeType());
        // Both cells point to the same block object, so a change to the merge reaches both cells.
        assertSame(titleCell.getMergeBlock(), covered.getMergeBlock());

        PWDataGridCell qty = grid.getRow(1).getCell(1);
        assertEquals(ENTRY, qty.getDatasource());
        assertEquals("qty", ((CellValueField) qty.getCellValue()).getField());
        CellValueStat stat = (CellValueStat) grid.getRow(2).getCell(1).getCellValue();
        // The stat type "sum" set on the design cell is stored as a numeric code in the stat
        // value.
        assertEquals(1, stat.getStatType());
    }

    @Test
    void mergePrintMovesMainBoundCellsOntoTheGridSourceWithPrefix() {
        // Merge printing is found through the context: the form id, then the template key, then
        // that key's set of merged data sources.
        ExecuteContext context = ExecuteContext.get();
        context.setFormId("bill");
        context.setTplKey("tpl");
        context.getHasMergePrintDsMap().put("tpl", new HashSet<>(Collections.singletonList(ENTRY)));
        R1Page design = page();
        DataGrid designGrid = (DataGrid) design.getChildren().get(3);
        DataGridDetailRow detail = (DataGridDetailRow) designGrid.getRow(1);
        // The detail row merges by billno and material; billno is then rebound to the main source
        // so that it must be moved onto the grid's entry source.
        detail.setMergeByField("billno;material");
        ((DataGridCell) detail.getCell(0)).setDatasource("bill");
        ((DataGridCell) detail.getCell(0)).setBindField("billno");

        PWDataGrid grid = (PWDataGrid) ((PWPage) new R1PrintD2WImporter(null, null).translate(design)).getChildren().get(3);
        PWDataGridCell cell = grid.getRow(1).getCell(0);
        // The expected prefixed name comes from the importer's own helper, so the test does not
        // fix the prefix.
        String prefixed = R1PDataGrid_D2W.getMergeHeadField("billno");
        assertEquals(ENTRY, cell.getDatasource());
        assertEquals(prefixed, ((CellValueField) cell.getCellValue()).getField());
        // Only the main-source part of the merge-by list is prefixed; "material" already belongs
        // to the entry and stays as it is.
        assertEquals(prefixed + ";material", ((PWDetailRow) grid.getRow(1)).getMergeByField());
        // The qty cell was bound to the entry already and keeps its plain field name.
        assertEquals("qty", ((CellValueField) grid.getRow(1).getCell(1).getCellValue()).getField());
    }

    @Test
    void unknownNodeTypeGivesNoWidgetWithoutDefaultImporter() {
        // An anonymous grid that reports a type the importer does not know, so no specific
        // importer matches it.
        DataGrid grid = new DataGrid() {
            @Override
            public String getType() {
                return "Unknown";
            }
        };
        // With no importer for the type and null constructor arguments, translate returns null
        // instead of a widget.
        assertNull(new R1PrintD2WImporter(null, null).translate(grid));
    }
}
