/*
 * Describes a print data source bound to a form: the form key, the form's entity metadata, the
 * child sources beneath it and its query filters. The metadata is loaded lazily through the data
 * service of the current ExecuteContext and then cached, so the first call to getMainEntityType or
 * getEntityType needs an execute context. The child list is created on first access.
 */
package kd.bos.print.core.data.datasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FormDataSource extends PrtDataSource {
    // 关联的单据标识
    // 打印所针对的实际单据标识
    private String formId;
    // 主数据实体元模型
    private MainEntityType mainEntityType;
    /**
     * Child data sources under this form; null until getChildrenDs or addChildDs first runs.
     */
    private List<PrtDataSource> childrenDs;
    // 查询过滤条件
    private QFilter qFilter;
    /**
     * 过滤条件
     */
    private FilterCondition filterCondition;

    @ScriptDeprecated
    public FormDataSource(String dsName, DsType dsType, String formId) {
        super(dsName, dsType);
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    @ScriptDeprecated
    public void setFormId(String formId) {
        this.formId = formId;
    }

    public MainEntityType getMainEntityType() {
        // Fetched once for the current form key and cached; a later setFormId does not clear the
        // cache, so the earlier metadata is still returned.
        if (mainEntityType == null) {
            IPrintDataProvider dataService = ExecuteContext.get().getServiceProxy().getDataService();
            mainEntityType = dataService.getMainEntityType(getFormId());
        }
        return mainEntityType;
    }

    public EntityType getEntityType(String dsName) {
        MainEntityType mainEntityType = getMainEntityType();
        Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
        // Keeps only the text after the last dot as the entity key; for example "bill.entryentity"
        // gives "entryentity", and a name without a dot is used whole because lastIndexOf returns
        // -1. The result is null if no entity has that key.
        String dsKey = dsName.substring(dsName.lastIndexOf('.') + 1);
        return allEntities.get(dsKey);
    }

    @Override
    public String getDsName() {
        return dsName;
    }

    @Override
    @ScriptDeprecated
    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    @ScriptDeprecated
    public QFilter getQFilter() {
        return qFilter;
    }

    @ScriptDeprecated
    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    @ScriptDeprecated
    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    @ScriptDeprecated
    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    public List<PrtDataSource> getChildrenDs() {
        if (childrenDs == null) {
            childrenDs = new ArrayList<>();
        }
        return childrenDs;
    }

    @ScriptDeprecated
    public void addChildDs(PrtDataSource ds) {
        getChildrenDs().add(ds);
    }
}
