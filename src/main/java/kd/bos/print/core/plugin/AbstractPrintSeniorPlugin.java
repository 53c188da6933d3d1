package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.DataVisitorEvent;
import kd.sdk.annotation.SdkPlugin;

/**
 * 高级打印插件基类：可在数据访问器初始化前调整分批查询的上限
 */
@SdkPlugin(name="新打印-高级打印插件基类")
public class AbstractPrintSeniorPlugin extends AbstractPrintPlugin {

    /**
     * 数据访问器初始化前触发，可修改事件中的查询单据数、分录行数等上限
     *
     * @param evt 数据访问器事件
     */
    public void beforeInitDataVisitor(DataVisitorEvent evt) {
    }
}
