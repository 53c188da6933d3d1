// Stand-in for the host platform's mixture plugin factory (the platform is not available here).
package kd.sdk.kingscript.mixture;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.script.ScriptExecutor;

/**
 * Builds a plugin from a script: the engine from the description runs the named plugin script,
 * which publishes its Java host object as the global "plugin". The result is a Java proxy over
 * that host object, implementing all its interfaces.
 */
public class MixtureFactory {

    /** The proxy, or null when the script publishes no plugin. */
    public static Object createMixtureProxy(PluginMixtureProxy mixture) {
        ScriptExecutor engine = (ScriptExecutor) mixture.getEngineProvider().apply(mixture.getClassName());
        String script = EntityMetadataCache.getPluginScripts(mixture.getClassName());
        if (script == null) {
            throw new IllegalArgumentException("no plugin script " + mixture.getClassName());
        }
        engine.exec(script);
        Object host = engine.getContext().get("plugin");
        if (host == null) {
            return null;
        }
        List<Class<?>> interfaces = ClassUtils.getAllInterfaces(host.getClass());
        return Proxy.newProxyInstance(host.getClass().getClassLoader(),
                interfaces.toArray(new Class<?>[0]), new HostHandler(host));
    }

    /** Passes every call on to the host object. */
    public static class HostHandler implements InvocationHandler {
        private final Object host;

        HostHandler(Object host) {
            this.host = host;
        }

        public Object getHost() {
            return host;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                return method.invoke(host, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
