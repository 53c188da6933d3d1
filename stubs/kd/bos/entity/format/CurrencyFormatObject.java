// Stand-in for the host platform's user currency format (the platform is not available here).
package kd.bos.entity.format;

/**
 * How a user writes amounts: decimal point, thousands separator and grouping pattern
 * (by default '.', ',' and "###,###").
 */
public class CurrencyFormatObject {
    private char decimalPoint = '.';
    private char numSeparator = ',';
    private String numGroupFormat = "###,###";

    public char getDecimalPoint() {
        return decimalPoint;
    }

    public void setDecimalPoint(char decimalPoint) {
        this.decimalPoint = decimalPoint;
    }

    public char getNumSeparator() {
        return numSeparator;
    }

    public void setNumSeparator(char numSeparator) {
        this.numSeparator = numSeparator;
    }

    public String getNumGroupFormat() {
        return numGroupFormat;
    }

    public void setNumGroupFormat(String numGroupFormat) {
        this.numGroupFormat = numGroupFormat;
    }
}
