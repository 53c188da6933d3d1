// Stand-in for the host platform's basedata reference property (the platform is not available here).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;

/**
 * A reference to a basedata record; its complex type is the referenced basedata's metadata.
 */
public class BasedataProp extends DynamicProperty {
    private BasedataEntityType complexType;

    public BasedataEntityType getComplexType() {
        return complexType;
    }

    public void setComplexType(BasedataEntityType complexType) {
        this.complexType = complexType;
    }

    /** The referenced type, whose properties are read by name. */
    public BasedataEntityType getDynamicComplexPropertyType() {
        return complexType;
    }
}
