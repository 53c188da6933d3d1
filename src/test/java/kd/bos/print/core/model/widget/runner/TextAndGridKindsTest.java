/*
 * Prints TextObjects, DataGrids with stat rows, table tails, fixed row counts and sub grids, and a
 * LayoutGrid through the engine via PrintTestSupport. Results are compared as the PDF text of each
 * page, or, for layout checks, as pixels of a PNG rendering. text places a 1500 wide, 60 high box
 * at a given y, so the y values also order the output lines from top to bottom. print runs the
 * page for the one bill in text_bills.json, and the expected strings follow from its values, such
 * as entries Bolt 1.5, Nut 6.0 and Gear 3.0 summing to 10.5.
 */
package kd.bos.print.core.model.widget.runner;

import static kd.bos.print.core.PrintTestSupport.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.UppercaseType;
import kd.bos.print.core.model.designer.R1Page;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridNormalRow;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.core.model.designer.grid.tabletail.TableTail;

/**
 * Texts and the other grid kinds printed to PDF through the engine, as the host runs it, on the
 * one bill of text_bills.json (amount 1234.5, zero 0, neg -1234.567, three entries).
 */
class TextAndGridKindsTest {

	private static final String FORM = "demo_bill";
	private static final String ENTRY = FORM + ".entryentity";
	private static final File BILLS = new File(
			"src/test/resources/kd/bos/print/core/model/widget/runner/text_bills.json");
	private static final File SUB_BILLS = new File(
			"src/test/resources/kd/bos/print/core/model/widget/runner/grid/subgrid_bills.json");

	@Test
	void textsFormatTheirValues() throws Exception {
		// neg is -1234.567. Two decimals round it to 1234.57, the thousand split adds the comma,
		// and native type () puts the negative in brackets, giving (1,234.57).
		TextObject number = text(60, FORM, "neg");
		number.setTextFormat("Number");
		number.setPrecision(2);
		number.setThousandSplit(true);
		number.setNativeType("()");
		TextObject amount = text(120, FORM, "amount");
		amount.setTextFormat("Amount");
		amount.setPrecision(2);
		amount.setThousandSplit(true);
		// With both the symbol and the code shown, 1234.5 prints as USD$1,234.50.
		CurrencyFormat currency = new CurrencyFormat();
		currency.setCurrencyCode("USD");
		currency.setShowCurrencySymbol(true);
		currency.setShowCurrencyCode(true);
		amount.setCurrencyFormat(currency);
		// The same amount written out in uppercase English words, ending in CENTS FIFTY ONLY.
		TextObject upper = text(180, FORM, "amount");
		upper.setTextFormat("Amount");
		upper.setPrecision(2);
		CurrencyFormat upperFormat = new CurrencyFormat();
		upperFormat.setCurrencyCode("USD");
		upperFormat.setUppercase(true);
		upper.setCurrencyFormat(upperFormat);
		upper.setUppercaseType(UppercaseType.EN_UPPER.getValue());
		TextObject zeroText = text(240, FORM, "zero");
		zeroText.setTextFormat("Number");
		// zeroShow 2 with defZeroShow NIL prints NIL for the zero field. The ignoreZero text below
		// prints nothing, which is why nine texts give eight lines.
		zeroText.setZeroShow("2");
		zeroText.setDefZeroShow("NIL");
		TextObject zeroHidden = text(300, FORM, "zero");
		zeroHidden.setTextFormat("Number");
		zeroHidden.setIgnoreZero(true);
		TextObject date = text(360, FORM, "date");
		date.setTextFormat("Date");
		date.setFormat("yyyy/MM/dd");
		TextObject time = text(420, FORM, "date");
		time.setTextFormat("Time");
		time.setFormat("HH:mm");
		// With a null data source the bind text is printed as given unless formula data replaces
		// it. Here the formula sums price over the entry rows: 1.5 + 6.0 + 3.0 = 10.5.
		TextObject formula = text(480, null, "f");
		Map<String, Object> price = new HashMap<>();
		price.put("dataSource", ENTRY);
		price.put("bindField", "price");
		price.put("dsType", "Entry");
		formula.setFormulaData(new ArrayList<>(Arrays.asList("SUM(", price, ")")));
		List<String> pages = print(page(text(0, null, "Fixed"), number, amount, upper, zeroText, zeroHidden, date,
				time, formula));

		// Splitting on line breaks works because each text sits on its own line, ordered by y.
		assertEquals(Arrays.asList("Fixed", "(1,234.57)", "USD$1,234.50",
				"ONE THOUSAND TWO HUNDRED AND THIRTY-FOUR AND CENTS FIFTY ONLY", "NIL", "2024/05/02", "13:45", "10.5"),
				Arrays.asList(pages.get(0).trim().split("\\R")));
	}

