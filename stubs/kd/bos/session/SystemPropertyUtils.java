// Stand-in for the host platform's tenant property reader (the platform is not available here).
package kd.bos.session;

/**
 * Tenant properties from Java system properties: "&lt;tenantId&gt;.&lt;key&gt;" for one tenant,
 * else "&lt;key&gt;" for all tenants.
 */
public class SystemPropertyUtils {

    public static String getProptyByTenant(String key, String tenantId) {
        String value = tenantId == null ? null : System.getProperty(tenantId + "." + key);
        return value != null ? value : System.getProperty(key);
    }
}
