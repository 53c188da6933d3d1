// Stand-in for the host platform's property metadata interface (the platform is not available here).
package kd.bos.dataentity.metadata;

/**
 * A property of an entity type.
 */
public interface IDataEntityProperty {

    String getName();

    String getDisplayName();

    /** The entity type the property belongs to. */
    IDataEntityType getParent();
}
