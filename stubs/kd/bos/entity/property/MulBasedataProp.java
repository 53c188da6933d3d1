// Stand-in for the host platform's multi-basedata reference property (the platform is not available here).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A reference to several basedata records of one type.
 */
public class MulBasedataProp extends DynamicProperty {
    private IDataEntityType complexType;

    public IDataEntityType getComplexType() {
        return complexType;
    }

    public void setComplexType(IDataEntityType complexType) {
        this.complexType = complexType;
    }
}
