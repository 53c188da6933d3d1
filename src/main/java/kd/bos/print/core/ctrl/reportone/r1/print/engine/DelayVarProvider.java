package kd.bos.print.core.ctrl.reportone.r1.print.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * Variables whose values are known only after pagination, such as the total page count. A
 * widget text holds such a variable as "&[name]" (a whole text containing one is wrapped again,
 * e.g. "&[Page 1 of &[pageTotal]]"), and the value is filled in once the pages are counted.
 */
public class DelayVarProvider {

    public static final String VAR_PREFIX = "&[";

    public static final String VAR_SUFFIX = "]";

    /** Total page count of the current data row. */
    public static final String PAGE_TOTAL = "pageTotal";

    /** Delay variable names with the system formula that produces each. */
    private static final String[][] VARS = { { PAGE_TOTAL, "getPageTotal()" } };

    private final Map<String, Field> values = new ConcurrentHashMap<>(4);

    public DelayVarProvider() {
    }

    /**
     * Sets the value of a variable, replacing an earlier one.
     */
    public void fillValue(String varName, Field value) {
        values.put(varName, value);
    }

    /**
     * Replaces every filled variable in text by its value and unwraps a whole-text variable, so
     * "&[Page 1 of &[pageTotal]]" with 12 pages gives "Page 1 of 12". Unfilled variables stay.
     */
    public String parseVarText(String text) {
        if (text == null) {
            return null;
        }
        for (Map.Entry<String, Field> entry : values.entrySet()) {
            String sign = makeVarSign(entry.getKey());
            if (text.contains(sign)) {
                text = text.replace(sign, String.valueOf(entry.getValue()));
            }
        }
        if (isVar(text) && !isContainsVar(text)) {
            text = text.substring(VAR_PREFIX.length(), text.length() - VAR_SUFFIX.length());
        }
        return text;
    }

    /**
     * True when the whole text is one variable sign, "&[...]".
     */
    public static boolean isVar(String text) {
        return text != null && text.length() >= VAR_PREFIX.length() + VAR_SUFFIX.length()
                && text.startsWith(VAR_PREFIX) && text.endsWith(VAR_SUFFIX);
    }

    /**
     * True when the text contains the sign of a known delay variable, e.g. "&[pageTotal]".
     */
    public static boolean isContainsVar(String text) {
        if (text == null) {
            return false;
        }
        for (String[] var : VARS) {
            if (text.contains(makeVarSign(var[0]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps text as a variable sign: "pageTotal" gives "&[pageTotal]".
     */
    public static String makeVarSign(String text) {
        return VAR_PREFIX + text + VAR_SUFFIX;
    }

    /**
     * True when the widget's text is bound to a delay variable: its output text holds a variable
     * sign, or its bound formula calls one of the delay variable functions.
     */
    public static boolean isBindDelayVar(IPrintWidget widget) {
        if (!(widget instanceof AbstractPrintWidgetText)) {
            return false;
        }
        AbstractPrintWidgetText textWidget = (AbstractPrintWidgetText) widget;
        if (isContainsVar(textWidget.getOutputText())) {
            return true;
        }
        String bindField = textWidget.getBindField();
        if (bindField == null) {
            return false;
        }
        for (String[] var : VARS) {
            if (bindField.contains(var[1])) {
                return true;
            }
        }
        return false;
    }
}
