/*
 * Base of every print data source: holds its name and type, the fields to query, and sort fields
 * and filter conditions grouped by a string key. Adding conditions or sort fields also appends the
 * fields they use to the query field list, so those fields are fetched with the rest. The query
 * field list is created on first access and sortFieldMap on the first setSortFields, while
 * conditionMap exists from construction.
 */
package kd.bos.print.core.data.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.data.datasource.prop.Condition;
import kd.bos.print.core.data.datasource.prop.SortField;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PrtDataSource {
    // 当前数据源名称
    protected String dsName;
    // 当前数据源类型
    protected DsType dsType;
    protected boolean isMergePrint;
    // 查询字段
    protected List<String> queryField;
    // 排序字段
    protected Map<String, List<SortField>> sortFieldMap;
    // 过滤字段
    protected Map<String, List<Condition>> conditionMap = new HashMap<>(0);

    @ScriptDeprecated
    public List<Condition> getConditionList(String key) {
        return conditionMap.get(key);
    }

    @ScriptDeprecated
    public void putConditionList(String key, List<Condition> conditionList) {
        // An empty list leaves both the query fields and the condition map unchanged.
        if (CollectionUtils.isEmpty(conditionList)) {
            return;
        }
        List<String> infoList = getQueryField();
        // 过滤条件涉及的字段
        List<String> otherKeyList = conditionList.stream().map(Condition::getField).collect(Collectors.toList());
        // Field names are appended without removing duplicates, so a field used by two conditions
        // is listed twice.
        infoList.addAll(otherKeyList);

        List<Condition> list = conditionMap.get(key);
        // If the key already has a non-empty list, the new conditions are appended to it;
        // otherwise the caller's list itself is stored, and later additions under the key go into
        // that same list object.
        if (!CollectionUtils.isEmpty(list)) {
            list.addAll(conditionList);
        } else {
            conditionMap.put(key, conditionList);
        }
    }

    @ScriptDeprecated
    public List<SortField> getSortFields(String key) {
        // Returns null both when no sort fields were ever set and when this key has none.
        if (sortFieldMap == null) {
            return null;
        }
        return sortFieldMap.get(key);
    }

    @ScriptDeprecated
    public void setSortFields(String key, List<SortField> sortFields) {
        // A null list skips the query-field step but still reaches the map below.
        if (sortFields != null) {
            List<String> infoList = getQueryField();
            // 排序字段的字段
            List<String> otherKeyList = sortFields.stream().map(SortField::getBindField).collect(Collectors.toList());
            infoList.addAll(otherKeyList);
        }

        if (sortFieldMap == null) {
            sortFieldMap = new HashMap<>(8);
        }

        List<SortField> list = sortFieldMap.get(key);
        // Appends only when both lists exist; otherwise put replaces the entry, so passing null
        // for a key that already has a list stores null in its place.
        if (list != null && sortFields != null) {
            list.addAll(sortFields);
        } else {
            sortFieldMap.put(key, sortFields);
        }

    }

    @ScriptDeprecated
    public PrtDataSource(String dsName, DsType dsType) {
        this.dsName = dsName;
        this.dsType = dsType;
    }

    public String getDsName() {
        return dsName;
    }

    @ScriptDeprecated
    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public DsType getDsType() {
        return dsType;
    }

    @ScriptDeprecated
    public void setDsType(DsType dsType) {
        this.dsType = dsType;
    }

    public List<String> getQueryField() {
        // Created on first call so that addField, putConditionList and setSortFields can always
        // append; after setQueryField(null), the next call creates a fresh empty list.
        if (queryField == null) {
            queryField = new ArrayList<>();
        }
        return queryField;
    }

    public void setQueryField(List<String> queryField) {
        this.queryField = queryField;
    }

    public void addField(String field) {
        List<String> queryField = getQueryField();
        queryField.add(field);
    }

    @ScriptDeprecated
    public boolean isMergePrint() {
        return isMergePrint;
    }

    @ScriptDeprecated
    public void setMergePrint(boolean mergePrint) {
        isMergePrint = mergePrint;
    }
}
