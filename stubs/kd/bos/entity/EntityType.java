// Stand-in for the host platform's entity metadata (the platform is not available here).
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * An entity (the bill head, an entry or a subentry): name, display name, parent entity and
 * properties.
 */
public class EntityType implements IDataEntityType {
    private String name;
    private String displayName;
    private EntityType parent;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The entity this one is nested in (the entry of a subentry), or null. */
    public EntityType getParent() {
        return parent;
    }

    public void setParent(EntityType parent) {
        this.parent = parent;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** Adds a property and makes this entity its parent. */
    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
    }

    /** The dynamic property with this name, or null. */
    public DynamicProperty getProperty(String name) {
        IDataEntityProperty p = properties.get(name);
        return p instanceof DynamicProperty ? (DynamicProperty) p : null;
    }
}
