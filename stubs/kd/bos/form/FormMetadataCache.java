// Stand-in for the host platform's form metadata cache (the platform is not available here).
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Form configurations by form id, registered by the host.
 */
public class FormMetadataCache {
    private static final Map<String, FormConfig> CONFIGS = new ConcurrentHashMap<String, FormConfig>();

    public static void putFormConfig(String formId, FormConfig config) {
        CONFIGS.put(formId, config);
    }

    /** The form's configuration, or null when none is registered. */
    public static FormConfig getFormConfig(String formId) {
        return formId == null ? null : CONFIGS.get(formId);
    }
}
