package kd.bos.print.core.ctrl.common.digitalstyle;

/**
 * The text produced by a format.
 */
public class FormatResult {

    private final String text;

    public FormatResult(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
