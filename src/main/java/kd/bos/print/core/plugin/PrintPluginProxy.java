/*
 * Holds the print plugins for one print run and relays each print event to them in the order they
 * were loaded. The constructor reads plugin descriptors and builds three kinds. Type 0 classes are
 * instantiated by name and, when they extend AbstractPrintPlugin, seeded from the current
 * ExecuteContext. Type 1 scripts run through a ScriptExecutor, and type 4 mixture proxies are
 * built only when the KingScript switch is on. initDataVisitor later hands data visitors to the
 * base-class plugins, and destory ends a script executor left open. Most fire methods call one
 * hook on every plugin, but a few treat plugin kinds differently.
 */
package kd.bos.print.core.plugin;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.AfterOutputRowEvent;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.plugin.event.BeforeExportEvent;
import kd.bos.print.core.plugin.event.BeforeInitWidgetEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputRowEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.print.core.plugin.event.DataVisitorEvent;
import kd.bos.print.core.plugin.event.EndExportEvent;
import kd.bos.print.core.plugin.event.ExpFileEvent;
import kd.bos.print.core.plugin.event.LineWrapEvent;
import kd.bos.print.core.plugin.event.ParseRichImgEvent;
import kd.bos.print.core.plugin.event.bo.PluginDataVisitorBo;
import kd.bos.print.core.plugin.tpl.TplInfo;
import kd.bos.print.core.unitest.PrintUntiTestPluginProxy;
import kd.bos.script.ProjectInitializerManager;
import kd.bos.script.ScriptExecutor;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.kingscript.host.HostObjectUtil;
import kd.sdk.kingscript.mixture.MixtureFactory;
import kd.sdk.kingscript.mixture.PluginMixtureProxy;

/**
 * 打印插件代理类；加载插件jar包进行反射调用
 *
 * 插件类型：0 sdk插件 1 脚本插件 4 动态插件
 */

public class PrintPluginProxy {

    private static Log log = LogFactory.getLog(PrintPluginProxy.class);
    /**
     * Insertion order is the order in which every hook is called; registerPlugin appends after the
     * plugins the constructor loaded.
     */
    private List<IPrintPlugin> plugIns = new ArrayList<IPrintPlugin>();
    /**
     * After a successful createScriptPlugin this executor stays begun, so the script's plugin
     * object remains usable until destory ends it.
     */
    private ScriptExecutor scriptExecutor;

