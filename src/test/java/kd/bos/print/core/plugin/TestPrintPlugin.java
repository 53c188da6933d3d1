/*
 * Test plugin used by PrintPluginProxyTest that hooks several engine events. Before data is read,
 * it limits each query to one bill. After the main source loads, it records that batch's ids in
 * the shared LOADED list and swaps in copies of the rows with a prefixed bill number. During
 * output, it hides one widget, cancels one row, sets the file name, and fills the custom source.
 */
package kd.bos.print.core.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputRowEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.print.core.plugin.event.DataVisitorEvent;
import kd.bos.print.core.plugin.event.ExpFileEvent;

/**
 * Test plugin: renames the file, hides the widget keyed "customer", drops the "Washer" grid row,
 * marks the loaded bill numbers, notes the bill ids of each load, loads one bill at a time and
 * fills the custom data source.
 */
public class TestPrintPlugin extends AbstractPrintSeniorPlugin {

    /**
     * Shared across runs and never cleared here; each main-source load adds one list of its ids.
     */
    static final List<List<Object>> LOADED = new ArrayList<>();

    @Override
    public void beforeInitDataVisitor(DataVisitorEvent evt) {
        // A batch size of 1 makes each main-source load carry a single bill.
        evt.setMaxQuerySize(1);
    }

    @Override
    public void beforeExpFile(ExpFileEvent evt) {
        evt.setFileName("renamed");
    }

    @Override
    public void beforeOutputWidget(BeforeOutputWidgetEvent evt) {
        if ("customer".equals(evt.getWidgetKey())) {
            evt.setHidden(true);
        }
    }

    @Override
    public void beforeOutputRow(BeforeOutputRowEvent evt) {
        // This reads the row's material, so the check applies only to rows that have that field.
        if ("Washer".equals(evt.getField("material").getValue())) {
            evt.setCancleOutput(true);
        }
    }

    @Override
    public void afterLoadData(AfterLoadDataEvent evt) {
        // Only the main source is changed; entry and custom sources pass through as they are.
        if (evt.getDataSource() instanceof MainDataSource) {
            List<DataRowSet> rows = new ArrayList<>();
            List<Object> ids = new ArrayList<>();
            LOADED.add(ids);
            for (DataRowSet row : evt.getDataRowSets()) {
                ids.add(row.getField("id").getValue());
                DataRowSet copy = row.deepCopy();
                // Bill number "SO-1001" becomes "P-SO-1001", as the test expects.
                copy.put("billno", new TextField("P-" + row.getField("billno").getValue()));
                rows.add(copy);
            }
            // The event's rows are replaced with the changed list.
            evt.setDataRowSets(rows);
        }
    }

    @Override
    public void loadCustomData(CustomDataLoadEvent evt) {
        DataRowSet row = new DataRowSet();
        // The row is tagged with the bill's pk id, giving "custom-1001" for bill 1001.
        row.put("note", new TextField("custom-" + evt.getDataSource().getPkId()));
        evt.getCustomDataRows().add(row);
    }
}
