package kd.bos.print.core.ctrl.print.xls.widget;

/**
 * A cell whose text holds a page variable (the page total), filled in when the workbook ends.
 */
public class XlsVariantCell extends XlsCell {

    public void setText(String text) {
        _value = text;
    }
}
