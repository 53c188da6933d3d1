package kd.bos.print.core.model.widget.runner.grid;

import static kd.bos.print.core.PrintTestSupport.page;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridDetailRow;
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

	@Test
	void rightSubGridPrintsEverySubEntryBesideItsEntry() throws Exception {
		DataGrid grid = grid("g", 0, ENTRY, "material", "qty");
		DataGrid sub = grid("s", 600, ENTRY + ".subentryentity", "lot");
		sub.setSubGrid(true);
		sub.setSubGridDirection("right");
		grid.addSubDataGrid(sub);

		assertEquals("Hmaterial Hqty Hlot\nBolt 2 L1\nL2\nNut 4 L3\nGear 9", print(grid));
	}

	private static DataGrid grid(String id, int x, String ds, String... fields) {
		DataGrid grid = new DataGrid();
		grid.setId(id);
		grid.setDatasource(ds);
		grid.setRectangle(new Rectangle(x, 100, 300 * fields.length, 120));
		DataGridNormalRow title = new DataGridNormalRow(fields.length);
		DataGridDetailRow detail = new DataGridDetailRow(fields.length);
		for (int i = 0; i < fields.length; i++) {
			grid.addColumn().setWidthLom(300);
			((DataGridCell) title.getCell(i)).setBindField("H" + fields[i]);
			DataGridCell cell = (DataGridCell) detail.getCell(i);
			cell.setDatasource(ds);
			cell.setBindField(fields[i]);
		}
		title.setHeightLom(60);
		detail.setHeightLom(60);
		grid.addRow(title);
		grid.addRow(detail);
		return grid;
	}

	/** Prints the grid for the bill; gives the PDF text, lines by position. */
	private static String print(DataGrid grid) throws Exception {
		File out = Files.createTempDirectory("hsub").toFile();
		ExecuteContext context = PrintTestSupport.startRun("pdf", FORM, BILLS, out);
		MainDataSource main = new MainDataSource(FORM, DsType.MAIN, FORM);
		main.addChildDs(new PrtDataSource(ENTRY + ".subentryentity", DsType.SUBENTRY));
		main.addChildDs(new PrtDataSource(ENTRY, DsType.ENTRY));
		Map<String, PrtDataSource> dsMap = new HashMap<>();
		dsMap.put(FORM, main);
		List<String> files = PrintTestSupport.execute(context, PrintTestSupport.report(1000, page(grid)), 1L, "hsub", dsMap);
		return String.join("", PrintTestSupport.pdfPages(new File(files.get(0)), true)).trim().replaceAll("\\R", "\n");
	}
}
