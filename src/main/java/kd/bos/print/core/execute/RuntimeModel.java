/*
 * Holds the runtime state of one template in one print run: the report model, data visitors keyed
 * by data source name, the bill primary-key list, file-name data, watermark, plugin proxy and
 * template identifiers. hookDataProvider must run first, because it builds the visitor map and
 * fills formId from the main data source; getDataVisitor, beginInit and getImageByte depend on it.
 * beginInit then re-points every non-main visitor at the main visitor's current row and resets it.
 * clear drops the visitors, the key list and the report model.
 */
package kd.bos.print.core.execute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.watermark.WaterMark;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.data.MainDataVisitor;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.RefDataVisitor;
import kd.bos.print.core.data.WFDataVisitor;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.plugin.PrintPluginProxy;

/**
 * 执行计算时相关的实参
 *
 */
public class RuntimeModel {

    /**
     * 报表元模型
     */
    private ReportModel reportModel;

    /**
     * 关联的数据访问者
     */
    private HashMap<String, R1PDataVisitor> mapDataVisitor;

    /**
     * 单据ID
     */
    private String formId;

    /**
     * 数据的索引
     */
    private int pkIndex;

    /**
     * 合并打印数据id实参列表
     */
    private List<Object> pkIds;

    /**
     * 分录数据id
     */
    private Map<String, Set<String>> entryPks;

    /**
     * Plain string, set and returned unchanged. Per-bill file naming in the engine uses fileName
     * instead.
     */
    private String pdfName;

    /**
     * 文件名称
     */
    private List<Object> fileName;

    //内置水印
    private WaterMark waterMark;

    /**
     * 数据提供器
     */
    private IPrintDataProvider dataProvider;

    /**
     * 插件代理
     */
    private PrintPluginProxy pluginProxy;

    /**
     * 是否拼接打印
     */
    private boolean splicePrint;

    /**
     * 模板版本
     */
    private String tplVer;

    /**
     * 模板id
     */
    private String tplId;

    /**
     * 模板key
     */
    private String tplKey;

    /**
     * 本地化
     */
    private String lang;

    /**
     * Only the report model is set here; the visitor map stays null until hookDataProvider runs.
     */
    public RuntimeModel(ReportModel metadata) {
        this.reportModel = metadata;
    }

    /**
     * 输出报表的元模型对象
     *
     * @return 报表的元模型
     */
    public ReportModel getReportModel() {
        return this.reportModel;
    }

    /**
     * 清理对象
     */
    public void clear() {
        // Child data sources share their parent's visitor, so the same visitor can be cleared more
        // than once. Nulling the map afterwards lets a later hookDataProvider call build it again.
        if (mapDataVisitor != null && mapDataVisitor.size() > 0) {
            mapDataVisitor.values().forEach(r1PDataVisitor -> r1PDataVisitor.clear());
            mapDataVisitor.clear();
        }
        mapDataVisitor = null;

        if (pkIds != null && pkIds.size() > 0) {
            // The key list comes from the caller and may not support clear, so that exception is
            // ignored and the reference is dropped anyway.
            try {
                pkIds.clear();
            } catch (UnsupportedOperationException e) {
            }
            // Only a non-empty list is dropped; an empty one stays assigned.
            pkIds = null;
        }
        // After this, getReportModel returns null.
        reportModel = null;
    }

