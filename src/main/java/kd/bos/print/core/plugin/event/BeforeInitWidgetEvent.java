/*
 * Passed to plugins before a widget is initialised, exposing the widget's key and letting a plugin
 * change its hide-move flag.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BeforeInitWidgetEvent<T extends AbstractPrintWidget> implements Serializable {
	
	@SdkInternal
	protected T widget;

    @ScriptDeprecated
	public BeforeInitWidgetEvent(T widget) {
		this.widget = widget;
	}

	/**
	 * <div dir='rtl'>获取控件ID
	 * 
	 * @return 返回控件ID
	 */
	public String getWidgetKey() {
		return widget.getKey();
	}

	/**
	 * <div dir='rtl'>设置当前控件隐藏
	 * 
	 * @param hideMove 设置是否隐藏，true:隐藏 false:展示
	 */
	public void setHideMove(boolean hideMove) {
		this.widget.setHideMove(hideMove);
		// Turning hide-move on also clears the widget's hide flag, while turning it off leaves
		// that flag as it was.
		if(hideMove) {
			this.widget.setHide(false);
		}
		
	}
}
