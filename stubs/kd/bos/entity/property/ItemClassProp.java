// Stand-in for the host platform's item-class property (the platform is not available here).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A reference whose target type is chosen by another field.
 */
public class ItemClassProp extends DynamicProperty {
}
