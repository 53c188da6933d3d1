/*
 * Holds one export file's name and index; a plugin reads the name and may replace it, and
 * getFileName then returns the replacement.
 */
package kd.bos.print.core.plugin.event;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * <div dir='rtl'>
 * 导出文件前事件，插件可修改导出的文件名
 * </div>
 */
@SdkPublic
public class ExpFileEvent {

	private String fileName;

	/**
	 * 当前导出的文件序号
	 */
	private int fileIndex;

	@ScriptDeprecated
	public ExpFileEvent(String fileName, int fileIndex) {
		this.fileName = fileName;
		this.fileIndex = fileIndex;
	}

	/**
	 * 文件名
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 设置文件名，未带后缀时导出会补上后缀
	 */
	public void setFileName(String fileName) {
		// The value is stored as given, without any check.
		this.fileName = fileName;
	}
}
