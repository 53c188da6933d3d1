/*
 * Checks that FilterUtil applies bracketed filter rows to the entry rows of the test bills, sorts
 * what passes and renumbers their seq. Conditions are built by writing filter-row JSON into a
 * setting string and parsing it with getConditionList. They are then either attached to an entry
 * data source under a control key, or passed straight to filter.
 */
package kd.bos.print.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.prop.Condition;
import kd.bos.print.core.data.datasource.prop.SortField;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.host.JsonPrintDataProvider;

class FilterUtilTest {

    /**
     * The entry key with its form prefix. getConditionList receives this key, and filterAndSort
     * looks up the child data source by it.
     */
    private static final String ENTRY = "tbill.entryentity";

    private final JsonPrintDataProvider provider =
            new JsonPrintDataProvider(new File("src/test/resources/kd/bos/print/core/data/bills.json"));

    /** All entry rows of the test bills: Bolt(3), Nut(5), Washer(8), Hinge(1). */
    private List<DataRowSet> entryRows() {
        // Collects the entry rows of every bill loaded through the main data source into one flat
        // list.
        List<DataRowSet> rows = new ArrayList<>();
        for (DataRowSet bill : provider.getData(new FormDataSource("tbill", DsType.MAIN, "tbill"))) {
            rows.addAll(((CollectionField) bill.getField("entryentity")).getValue());
        }
        return rows;
    }

    /**
     * One filter row with a single value; logic "0" joins it to the next row with and, "1" with
     * or.
     */
    private static String row(String left, String field, String compare, String value, String right, String logic) {
        return "{\"leftBracket\":\"" + left + "\",\"fieldName\":\"" + field + "\",\"compareType\":\"" + compare
                + "\",\"value\":[{\"value\":\"" + value + "\"}],\"rightBracket\":\"" + right + "\",\"logic\":\"" + logic + "\"}";
    }

    private static String setting(String... rows) {
        String condition = "{\"filterRow\":[" + String.join(",", rows) + "]}";
        // The filter is stored as a JSON string inside a JSON object, so its quotes are escaped
        // before wrapping.
        return "{\"condition\":\"" + condition.replace("\"", "\\\"") + "\"}";
    }

    /**
     * Writes each row as "material#seq", so one assertion checks both the order and the renumbered
     * seq.
     */
    private static List<String> materials(List<DataRowSet> rows) {
        List<String> result = new ArrayList<>();
        for (DataRowSet r : rows) {
            result.add(r.getField("material").getValue() + "#" + r.getField("seq").getValue());
        }
        return result;
    }

    @Test
    void bracketedConditionsFilterThenSortRenumbersSeq() {
        // Reads as qty > 2 and (material starts with B or price = 0.5); Hinge, with qty 1, is
        // dropped by the first row.
        List<Condition> conditions = FilterUtil.getConditionList(setting(
                row("", "qty", "gt", "2", "", "0"),
                row("(", "material", "startswith", "B", "", "1"),
                row("", "price", "eq", "0.5", ")", "0")), ENTRY);
        FormDataSource form = new FormDataSource("tbill", DsType.MAIN, "tbill");
        PrtDataSource entry = new PrtDataSource(ENTRY, DsType.ENTRY);
        // The conditions apply only to the control key "grid"; the "other" key below has none.
        entry.putConditionList("grid", conditions);
        SortField byQty = new SortField();
        byQty.setBindField("qty");
        byQty.setOrderBy("DESC");
        entry.setSortFields("grid", Collections.singletonList(byQty));
        form.addChildDs(entry);

        // Sorting by qty descending gives Washer 8, Nut 5, Bolt 3, with seq renumbered 1, 2, 3.
        List<DataRowSet> result = FilterUtil.filterAndSort(ENTRY, entryRows(), "grid", form);
        assertEquals(java.util.Arrays.asList("Washer#1", "Nut#2", "Bolt#3"), materials(result));
        // another control key has no conditions: rows pass unfiltered
        assertEquals(4, FilterUtil.filter(form, ENTRY, "other", entryRows()).getValue().size());
    }

    @Test
    void andBindsTighterThanOr() {
        // With and grouped before or, this reads as material = Washer or (qty > 4 and price =
        // 1.0), and only Washer passes.
        List<Condition> conditions = FilterUtil.getConditionList(setting(
                row("", "material", "eq", "Washer", "", "1"),
                row("", "qty", "gt", "4", "", "0"),
                row("", "price", "eq", "1.0", "", "0")), ENTRY);
        List<DataRowSet> result = FilterUtil.filter(conditions, entryRows());
        assertEquals(1, result.size());
        assertEquals("Washer", result.get(0).getField("material").getValue());
    }
}
