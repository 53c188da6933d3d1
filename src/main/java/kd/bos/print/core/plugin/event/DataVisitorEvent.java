/*
 * Holds size limits for data queries that a data-visitor hook may adjust, each starting from the
 * default shown on its field. Two setters clamp only from above: maxQuerySize is capped at 10000
 * and maxBatchEntrySize at 200000. The entry and entry-reference setters store any value
 * unchanged, including zero or negative values.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;

public class DataVisitorEvent implements Serializable {
    private int maxQuerySize = 100;
    private int maxEntrySize = 10000;
    private int maxBatchEntrySize = 100000;
    private int maxEntryRefSize = 1000;

    public int getMaxQuerySize() {
        return maxQuerySize;
    }

    public void setMaxQuerySize(int maxQuerySize) {
        // For example, setting 50000 stores 10000, while 500 is kept as given.
        if (maxQuerySize > 10000) {
            maxQuerySize = 10000;
        }
        this.maxQuerySize = maxQuerySize;
    }

    public int getMaxEntrySize() {
        return maxEntrySize;
    }

    public void setMaxEntrySize(int maxEntrySize) {
        this.maxEntrySize = maxEntrySize;
    }

    public int getMaxBatchEntrySize() {
        return maxBatchEntrySize;
    }

    public int getMaxEntryRefSize() {
        return maxEntryRefSize;
    }

    public void setMaxEntryRefSize(int maxEntryRefSize) {
        this.maxEntryRefSize = maxEntryRefSize;
    }

    public void setMaxBatchEntrySize(int maxBatchEntrySize) {
        // For example, setting 300000 stores 200000.
        if (maxBatchEntrySize > 200000) {
            maxBatchEntrySize = 200000;
        }
        this.maxBatchEntrySize = maxBatchEntrySize;
    }
}
