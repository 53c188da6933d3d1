/*
 * Loads main rows in batches taken from a list of selected primary keys. setPkIds must be called
 * before iterating. It sets the batch limits from the execute context and, when a plugin proxy
 * exists, from the before-init event, and it has QueryPkBatcher compute the batches. Each init
 * call clears the cache, takes the next batch of keys and advances pkIndex. It then puts those
 * keys on the MainDataSource as the sort order and as an "id in" filter, and lets the parent load
 * the rows. hasNext runs init on the first call, and again whenever the current batch is used up
 * and keys remain.
 */
package kd.bos.print.core.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.DataVisitorEvent;

/**
 * 主数据视图访问器,用于访问数据提供器提供的数据
 */
public class MainDataVisitor extends FormDataVisitor {

    // 批量查询大小
    public static final int MAX_QUERY_SIZE = 100;
    public static final int MAX_ENTRY_SIZE = 10000;
    public static final int MAX_BATCH_ENTRY_SIZE = 100000;
    public static final int MAX_ENTRY_REF_SIZE = 1000;
    public static final int MAX_ENTRY_SELECT_SIZE = 2000;
    private List<Object> pkIds;
    // 需要初始化的依赖的单据体  ds key
    private Map<String, Set<String>> entryPks;
    /**
     * Counts the keys already handed out. Zero means no batch has been loaded yet, and hasNext
     * relies on that.
     */
    private int pkIndex = 0;

    /**
     * These defaults are replaced by the event's values when a plugin proxy is present.
     */
    private int maxQuerySize = MAX_QUERY_SIZE;
    private int maxBatchEntrySize = MAX_BATCH_ENTRY_SIZE;
    private int maxEntryRefSize = MAX_ENTRY_REF_SIZE;

    private QueryPkBatcher queryPkBatcher = null;

    public MainDataVisitor(PrtDataSource ds) {
        super(ds);
    }

    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;

