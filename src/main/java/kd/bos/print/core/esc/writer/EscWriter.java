package kd.bos.print.core.esc.writer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.print.core.esc.EscPos;
import kd.bos.print.core.esc.convert.EscPage;

/**
 * Writes laid-out pages to a printer as commands of its command set. begin starts the output,
 * writePage prints one page and end finishes the output.
 */
public abstract class EscWriter {

    protected final EscPos printer;

    public EscWriter(EscPos printer) {
        this.printer = printer;
    }

    public abstract void begin();

    public abstract void writePage(EscPage page);

    public abstract void end();

    /**
     * Sorts the page's items into print lines from top to bottom. A text is one entry; an image is
     * cut into stripes of stripeHeight dots, the last as high as the rows left. An entry starting
     * above a line's bottom joins it (printed at that top), so a text beside an image does not split
     * the image, but an image stripe joins only a line of its own top; a line's entries are ordered
     * from left to right and the line is as high as its highest entry.
     */
    protected List<Line> toLines(EscPage page, int stripeHeight) {
        List<Entry> entries = new ArrayList<>(page.getItems().size());
        for (EscPage.Item item : page.getItems()) {
            if (item instanceof EscPage.Image) {
                for (int row = 0; row < item.getHeight(); row += stripeHeight) {
                    entries.add(new Entry(item.getY() + row, Math.min(stripeHeight, item.getHeight() - row), item, row));
                }
            } else {
                entries.add(new Entry(item.getY(), item.getHeight(), item, 0));
            }
        }
        entries.sort(Comparator.comparingInt((Entry e) -> e.y).thenComparingInt(e -> e.item.getX()));
        List<Line> lines = new ArrayList<>(entries.size());
        Line line = null;
        for (Entry entry : entries) {
            if (line == null || entry.y >= line.y + line.height
                    || entry.item instanceof EscPage.Image && entry.y != line.y) {
                line = new Line(entry.y);
                lines.add(line);
            }
            line.entries.add(entry);
            line.height = Math.max(line.height, entry.height);
        }
        for (Line each : lines) {
            each.entries.sort(Comparator.comparingInt((Entry e) -> e.item.getX()));
        }
        return lines;
    }

    /**
     * The column bytes of an image stripe, for bit-image commands: for each column from left to
     * right, stripeHeight / 8 bytes from top to bottom, the most significant bit on top.
     */
    protected byte[] stripeColumns(EscPage.Image image, int row, int stripeHeight) {
        int bytesPerColumn = stripeHeight / 8;
        byte[] data = new byte[image.getWidth() * bytesPerColumn];
        int i = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int k = 0; k < bytesPerColumn; k++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    if (image.isBlack(x, row + k * 8 + bit)) {
                        b |= 0x80 >> bit;
                    }
                }
                data[i++] = (byte) b;
            }
        }
        return data;
    }

    /**
     * Feeds the paper by dots with "ESC J n", at most 255 dots a command.
     */
    protected void feed(int dots) {
        while (dots > 0) {
            int n = Math.min(255, dots);
            printer.write(0x1B, 'J', n);
            dots -= n;
        }
    }

    /**
     * Something printed on a line: a text, or the stripe of an image starting at row.
     */
    protected static class Entry {
        public final int y;
        public final int height;
        public final EscPage.Item item;
        public final int row;

        Entry(int y, int height, EscPage.Item item, int row) {
            this.y = y;
            this.height = height;
            this.item = item;
            this.row = row;
        }
    }

    /**
     * One print line: its top and height in dots and its entries.
     */
    protected static class Line {
        public final int y;
        public int height;
        public final List<Entry> entries = new ArrayList<>(4);

        Line(int y) {
            this.y = y;
        }
    }
}
