// Stand-in for the host platform's system-parameter service (the platform is not available here).
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kd.bos.entity.param.CustomParam;

/**
 * Custom system parameters, read from the Java system properties of the same name
 * (e.g. -Dbos_PRINT_TEMP_FILE_DIR=/tmp/print), so a run can set them.
 */
public class SystemParamServiceHelper {

    /** The requested parameters that are set; all system properties when no key is named. */
    public static Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        Map<String, String> result = new HashMap<String, String>();
        Properties props = System.getProperties();
        Set<String> keys = param == null ? null : param.getSearchKeySet();
        if (keys == null || keys.isEmpty()) {
            for (String name : props.stringPropertyNames()) {
                result.put(name, props.getProperty(name));
            }
            return result;
        }
        for (String key : keys) {
            String value = props.getProperty(key);
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }
}
