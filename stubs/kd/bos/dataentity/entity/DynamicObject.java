// Stand-in for the host platform's dynamic data record (the platform is not available here).
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record of named values.
 */
public class DynamicObject {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /** The value as an int: numbers are narrowed, text is parsed, null gives 0. */
    public int getInt(String name) {
        Object v = values.get(name);
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return Integer.parseInt(v.toString().trim());
    }
}
