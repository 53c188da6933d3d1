/*
 * Lets plugins inspect one output grid row through cell wrappers and mark that row to be left out
 * of the output. The row comes from the constructor. The grid wrapper exists only after setGrid is
 * called with a non-null grid, so getGrid returns null before that.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.plugin.event.bo.PWGridBo;
import kd.bos.print.core.plugin.event.bo.PWGridCellBo;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 表格行输出事件
 */
@SdkPublic
public class AfterOutputRowEvent implements Serializable {
	
	private AbstractPWGridRow gridRow;
	
	private PWGridBo gridBo;
	
	/**
	 * Defaults to false until setCancleOutput is called.
	 */
	private boolean cancleOutput;

    @ScriptDeprecated
	public AfterOutputRowEvent(AbstractPWGridRow gridRow) {
		this.gridRow = gridRow;
	}
    
	@ScriptDeprecated
	public void setGrid(AbstractPWGrid grid) {
		if (grid != null) {
			gridBo = new PWGridBo(grid);
		}
	}
	
	/**
	 * 获取表格对象
	 * 
	 * @return {@link kd.bos.print.core.plugin.event.bo.PWGridBo}
	 */
	public PWGridBo getGrid() {
		return gridBo;
	}
	
	/**
	 * Wraps whatever the row holds at colIndex, including a null cell, in a new PWGridCellBo on
	 * every call.
	 */
	public PWGridCellBo getCell(int colIndex) {
		AbstractPWGridCell cell = gridRow.getCell(colIndex);
		return new PWGridCellBo(cell);
	}

	/**
	 * 是否取消该行的输出
	 * 
	 * @return boolean
	 */
	public boolean isCancleOutput() {
		return cancleOutput;
	}

	/**
	 * 取消该行的输出
	 * 
	 * @param cancleOutput true 取消，false不取消
	 */
	public void setCancleOutput(boolean cancleOutput) {
		this.cancleOutput = cancleOutput;
	}

}
