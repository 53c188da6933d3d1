package kd.bos.print.core.esc.convert;

/**
 * Page layout for ESC/POS receipt printers (and CPCL label printers): 203 dpi, font A characters
 * of 12 x 24 dots (24 x 24 for wide characters), magnified up to eight times.
 */
public class PWPageEscConvert extends PrintWidgetEscConvert {

    public PWPageEscConvert() {
        super(203, 12, 24, 8);
    }
}
