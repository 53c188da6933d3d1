/*
 * Holds the settings for grouping a data grid's rows: the field to group by, whether to start a
 * new page when the group value changes, an auto-offset flag, and lists of data source types and
 * names. It only stores these values; other code reads them to shape the grid's output.
 */
package kd.bos.print.core.model.widget.grid.datagrid;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组信息类，目前用来描述DataGrid在分组时的行为。
 */
public class GroupDesc {
    private String _field;
    private boolean _isDividePageWhenDifferent;
    private boolean autoOffset;

    /**
     * Both lists start empty rather than null, but their setters store whatever reference they are
     * given, which may be null or a list the caller keeps changing.
     */
    private List<String> dsTypes = new ArrayList<>(1);
    private List<String> dsNames = new ArrayList<>(1);

    public List<String> getDsTypes() {
        return dsTypes;
    }

    public void setDsTypes(List<String> dsTypes) {
        this.dsTypes = dsTypes;
    }

    public List<String> getDsNames() {
        return dsNames;
    }

    public void setDsNames(List<String> dsNames) {
        this.dsNames = dsNames;
    }

    public void setGroupField(String groupField) {
        this._field = groupField;
    }

    public String getGroupField() {
        return this._field;
    }

    /**
     * When true, a change in the group field's value is meant to begin a new page.
     */
    public void setDividePageWhenDifferent(boolean is) {
        this._isDividePageWhenDifferent = is;
    }

    public boolean isDividePageWhenDifferent() {
        return this._isDividePageWhenDifferent;
    }

    public boolean isAutoOffset() {
        return autoOffset;
    }

    public void setAutoOffset(boolean autoOffset) {
        this.autoOffset = autoOffset;
    }
}
