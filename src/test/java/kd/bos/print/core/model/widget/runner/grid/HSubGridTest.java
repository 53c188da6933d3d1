package kd.bos.print.core.model.widget.runner.grid;

import static kd.bos.print.core.PrintTestSupport.page;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;

/**
 * A data grid with a sub grid to its right ("right"), printed to PDF through the engine on the bill
 * of text_bills.json: Bolt with lots L1 and L2, Nut with L3, Gear with none.
 */
class HSubGridTest {

	private static final String FORM = "demo_bill";
	private static final String ENTRY = FORM + ".entryentity";
	private static final File BILLS = new File(
			"src/test/resources/kd/bos/print/core/model/widget/runner/text_bills.json");

	@Test
	void rightSubGridPrintsEverySubEntryBesideItsEntry() throws Exception {
		DataGrid grid = PrintTestSupport.dataGrid("g", 0, 100, ENTRY, "material", "qty");
		DataGrid sub = PrintTestSupport.dataGrid("s", 600, 100, ENTRY + ".subentryentity", "lot");
		sub.setSubGrid(true);
		sub.setSubGridDirection("right");
		grid.addSubDataGrid(sub);

		assertEquals("Hmaterial Hqty Hlot\nBolt 2 L1\nL2\nNut 4 L3\nGear 9", print(grid));
	}

	/** Prints the grid for the bill; gives the PDF text, lines by position. */
	private static String print(DataGrid grid) throws Exception {
		return String.join("", PrintTestSupport.printEntryBill(FORM, BILLS, page(grid), "hsub")).trim().replaceAll("\\R", "\n");
	}
}
