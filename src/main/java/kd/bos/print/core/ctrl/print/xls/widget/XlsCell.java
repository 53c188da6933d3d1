package kd.bos.print.core.ctrl.print.xls.widget;

/**
 * A leaf node with a value, written to the cell range its bounds cover.
 */
public class XlsCell extends XlsNode {

    protected Object _value;

    public Object getValue() {
        return _value;
    }
}
