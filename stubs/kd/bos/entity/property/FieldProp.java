// Stand-in for the host platform's scalar field property (the platform is not available here).
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A scalar field stored in one column of the given SQL type (VARCHAR unless set).
 */
public class FieldProp extends DynamicProperty implements ISimpleProperty {
    private int dbType = Types.VARCHAR;

    @Override
    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }
}
