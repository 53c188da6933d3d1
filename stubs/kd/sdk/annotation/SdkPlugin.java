// Stand-in for the host platform's SDK plugin annotation (the platform is not available here).
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type as a plugin extension point of the SDK, with a display name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SdkPlugin {

    /** Display name of the plugin point. */
    String name();
}
