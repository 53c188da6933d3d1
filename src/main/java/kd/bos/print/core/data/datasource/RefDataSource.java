/*
 * A form data source for a referenced form, always of type REF, carrying a RefParam that describes
 * how it links to the main source.
 */
package kd.bos.print.core.data.datasource;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class RefDataSource extends FormDataSource {
    //引用参数
    private RefParam refParam;

    @ScriptDeprecated
    public RefDataSource(String dsName, String formId) {
        super(dsName, DsType.REF, formId);
    }

    @Override
    @ScriptDeprecated
    public DsType getDsType() {
        // Ignores the dsType field, so a call to setDsType never changes what this returns.
        return DsType.REF;
    }

    @ScriptDeprecated
    public RefParam getRefParam() {
        return refParam;
    }

    @ScriptDeprecated
    public void setRefParam(RefParam refParam) {
        this.refParam = refParam;
    }
}
