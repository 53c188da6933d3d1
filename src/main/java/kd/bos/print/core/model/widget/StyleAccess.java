package kd.bos.print.core.model.widget;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * Gives the style a widget is measured and drawn with.
 */
public class StyleAccess {

    private StyleAccess() {
    }

    /**
     * The widget's own style; a widget that is not an AbstractPrintWidget, or null, gets the
     * default style.
     */
    public static Style getStyle(IPrintWidget widget) {
        if (widget instanceof AbstractPrintWidget) {
            return ((AbstractPrintWidget) widget).getStyle();
        }
        return Styles.getStyle(Styles.getDefaultSA());
    }
}