    /**
     * 初始化：进行数据源的初始化，主要是为初始化参数更新
     */
    public void beginInit() {
        // Requires hookDataProvider to have run and formId to name a MainDataVisitor; the cast
        // depends on that.
        MainDataVisitor mainDataVisitor = (MainDataVisitor) this.getDataVisitor(this.getFormId());
        Field pkField = mainDataVisitor.getField("id");
        // Id of the main visitor's current row; every custom and workflow source below is bound to
        // it.
        Object pkId = pkField.getValue();
        // Child source names map to their parent's visitor, so a shared visitor is processed and
        // reset once for each of its keys.
        for (R1PDataVisitor visitor : this.getDataVisitors().values()) {
            PrtDataSource dataSource = visitor.getDataSource();

            // The main visitor is the reference row, so it is neither updated nor reset here.
            if (visitor instanceof MainDataVisitor) {
                continue;
            }

            if (visitor instanceof RefDataVisitor) {
                ((RefDataVisitor) visitor).notifyRefDsUpdateParam();
            } else {
                // Custom sources get both the key and the whole main data row.
                if (dataSource instanceof CustomDataSource) {
                    CustomDataSource customDataSource = (CustomDataSource) dataSource;
                    customDataSource.setPkId(pkId);
                    customDataSource.setMainDataRow(mainDataVisitor.getDataRow());
                } else if (dataSource instanceof WorkflowDataSource) {
                    WorkflowDataSource workflowDataSource = (WorkflowDataSource) dataSource;
                    String formId;
                    if (StringUtils.isNotBlank(formId = workflowDataSource.getFormId())) {
                        // Only the part before the first dot is kept and written back, so
                        // "bill.entry" becomes "bill", and later calls see the trimmed id.
                        formId = formId.split("\\.")[0];
                        workflowDataSource.setFormId(formId);
                        R1PDataVisitor dataVisitor = this.getDataVisitor(formId);

                        // When the trimmed id names a reference visitor, that visitor is refreshed
                        // and reset first, so its current row's id becomes the business key;
                        // otherwise the main key is used.
                        if (dataVisitor instanceof RefDataVisitor) {
                            ((RefDataVisitor) dataVisitor).notifyRefDsUpdateParam();
                            dataVisitor.reset();
                            workflowDataSource.setBusinessKey(String.valueOf(dataVisitor.getField("id").getValue()));
                        } else {
                            workflowDataSource.setBusinessKey(String.valueOf(pkId));
                        }
                    } else {
                        // With no form id, the workflow source is bound to the main bill.
                        workflowDataSource.setFormId(this.getFormId());
                        workflowDataSource.setBusinessKey(String.valueOf(pkId));
                    }
                }
            }

            // Runs after the parameters are updated, so the next read uses them.
            visitor.reset();
        }
    }

    /**
     * 接管数据提供器
     *
     * @param dataProvider 数据提供器
     */
    public void hookDataProvider(IPrintDataProvider dataProvider, Map<String, PrtDataSource> dsMap) {
        // The provider is replaced on every call, but the map is built only once; visitors created
        // earlier keep the provider they were given then.
        this.dataProvider = dataProvider;
        if (this.mapDataVisitor != null) {
            return;
        }


        this.mapDataVisitor = new HashMap<>(16);
        dsMap.forEach((key, ds) -> {
            R1PDataVisitor dataVisitor;
            // formId is taken from the main data source; if several main sources exist, the last
            // one iterated wins. The main visitor gets the current key list.
            if (ds instanceof MainDataSource) {
                formId = ((MainDataSource) ds).getFormId();
                dataVisitor = new MainDataVisitor(ds);
                ((MainDataVisitor) dataVisitor).setPkIds(getPkIds());
            } else if (ds instanceof WorkflowDataSource && ds.getDsType() == DsType.APPROVEACTIVITY) {
                dataVisitor = new WFDataVisitor(ds);
            } else if (ds instanceof RefDataSource) {
                dataVisitor = new RefDataVisitor(ds);
            } else {
                dataVisitor = new R1PDataVisitor(ds);
            }
            dataVisitor.setDelegate(dataProvider);
            mapDataVisitor.put(key, dataVisitor);

            if (ds instanceof FormDataSource) {
                List<PrtDataSource> childrenDs = ((FormDataSource)ds).getChildrenDs();
                for (PrtDataSource child : childrenDs){
                    // Child data source names are mapped to the parent's visitor, so a query by
                    // child name reaches the form's visitor; an existing key with the same name is
                    // overwritten.
                    mapDataVisitor.put(child.getDsName(), dataVisitor);
                }
            }
        });

        if (StringUtils.isNotEmpty(formId)) {
            // The main source is looked up by formId, which assumes dsMap keys the main source by
            // its form id.
            MainDataSource mainDataSource = (MainDataSource) dsMap.get(formId);
            if (mainDataSource != null) {
                List<RefDataSource> allRefDataSource = mainDataSource.getAllRefDataSource();
                if (allRefDataSource != null && !allRefDataSource.isEmpty()) {
                    R1PDataVisitor mainDataVisitor = mapDataVisitor.get(formId);
                    allRefDataSource.forEach(item -> {
                        String formId = item.getFormId();
                        // Each reference source is found by its form id, not by its map key, and
                        // is linked to the main visitor so it can follow the main row.
                        mapDataVisitor.get(formId).hookRelayMainVisitor(mainDataVisitor);
                    });
                }
            }
        }

        // The plugin sees the map only after all visitors and links exist.
        if (this.getPluginProxy() != null) {
            this.getPluginProxy().initDataVisitor(this.getDataVisitors());
        }
    }

