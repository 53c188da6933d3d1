package kd.bos.print.core.esc.convert.escp;

import kd.bos.print.core.esc.convert.PrintWidgetEscConvert;

/**
 * Page layout for ESC/P dot-matrix printers: 180 dpi, 12 characters per inch (15 dots, 30 for
 * wide characters) on lines of 10/72 inch (25 dots), the metrics the text wrapping of ESC/P output
 * uses; characters can be printed double size.
 */
public class PWPageEscpConvert extends PrintWidgetEscConvert {

    public PWPageEscpConvert() {
        super(180, 15, 25, 2);
    }
}
