/*
 * Resolves fields and entry collections for a form data source against the row at the cursor. The
 * main ds name returns the current row itself, or under merge print the merge-head collection of
 * the first row. Any other name is cut to the segment after its last dot and looked up on the
 * current row. If that lookup does not give a collection, a SUBENTRY child ds is built by
 * flattening the subentry rows of each parent-entry row. Collections are filtered through
 * FilterUtil and, when sortAble is set, sorted by the sort fields of the child or main data source
 * whose name matches.
 */
package kd.bos.print.core.data;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.execute.importer.impl.R1PDataGrid_D2W;
import kd.bos.print.core.utils.FilterUtil;

public class FormDataVisitor extends R1PDataVisitor {

    public FormDataVisitor(PrtDataSource ds) {
        super(ds);
    }

    @Override
    public CollectionField getCollectionField(String ds) {
        return getCollectionField(ds, true);
    }

    @Override
    public CollectionField getCollectionField(String ds, boolean sortAble) {
        return getCollectionField(ds, sortAble, null);
    }

    @Override
    public CollectionField getCollectionField(String ds, String controlKey) {
        return getCollectionField(ds, true, controlKey);
    }

    @Override
    public CollectionField getCollectionField(String ds, boolean sortAble, String controlKey) {
        // getRowsCount triggers the lazy load, so cacheRows is filled before it is indexed.
        int size = getRowsCount();
        if (size == 0) return new CollectionField();

        if (StringUtils.equals(ds, dataSource.getDsName())) {
            // Merge print ignores the cursor and reads the merge-head collection from row 0.
            if (ExecuteContext.get().isMergePrint()) {//合并打印，返回第一行中的合并头数据
                CollectionField collectionField = (CollectionField) (cacheRows.get(0)).getCollectionField(R1PDataGrid_D2W.getMergeHeadDs(dataSource.getDsName()));
                return collectionField;
            } else {
                CollectionField collectionField = new CollectionField();
                // The result is a one-element collection of the current row; it is neither
                // filtered nor sorted.
                collectionField.add(cacheRows.get(cursor));
                return collectionField;
            }
        }

        // For example, "head.entry" gives the key "entry". A name with no dot stays whole, because
        // lastIndexOf returns -1 and the substring starts at 0.
        String key = ds.substring(ds.lastIndexOf('.') + 1);
        Field field = cacheRows.get(cursor).getField(key);
        if (field instanceof CollectionField) {
            CollectionField entryField = (CollectionField) field;
            // Rows are filtered first, and the filtered list is then sorted by the rules of the
            // data source named ds.
            CollectionField collectionField = FilterUtil.filter(dataSource, ds, controlKey, entryField.getValue());
            return sortAble ? new CollectionField(executeSort(collectionField.getValue(), ds, controlKey)) : collectionField;
        } else {
            PrtDataSource prtDataSource = searchDs(ds);
            // The key is not a collection on the row and no data source has this name.
            if (prtDataSource == null) return CollectionField.EMPTY_LIST;

            DsType dsType = prtDataSource.getDsType();
            EntityType entityType = ((FormDataSource) dataSource).getEntityType(ds);
            // Subentry rows do not sit on the main row; they are gathered in order from every row
            // of the parent entry.
            if (dsType == DsType.SUBENTRY) {
                CollectionField collectionField = new CollectionField();
                CollectionField entryField = cacheRows.get(cursor).getCollectionField(entityType.getParent().getName());
                List<DataRowSet> values = entryField.getValue();
                for (DataRowSet row : values) {
                    collectionField.addAll(row.getCollectionField(entityType.getName()));
                }
                CollectionField filter = FilterUtil.filter(dataSource, ds, controlKey, collectionField.getValue());
                if (sortAble) {
                    filter.setValue(executeSort(filter.getValue(), ds, controlKey));
                }
                return filter;
            }
        }
        // Reached when the ds is known but is neither found as a collection on the row nor of type
        // SUBENTRY.
        return CollectionField.EMPTY_LIST;
    }

    /**
     * 执行控件排序属性
     *
     * @param dataRowSets
     * @param dsKey
     * @param controlKey
     * @return
     */
    private List<DataRowSet> executeSort(List<DataRowSet> dataRowSets, String dsKey, String controlKey) {
        // The sort rules come from the child data source whose name equals dsKey, or else from the
        // main data source. If neither name matches, the list is returned as it is, with no
        // sorting and no seq renumbering.
        List<PrtDataSource> childDsList;
        if (!CollectionUtils.isEmpty(childDsList = ((FormDataSource) dataSource).getChildrenDs())) {
            for (PrtDataSource childDs : childDsList) {
                if (StringUtils.equals(childDs.getDsName(), dsKey)) {
                    return super.executeSort(dataRowSets, childDs, controlKey);
                }
            }
        }
        if (StringUtils.equals(dataSource.getDsName(), dsKey))
            return super.executeSort(dataRowSets, dataSource, controlKey);
        return dataRowSets;
    }

    @Override
    public Field getField(String ds, String fieldKey) {
        int size = getRowsCount();
        if (size == 0) return NullField.get();
        DataRowSet dataRowSet = cacheRows.get(cursor);
        if (StringUtils.equals(ds, dataSource.getDsName())) {
            return dataRowSet.getField(fieldKey);
        }
        String key = ds.substring(ds.lastIndexOf('.') + 1);
        Field field = dataRowSet.getField(key);
        if (field instanceof CollectionField) {
            CollectionField collectionField = (CollectionField) field;

            // Reads the field from the first row of the entry collection.
            return collectionField.getFirstField(fieldKey);
        } else {
            PrtDataSource prtDataSource = searchDs(ds);
            if (prtDataSource == null) return NullField.get();

            DsType dsType = prtDataSource.getDsType();
            if (dsType == DsType.SUBENTRY) {
                EntityType entityType = ((FormDataSource) dataSource).getEntityType(ds);

                Field entryField = dataRowSet.getField(entityType.getParent().getName());
                // There is no parent entry on the current row.
                if (entryField instanceof NullField) return NullField.get();

                CollectionField collectionField = (CollectionField) entryField;
                Field firstField = collectionField.getFirstField(entityType.getName());
                // Only the first parent-entry row, and the first row of its subentry, are read.
                if (firstField instanceof CollectionField) return ((CollectionField) firstField).getFirstField(fieldKey);
                else return NullField.get();
            } else if (dsType == DsType.ATTACH) {
                // ATTACH fields are stored on the current main row itself.
                return dataRowSet.getField(fieldKey);
            }
        }
        return NullField.get();

    }


}
