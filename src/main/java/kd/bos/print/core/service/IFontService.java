/*
 * Supplies print fonts: the font list, a version string, the default font and its setter,
 * downloading a font file, and the directory holding font files, optionally for reading.
 */
package kd.bos.print.core.service;

import java.io.File;
import java.util.List;

public interface IFontService {

    List<PrtFont> getFonts();

    String getFontVer();

    PrtFont getDefaultFont();

    /**
     * Fallback name returned when an implementation does not override this method.
     */
    default String getDefaultChineseFont() {
        return "Source Han Serif CN";
    }

    void setDefaultFont(PrtFont font);

    File downloadFont(PrtFont font);

    String getFontFilesDir();

    String getFontFilesDir(boolean read);
}
