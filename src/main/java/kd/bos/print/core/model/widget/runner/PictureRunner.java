package kd.bos.print.core.model.widget.runner;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;

/**
 * Runs a picture widget. A before-output plugin event may hide it. A preset output value (an
 * embedded image) is kept; otherwise the image comes from the bound field of the data source (its
 * key, with the bytes the data provider gives for that key), or,
 * without a data source, from the bind field as an image key, URL or formula.
 */
public class PictureRunner extends AbstractRunner<PWPicture> {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        this.helper = helper;
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            BeforeOutputWidgetEvent evt = new BeforeOutputWidgetEvent<>(getOutputWidget());
            pluginProxy.fireBeforeOutputWidget(evt);
            if (evt.isHidden()) {
                return;
            }
        }
        PWPicture output = getOutputWidget();
        if (output.getOutputValue() == null) {
            output.setOutputValue(getImageValue(helper, output));
        }
        cacheOutput(output);
        endOutput(output);
    }

    private Field getImageValue(IWidgetExecuteHelper helper, PWPicture output) {
        String ds = output.getDatasource();
        String bindField = output.getBindField();
        if (StringUtils.isNotBlank(ds)) {
            Field value = getDataHelper(helper, ds).getFieldValue(ds, bindField);
            // the field holds the image key; the image bytes come from the data provider
            if (value instanceof TextField && !(value instanceof ImageField && ((ImageField) value).getImageByte() != null)) {
                String key = ((TextField) value).getValue();
                return new ImageField(key, getDataHelper(helper, ds).getImageByte(key));
            }
            return value;
        }
        if (StringUtils.isBlank(bindField)) {
            return null;
        }
        // A formula gives the image key; plain text is the key or URL itself.
        Object result = runFormula(helper, output, bindField);
        if (bindField.startsWith("=") || bindField.startsWith("$")) {
            return new ImageField(result == null ? "" : result.toString());
        }
        return new ImageField(bindField);
    }
}
