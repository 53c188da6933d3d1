/*
 * Wraps one print widget for a plugin hook that runs before that widget is output. The hook can
 * read the widget's key and page, and can change its style properties, line spacing, visibility,
 * output value and field binding. Every setter except setNeedFormat writes straight into the
 * wrapped widget, so changes land on that widget object and not on state kept by the event. The
 * needFormat flag is the only state the event holds itself; it starts true and is read back
 * through isNeedFormat.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.exception.KDBizException;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.AbstractPrintWidgetField;
import kd.bos.print.core.model.widget.StyleKey;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 打印组件前置输出
 *
 */
@SdkPublic
public class BeforeOutputWidgetEvent<T extends AbstractPrintWidget> implements Serializable {
    /**
     * The widget that every call works on. getPageIndex is the only method that checks it for
     * null; all other methods dereference it directly.
     */
    @SdkInternal
    protected T widget;

    @ScriptDeprecated
    public BeforeOutputWidgetEvent(T widget) {
        this.widget = widget;
    }

    public String getWidgetKey() {
        return widget.getKey();
    }

    /**
     * 是否进行数据格式化
     */
    private boolean needFormat = true;

    public int getPageIndex() {
        // Returns -1 when no widget is wrapped, so a missing widget can be told apart from a real
        // page index.
        if (widget == null) {
            return -1;
        }
        return widget.getPageIndex();
    }

    /**
     * 设置样式
     *
     * @param styleKey 样式
     * @param value    值（xml属性值）
     */
    public void setStyle(StyleKey styleKey, Object value) {
        widget.setProperty(styleKey.getKey(), value);
    }

    /**
     * 设置行间距
     *
     * @param lineSpace 1...n<bR>
     *                  行间距，单倍、1.5倍、2倍
     * @param type      行间距类型
     */
    @ScriptDeprecated
    public void setLineSpace(double lineSpace, int type) {
        // Values below 1 are rejected, so 1 (single spacing) is the smallest accepted value; for
        // example, 0.5 throws and 1.5 passes.
        if (lineSpace < 1) {
            throw new KDBizException("lineSpace must > 1");
        }
        setLineSpace(widget, lineSpace, type);
    }

    @ScriptDeprecated
    protected void setLineSpace(AbstractPrintWidget widget, double lineSpace, int type) {
        // The spacing is narrowed to float before it is stored, while the type is stored as given.
        widget.setProperty(StyleKey.LINE_SPACE.getKey(), (float) lineSpace);
        widget.setProperty(StyleKey.LINE_SPACE_TYPE.getKey(), type);
    }

    /**
     * 是否隐藏组件
     *
     * @param isHidden true-隐藏  false-显示
     */
    public void setHidden(boolean isHidden) {
        widget.setHide(isHidden);
        // Hiding also clears the hide-move flag. Showing the widget leaves hide-move unchanged, so
        // a widget can still count as hidden after setHidden(false).
        if (isHidden) {
            widget.setHideMove(false);
        }
    }

    public boolean isHidden() {
        // The widget counts as hidden when either flag is set.
        return widget.isHide() || widget.isHideMove();
    }

    public void setOutputValue(Field field) {
        widget.setOutputValue(field);
    }

    public void bindField(String datasource, String bindField) {
        // Binding applies only to field widgets; for any other widget type the call does nothing.
        if (widget instanceof AbstractPrintWidgetField) {
            AbstractPrintWidgetField widgetField = (AbstractPrintWidgetField) widget;
            widgetField.setDatasource(datasource);
            widgetField.setBindField(bindField);
        }
    }

    public boolean isNeedFormat() {
        return needFormat;
    }

    /**
     * 设置是否需要进行格式化，默认为true
     */
    public void setNeedFormat(boolean needFormat) {
        this.needFormat = needFormat;
    }

    public void setHideMove(boolean isHideMove) {
        widget.setHideMove(isHideMove);
    }

}
