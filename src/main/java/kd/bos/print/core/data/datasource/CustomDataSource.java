/*
 * Holds the settings of a custom print data source: the form key, the record key, a page key and
 * the row set of the main data it draws on. The constructor fixes the type as CUSTOM, and every
 * other value starts null until its setter is called, with no checks on what is passed.
 */
package kd.bos.print.core.data.datasource;

import kd.bos.print.core.data.DataRowSet;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CustomDataSource extends PrtDataSource {
    // 关联的单据标识
    private String formId;
    // 打印单据主键
    private Object pkId;
    // 分页表标识
    private String pageId;
    // 主单数据的动态对象
    private DataRowSet mainDataRow;

    @ScriptDeprecated
    public CustomDataSource(String dsName) {
        // The type passed up is always CUSTOM, though the inherited setDsType can still change it
        // afterwards.
        super(dsName, DsType.CUSTOM);
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Object getPkId() {
        return pkId;
    }

    @ScriptDeprecated
    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public String getPageId() {
        return pageId;
    }

    @ScriptDeprecated
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public DataRowSet getMainDataRow() {
        return mainDataRow;
    }

    public void setMainDataRow(DataRowSet mainDataRow) {
        this.mainDataRow = mainDataRow;
    }
}
