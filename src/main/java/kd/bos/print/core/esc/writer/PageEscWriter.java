package kd.bos.print.core.esc.writer;

import kd.bos.print.core.esc.EscPos;
import kd.bos.print.core.esc.convert.EscPage;

/**
 * Prints pages on an ESC/POS receipt printer in standard mode. Motion units are set to the page
 * resolution; each line is placed by absolute horizontal positions and printed with a feed of its
 * height. Texts are printed in Chinese character mode with their magnification, images as
 * 24-dot double-density bit images. A page ends at the paper height (after its content on dynamic
 * paper) with a partial cut.
 */
public class PageEscWriter extends EscWriter {

    private static final int STRIPE = 24;
    /**
     * Feed after the content of a dynamic page, before the cut.
     */
    private static final int DYNAMIC_BOTTOM = 96;

    public PageEscWriter(EscPos printer) {
        super(printer);
    }

    @Override
    public void begin() {
        // ESC @: initialise; FS &: Chinese character mode
        printer.write(0x1B, '@');
        printer.write(0x1C, '&');
    }

    @Override
    public void writePage(EscPage page) {
        // GS P: motion units of 1/dpi inch
        printer.write(0x1D, 'P', page.getDpi(), page.getDpi());
        int current = 0;
        for (Line line : toLines(page, STRIPE)) {
            if (line.y > current) {
                feed(line.y - current);
                current = line.y;
            }
            for (Entry entry : line.entries) {
                // ESC $: absolute horizontal position
                int x = Math.max(0, entry.item.getX());
                printer.write(0x1B, '$', x & 0xFF, (x >> 8) & 0xFF);
                if (entry.item instanceof EscPage.Text) {
                    writeText((EscPage.Text) entry.item);
                } else {
                    writeStripe((EscPage.Image) entry.item, entry.row);
                }
            }
            feed(line.height);
            current += line.height;
        }
        int bottom = page.isDynamic() ? current + DYNAMIC_BOTTOM : page.getHeight();
        feed(bottom - current);
        // GS V 66 0: feed to the cutter and cut partially
        printer.write(0x1D, 'V', 66, 0);
    }

    @Override
    public void end() {
        printer.flush();
    }

    private void writeText(EscPage.Text text) {
        int mag = text.getMag() - 1;
        // GS !: character size; ESC E: emphasis; ESC -: underline
        printer.write(0x1D, '!', (mag << 4) | mag);
        printer.write(0x1B, 'E', text.isBold() ? 1 : 0);
        printer.write(0x1B, '-', text.isUnderline() ? 1 : 0);
        printer.text(text.getText());
        printer.write(0x1D, '!', 0);
        printer.write(0x1B, 'E', 0);
        printer.write(0x1B, '-', 0);
    }

    private void writeStripe(EscPage.Image image, int row) {
        int width = image.getWidth();
        // ESC * 33: 24-dot double-density bit image
        printer.write(0x1B, '*', 33, width & 0xFF, (width >> 8) & 0xFF);
        printer.write(stripeColumns(image, row, STRIPE));
    }
}
