/*
 * Carries one grid row to a script before the row is output, giving access to its cells, its data
 * fields and a flag that cancels its output. Which data source is available depends on the
 * constructor. One constructor stores a data helper used by getField(ds, fieldKey); the other
 * stores a PdIterator used by getField(fieldKey). The source that was not supplied stays null, so
 * the matching getField returns NullField. The grid wrapper stays null until setGrid receives a
 * non-null grid.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.plugin.event.bo.PWGridBo;
import kd.bos.print.core.plugin.event.bo.PWGridCellBo;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BeforeOutputRowEvent implements Serializable {
    @SdkInternal
    private PdIterator iterator;
    @SdkInternal
    private IWidgetExecuteHelper.IDataHelper dataHelper;
    private PWGridBo gridBo;
    private AbstractPWGridRow gridRow;
    /**
     * Starts false; a handler sets it through setCancleOutput to skip this row.
     */
    private boolean cancleOutput;

    @ScriptDeprecated
    public BeforeOutputRowEvent(AbstractPWGridRow gridRow, IWidgetExecuteHelper.IDataHelper dataHelper) {
        this.gridRow = gridRow;
        this.dataHelper = dataHelper;
    }

    @ScriptDeprecated
    public BeforeOutputRowEvent(AbstractPWGridRow gridRow, PdIterator iterator) {
        this.gridRow = gridRow;
        this.iterator = iterator;
    }

    @ScriptDeprecated
    public void setGrid(AbstractPWGrid grid) {
        // A null grid leaves any earlier wrapper in place.
        if (grid != null) {
            this.gridBo = new PWGridBo(grid);
        }
    }

    public PWGridBo getGrid() {
        return this.gridBo;
    }

    /**
     * 获取指定字段数据，仅明细行可取到数据
     *
     * @param fieldKey
     * @return Field 数据字段
     */
    public Field getField(String fieldKey) {
        // Only detail rows read from the iterator; other rows, and events built with a data
        // helper, get NullField.
        if (!this.isDetailRow()) {
            return NullField.get();
        }
        if (this.iterator == null) {
            return NullField.get();
        }
        return this.iterator.getField(fieldKey);
    }

    /**
     * 获取指定数据集的字段数据
     * 传入数据集allias 和字段名
     *
     * @param ds
     * @param fieldKey
     * @return Field 数据字段
     */
    public Field getField(String ds, String fieldKey) {
        if (dataHelper == null) {
            return NullField.get();
        }
        return this.dataHelper.getFieldValue(ds, fieldKey);
    }

    /**
     * 获取对应行格子总数
     *
     * @return int
     */
    public int getCellCount() {
        return this.gridRow.getCellCount();
    }

    /**
     * 判断是否为明细行
     *
     * @return boolean
     */
    public boolean isDetailRow() {
        return this.gridRow instanceof PWDetailRow;
    }

    /**
     * 获取指定格子
     *
     * @param idx
     * @return PWGridCellBo
     */
    public PWGridCellBo getCell(int idx) {
        AbstractPWGridCell cell = this.gridRow.getCell(idx);
        // Wraps the cell in a new PWGridCellBo on every call.
        return new PWGridCellBo(cell);
    }

    /**
     * 判断是否取消本行输出
     * 默认false
     */
    public boolean isCancleOutput() {
        return cancleOutput;
    }

    /**
     *
     * @param cancleOutput
     *  是否取消本行输出
     */
    public void setCancleOutput(boolean cancleOutput) {
        this.cancleOutput = cancleOutput;
    }
}
