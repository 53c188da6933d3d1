/*
 * Exposes a print data visitor to event plugins: single fields by key, collection fields by data
 * source, and the row set, each call passed straight to the wrapped visitor. isMainVisitor tells
 * whether that visitor is a MainDataVisitor, and isNullBo whether one was supplied at all.
 */
package kd.bos.print.core.plugin.event.bo;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.MainDataVisitor;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PluginDataVisitorBo implements IPrintEventBo {
    private R1PDataVisitor dataVisitor;

    @ScriptDeprecated
    public PluginDataVisitorBo(R1PDataVisitor dataVisitor) {
        this.dataVisitor = dataVisitor;
    }

    public Field getField(String fieldKey) {
        return dataVisitor.getField(fieldKey);
    }

    /**
     * Shortcut for the two-argument form with sorting off, i.e. sortAble false.
     */
    public CollectionField getCollectionField(String ds) {
        return dataVisitor.getCollectionField(ds, false);
    }

    @ScriptDeprecated
    public CollectionField getCollectionField(String ds, boolean sortAble) {
        return dataVisitor.getCollectionField(ds, sortAble);
    }

    public CollectionField getCollectionField(String ds, boolean sortAble, String controlKey) {
        return dataVisitor.getCollectionField(ds, sortAble, controlKey);
    }

    public DataRowSet getDataRowSet() {
        return dataVisitor.getDataRowSet();
    }

    public boolean isMainVisitor() {
        // instanceof is false for null, so a null visitor is reported as not main instead of
        // throwing.
        if (this.dataVisitor instanceof MainDataVisitor) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isNullBo() {
        return this.dataVisitor == null;
    }

}
