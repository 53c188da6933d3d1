// Stand-in for the host platform's reflection helper (the platform is not available here).
package kd.bos.entity.plugin.support.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers.
 */
public class ReflectionUtils {

    /** Makes a non-public method (or one of a non-public class) callable. */
    public static void makeAccessible(Method method) {
        if (!Modifier.isPublic(method.getModifiers())
                || !Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
            method.setAccessible(true);
        }
    }
}
