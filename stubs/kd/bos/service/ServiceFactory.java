// Stand-in for the host platform's service lookup (the platform is not available here).
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.license.api.ILicenseService;
import kd.bos.license.api.TempLicenseService;

/**
 * Service implementations by interface, registered by the host. The licence service is always
 * the built-in one, which reports a temporary licence.
 */
public class ServiceFactory {
    private static final ILicenseService LICENSE = new TempLicenseService();
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<Class<?>, Object>();

    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    /** The registered implementation, or null when none is registered. */
    public static <T> T getService(Class<T> type) {
        if (type == ILicenseService.class) {
            return type.cast(LICENSE);
        }
        return type.cast(SERVICES.get(type));
    }
}
