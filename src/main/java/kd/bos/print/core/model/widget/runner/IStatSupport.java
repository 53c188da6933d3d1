/*
 * Resolves the value of a statistic cell against the grid's stat set, and gives empty text when
 * getStatSet returns null, as its default does. In merged printing, entry or subentry statistics
 * on MERGE_PREFIX_ fields of cell type 18 are also empty. A field from another data source is read
 * directly in normal printing; in merged printing it is remapped to its merge head field and
 * computed by the stat set. Fields from the grid's own data source are computed by the stat set.
 */
package kd.bos.print.core.model.widget.runner;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.importer.impl.R1PDataGrid_D2W;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.runner.stat.GridStatSet;

public interface IStatSupport {
    default GridStatSet getStatSet() {
        return null;
    }

    default void setStatSet(GridStatSet statSet) {

    }
    /**
     * 获取字段的值
     */
    default Field getStatFieldValue(IWidgetExecuteHelper helper, CellValueStat statField, String ds) {
        GridStatSet statSet = getStatSet();
        if (statSet == null) {
            return new TextField("");
        }
        //合单打印
        boolean mergePrint = ExecuteContext.get().isMergePrint();

        boolean gridDsStat = StringUtils.equals(ds, statSet.getDataSource());
        //合单打印时分录上 MERGE_PREFIX_ 开头的统计字段返回空值
        if (ExecuteContext.get().isMergePrint()
                && (DsType.ENTRY == statSet.getDsType() || DsType.SUBENTRY == statSet.getDsType())
                && statField.getCellType() == 18
                && statField.getField() != null && statField.getField().startsWith("MERGE_PREFIX_")) {
            return new TextField("");
        }

        if (!gridDsStat) {
            //先普通打印
            if (!mergePrint) {
                return helper.getDataHelper().getFieldValue(ds, statField.getField());
            } else {
                //合单打印
                //将被统计字段转为合单表头字段
                String newField = R1PDataGrid_D2W.getMergeHeadField(statField.getField());
                int newStatType = statField.getStatType();
                // The fresh object carries only the new field and the original stat type, so other
                // settings of the cell are not passed on and the caller's object stays unchanged.
                statField = new CellValueStat();
                statField.setField(newField);
                statField.setStatType(newStatType);
                //统计表头字段
                return statSet.getStatValueWithSensitive(statField, ds);
            }
        }

        //针对分录,合并打印
        return statSet.getStatValueWithSensitive(statField, ds);
    }
}
