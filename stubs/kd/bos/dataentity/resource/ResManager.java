// Stand-in for the host platform's resource (i18n) manager (the platform is not available here).
package kd.bos.dataentity.resource;

/**
 * Message lookup. No translated resources exist here, so the given text is the message; it is
 * formatted with the arguments the way the callers' texts are written ("%s" placeholders).
 */
public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
