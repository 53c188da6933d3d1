// Stand-in for the host platform's entity-type metadata interface (the platform is not available here).
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * An entity type: its name, display name and properties.
 */
public interface IDataEntityType {

    String getName();

    String getDisplayName();

    DataEntityPropertyCollection getProperties();
}
