// Stand-in for the host platform's plugin settings (the platform is not available here).
package kd.bos.entity.plugin;

/**
 * Plugin feature switches, from Java system properties.
 */
public class Plugin {

    /** True when the system property "kingscript.enable.&lt;scene&gt;" is "true". */
    public static boolean enableKingScript(String scene) {
        return Boolean.getBoolean("kingscript.enable." + scene);
    }
}
