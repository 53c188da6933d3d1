// Stand-in for the host platform's language code (the platform is not available here).
package kd.bos.lang;

import java.util.Locale;

/**
 * A language code such as "zh_CN" or "ar_001".
 */
public class Lang {
    public static final Lang zh_CN = new Lang("zh_CN");
    public static final Lang ar_001 = new Lang("ar_001");

    private final String code;

    private Lang(String code) {
        this.code = code;
    }

    /** The language for a code like "en_US" (any case). */
    public static Lang from(String code) {
        return new Lang(code == null ? "" : code.trim());
    }

    /** The locale of the code, or null for a blank code. */
    public Locale getLocale() {
        return code.isEmpty() ? null : Locale.forLanguageTag(code.replace('_', '-'));
    }

    @Override
    public String toString() {
        return code;
    }
}
