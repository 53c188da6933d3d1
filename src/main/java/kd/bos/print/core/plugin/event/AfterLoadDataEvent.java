/*
 * Carries the print data source and its loaded row sets to plugins after loading. The constructor
 * and setters store the references they are given, and the getters return those same objects, so a
 * plugin that calls setDataRowSets replaces the list that later readers of this event see.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AfterLoadDataEvent implements Serializable {

	private PrtDataSource dataSource;

	/**
	 * Stored exactly as passed, with no null check and no copy.
	 */
	private List<DataRowSet> dataRowSets;

	public AfterLoadDataEvent(PrtDataSource dataSource, List<DataRowSet> dataRowSets) {
		this.dataSource = dataSource;
		this.dataRowSets = dataRowSets;
	}

	/**
	 * 当前打印使用的数据源
	 * 
	 * @return 返回当前数据源
	 */
	public PrtDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * 设置数据源
	 * 
	 * @param dataSource
	 */
	@ScriptDeprecated
	public void setDataSource(PrtDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * 获取数据源中的数据
	 * 
	 * @return 数据集列表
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
