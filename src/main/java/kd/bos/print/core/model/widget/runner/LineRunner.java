package kd.bos.print.core.model.widget.runner;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.PWLine;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;

/**
 * Runs a line widget: it has no value, so unless a plugin hides it, it is cached as it stands.
 */
public class LineRunner extends AbstractRunner<PWLine> {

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
        PWLine output = getOutputWidget();
        cacheOutput(output);
        endOutput(output);
    }
}