    /**
     * 初始化插架
     */
    @SuppressWarnings("unchecked")
    public PrintPluginProxy(List<Map<String, Object>> plugins) {
        // Each descriptor carries Enabled, Type and ClassName. An entry whose Enabled value is not
        // Boolean.TRUE is skipped, and Type must be a non-null Integer or the unboxing throws.
        for (Map<String, Object> ins : plugins) {
            Object enable = ins.get("Enabled");
            if (enable != Boolean.TRUE) {
                continue;
            }
            int type = (Integer) ins.get("Type");
            String className = (String) ins.get("ClassName");
            // An SDK plugin that fails to load is only logged and left out, so printing continues
            // without it. Script and mixture failures below instead abort the whole construction.
            if (0 == type) {
                try {
                    // 统一使用加载SDK的方式实例化对象
                    IPrintPlugin splugin = (IPrintPlugin) TypesContainer.createInstance(className);
                    // Only AbstractPrintPlugin subclasses receive this context; a plain
                    // IPrintPlugin implementation still gets events but none of the job data. The
                    // total-page map is passed by reference, so all such plugins share the
                    // context's map.
                    if (splugin instanceof AbstractPrintPlugin) {
                        AbstractPrintPlugin abstractPrintPlugin = (AbstractPrintPlugin) splugin;
                        //设置信息
                        abstractPrintPlugin.setExtParam(ExecuteContext.get().getExtParam());
                        //设置并初始化模板信息
                        TplInfo tplInfo = new TplInfo();
                        tplInfo.setId(ExecuteContext.get().getTplId());
                        tplInfo.setKey(ExecuteContext.get().getTplKey());
                        abstractPrintPlugin.setTplInfo(tplInfo);
                        abstractPrintPlugin.setPreview(ExecuteContext.get().isPreview());
                        //设置JobId
                        abstractPrintPlugin.setJobId(ExecuteContext.get().getJobId());
                        abstractPrintPlugin.setTotalPageMap(ExecuteContext.get().getTotalPageMap());
                    }
                    plugIns.add(splugin);
                } catch (Exception e) {
                    log.error("##print_plugin_error:className:" + className + e.getMessage());
                }
            } else if (1 == type) {
                try {
                    IPrintPlugin splugin = createScriptPlugin(className);
                    if (splugin != null) {
                        plugIns.add(splugin);
                    }
                } catch (Exception e) {
                    throw new KDBizException(String.format(ResManager.loadKDString("KS打印插件转换异常%s。", "PrintPluginProxy_0", "bos-print-core", new Object[0]), e.getMessage()));
                }
            } else if (4 == type && Plugin.enableKingScript("ScriptInitial")) {
                try {
                    // Reached only when Plugin.enableKingScript reports the switch on. Otherwise
                    // the descriptor is ignored, as is any type other than 0, 1 or 4.
                    IPrintPlugin splugin = (IPrintPlugin) MixtureFactory.createMixtureProxy(new PluginMixtureProxy(className, scriptPath -> ProjectInitializerManager.getEngineAutoDebug(scriptPath)));
                    if (splugin != null) {
                        plugIns.add(splugin);
                    }
                } catch (Exception e) {
                    // destory ends a script executor opened by an earlier type 1 descriptor before
                    // the exception propagates.
                    destory();
                    throw new KDBizException(String.format(ResManager.loadKDString("KS打印插件转换异常%s。", "PrintPluginProxy_0", "bos-print-core", new Object[0]), e.getMessage()));
                }
            }
        }
    }

    /**
     * 注册打印控件
     */
    public void registerPlugin(IPrintPlugin plugIn) {
        plugIns.add(plugIn);
    }


    /**
     * 脚本插件
     */
    public IPrintPlugin createScriptPlugin(String scriptName) {
        // The sequence matters: init registers AbstractKsPrintPlugin for require, begin opens the
        // script context, and exec runs the script. The returned plugin is whatever the script
        // stored under the name plugin, and it may be null.
        String script = EntityMetadataCache.getPluginScripts(scriptName);
        scriptExecutor = ScriptExecutor.getOrCreate();
        scriptExecutor.init(ctx -> {
            ctx.require(AbstractKsPrintPlugin.class.getName());
        });
        scriptExecutor.begin();
        try {
            scriptExecutor.exec(script);
            return (IPrintPlugin) scriptExecutor.getContext().get("plugin");
        } catch (RuntimeException e) {
            // On failure the executor is ended at once and cleared, so a later destory does not
            // end it again; the exception is rethrown for the constructor to wrap.
            scriptExecutor.end();
            scriptExecutor = null;
            throw e;
        }
    }

    public void destory() {
        if (scriptExecutor != null) {
            scriptExecutor.end();
        }
    }

    //初始化数据源访问器
    public void initDataVisitor(HashMap<String, R1PDataVisitor> dataVisitorMap) {
        // A null map leaves each plugin's existing visitor map as it was.
        if (dataVisitorMap == null) {
            return;
        }
        // Each R1PDataVisitor is wrapped once, and this single map instance is handed to every
        // AbstractPrintPlugin, so all of them see the same wrappers.
        Map<String, PluginDataVisitorBo> visitorBoMap = new HashMap<>(dataVisitorMap.size());
        for (Map.Entry<String, R1PDataVisitor> entry : dataVisitorMap.entrySet()) {
            visitorBoMap.put(entry.getKey(), new PluginDataVisitorBo(entry.getValue()));
        }
        for (IPrintPlugin pl : plugIns) {
            if (pl instanceof AbstractPrintPlugin) {
                AbstractPrintPlugin abstractPrintPlugin = (AbstractPrintPlugin) pl;
                abstractPrintPlugin.setDataVisitorMap(visitorBoMap);
            }
        }
    }

