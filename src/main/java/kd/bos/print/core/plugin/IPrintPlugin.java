package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.AfterOutputRowEvent;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.plugin.event.BeforeExportEvent;
import kd.bos.print.core.plugin.event.BeforeInitWidgetEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputRowEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.print.core.plugin.event.EndExportEvent;
import kd.bos.print.core.plugin.event.ExpFileEvent;
import kd.bos.print.core.plugin.event.LineWrapEvent;
import kd.bos.print.core.plugin.event.ParseRichImgEvent;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPlugin;

/**
 * 打印插件接口定义
 */
@SdkPlugin(name = "打印-打印插件接口")
public interface IPrintPlugin {

    /**
     * 在加载数据之前追加过滤条件，追加数据校验等
     */
    void beforeLoadData(BeforeLoadDataEvent evt);

    /**
     * 在加载数据之后，用于构建BoData
     */
    void afterLoadData(AfterLoadDataEvent evt);

    /**
     * 自定义加载数据
     */
    void loadCustomData(CustomDataLoadEvent evt);

    /**
     *  初始化组件之前
     */
    default void beforeInitWidget(BeforeInitWidgetEvent evt) {
    }


    /**
     * 组件绘制之前
     */
    void beforeOutputWidget(BeforeOutputWidgetEvent evt);

    /**
     * 组件绘制完成
     */
    void afterOutputWidget(AfterOutputWidgetEvent evt);

    /**
     * 输出某一节段数据前触发
     */
    void beforeOutputRow(BeforeOutputRowEvent evt);

    /**
     * 输出某一节段数据后触发
     */
    void afterOutputRow(AfterOutputRowEvent evt);

    /**
     * 导出文档前触发
     */
    void beforeExport(BeforeExportEvent evt);

    /**
     * 数据输出结束
     */
    void endExport(EndExportEvent evt);

    /**
     * 生成文件前触发
     */
    void beforeExpFile(ExpFileEvent evt);

    /**
     * 解析图片
     */
    @ScriptDeprecated
    void parseRichImg(ParseRichImgEvent evt);

    /**
     * 换行之前触发
     */
    @ScriptDeprecated
    void beforeLineWrap(LineWrapEvent evt);

}
