/*
 * Base class for print plugins that implements every IPrintPlugin hook as an empty method, so a
 * subclass overrides only the events it cares about. It also holds the job context that
 * PrintPluginProxy injects when it instantiates an SDK plugin: extension parameters, template
 * info, preview flag, job id and the total-page map. Data visitors arrive later through
 * setDataVisitorMap, and print settings are fetched on first request.
 */
package kd.bos.print.core.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.ExecuteContext;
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
import kd.bos.print.core.plugin.event.bo.PluginDataVisitorBo;
import kd.bos.print.core.plugin.tpl.TplInfo;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPlugin;

/**
 * 打印插件基类
 */

@SdkPlugin(name="新打印-打印插件基类")
public class AbstractPrintPlugin implements IPrintPlugin {

    private String jobId;
    private Map<String, Object> extParam;
    private TplInfo tplInfo;
    private Map<String, Object> printSetting; // 打印设置
    private boolean isPreview;
    /**
     * Keyed by data source name. It stays null until PrintPluginProxy.initDataVisitor is given a
     * map, and until then both visitor getters return null.
     */
    private Map<String, PluginDataVisitorBo> dataVisitorMap; // sdk数据源访问器map
    /**
     * 某个打印模板的总页码
     */
    private Map<String, Integer> totalPageMap = new HashMap<>(16);

    public Map<String, Object> getExtParam() {
        return extParam;
    }

    @ScriptDeprecated
    public void setExtParam(Map<String, Object> extParam) {
        this.extParam = extParam;
    }

    @ScriptDeprecated
    public boolean isPreview() {
        return isPreview;
    }

    @ScriptDeprecated
    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    public Map<String, Object> getPrintSetting() {
        // Loaded lazily for the current form id from the user service and then cached. A null
        // result is not cached, so the lookup repeats on the next call.
        if (printSetting == null) {
            String formId = ExecuteContext.get().getFormId();
            printSetting = ExecuteContext.get().getServiceProxy().getUserService().getPrintSetting(formId);
        }
        return printSetting;
    }

    public PluginDataVisitorBo getDataVisitor(String dataSource) {
        if (dataVisitorMap == null) {
            return null;
        }
        return dataVisitorMap.get(dataSource);
    }

    /**
     * 获取主数据源
     * @return 主数据源
     */
    public PluginDataVisitorBo getMainDataVisitor() {
        if (dataVisitorMap == null) {
            return null;
        }
        // Returns the first visitor flagged as main in the map's iteration order, or null when no
        // visitor is flagged.
        for (PluginDataVisitorBo dataVisitor : dataVisitorMap.values()) {
            if (dataVisitor.isMainVisitor()) {
                return dataVisitor;
            }
        }
        return null;
    }

    @ScriptDeprecated
    public void setDataVisitorMap(Map<String, PluginDataVisitorBo> dataVisitorMap) {
        this.dataVisitorMap = dataVisitorMap;
    }

    /**
     * Each hook from here on does nothing, so a plugin that leaves an event unhandled has no
     * effect on that step of the print run.
     */
    @Override
    public void beforeLoadData(BeforeLoadDataEvent evt) {
    }

    @Override
    public void afterLoadData(AfterLoadDataEvent evt) {
    }

    @Override
    public void loadCustomData(CustomDataLoadEvent evt) {
    }

    @Override
    public void beforeInitWidget(BeforeInitWidgetEvent evt) {
    }

    @Override
    public void beforeOutputWidget(BeforeOutputWidgetEvent evt) {
    }

    @Override
    public void afterOutputWidget(AfterOutputWidgetEvent evt) {
    }

    @Override
    public void beforeOutputRow(BeforeOutputRowEvent evt) {
    }

    @Override
    public void afterOutputRow(AfterOutputRowEvent evt) {
    }

    @Override
    public void beforeExport(BeforeExportEvent evt) {
    }

    @Override
    public void endExport(EndExportEvent evt) {
    }

    @Override
    public void beforeExpFile(ExpFileEvent evt) {
    }

    /**
     * A plugin may replace the image address held by the event; RichTextUtil reads the address
     * back from the event after all plugins have run.
     */
    @Override
    @ScriptDeprecated
    public void parseRichImg(ParseRichImgEvent evt) {
    }

    @Override
    @ScriptDeprecated
    public void beforeLineWrap(LineWrapEvent evt) {
    }

    public TplInfo getTplInfo() {
        return tplInfo;
    }

    public void setTplInfo(TplInfo tplInfo) {
        this.tplInfo = tplInfo;
    }

    /**
     * PrintPluginProxy replaces the initial empty map with the one held by ExecuteContext. Changes
     * made through this getter therefore reach every plugin and the print job that share that map.
     */
    public Map<String, Integer> getTotalPageMap() {
        return totalPageMap;
    }

    @ScriptDeprecated
    public void setTotalPageMap(Map<String, Integer> totalPageMap) {
        this.totalPageMap = totalPageMap;
    }

    public String getJobId() {
        return jobId;
    }

    @ScriptDeprecated
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
