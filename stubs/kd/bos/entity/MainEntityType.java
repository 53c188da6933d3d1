// Stand-in for the host platform's main-entity metadata (the platform is not available here).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * The metadata of a bill: its entities by name (the head and its entries) and its primary key.
 */
public class MainEntityType extends EntityType {
    private final Map<String, EntityType> allEntities = new LinkedHashMap<String, EntityType>();
    private ISimpleProperty primaryKey;

    /** All entities by name; the host adds the head and its entries here. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(ISimpleProperty primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** The properties of this entity and of all entities, by name; the first of a name wins. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<String, IDataEntityProperty>();
        for (IDataEntityProperty p : getProperties()) {
            fields.put(p.getName(), p);
        }
        for (EntityType entity : allEntities.values()) {
            for (IDataEntityProperty p : entity.getProperties()) {
                if (!fields.containsKey(p.getName())) {
                    fields.put(p.getName(), p);
                }
            }
        }
        return fields;
    }
}
