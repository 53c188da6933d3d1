/*
 * Checks that a card grid repeats its two-row layout once per entry of the bill. The grid is bound
 * to the entry source, and each row pairs a label cell with a value cell bound to an entry field.
 * The engine prints the page, and the joined text must list the cards in entry order.
 */
package kd.bos.print.core.model.widget.runner.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.io.File;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.core.model.designer.grid.cardgrid.CardGrid;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGridRow;

/**
 * A card grid bound to the entries, printed through the engine on the one bill of text_bills.json
 * (three entries).
 */
class CardGridTest {

	private static final String FORM = "demo_bill";
	private static final String ENTRY = FORM + ".entryentity";
	private static final File BILLS = new File(
			"src/test/resources/kd/bos/print/core/model/widget/runner/text_bills.json");

	@Test
	void eachEntryGetsItsCard() throws Exception {
		CardGrid grid = new CardGrid();
		grid.setId("card");
		grid.setDatasource(ENTRY);
		grid.setSpacing(2);
		// The two 600-wide columns together fill the 1200-wide rectangle, and two 60-high rows
		// fill its 120 height.
		grid.setRectangle(new Rectangle(0, 0, 1200, 120));
		grid.addColumn().setWidthLom(600);
		grid.addColumn().setWidthLom(600);
		// Each field gives one card row, so each card is two rows: material, then qty.
		for (String field : new String[] {"material", "qty"}) {
			LayoutGridRow row = new LayoutGridRow(2);
			row.setHeightLom(60);
			((LayoutGridCell) row.getCell(0)).setBindField(field.toUpperCase());
			LayoutGridCell cell = (LayoutGridCell) row.getCell(1);
			cell.setDatasource(ENTRY);
			cell.setBindField(field);
			grid.addRow(row);
		}

		String text = String.join("", PrintTestSupport.printEntryBill(FORM, BILLS, PrintTestSupport.page(grid), "card"));

		// Three entries times two rows give six lines, each a label followed by the entry's value;
		// line breaks are normalised first so the check does not depend on the platform.
		assertEquals("MATERIAL Bolt\nQTY 2\nMATERIAL Nut\nQTY 4\nMATERIAL Gear\nQTY 9",
				text.trim().replaceAll("\\R", "\n"));
	}
}
