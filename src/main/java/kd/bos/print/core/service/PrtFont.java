/*
 * Describes one print font: display name, code, file suffix, cloud resource id and whether it is
 * preset. Both argument constructors make the suffix start with a dot, and getFontFileName joins
 * the trimmed code and the suffix into a lower-case file name.
 */
package kd.bos.print.core.service;

import java.io.Serializable;
import java.util.Locale;

public class PrtFont implements Serializable {

    private String fontName;

    private String fontCode;

    private String fileSuffix;
    /**
     * 云字体资源的id
     */
    private long rcId;
    /**
     * 是否预置字体
     */
    private boolean preset;

    /**
     * Leaves every field unset, so fontCode and fileSuffix stay null until their setters run;
     * setFileSuffix stores the value as given, without the dot handling the other constructors do.
     */
    public PrtFont() {

    }

    public PrtFont(String fontName, String fontCode, String fileSuffix) {
        this.fontName = fontName;
        this.fontCode = fontCode;
        // A suffix without a leading dot is cut from its last dot, so "font.ttf" becomes ".ttf"; a
        // value with no dot makes lastIndexOf return -1 and substring throw, and a null suffix
        // throws NullPointerException.
        if (!fileSuffix.startsWith(".")) {
            fileSuffix = fileSuffix.substring(fileSuffix.lastIndexOf("."));
        }
        this.fileSuffix = fileSuffix;
    }

    public PrtFont(String fontName, String fontCode, String fileSuffix, boolean preset) {
        this.fontName = fontName;
        this.fontCode = fontCode;
        // Same suffix handling as the three-argument constructor, plus the preset flag.
        if (!fileSuffix.startsWith(".")) {
            fileSuffix = fileSuffix.substring(fileSuffix.lastIndexOf("."));
        }
        this.fileSuffix = fileSuffix;
        this.preset = preset;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontCode() {
        return fontCode;
    }

    public void setFontCode(String fontCode) {
        this.fontCode = fontCode;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public long getRcId() {
        return rcId;
    }

    public void setRcId(long rcId) {
        this.rcId = rcId;
    }

    public String getFontFileName() {
        String fontCode = getFontCode();
        String suffix = getFileSuffix();
        // Example: code " AbC " with suffix ".TTF" gives "abc.ttf"; Locale.ENGLISH keeps the
        // lower-casing independent of the default locale, and a null code throws
        // NullPointerException.
        String fileName = fontCode.trim() + suffix;
        fileName = fileName.toLowerCase(Locale.ENGLISH);
        return fileName;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }
}
