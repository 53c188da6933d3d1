/*
 * Base event passed to plugins after a print widget produces its output. It exposes the widget's
 * key, page and output value, and lets a plugin replace that value or set style properties. Text
 * widgets are handled through their output text: reads wrap it in a TextField and TextField writes
 * go straight to it. Other widgets use the widget's own output value.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.StyleKey;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 控件输出后事件
 */
@SdkPublic
public class AfterOutputWidgetEvent<T extends AbstractPrintWidget> implements Serializable {
	
	@SdkInternal
	protected T widget;
	
	/**
	 * 用来修改控件的输出值
	 */
	private Field modifyValue;

	@ScriptDeprecated
	public AfterOutputWidgetEvent(T widget) {
		this.widget = widget;
	}

	/**
	 * 获取控件ID
	 * 
	 * @return 返回控件ID
	 */
	public String getWidgetKey() {
		return widget.getKey();
	}

	/**
	 * <div dir='rtl'>获取控件所在页 控件为空时返回-1
	 * 
	 * @return 返回控件所在页
	 */
	public int getPageIndex() {
		// -1 marks a missing widget.
		if (widget == null) {
			return -1;
		}
		return widget.getPageIndex();
	}

	/**
	 * 获取控件输出值 文本类型控件返回其输出文本
	 * 
	 * @return 返回控件输出值
	 */
	public Field getOutputValue() {

		// A new TextField is built from the current output text on each call.
		if (widget instanceof AbstractPrintWidgetText) {
			AbstractPrintWidgetText widgetText = (AbstractPrintWidgetText) widget;
			return new TextField(widgetText.getOutputText());
		}

		return widget.getOutputValue();
	}

	/**
	 * <div dir='rtl'>设置控件输出值 修改该方法，会影响输出，但是不会修改编译后的值
	 * </div>
	 * 
	 * @param field
	 */
	public void setOutputValue(Field field) {
		// Output text is written only when a text widget gets a TextField. Any other combination,
		// including a non-text field for a text widget, is passed to the widget's own
		// setOutputValue.
		if (widget instanceof AbstractPrintWidgetText && field instanceof TextField) {
			AbstractPrintWidgetText widgetText = (AbstractPrintWidgetText) widget;
			widgetText.setOutputText(((TextField) field).getValue());
			return;
		}
		
		this.widget.setOutputValue(field);
	}

	/**
	 * <div dir='rtl'>
	 * 
	 * @param modifyValue
	 */
	public void setModifyValue(Field modifyValue) {
		// The value is only stored here and returned by getModifyValue; nothing in this class
		// applies it to the widget.
		this.modifyValue = modifyValue;
	}

	/**
	 * 获取修改值
	 * 
	 * @return 返回修改值
	 */
	public Field getModifyValue() {
		return modifyValue;
	}

	/**
	 * 设置控件单元格样式
	 * 
	 * @param styleKey 样式类型名称
	 * @param value    样式属性值
	 */
	public void setStyle(StyleKey styleKey, Object value) {
		this.widget.setProperty(styleKey.getKey(), value);
	}
}
