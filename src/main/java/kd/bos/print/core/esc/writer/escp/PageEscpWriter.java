package kd.bos.print.core.esc.writer.escp;

import kd.bos.print.core.esc.EscPos;
import kd.bos.print.core.esc.convert.EscPage;
import kd.bos.print.core.esc.writer.EscWriter;

/**
 * Prints pages on an ESC/P 24-pin dot-matrix printer at 180 dpi: letter quality, Chinese
 * character mode, 12 characters per inch. Each line is placed by absolute horizontal positions
 * (1/60 inch) and printed with a carriage return and a feed of its height (1/180 inch). Texts of
 * magnification 2 are printed double width and height; images as 24-dot triple-density bit
 * images. A page ends with a form feed; a dynamic page ends after its content.
 */
public class PageEscpWriter extends EscWriter {

    private static final int STRIPE = 24;

    public PageEscpWriter(EscPos printer) {
        super(printer);
    }

    @Override
    public void begin() {
        // ESC @: initialise; ESC x 1: letter quality; FS &: Chinese mode; ESC M: 12 cpi
        printer.write(0x1B, '@');
        printer.write(0x1B, 'x', 1);
        printer.write(0x1C, '&');
        printer.write(0x1B, 'M');
    }

    @Override
    public void writePage(EscPage page) {
        if (!page.isDynamic()) {
            // ESC C NUL n: page length in whole inches
            int inches = (page.getHeight() + page.getDpi() - 1) / page.getDpi();
            printer.write(0x1B, 'C', 0, Math.max(1, Math.min(22, inches)));
        }
        int current = 0;
        for (Line line : toLines(page, STRIPE)) {
            if (line.y > current) {
                feed(line.y - current);
                current = line.y;
            }
            for (Entry entry : line.entries) {
                // ESC $: absolute horizontal position in 1/60 inch
                int x = Math.max(0, entry.item.getX()) * 60 / page.getDpi();
                printer.write(0x1B, '$', x & 0xFF, (x >> 8) & 0xFF);
                if (entry.item instanceof EscPage.Text) {
                    writeText((EscPage.Text) entry.item);
                } else {
                    writeStripe((EscPage.Image) entry.item, entry.row);
                }
            }
            printer.write('\r');
            feed(line.height);
            current += line.height;
        }
        if (page.isDynamic()) {
            printer.write('\r', '\n');
        } else {
            // FF: eject the page
            printer.write(0x0C);
        }
    }

    @Override
    public void end() {
        printer.write(0x1B, '@');
        printer.flush();
    }

    private void writeText(EscPage.Text text) {
        int large = text.getMag() > 1 ? 1 : 0;
        // ESC W / ESC w: double width / height; ESC E / ESC F: bold; ESC -: underline
        printer.write(0x1B, 'W', large);
        printer.write(0x1B, 'w', large);
        printer.write(0x1B, text.isBold() ? 'E' : 'F');
        printer.write(0x1B, '-', text.isUnderline() ? 1 : 0);
        printer.text(text.getText());
        printer.write(0x1B, 'W', 0);
        printer.write(0x1B, 'w', 0);
        printer.write(0x1B, 'F');
        printer.write(0x1B, '-', 0);
    }

    private void writeStripe(EscPage.Image image, int row) {
        int width = image.getWidth();
        // ESC * 39: 24-dot triple-density (180 dpi) bit image
        printer.write(0x1B, '*', 39, width & 0xFF, (width >> 8) & 0xFF);
        printer.write(stripeColumns(image, row, STRIPE));
    }
}
