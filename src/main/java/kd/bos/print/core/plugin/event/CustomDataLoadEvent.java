/*
 * Carries a custom data source into a data-load hook and collects the rows the hook produces. The
 * row list starts empty and is returned by reference, so a handler adds DataRowSet entries to
 * getCustomDataRows() directly instead of replacing the list.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CustomDataLoadEvent implements Serializable {
    private List<DataRowSet> customDataRows;

    private CustomDataSource dataSource;

    @ScriptDeprecated
    public CustomDataLoadEvent(CustomDataSource dataSource) {
        this.dataSource = dataSource;
        customDataRows = new ArrayList<>();
    }

    public List<DataRowSet> getCustomDataRows() {
        return customDataRows;
    }

    public CustomDataSource getDataSource() {
        return dataSource;
    }

    @ScriptDeprecated
    public void setDataSource(CustomDataSource dataSource) {
        this.dataSource = dataSource;
    }
}