	@Test
	void weekdayNamesFollowTheMonthNamesLocale() throws Exception {
		TextObject date = text(0, FORM, "date");
		date.setTextFormat("Date");
		// MMMM gives the month name and dddd the weekday name, which for the bill's date yields
		// May Thursday.
		date.setFormat("MMMM dddd");

		assertEquals("May Thursday", print(page(date)).get(0).trim());
	}

	@Test
	void numberFormatLeavesTextWithInnerHyphensAsItIs() throws Exception {
		// The bind text -1-2 has a leading minus but is not a number, and Number format must print
		// it unchanged.
		TextObject range = text(0, null, "-1-2");
		range.setTextFormat("Number");

		assertEquals("-1-2", print(page(range)).get(0).trim());
	}

	@Test
	void dividedAmountsDropTheDecimalPoint() throws Exception {
		TextObject amount = dividedAmount();
		DataGrid grid = PrintTestSupport.dataGrid("g", 0, 100, ENTRY, "price");
		DataGridCell price = (DataGridCell) grid.getRow(1).getCell(0);
		price.setTextFormat("Amount");
		price.setPrecision(2);
		price.setDivideCharNums(8);
		price.setCurrencyFormat(new CurrencyFormat());
		// Removing spaces and tabs joins the divided digits: 1234.50 becomes 123450 and price 1.5
		// becomes 150.
		String text = print(page(amount, grid)).get(0).replaceAll("[ \\t]", "");

		assertEquals(Arrays.asList("123450", "Hprice", "150", "600", "300"), Arrays.asList(text.trim().split("\\R")));
	}

	@Test
	void centredDividedAmountHasTheDecimalLineBeforeTheCents() throws Exception {
		TextObject amount = dividedAmount();
		StyleAttributes sa = Styles.getDefaultSA();
		sa.setHorizontalAlign(Styles.HorizontalAlignment.CENTER);
		amount.setStyleAttribute(sa);
		amount.getDivideModel().setShowLine(true);
		amount.getDivideModel().setLinesStyle(Styles.Position.RIGHT, PenStyle.PS_SOLID, LineStyle.DOUBLE_LINE_A, Color.RED);
		BufferedImage image = ImageIO.read(new File(
				PrintTestSupport.entryBillFiles("png", FORM, BILLS, page(amount), "divpng").get(0)));
		// Scans from right to left and keeps overwriting red, so it ends holding the leftmost red
		// pixel on row 50, or -1 if there is none.
		int red = -1;
		for (int x = image.getWidth() - 1; x >= 0; x--) {
			red = image.getRGB(x, 50) == Color.RED.getRGB() ? x : red;
		}

		// "123450" in columns 1 to 6 of 8 (71 px from 38 px): the decimal line between "4" and "5"
		assertEquals(392, red);
	}

	@Test
	void statRowsAndTableTailSumEntriesAndTextBelowMovesDown() throws Exception {
		DataGrid grid = PrintTestSupport.dataGrid("g", 0, 100, ENTRY, "material", "price");
		// One stat row per type, with the type name as a fixed label and the price statistic
		// beside it. Over 1.5, 6.0 and 3.0 that gives avg 3.5, count 3, max 6.0 and min 1.5.
		for (String type : new String[] {"avg", "count", "max", "min"}) {
			DataGridNormalRow row = new DataGridNormalRow(2);
			row.setStatRow(true);
			row.setHeightLom(60);
			((DataGridCell) row.getCell(0)).setBindField(type);
			DataGridCell cell = (DataGridCell) row.getCell(1);
			cell.setDatasource(ENTRY);
			cell.setBindField("price");
			cell.setStatType(type);
			grid.addRow(row);
		}
		// The tail's sum text adds the prices to 10.5 and prints after the stat rows.
		TableTail tail = new TableTail();
		tail.setId("tail");
		tail.setParentGridId(grid.getId());
		tail.setRectangle(new Rectangle(0, 220, 1500, 60));
		TextObject sum = text(220, ENTRY, "price");
		sum.setStatType("sum");
		tail.addChild(sum);
		grid.setTableTail(tail);
		// BELOW is placed at y 400, and the check expects the grid, grown by its entry rows, stat
		// rows and tail, to push it onto the second page.
		List<String> pages = print(page(grid, text(400, null, "BELOW")));

		assertEquals("Hmaterial Hprice\nBolt 1.5\nNut 6.0\nGear 3.0\navg 3.5\ncount 3\nmax 6.0\nmin 1.5\n10.5",
				pages.get(0).trim().replaceAll("\\R", "\n"));
		assertEquals("BELOW", pages.get(1).trim());
	}