    private HashMap<String, R1PDataVisitor> getDataVisitors() {
        return this.mapDataVisitor;
    }

    /**
     * 获取数据访问者
     *
     * @param dataSource 数据源
     * @return 数据访问者
     */
    public R1PDataVisitor getDataVisitor(String dataSource) {
        return getDataVisitors().get(dataSource);
    }

    /**
     * 返回图像字节码
     *
     * @param imageKey 图像key
     * @return 图像字节码
     */
    public byte[] getImageByte(String imageKey) {
        // Delegates to the provider given in the most recent hookDataProvider call.
        byte[] imageByte = this.dataProvider.getImageByte(imageKey);
        return imageByte;
    }

    /**
     * 获取插件代理
     *
     * @return 插件代理
     */
    public PrintPluginProxy getPluginProxy() {
        return pluginProxy;
    }

    /**
     * 设置插件代理
     *
     * @param pluginProxy 插件代理
     */
    public void setPluginProxy(PrintPluginProxy pluginProxy) {
        this.pluginProxy = pluginProxy;
    }

    public Object getPkId() {
        // Returns the entry at pkIndex, which setPkIds resets to 0; a null list, or one too short
        // such as an empty list, gives null.
        if (pkIds == null || pkIds.size() <= pkIndex) {
            return null;
        }
        return pkIds.get(pkIndex);
    }

    /**
     * Has no effect; the key always comes from the pkIds list.
     */
    @Deprecated
    public void setPkId(Object pkId) {
    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    public void setPkIds(List<Object> pkIds) {
        // The index restarts at 0. A MainDataVisitor created earlier keeps the list it was given
        // in hookDataProvider.
        this.pkIds = pkIds;
        this.pkIndex = 0;
    }

    public Map<String, Set<String>> getEntryPks() {
        return entryPks;
    }

    public void setEntryPks(Map<String, Set<String>> entryPks) {
        this.entryPks = entryPks;
    }

    public WaterMark getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(WaterMark waterMark) {
        this.waterMark = waterMark;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPdfName() {
        return this.pdfName;
    }

    public void setPdfName(String pdfName) {
        this.pdfName = pdfName;
    }

    public boolean isSplicePrint() {
        return splicePrint;
    }

    public void setSplicePrint(boolean splicePrint) {
        this.splicePrint = splicePrint;
    }

    public String getTplVer() {
        return tplVer;
    }

    public void setTplVer(String tplVer) {
        this.tplVer = tplVer;
    }

    public List<Object> getFileName() {
        return fileName;
    }

    /**
     * Sets the list read by getFileName; the engine checks whether it is empty to choose between
     * normal and custom per-bill naming.
     */
    public void setFileNameData(List<Object> fileName) {
        this.fileName = fileName;
    }

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public String getTplKey() {
        return tplKey;
    }

    public void setTplKey(String tplKey) {
        this.tplKey = tplKey;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
