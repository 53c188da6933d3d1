// Stand-in for the host platform's script host-object helper (the platform is not available here).
package kd.sdk.kingscript.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import kd.sdk.kingscript.mixture.MixtureFactory;

/**
 * Unwraps script plugin proxies.
 */
public class HostObjectUtil {

    /** The Java object behind a mixture proxy; any other object is returned as it is. */
    public static Object getHostObject(Object obj) {
        if (obj != null && Proxy.isProxyClass(obj.getClass())) {
            InvocationHandler handler = Proxy.getInvocationHandler(obj);
            if (handler instanceof MixtureFactory.HostHandler) {
                return ((MixtureFactory.HostHandler) handler).getHost();
            }
        }
        return obj;
    }
}