	@Test
	void pageTotalInTableTailIsFilled() throws Exception {
		DataGrid grid = PrintTestSupport.dataGrid("g", 0, 100, ENTRY, "material", "price");
		TableTail tail = new TableTail();
		tail.setId("tail");
		tail.setParentGridId(grid.getId());
		tail.setRectangle(new Rectangle(0, 220, 1500, 60));
		// The System data source with =getPageTotal() fills the tail with the page count, which is
		// 1 for this one-page print.
		tail.addChild(text(220, "$DsKey=[System]", "=getPageTotal()"));
		grid.setTableTail(tail);
		List<String> pages = print(page(grid));

		assertEquals("Hmaterial Hprice\nBolt 1.5\nNut 6.0\nGear 3.0\n1", pages.get(0).trim().replaceAll("\\R", "\n"));
	}

	@Test
	void fixedRowTemplatePrintsTheRowCountPerPage() throws Exception {
		DataGrid grid = PrintTestSupport.dataGrid("g", 0, 100, ENTRY, "material", "qty");
		// Two rows per page: Bolt and Nut on page 1 and Gear on page 2, giving two pages.
		grid.setFixedRowAtPage(true);
		grid.setFixedRowCount(2);
		List<String> pages = print(page(grid));

		assertEquals(2, pages.size());
		assertEquals("Hmaterial Hqty\nBolt 2\nNut 4", pages.get(0).trim().replaceAll("\\R", "\n"));
		assertTrue(pages.get(1).contains("Gear 9"), pages.get(1));
	}

	@Test
	void bottomSubGridFollowsEachEntryRow() throws Exception {
		DataGrid grid = PrintTestSupport.dataGrid("g", 0, 100, ENTRY, "material", "qty");
		DataGrid sub = PrintTestSupport.dataGrid("s", 0, 300, ENTRY + ".subentryentity", "lot");
		sub.setSubGrid(true);
		sub.setSubGridDirection("bottom");
		grid.addSubDataGrid(sub);
		// Pages are joined so the check does not depend on where breaks fall. Each entry row is
		// followed by its sub grid header Hlot and its lots, and Gear has no lots.
		String text = String.join("", print(page(grid))).trim().replaceAll("\\R", "\n");

		assertEquals("Hmaterial Hqty\nBolt 2\nHlot\nL1\nL2\nNut 4\nHlot\nL3\nGear 9", text);
	}

	@Test
	void bottomSubGridBreaksThePageWithItsParent() throws Exception {
		String form = "many_bill";
		DataGrid grid = PrintTestSupport.dataGrid("g", 0, 100, form + ".entryentity", "material");
		DataGrid sub = PrintTestSupport.dataGrid("s", 0, 300, form + ".entryentity.subentryentity", "lot");
		sub.setSubGrid(true);
		sub.setSubGridDirection("bottom");
		grid.addSubDataGrid(sub);
		List<String> pages = PrintTestSupport.printEntryBill(form, SUB_BILLS, page(grid), "vsub");
		List<String> lots = new ArrayList<>();
		List<String> expected = new ArrayList<>();
		for (String line : String.join("", pages).split("\\R")) {
			// Keeps only lines shaped like E01-1, dropping headers and the entries' own lines.
			if (line.matches("E\\d\\d-\\d")) {
				lots.add(line);
			}
		}
		// Builds E01-1 to E12-3 in order. For i=4, (4+2)/3 = 2 and (4-1)%3+1 = 1, giving E02-1.
		// Equality proves that no lot is lost or repeated across the five pages.
		for (int i = 1; i <= 36; i++) {
			expected.add(String.format("E%02d-%d", (i + 2) / 3, (i - 1) % 3 + 1));
		}

		assertEquals(5, pages.size());
		assertEquals(expected, lots);
	}

