package kd.bos.print.core.data;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.datasource.MainDataSource;

/**
 * 主键分批器：按单据分录行数预先把主键分成若干批，使每批的分录总行数不超过上限；
 * 分录行数超过单据分录上限的大单据单独成批。没有预先分好的批次时，
 * 由调用方把主键放入 getBatchPks() 再取走。
 */
public class QueryPkBatcher {

    /**
     * 单张单据的分录行上限，超过的单据单独成批
     */
    private int maxEntrySize;

    /**
     * 一批单据的分录总行上限
     */
    private int maxBatchEntrySize = MainDataVisitor.MAX_BATCH_ENTRY_SIZE;

    /**
     * 预先计算好、尚未取走的批次
     */
    private LinkedList<List<Object>> batches = new LinkedList<>();

    /**
     * 调用方累加的主键，取走后清空
     */
    private List<Object> batchPks = new ArrayList<>();

    public QueryPkBatcher(int maxEntrySize) {
        this.maxEntrySize = maxEntrySize;
    }

    public void setMaxBatchEntrySize(int maxBatchEntrySize) {
        this.maxBatchEntrySize = maxBatchEntrySize;
    }

    /**
     * Batches are kept only when the pks do not fit in one batch; otherwise the caller's own
     * count-based batching applies. Counts come from the run's data service.
     */
    public void doBatchCalculate(MainDataSource dataSource, List<Object> pkIds) {
        batches.clear();
        if (pkIds == null || pkIds.isEmpty()) {
            return;
        }
        List<Integer> counts = ExecuteContext.get().getServiceProxy().getDataService()
                .getEntryRowCounts(dataSource, pkIds);
        List<List<Object>> result = new ArrayList<>();
        List<Object> current = new ArrayList<>();
        long currentRows = 0;
        for (int i = 0; i < pkIds.size(); i++) {
            Object pk = pkIds.get(i);
            int rows = counts != null && i < counts.size() && counts.get(i) != null ? counts.get(i) : 0;
            if (rows > maxEntrySize) {
                // 大单据单独成批
                if (!current.isEmpty()) {
                    result.add(current);
                    current = new ArrayList<>();
                    currentRows = 0;
                }
                List<Object> single = new ArrayList<>(1);
                single.add(pk);
                result.add(single);
                continue;
            }
            if (!current.isEmpty() && currentRows + rows > maxBatchEntrySize) {
                result.add(current);
                current = new ArrayList<>();
                currentRows = 0;
            }
            current.add(pk);
            currentRows += rows;
        }
        if (!current.isEmpty()) {
            result.add(current);
        }
        if (result.size() > 1) {
            batches.addAll(result);
        }
    }

    /**
     * Hands out and consumes the next precomputed batch; when none is left, hands out and clears
     * what the caller put into getBatchPks().
     */
    public List<Object> getQueryPks() {
        if (!batches.isEmpty()) {
            return batches.poll();
        }
        List<Object> queryPks = new ArrayList<>(batchPks);
        batchPks.clear();
        return queryPks;
    }

    /**
     * 调用方追加主键的列表（实时引用）
     */
    public List<Object> getBatchPks() {
        return batchPks;
    }
}
