package kd.bos.print.core.model.widget.runner.grid;

import static kd.bos.print.core.PrintTestSupport.page;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridNormalRow;

/**
 * A data grid with a sub grid to its right ("right"), printed to PDF through the engine on the bill
 * of text_bills.json: Bolt with lots L1 and L2, Nut with L3, Gear with none.
 */
class HSubGridTest {

	private static final String FORM = "demo_bill";
	private static final String ENTRY = FORM + ".entryentity";
	private static final File BILLS = new File(
			"src/test/resources/kd/bos/print/core/model/widget/runner/text_bills.json");
	private static final File SUB_BILLS = new File(
			"src/test/resources/kd/bos/print/core/model/widget/runner/grid/subgrid_bills.json");

	@Test
	void rightSubGridPrintsEverySubEntryBesideItsEntry() throws Exception {
		DataGrid grid = PrintTestSupport.dataGrid("g", 0, 100, ENTRY, "material", "qty");
		DataGrid sub = PrintTestSupport.dataGrid("s", 600, 100, ENTRY + ".subentryentity", "lot");
		sub.setSubGrid(true);
		sub.setSubGridDirection("right");
		grid.addSubDataGrid(sub);

		assertEquals("Hmaterial Hqty Hlot\nBolt 2 L1\nL2\nNut 4 L3\nGear 9", print(grid));
	}

	/** On subgrid_bills.json: Gear has no sub entry list; the grid starts low, so Bolt's L2 breaks the page. */
	@Test
	void rightSubGridSumsItsStatRowAndBreaksThePage() throws Exception {
		DataGrid grid = PrintTestSupport.dataGrid("g", 0, 640, ENTRY, "material", "qty");
		grid.addRow(statRow(2, ENTRY, "Total", "qty"));
		DataGrid sub = PrintTestSupport.dataGrid("s", 600, 640, ENTRY + ".subentryentity", "lot", "n");
		sub.addRow(statRow(2, ENTRY + ".subentryentity", "LotSum", "n"));
		sub.setSubGrid(true);
		sub.setSubGridDirection("right");
		grid.addSubDataGrid(sub);
		List<String> pages = PrintTestSupport.printEntryBill(FORM, SUB_BILLS, page(grid), "hsubstat");

		assertEquals(Arrays.asList("Hmaterial Hqty Hlot Hn\nBolt 3 L1 4", "L2 5\nNut 5 L3 12\nGear 5\nTotal 13 LotSum 21"),
				pages.stream().map(p -> p.trim().replaceAll("\\R", "\n")).collect(Collectors.toList()));
	}

	/** Whole grid paged, the sub grid is folded into the grid's rows; from 500 down it moves to page 2. */
	@Test
	void wholeGridPagedRightSubGridPrintsARowPerSubEntry() throws Exception {
		DataGrid grid = PrintTestSupport.dataGrid("g", 0, 500, ENTRY, "seq", "material", "qty");
		grid.addRow(statRow(3, ENTRY, "Total", "qty"));
		grid.setWholeGridPage(true);
		DataGrid sub = PrintTestSupport.dataGrid("s", 900, 500, ENTRY + ".subentryentity", "seq", "lot", "n");
		sub.addRow(statRow(3, ENTRY + ".subentryentity", "LotSum", "n"));
		sub.setSubGrid(true);
		sub.setSubGridDirection("right");
		grid.addSubDataGrid(sub);
		StyleAttributes middle = Styles.getDefaultSA();
		middle.setVerticalAlign(Styles.VerticalAlignment.MIDDLE);
		for (int i = 0; i < 3; i++) {
			((DataGridCell) grid.getRow(1).getCell(i)).setStyleAttribute(middle);
			((DataGridCell) sub.getRow(1).getCell(i)).setStyleAttribute(middle);
		}
		List<String> pages = PrintTestSupport.printEntryBill(FORM, SUB_BILLS, page(grid), "hsubwhole");

		// Bolt's cells merged over its two rows stand between them
		assertEquals(Arrays.asList("", "Hseq Hmaterial Hqty Hseq Hlot Hn\n1 L1 4\n1 Bolt 3\n2 L2 5\n2 Nut 5 1 L3 12\n3 Gear 5\nTotal 13 LotSum 21"),
				pages.stream().map(p -> p.trim().replaceAll("\\R", "\n")).collect(Collectors.toList()));
	}

	private static DataGridNormalRow statRow(int size, String ds, String label, String field) {
		DataGridNormalRow row = new DataGridNormalRow(size);
		row.setStatRow(true);
		row.setHeightLom(60);
		((DataGridCell) row.getCell(0)).setBindField(label);
		DataGridCell cell = (DataGridCell) row.getCell(1);
		cell.setDatasource(ds);
		cell.setBindField(field);
		cell.setStatType("sum");
		return row;
	}

	/** Prints the grid for the bill; gives the PDF text, lines by position. */
	private static String print(DataGrid grid) throws Exception {
		return String.join("", PrintTestSupport.printEntryBill(FORM, BILLS, page(grid), "hsub")).trim().replaceAll("\\R", "\n");
	}
}
