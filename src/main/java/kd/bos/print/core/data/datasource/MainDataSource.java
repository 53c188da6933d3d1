/*
 * Extends a form data source with what the main source of a print needs: its linked reference
 * sources, a page key, the order of the record keys to print, and the key fields used to merge
 * entry rows. The reference list is created by the first addRefDs, so getAllRefDataSource returns
 * null until then.
 */
package kd.bos.print.core.data.datasource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MainDataSource extends FormDataSource {
    // 关联的引用数据源
    private List<RefDataSource> refDataSources;

    // 分页标识
    private String pageId;

    /**
     * 打印主单的ID 顺序
     */
    private List<Object> sortPKIds;

    /**
     * 需要合并分录的关键字段
     */
    private Map<String, Set<String>> entryPkMap = new LinkedHashMap<>();

    @ScriptDeprecated
    public MainDataSource(String dsName, DsType dsType, String formId) {
        super(dsName, dsType, formId);
    }

    @Override
    public DsType getDsType() {
        return dsType;
    }

    @ScriptDeprecated
    public void addRefDs(RefDataSource dataSource) {
        // The list is created on the first call; a reference source added twice is stored twice.
        if (refDataSources == null) {
            refDataSources = new ArrayList<>();
        }
        refDataSources.add(dataSource);
    }

    public List<RefDataSource> getAllRefDataSource() {
        return refDataSources;
    }

    public String getPageId() {
        return pageId;
    }

    @ScriptDeprecated
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public List<Object> getSortPKIds() {
        return sortPKIds;
    }

    @ScriptDeprecated
    public void setSortPKIds(List<Object> sortPKIds) {
        this.sortPKIds = sortPKIds;
    }

    /**
     * Replaces the ordered map created with the field, so whatever map is passed here, null
     * included, is exactly what getEntryPkMap returns.
     */
    public void setEntryPkMap(Map<String, Set<String>> entryPkMap) {
        this.entryPkMap = entryPkMap;
    }

    public Map<String, Set<String>> getEntryPkMap() {
        return entryPkMap;
    }
}
