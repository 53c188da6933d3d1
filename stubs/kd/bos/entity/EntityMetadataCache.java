// Stand-in for the host platform's metadata cache (the platform is not available here).
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entity metadata and plugin scripts by name, registered by the host.
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<String, MainEntityType>();
    private static final Map<String, String> SCRIPTS = new ConcurrentHashMap<String, String>();

    public static void putDataEntityType(String name, MainEntityType type) {
        TYPES.put(name, type);
    }

    /** The entity type, or null when none is registered under the name. */
    public static MainEntityType getDataEntityType(String name) {
        return name == null ? null : TYPES.get(name);
    }

    public static void putPluginScripts(String name, String script) {
        SCRIPTS.put(name, script);
    }

    /** The source of the named plugin script, or null. */
    public static String getPluginScripts(String name) {
        return name == null ? null : SCRIPTS.get(name);
    }
}
