package kd.bos.print.core.ctrl.reportone.r1.print.engine.data;

/**
 * Data-set usage context of one execute helper, handed to widgets through
 * IWidgetExecuteHelper.getDataContext().
 */
public class DataUsingContext {

    public DataUsingContext() {
    }
}