	@Test
	void bottomSubGridRowsTakeTheSubGridsColumnWidths() throws Exception {
		DataGrid grid = PrintTestSupport.dataGrid("g", 0, 100, ENTRY, "material", "qty");
		// Parent first column 350 and sub first column 250, so the position of the sub title shows
		// which widths the sub rows used.
		grid.getColumn(0).setWidthLom(350);
		DataGrid sub = PrintTestSupport.dataGrid("s", 0, 300, ENTRY + ".subentryentity", "lot", "n");
		sub.getColumn(0).setWidthLom(250);
		sub.setSubGrid(true);
		sub.setSubGridDirection("bottom");
		grid.addSubDataGrid(sub);
		List<String> files = PrintTestSupport.entryBillFiles("png", FORM, BILLS, page(grid), "vsubpng");
		BufferedImage image = ImageIO.read(new File(files.get(0)));

		// the sub title "Hn" of Bolt's sub grid (rows 220 to 280 lom) at 250 lom, not at the parent's 350
		assertTrue(PrintTestSupport.anyPixel(image, 133, 122, 168, 142, 100));
	}

	@Test
	void wordFlexLeavesAShortLastLineUnstretched() throws Exception {
		TextObject fixed = text(0, null, "Fixed");
		fixed.setWordFlex(true);
		List<String> files = PrintTestSupport.entryBillFiles("png", FORM, BILLS, page(fixed), "flexpng");
		// Bounds of the dark ink in the top 80 pixel rows of the PNG, counting pixels darker than
		// 100.
		Rectangle ink = PrintTestSupport.darkBounds(ImageIO.read(new File(files.get(0))), new Rectangle(0, 0, 793, 80), 100);

		// "Fixed" at the left of its 150 mm box, not spread across it
		assertTrue(ink.x < 45 && ink.width < 60, ink.toString());
	}

	@Test
	void layoutGridShowsTextsAndFields() throws Exception {
		LayoutGrid grid = new LayoutGrid();
		grid.setId("layout");
		grid.setRectangle(new Rectangle(0, 100, 1200, 120));
		// Two 600-wide columns. Each row has the field name in uppercase in the first cell, with
		// no data source so it prints as given, and the bound value in the second cell.
		grid.addColumn().setWidthLom(600);
		grid.addColumn().setWidthLom(600);
		for (String field : new String[] {"billno", "amount"}) {
			LayoutGridRow row = new LayoutGridRow(2);
			row.setHeightLom(60);
			((LayoutGridCell) row.getCell(0)).setBindField(field.toUpperCase());
			LayoutGridCell cell = (LayoutGridCell) row.getCell(1);
			cell.setDatasource(FORM);
			cell.setBindField(field);
			grid.addRow(row);
		}

		assertEquals("BILLNO T-1\nAMOUNT 1234.5", print(page(grid)).get(0).trim().replaceAll("\\R", "\n"));
	}

	/** The bill's amount in Amount format, two decimals, divided into 8 columns. */
	private static TextObject dividedAmount() {
		TextObject amount = text(0, FORM, "amount");
		amount.setTextFormat("Amount");
		amount.setPrecision(2);
		amount.setDivideCharNums(8);
		amount.setCurrencyFormat(new CurrencyFormat());
		return amount;
	}

	/**
	 * Ids are t plus the y, so texts on one page get distinct ids only when their y values differ.
	 */
	private static TextObject text(int y, String ds, String bind) {
		TextObject text = new TextObject();
		text.setId("t" + y);
		text.setRectangle(new Rectangle(0, y, 1500, 60));
		text.setDatasource(ds);
		text.setBindField(bind);
		return text;
	}

	/** Prints the page on a 100 mm high paper for the bill; gives the PDF text of each page. */
	private static List<String> print(R1Page page) throws Exception {
		// Every print in this class uses the one bill file and returns the PDF text of each page
		// in page order.
		return PrintTestSupport.printEntryBill(FORM, BILLS, page, "text");
	}
}
