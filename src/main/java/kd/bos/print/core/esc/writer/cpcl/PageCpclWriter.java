package kd.bos.print.core.esc.writer.cpcl;

import kd.bos.print.core.esc.EscPos;
import kd.bos.print.core.esc.convert.EscPage;
import kd.bos.print.core.esc.writer.EscWriter;

/**
 * Prints pages on a CPCL label printer, one label per page: the "! 0 200 200 height 1" header,
 * the page width, TEXT lines in the 24-dot font (magnified with SETMAG), images as EG expanded
 * graphics in hex, and PRINT. A dynamic page is as high as its content.
 */
public class PageCpclWriter extends EscWriter {

    private static final String CRLF = "\r\n";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public PageCpclWriter(EscPos printer) {
        super(printer);
    }

    @Override
    public void begin() {
        // each label is a complete command block
    }

    @Override
    public void writePage(EscPage page) {
        int height = page.isDynamic() ? page.getContentBottom() : page.getHeight();
        printer.text("! 0 200 200 " + Math.max(1, height) + " 1" + CRLF);
        printer.text("PAGE-WIDTH " + page.getWidth() + CRLF);
        int mag = 0;
        for (EscPage.Item item : page.getItems()) {
            if (item instanceof EscPage.Text) {
                EscPage.Text text = (EscPage.Text) item;
                if (text.getMag() != mag) {
                    mag = text.getMag();
                    printer.text("SETMAG " + mag + " " + mag + CRLF);
                }
                printer.text("SETBOLD " + (text.isBold() ? 1 : 0) + CRLF);
                printer.text("UNDERLINE " + (text.isUnderline() ? "ON" : "OFF") + CRLF);
                printer.text("TEXT 24 0 " + Math.max(0, text.getX()) + " " + Math.max(0, text.getY()) + " "
                        + text.getText() + CRLF);
            } else {
                writeImage((EscPage.Image) item);
            }
        }
        printer.text("SETMAG 0 0" + CRLF);
        printer.text("SETBOLD 0" + CRLF);
        printer.text("UNDERLINE OFF" + CRLF);
        printer.text("PRINT" + CRLF);
    }

    @Override
    public void end() {
        printer.flush();
    }

    /**
     * EG width-in-bytes height x y data: rows from the top, the most significant bit on the left.
     */
    private void writeImage(EscPage.Image image) {
        int widthBytes = (image.getWidth() + 7) / 8;
        StringBuilder builder = new StringBuilder(widthBytes * image.getHeight() * 2 + 32);
        builder.append("EG ").append(widthBytes).append(' ').append(image.getHeight()).append(' ')
                .append(Math.max(0, image.getX())).append(' ').append(Math.max(0, image.getY())).append(' ');
        for (int y = 0; y < image.getHeight(); y++) {
            for (int k = 0; k < widthBytes; k++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    if (image.isBlack(k * 8 + bit, y)) {
                        b |= 0x80 >> bit;
                    }
                }
                builder.append(HEX[b >> 4]).append(HEX[b & 0x0F]);
            }
        }
        builder.append(CRLF);
        printer.text(builder.toString());
    }
}
