// Stand-in for the host platform's number format settings (the platform is not available here).
package kd.bos.entity.format;

/**
 * How numbers are written: decimal point, thousands separator, an extra number pattern,
 * grouping pattern, negative format ("-" by default) and whether digits are grouped.
 */
public class NumberFormatObject {
    private char decimalPoint = '.';
    private char numSeparator = ',';
    private String numFormat = "";
    private String numGroupFormat = "###,###";
    private String negativeFormat = "-";
    private boolean groupingUsed = true;

    public NumberFormatObject() {
    }

    public NumberFormatObject(char decimalPoint, char numSeparator, String numFormat, String numGroupFormat,
            String negativeFormat) {
        this.decimalPoint = decimalPoint;
        this.numSeparator = numSeparator;
        this.numFormat = numFormat;
        this.numGroupFormat = numGroupFormat;
        this.negativeFormat = negativeFormat;
    }

    public char getDecimalPoint() {
        return decimalPoint;
    }

    public char getNumSeparator() {
        return numSeparator;
    }

    public String getNumGroupFormat() {
        return numGroupFormat;
    }

    public String getNegativeFormat() {
        return negativeFormat;
    }

    public boolean isGroupingUsed() {
        return groupingUsed;
    }

    public void setGroupingUsed(boolean groupingUsed) {
        this.groupingUsed = groupingUsed;
    }
}
