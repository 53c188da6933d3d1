package kd.bos.print.core.plugin.event;

import kd.sdk.annotation.SdkPublic;

/**
 * <div dir='rtl'>
 * 导出前事件
 * </div>
 */
@SdkPublic
public class BeforeExportEvent {

	/**
	 * Stays null until a plugin sets it.
	 */
	private String fileTplName;

	/**
	 * <div dir='rtl'>
	 * 动态输出文件名
	 * </div>
	 * 
	 * @return 文件名
	 */
	public String getFileTplName() {
		return fileTplName;
	}

	public void setFileTplName(String fileTplName) {
		this.fileTplName = fileTplName;
	}

}
