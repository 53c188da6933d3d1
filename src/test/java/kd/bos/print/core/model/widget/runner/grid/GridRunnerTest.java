/*
 * Builds data grids and texts in code, prints them through the engine to PDF on a 100 mm high
 * page, and checks the extracted text of each page. The grid helper always adds a title row first,
 * then any group rows, then the detail row, so row 1 is the detail row when no group is given. The
 * statRow helper adds a stat row whose first cell holds the literal "Total" and whose chosen cell
 * applies a statistic to lineamount. The print helper wires the bill's main source with the entry
 * source as its child before running.
 */
package kd.bos.print.core.model.widget.runner.grid;

import static kd.bos.print.core.PrintTestSupport.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.model.designer.R1Page;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridDetailRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridGroupRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridNormalRow;
import kd.bos.print.core.model.designer.grid.datagrid.R1PrintGroup;

/**
 * Grids and growing texts printed to PDF through the engine, as the host runs it, on bills of
 * grid_bills.json: 1 has 30 entries in groups GA, GB, GC; 2 has equal materials to merge; 3 has a
 * long remark, also as its one entry's material; 4 has one entry each in groups GA, "" and " ".
 */
class GridRunnerTest {

	private static final String FORM = "demo_bill";
	private static final String ENTRY = FORM + ".entryentity";
	private static final File BILLS = new File(
			"src/test/resources/kd/bos/print/core/model/widget/runner/grid/grid_bills.json");

	@Test
	void gridOverSmallPagesRepeatsTitleAndPageSum() throws Exception {
		DataGrid grid = grid(new String[] {"material", "lineamount"});
		// Repeats the title row and the page-sum stat row on every page, so each page can be
		// checked on its own.
		grid.setNormalRowEveryPage(true);
		grid.setStatRowEveryPage(true);
		DataGridNormalRow stat = statRow(2, 1, "pageSum");
		grid.addRow(stat);
		// Bill 1 has 30 entries, which the small page cannot hold on one or two pages.
		List<String> pages = print(page(grid), 1L);

		assertTrue(pages.size() > 2, "pages: " + pages.size());
		int rows = 0;
		double total = 0;
		for (String page : pages) {
			assertTrue(page.contains("Material"), page);
			double sum = 0;
			for (String line : page.split("\\R")) {
				// Only detail lines start with an "M" and two digits; the second token is that
				// row's lineamount.
				if (line.matches("M\\d\\d .*")) {
					sum += Double.parseDouble(line.split(" ")[1]);
					rows++;
				}
			}
			// The page sum is printed as a double, so the sum is built as a double to match its
			// text, for example "Total 15.0".
			assertTrue(page.contains("Total " + sum), page);
			total += sum;
		}
		// Across all pages, every entry is printed once and the page sums add up to the bill's
		// total.
		assertEquals(30, rows);
		assertEquals(465.0, total);
	}

	@Test
	void groupRowsSumEachGroup() throws Exception {
		// The group row splits the 30 entries by grp, and the groupSum stat row prints once per
		// group.
		DataGrid grid = grid(new String[] {"grp", "lineamount"}, groupRow());
		grid.addRow(statRow(2, 1, "groupSum"));
		String text = String.join("", print(page(grid), 1L));

		assertTrue(text.contains("Total 55.0"), text);
		assertTrue(text.contains("Total 155.0"), text);
		assertTrue(text.contains("Total 255.0"), text);
	}

	/** A fixed template: each group, blank ones apart, gets its group sums once, and only its own. */
	@Test
	void fixedTemplateSumsEachGroupOnce() throws Exception {
		DataGrid grid = grid(new String[] {"material", "lineamount"}, groupRow());
		// With one fixed detail row per page, the template keeps a fixed layout rather than
		// growing with the data.
		grid.setFixedRowAtPage(true);
		grid.setFixedRowCount(1);
		grid.addRow(statRow(2, 1, "groupSum"));
		// This second groupSum row is labelled "Sub", so the filter below leaves it out.
		DataGridNormalRow sub = statRow(2, 1, "groupSum");
		((DataGridCell) sub.getCell(0)).setBindField("Sub");
		grid.addRow(sub);
		DataGridNormalRow end = new DataGridNormalRow(2);
		((DataGridCell) end.getCell(0)).setBindField("End");
		end.setHeightLom(80);
		grid.addRow(end);
		String text = String.join("", print(page(grid), 4L));

		// Only lines starting with "Total" are kept, so exactly three must appear, in this order,
		// each with only its own group's amount.
		assertEquals(Arrays.asList("Total 1.0", "Total 2.0", "Total 4.0"), Arrays.stream(text.split("\\R"))
				.filter(line -> line.startsWith("Total")).collect(Collectors.toList()), text);
	}

