// Stand-in for the host platform's entry (child rows) property (the platform is not available here).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;

/**
 * The rows of an entry; its item type is the entry entity.
 */
public class EntryProp extends DynamicProperty {
    private EntityType itemType;

    /** The entry entity, whose properties are read by name. */
    public EntityType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    public void setDynamicCollectionItemPropertyType(EntityType itemType) {
        this.itemType = itemType;
    }
}
