// Stand-in for the host platform's filter condition model (the platform is not available here).
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter as saved in JSON: its rows, joined by each row's logic.
 */
public class FilterCondition {
    private List<SimpleFilterRow> filterRow = new ArrayList<SimpleFilterRow>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }
}