	/** A fixed template without a detail row prints its rows once, with a group row or without. */
	@Test
	void fixedTemplateWithoutDetailRowPrintsOnce() {
		// The same template runs once without a group row and once with one.
		for (boolean grouped : new boolean[] {false, true}) {
			DataGrid grid = new DataGrid();
			grid.setId("entries");
			grid.setKey("entryentity");
			grid.setDatasource(ENTRY);
			grid.setRectangle(new Rectangle(0, 100, 600, 160));
			grid.setFixedRowAtPage(true);
			grid.setFixedRowCount(1);
			grid.addColumn().setWidthLom(300);
			grid.addColumn().setWidthLom(300);
			DataGridNormalRow title = new DataGridNormalRow(2);
			((DataGridCell) title.getCell(0)).setBindField("Lines");
			title.setHeightLom(80);
			grid.addRow(title);
			if (grouped) {
				grid.addRow(groupRow());
			}
			grid.addRow(statRow(2, 1, "sum"));
			// The print runs under a 30 second preemptive timeout, so a print that never ends
			// fails the test instead of hanging the build.
			String text = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> String.join("", print(page(grid), 1L)));

			// Whitespace before each line break is removed, so the sum cell, which has no rows to
			// add, leaves only "Total".
			assertEquals("Lines\nTotal", text.trim().replaceAll("\\s*\\R", "\n"), "grouped " + grouped);
		}
	}

	@Test
	void mergeSummaryAddsEqualRows() throws Exception {
		DataGrid grid = grid(new String[] {"material", "qty", "lineamount"});
		// Index 1 is the detail row because grid() adds no group row here.
		DataGridDetailRow detail = (DataGridDetailRow) grid.getRow(1);
		detail.setMergeByField("material");
		detail.setMergeSummaryField(new ArrayList<>(Arrays.asList("qty", "lineamount")));
		String text = String.join("", print(page(grid), 2L));

		// Rows with equal materials merge and add their summary fields: 21 and 18.0 for Bolt, 10
		// and 10.0 for Nut.
		assertTrue(text.contains("Bolt 21 18.0"), text);
		assertTrue(text.contains("Nut 10 10.0"), text);
	}

	/** Middle-aligned, a merged cell's text stands at the middle of the rows it spans. */
	@Test
	void mergedCellsAreDrawnOverTheirRows() throws Exception {
		DataGrid grid = grid(new String[] {"material", "qty", "lineamount"});
		DataGridDetailRow detail = (DataGridDetailRow) grid.getRow(1);
		detail.setMergeByField("material");
		// Only qty is summarised here, so lineamount stays one value per row.
		detail.setMergeSummaryField(new ArrayList<>(Arrays.asList("qty")));
		StyleAttributes sa = Styles.getDefaultSSA();
		sa.setVerticalAlign(Styles.VerticalAlignment.MIDDLE);
		for (int i = 0; i < 3; i++) {
			((DataGridCell) detail.getCell(i)).setStyleAttribute(sa);
		}
		String text = String.join("", print(page(grid), 2L)).trim().replaceAll("\\R", "\n");

		// Bolt's three amounts are 2.0, 5.0 and 11.0; the merged "Bolt 21" stands on the middle
		// row's line, beside 5.0. Nut's "Nut 10" likewise falls between 3.0 and 7.0.
		assertEquals("Material Col1 Col2\n2.0\nBolt 21 5.0\n11.0\n3.0\nNut 10\n7.0", text);
	}

	/** The merge-by column is the first one and "grp" does not merge, so the cells below are merged away. */
	@Test
	void mergeByFirstColumnBesideUnmergedColumn() throws Exception {
		DataGrid grid = grid(new String[] {"material", "qty", "lineamount", "grp"});
		DataGridDetailRow detail = (DataGridDetailRow) grid.getRow(1);
		detail.setMergeByField("material");
		detail.setMergeSummaryField(new ArrayList<>(Arrays.asList("qty", "lineamount")));
		// In a four-column row, column 2 is lineamount, so the sums line up with that column.
		grid.addRow(statRow(4, 2, "sum"));
		grid.addRow(statRow(4, 2, "pageSum"));
		String text = String.join("", print(page(grid), 2L));

		assertTrue(text.contains("Bolt 21 18.0"), text);
		// The grand total is Bolt's 18.0 plus Nut's 10.0, which gives 28.0.
		assertTrue(text.contains("Total 28.0"), text);
	}

	@Test
	void longTextWrapsAndPushesTextBelowDown() throws Exception {
		TextObject remark = text("remark", 0, 100, 500, 60, FORM, "remark");
		// The remark grows with its wrapped text, so the text placed below it at y 200 must move
		// down.
		remark.setAdjustHeight(true);
		TextObject below = text("below", 0, 200, 500, 60, null, "END");
		R1Page page = page(remark, below);
		String text = String.join("", print(page, 3L));

		assertTrue(text.contains("word01"), text);
		assertTrue(text.contains("word40"), text);
		String[] lines = text.trim().split("\\R");
		assertTrue(lines.length > 3, text);
		// "END" has to come after every wrapped remark line, or the two texts overlap.
		assertEquals("END", lines[lines.length - 1], text);
	}

	@Test
	void longCellTextGrowsItsRowOntoTheNextPage() throws Exception {
		DataGrid grid = grid(new String[] {"material", "qty"});
		// With auto height, the single row holding the long material grows past the page bottom
		// and continues on page 2.
		grid.setAutoAdjustHeight(true);
		List<String> pages = print(page(grid), 3L);

		assertEquals(2, pages.size(), String.join("", pages));
		assertTrue(pages.get(0).contains("word01 word02"), pages.get(0));
		assertTrue(pages.get(1).contains("word39 word40"), pages.get(1));
	}

	private static DataGrid grid(String[] fields, DataGridGroupRow... groups) {
		DataGrid grid = new DataGrid();
		grid.setId("entries");
		grid.setKey("entryentity");
		grid.setDatasource(ENTRY);
		// Each column is 300 wide and rows are 80 high; the grid starts at y 100.
		grid.setRectangle(new Rectangle(0, 100, 1500, 240));
		DataGridNormalRow title = new DataGridNormalRow(fields.length);
		DataGridDetailRow detail = new DataGridDetailRow(fields.length);
		for (int i = 0; i < fields.length; i++) {
			grid.addColumn().setWidthLom(300);
			((DataGridCell) title.getCell(i)).setBindField(i == 0 ? "Material" : "Col" + i);
			DataGridCell cell = (DataGridCell) detail.getCell(i);
			cell.setDatasource(ENTRY);
			cell.setBindField(fields[i]);
		}
		title.setHeightLom(80);
		detail.setHeightLom(80);
		grid.addRow(title);
		for (DataGridGroupRow group : groups) {
			grid.addRow(group);
		}
		grid.addRow(detail);
		return grid;
	}

	/** A two-column group row on the entries' grp field. */
	private static DataGridGroupRow groupRow() {
		// The group row has two cells, so it fits only two-column grids.
		DataGridGroupRow group = new DataGridGroupRow(2);
		group.setGroup(new R1PrintGroup("grp"));
		group.setHeightLom(80);
		return group;
	}

	private static DataGridNormalRow statRow(int size, int col, String statType) {
		DataGridNormalRow row = new DataGridNormalRow(size);
		row.setStatRow(true);
		row.setHeightLom(80);
		((DataGridCell) row.getCell(0)).setBindField("Total");
		// col picks which cell carries the statistic, and statType picks the kind, such as "sum",
		// "pageSum" or "groupSum".
		DataGridCell sum = (DataGridCell) row.getCell(col);
		sum.setDatasource(ENTRY);
		sum.setBindField("lineamount");
		sum.setStatType(statType);
		return row;
	}

	private static TextObject text(String id, int x, int y, int w, int h, String ds, String bind) {
		TextObject text = new TextObject();
		text.setId(id);
		text.setRectangle(new Rectangle(x, y, w, h));
		text.setDatasource(ds);
		text.setBindField(bind);
		return text;
	}

	/** Prints the page on a 100 mm high paper for one bill; gives the PDF text of each page. */
	private static List<String> print(R1Page page, Object pkId) throws Exception {
		// Each print writes into its own new temp directory, so files from other prints never mix
		// in.
		File out = Files.createTempDirectory("gridrun").toFile();
		ExecuteContext context = PrintTestSupport.startRun("pdf", FORM, BILLS, out);
		MainDataSource main = new MainDataSource(FORM, DsType.MAIN, FORM);
		main.addChildDs(new PrtDataSource(ENTRY, DsType.ENTRY));
		Map<String, PrtDataSource> dsMap = new HashMap<>();
		dsMap.put(FORM, main);
		// The report is built from this page with paper height 1000, and pkId selects the one
		// bill.
		List<String> files = PrintTestSupport.execute(context, PrintTestSupport.report(1000, page), pkId, "grid", dsMap);
		// Only the first output file is read.
		return PrintTestSupport.pdfPages(new File(files.get(0)), true);
	}
}
