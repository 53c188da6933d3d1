package kd.bos.print.core.model.widget.runner.grid.subGrid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.execute.importer.impl.R1PDataGrid_D2W;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.runner.grid.MergeSummaryRunner;

/**
 * Strategy of a whole-grid-page data grid with a right-hand sub-grid data source, whose cells the
 * importer folded into the grid's rows. Each entry prints one row per sub-entry, the first also
 * holding the entry's fields and its seq as MAINGRID_seq; an entry without sub-entries prints one
 * row. The rows of an entry are merged and summed as one group over the entry's (mergeBy) cells.
 */
public class HSubDateGridRunner extends MergeSummaryRunner {

    @Override
    protected Map<Object, List<DataRowSet>> packageMergeData(CollectionField collectionField, PWDetailRow detailRow) {
        // the group's rows merge over the cells the importer marked mergeBy
        if (StringUtils.isBlank(detailRow.getMergeByField())) {
            detailRow.setMergeByField(R1PDataGrid_D2W.MAINGRID_SEQ);
        }
        String[] keys = getOutputWidget().getSubGridDs().split("\\.");
        Map<Object, List<DataRowSet>> groups = new LinkedHashMap<>(16);
        for (DataRowSet entry : collectionField.getValue()) {
            List<DataRowSet> group = new ArrayList<>(entry.getCollectionField(keys[keys.length - 1]).getValue());
            entry.put(R1PDataGrid_D2W.MAINGRID_SEQ, entry.getField("seq"));
            if (group.isEmpty()) {
                // "seq" is the sub-entry's
                entry.remove("seq");
                group.add(entry);
            } else {
                // the entry's fields join its first sub-entry's row
                DataRowSet first = group.get(0);
                for (String key : first.getFieldKeys()) {
                    entry.put(key, first.getField(key));
                }
                group.set(0, entry);
            }
            getOutputWidget().getContext().getMergeTypeMap().put(entry.getField("id").toString(), Boolean.TRUE);
            groups.put(groups.size(), group);
        }
        return groups;
    }
}
