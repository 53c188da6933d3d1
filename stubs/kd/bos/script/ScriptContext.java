// Stand-in for the host platform's script context (the platform is not available here).
package kd.bos.script;

import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * The global scope of a script run (a Rhino scope): Java classes are made visible to the script
 * with require, and values the script defines are read back with get.
 */
public class ScriptContext {
    private final ScriptableObject scope;

    ScriptContext(ScriptableObject scope) {
        this.scope = scope;
    }

    ScriptableObject getScope() {
        return scope;
    }

    /** Makes the Java class visible to the script under its simple name. */
    public void require(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> cls = Class.forName(className, true, loader != null ? loader : ScriptContext.class.getClassLoader());
            ScriptableObject.putProperty(scope, cls.getSimpleName(), new NativeJavaClass(scope, cls));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("script require: class not found " + className, e);
        }
    }

    /** The value of a global of the script, unwrapped to its Java object; null when not defined. */
    public Object get(String name) {
        Object value = ScriptableObject.getProperty(scope, name);
        if (value == Scriptable.NOT_FOUND || value instanceof Undefined) {
            return null;
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        return value;
    }
}