    // 触发插架事件
    public void fireBeforeLoadData(BeforeLoadDataEvent evt) {
        // Each fire method passes the same event object to every plugin in list order, so a plugin
        // sees any change that earlier plugins made to it. An exception thrown by a plugin stops
        // the loop and reaches the caller.
        for (IPrintPlugin pl : plugIns) {
            pl.beforeLoadData(evt);
        }
    }

    //触发插架事件
    public void fireAfterLoadData(AfterLoadDataEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            pl.afterLoadData(evt);
        }
    }

    //触发插架事件
    public void fireLoadCustomData(CustomDataLoadEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            pl.loadCustomData(evt);
        }
    }

    //触发插架事件
    public void fireBeforeInitWidgetEvent(BeforeInitWidgetEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            pl.beforeInitWidget(evt);
        }
    }

    //触发插架事件
    public void fireBeforeOutputWidget(BeforeOutputWidgetEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            pl.beforeOutputWidget(evt);
        }
    }

    //触发插架事件
    public void fireAfterOutputWidget(AfterOutputWidgetEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            pl.afterOutputWidget(evt);
        }
    }

    //触发插架事件
    public void fireBeforeOutputRow(BeforeOutputRowEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            pl.beforeOutputRow(evt);
        }
    }

    //触发插架事件
    public void fireAfterOutputRow(AfterOutputRowEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            pl.afterOutputRow(evt);
        }
    }

    //触发插架事件
    public void fireBeforeExport(BeforeExportEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            pl.beforeExport(evt);
        }
    }

    //触发插架事件
    public void fireEndOutput(EndExportEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            pl.endExport(evt);
        }
    }

    //触发插架事件
    public void fireBeforeExpFile(ExpFileEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            pl.beforeExpFile(evt);
        }
    }

    //触发插架事件
    public void fireParseRichImg(ParseRichImgEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            pl.parseRichImg(evt);
        }
    }

    public void fireBeforeLineWrap(LineWrapEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            // A proxy-based plugin is unwrapped to its host object and called only when that host
            // is an AbstractPrintPlugin; other proxies are skipped for this event. Non-proxy
            // plugins are called directly.
            if (pl instanceof Proxy) {
                Object plugin = HostObjectUtil.getHostObject(pl);
                if (plugin instanceof AbstractPrintPlugin) {
                    ((AbstractPrintPlugin) plugin).beforeLineWrap(evt);
                }
                continue;
            }
            pl.beforeLineWrap(evt);
        }
    }

    /**
     * 触发数据访问器的插件
     */
    public void fireBeforeInitDataVisitor(DataVisitorEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            // Only AbstractPrintSeniorPlugin instances take part. After each one runs, the query
            // and entry size limits on the event are logged.
            if (pl instanceof AbstractPrintSeniorPlugin) {
                AbstractPrintSeniorPlugin spl = (AbstractPrintSeniorPlugin) pl;
                spl.beforeInitDataVisitor(evt);
                log.info(String.format("execute fireBeforeInitDataVisitor(),maxQuerySize=%s,maxEntrySize=%s", evt.getMaxQuerySize(), evt.getMaxEntrySize()));
            }
        }
    }


    /**
     * 触发单测的插件
     */
    @ScriptDeprecated
    public void fireUnitestPlugin(PrintUntiTestPluginProxy.Method method,Object... params){
        // Exceptions from the unit-test dispatch are caught here and do not reach the caller.
        try {
            PrintUntiTestPluginProxy.fireUnittestPlugin(plugIns, method, params);
        } catch (Exception e) {
            // 忽略测试过程中可能出现的异常
            return;
        }
    }
}
