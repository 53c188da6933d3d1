package kd.bos.print.core.ctrl.print.xls.widget;

import kd.bos.print.core.model.widget.PWLine;

/**
 * A line widget, drawn on the sheet as a shape.
 */
public class XlsLine extends XlsCell {

    public PWLine getLine() {
        return (PWLine) _value;
    }

    public void setLine(PWLine line) {
        _value = line;
    }
}
