// Stand-in for the host platform's parameter reader (the platform is not available here).
package kd.bos.param;

import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Reads bill parameters from Java system properties named "billparam.&lt;formId&gt;.&lt;name&gt;".
 */
public class ParameterReader {

    /** The bill's parameters, or null when none is set for the form. */
    public static DynamicObject getBillParameter(String formId) {
        String prefix = "billparam." + formId + ".";
        DynamicObject obj = null;
        Properties props = System.getProperties();
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                if (obj == null) {
                    obj = new DynamicObject();
                }
                obj.set(name.substring(prefix.length()), props.getProperty(name));
            }
        }
        return obj;
    }
}
