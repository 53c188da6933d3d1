package kd.bos.print.core.plugin.event;

import java.io.Serializable;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * <div dir='rtl'>
 * 加载数据前事件
 *
 */
@SdkPublic
public class BeforeLoadDataEvent implements Serializable {

	private PrtDataSource dataSource;

	/**
	 * Defaults to false, so the print goes ahead unless a plugin sets it.
	 */
	private boolean cancleLoadData;

	private List<DataRowSet> dataRowSets;

	@ScriptDeprecated
	public BeforeLoadDataEvent(PrtDataSource dataSource, List<DataRowSet> dataRowSets) {
		this.dataSource = dataSource;
		// The list is kept by reference. Changes made through getDataRowSets affect the caller's
		// list, while setDataRowSets swaps it for a new one.
		this.dataRowSets = dataRowSets;
	}

	/**
	 * <div dir='rtl'>
	 * 返回目前的数据源
	 * 
	 * @return 数据源
	 */
	public PrtDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * <div dir='rtl'>
	 * 设置数据源,如果更换数据源,需要关联面板上的widget重新绑定，如果能保证面板不变，那么可以进行数据源替换
	 * 
	 * @param dataSource
	 */
	@ScriptDeprecated
	public void setDataSource(PrtDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * <div dir='rtl'>
	 * 查询是否取消加载
	 * 
	 * @return true 取消本次打印， false 不取消
	 */
	public boolean isCancleLoadData() {
		return cancleLoadData;
	}

	/**
	 * <div dir='rtl'>
	 * 参数为true时，意味着取消此次打印，参数为false时，相当于没设置此参数
	 * 
	 * @param cancle
	 *            true 表示此次打印取消，false 不取消
	 */
	public void setCancleLoadData(boolean cancle) {
		this.cancleLoadData = cancle;
	}

	/**
	 * 获取当前填充的数据
	 * 
	 * @return 数据内容{@link kd.bos.print.core.data.DataRowSet}
	 */
	public List<DataRowSet> getDataRowSets() {
		return dataRowSets;
	}

	/**
	 * 设置数据集
	 * 
	 * @param dataRowSets
	 */
	public void setDataRowSets(List<DataRowSet> dataRowSets) {
		this.dataRowSets = dataRowSets;
	}

}
