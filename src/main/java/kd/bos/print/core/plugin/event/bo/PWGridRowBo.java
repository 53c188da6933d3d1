/*
 * Wraps one grid row so plugin code can read its type, reach its cells, style all of them at once,
 * and control repetition on every page and merge settings. Several methods act only on certain row
 * classes: the merge settings work only on PWDetailRow, and displayEveryPage is written only on a
 * PWNormalRow whose type is ROW_TITLE. For any other row the setters do nothing and the getters
 * return false, an empty string or an empty list. The ROW_ constants are the values compared
 * against getRowType.
 */
package kd.bos.print.core.plugin.event.bo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.StyleKey;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWNormalRow;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PWGridRowBo implements IPrintEventBo {
    /**
     * The wrapped row; every method except isNullBo dereferences it.
     */
    private AbstractPWGridRow gridRow;
    // 行类型
    public static final int ROW_TITLE = 1;
    public static final int ROW_DETAIL = 2;
    public static final int ROW_STAT = 3;

    @ScriptDeprecated
    public PWGridRowBo(AbstractPWGridRow gridRow) {
        this.gridRow = gridRow;
    }

    /**
     * 获取当前行所有的单元格
     *
     * @return CellBO
     */
    public List<PWGridCellBo> getRowCell() {
        // Missing cells are still wrapped, unlike in setRowStyle and getCell, so some entries may
        // report isNullBo() as true.
        int cellCount = gridRow.getCellCount();
        List<PWGridCellBo> cellBOList = new ArrayList<>(cellCount);
        for (int i = 0; i < cellCount; i++) {
            AbstractPWGridCell cell = gridRow.getCell(i);
            cellBOList.add(new PWGridCellBo(cell));
        }
        return cellBOList;
    }

    /**
     * 设置当前行是否固定显示在每页，仅对标题行生效
     *
     * @param displayEveryPage true-该行在每页都显示 false-不常驻显示该行
     */
    public void setDisplayEveryPage(boolean displayEveryPage) {
        // Both conditions must hold: the row must be a normal row and also a title row. For
        // example, a row of type ROW_STAT (3) is silently ignored.
        if (this.gridRow instanceof PWNormalRow && this.getRowType() == ROW_TITLE) {
            AbstractPWDataGridRow pwDataGridRow = (AbstractPWDataGridRow) this.gridRow;
            pwDataGridRow.setDisplayEveryPage(displayEveryPage);

        }
    }

    /**
     * 是否当前行固定显示在每页
     *
     * @return true-该行在每页都显示 false-不常驻显示该行
     */
    public boolean isDisplayEveryPage() {
        // The check accepts any data-grid row, a wider set than the rows setDisplayEveryPage
        // writes to.
        if (gridRow instanceof AbstractPWDataGridRow) {
            AbstractPWDataGridRow pwDataGridRow = (AbstractPWDataGridRow) gridRow;
            return pwDataGridRow.isDisplayEveryPage();
        }
        return false;
    }

    /**
     * 当前行是否为数据行
     *
     * @return true-数据行
     */
    public boolean isDetailRow() {
        return gridRow instanceof PWDetailRow;
    }

    /**
     * 获取当前行类型
     */
    public int getRowType() {
        return gridRow.getRowType();
    }


    /**
     * 设置当前行所有单元格的样式
     *
     * @param styleKey 样式
     * @param value    值
     */
    public void setRowStyle(StyleKey styleKey, Object value) {
        int cellCount = gridRow.getCellCount();
        for (int i = 0; i < cellCount; i++) {
            AbstractPWGridCell cell = gridRow.getCell(i);
            // Skips positions without a cell, so a row with gaps is styled without a
            // NullPointerException.
            if (cell != null)
                cell.setProperty(styleKey.getKey(), value);
        }
    }

    /**
     * 获取指定列的单元格
     */
    public PWGridCellBo getCell(int cellIndex) {
        // A missing cell gives null rather than an empty wrapper.
        AbstractPWGridCell cell = gridRow.getCell(cellIndex);
        if (cell == null) {
            return null;
        }
        PWGridCellBo pwGridCellBo = new PWGridCellBo(cell);
        return pwGridCellBo;
    }

    /**
     * 设置归并字段
     */
    public void setMergeByField(String mergeBy) {
        if (gridRow instanceof PWDetailRow) {
            PWDetailRow detailRow = (PWDetailRow) gridRow;
            detailRow.setMergeByField(mergeBy);
        }
    }

    /**
     * 获取归并字段
     */
    public String getMergeByField() {
        if (gridRow instanceof PWDetailRow) {
            PWDetailRow detailRow = (PWDetailRow) gridRow;
            return detailRow.getMergeByField();
        }
        // Non-detail rows report an empty string, not null.
        return "";
    }

    /**
     * 获取归并字段中可见的汇总字段记录
     *
     * @return 字段名
     */
    public List<String> getMergeSummaryField() {
        if (gridRow instanceof PWDetailRow) {
            PWDetailRow detailRow = (PWDetailRow) gridRow;
            return detailRow.getMergeSummaryField();
        }
        // Non-detail rows get a new empty list, so adding to it does not change the row.
        return new ArrayList<>(0);
    }

    /**
     * 设置归并字段中可见的汇总字段记录<br>
     * 例：字段a、b、c要进行归并时，设置的集合内容为<a,b,c>
     *
     * @param mergeSummaryField 字段名<br>
     */
    public void setMergeSummaryField(List<String> mergeSummaryField) {
        if (gridRow instanceof PWDetailRow) {
            PWDetailRow detailRow = (PWDetailRow) gridRow;
            detailRow.setMergeSummaryField(mergeSummaryField);
        }
    }

    @Override
    public boolean isNullBo() {
        return gridRow == null;
    }
}