        ExecuteContext executeContext = ExecuteContext.get();
        PrintPluginProxy pluginProxy = executeContext.getPluginProxy();
        int maxEntrySize = executeContext.getMaxEntrySize();
        //事件获取单据体大小，兼容之前逻辑，取最大值
        if (pluginProxy != null) {
            DataVisitorEvent evt = new DataVisitorEvent();
            // 并且merge为true，重新设置pkSize
            if (!((Set) ExecuteContext.get().getHasMergePrintDsMap().getOrDefault(ExecuteContext.get().getTplKey(), new HashSet<>(0))).isEmpty()) {
                evt.setMaxQuerySize(5000);
            }
            pluginProxy.fireBeforeInitDataVisitor(evt);
            // The plugin's values replace the defaults outright; only maxEntrySize keeps the
            // larger of the two values.
            maxQuerySize = evt.getMaxQuerySize();
            maxEntrySize = Math.max(evt.getMaxEntrySize(), maxEntrySize);
            maxBatchEntrySize = evt.getMaxBatchEntrySize();
            maxEntryRefSize = evt.getMaxEntryRefSize();
        }
        queryPkBatcher = new QueryPkBatcher(maxEntrySize);
        queryPkBatcher.setMaxBatchEntrySize(maxBatchEntrySize);
        // The data source must be a MainDataSource, or the cast fails.
        queryPkBatcher.doBatchCalculate((MainDataSource) dataSource, pkIds);
    }

    /**
     * 获取数据表格行
     *
     * @return
     */
    public DataRowSet getDataRow() {
        int size = getRowsCount();
        // Returns an empty new row rather than null, unlike getDataRowSet in the parent.
        if (size == 0) return new DataRowSet();
        return cacheRows.get(cursor);
    }

    /**
     * 获取单据当前主键值
     *
     * @return
     */
    public Object getCurrentPkId() {
        // Reads the "id" field of the current row; with no rows this is the value of NullField.
        return getField("id").getValue();
    }

    private List<Object> getQueryPks() {
        if (pkIds == null || pkIds.isEmpty()) {
            // 没有选中单据时也推进索引，避免反复初始化造成死循环
            pkIndex++;
            return Collections.emptyList();
        }
        // Keys the batcher has precomputed take priority. When there are none, the batch is filled
        // from pkIndex up to maxQuerySize keys. For example, with 250 keys, pkIndex 200 and a
        // limit of 100, it adds 50 keys.
        List<Object> queryPks = queryPkBatcher.getQueryPks();
        //这里是累加分批增益单据头pk
        if (queryPks.isEmpty()) {
            List<Object> batchPks = queryPkBatcher.getBatchPks();
            for (int curIndex = pkIndex; (curIndex < pkIds.size()) && batchPks.size() < maxQuerySize; curIndex++) {
                batchPks.add(pkIds.get(curIndex));
            }
            queryPks = queryPkBatcher.getQueryPks();
        }
        // The index advances by the number of keys handed out, so the next batch starts right
        // after them.
        pkIndex += queryPks.size();
        return queryPks;
    }

    @Override
    protected void init() {
        //这里要重新置一次，不然会重复访问
        reset();
        List<Object> queryPks = getQueryPks();
        // 并且合并标识为true

        if (!((Set) ExecuteContext.get().getHasMergePrintDsMap().getOrDefault(ExecuteContext.get().getTplKey(), new HashSet<>(0))).isEmpty() && pkIds != null && !pkIds.isEmpty() && queryPks.size() < pkIds.size()) {
            // A merge print has to fit in one batch, so the error is thrown when the batch holds
            // fewer keys than the whole selection. The entry limit shows as "10w" when it is the
            // default.
            throw new PrintException("-1", String.format(ResManager.loadKDString("合并打印已超过%s张单据，或者单据总分录已超过%s条，请分批勾选打印。", "MainDataVisitor_0", "bos-print-core", new Object[0]), maxQuerySize, maxBatchEntrySize == MAX_BATCH_ENTRY_SIZE ? "10w" : maxBatchEntrySize));
        }

        MainDataSource mainDataSource = (MainDataSource) getDataSource();
        // This is set before the key type is known, and it is replaced below for BIGINT keys.
        mainDataSource.setSortPKIds(queryPks);
        MainEntityType mainEntityType = mainDataSource.getMainEntityType();
        ISimpleProperty primaryKey = mainEntityType.getPrimaryKey();
        // 根据主键的类型来判断
        if (primaryKey != null && (pkIds != null && !pkIds.isEmpty())) {
            int bdType = primaryKey.getDbType();
            if (primaryKey != null && bdType == java.sql.Types.BIGINT) {
                // BIGINT keys are turned into Long so that the filter values have the column's
                // type. A non-numeric string key throws NumberFormatException.
                List<Object> list = queryPks.stream().map(p -> p instanceof Long ? p : Long.parseLong(String.valueOf(p))).collect(Collectors.toList());

                List<Object> pkIds = new ArrayList<>(list);
                // 这里要重新设置pk顺序queryPks会乱
                mainDataSource.setSortPKIds(pkIds);
                mainDataSource.setQFilter(new QFilter("id", "in", list));
            } else {
                mainDataSource.setQFilter(new QFilter("id", "in", queryPks));
            }
        }
        if (getEntryPks() != null) {
            mainDataSource.setEntryPkMap(getEntryPks());
        }
        super.init();
    }

    public void resetPkIndex() {
        // The next hasNext call then starts again from the first batch.
        pkIndex = 0;
    }

    @Override
    public boolean hasNext() {
        // The first call loads a batch and returns true without checking whether any rows came
        // back.
        if (pkIndex == 0) {
            init();
            return true;
        }
        // getRows reads the cache directly. init has already run here, because pkIndex rises only
        // inside init.
        if (cursor < getRows().size()) {
            return true;
        }
        if (pkIds == null || pkIds.isEmpty()) {
            return false;
        }
        // Keys remain, so the next batch is loaded; init also resets the cursor to 0.
        if (pkIndex < pkIds.size()) {
            init();
            return true;
        }
        return false;
    }

    public int getMaxEntryRefSize() {
        return maxEntryRefSize;
    }

    public Map<String, Set<String>> getEntryPks() {
        return entryPks;
    }

    public void setEntryPks(Map<String, Set<String>> entryPks) {
        this.entryPks = entryPks;
    }

}
