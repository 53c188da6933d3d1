/*
 * Wraps one grid column so plugin code can read and set its width, passing each call through to
 * the column. isNullBo is true when no column is wrapped, and the width methods then throw
 * NullPointerException.
 */
package kd.bos.print.core.plugin.event.bo;

import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PWGridColumnBo implements IPrintEventBo {
    private AbstractPWGridColumn gridColumn;

    @ScriptDeprecated
    public PWGridColumnBo(AbstractPWGridColumn gridColumn) {
        this.gridColumn = gridColumn;
    }

    /**
     * 获取宽度
     *
     * @return 宽度值
     */
    public int getWidth() {
        return gridColumn.getWidth();
    }

    /**
     * 设置列宽
     *
     * @param width 宽度值
     */
    public void setWidth(int width) {
        gridColumn.setWidth(width);
    }

    @Override
    public boolean isNullBo() {
        return gridColumn == null;
    }
}
