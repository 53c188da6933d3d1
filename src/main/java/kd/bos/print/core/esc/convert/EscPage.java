package kd.bos.print.core.esc.convert;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * One page laid out for a printer: its size and the text lines and bit images placed on it, all in
 * printer dots from the paper's top-left corner.
 */
public class EscPage {

    private final int dpi;
    private final int width;
    private final int height;
    private final boolean dynamic;
    private final List<Item> items = new ArrayList<>(32);

    public EscPage(int dpi, int width, int height, boolean dynamic) {
        this.dpi = dpi;
        this.width = width;
        this.height = height;
        this.dynamic = dynamic;
    }

    public int getDpi() {
        return dpi;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A page of dynamic height ends after its content instead of at the paper height.
     */
    public boolean isDynamic() {
        return dynamic;
    }

    public List<Item> getItems() {
        return items;
    }

    public void add(Item item) {
        items.add(item);
    }

    /**
     * Lowest bottom edge of the content.
     */
    public int getContentBottom() {
        int bottom = 0;
        for (Item item : items) {
            bottom = Math.max(bottom, item.getY() + item.getHeight());
        }
        return bottom;
    }

    /**
     * Something placed on the page, with its top-left corner.
     */
    public abstract static class Item {
        private final int x;
        private final int y;

        protected Item(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public abstract int getHeight();
    }

    /**
     * One line of text printed with its characters magnified mag times in both directions.
     */
    public static class Text extends Item {
        private final String text;
        private final int mag;
        private final int height;
        private final boolean bold;
        private final boolean underline;

        public Text(int x, int y, String text, int mag, int height, boolean bold, boolean underline) {
            super(x, y);
            this.text = text;
            this.mag = mag;
            this.height = height;
            this.bold = bold;
            this.underline = underline;
        }

        public String getText() {
            return text;
        }

        public int getMag() {
            return mag;
        }

        @Override
        public int getHeight() {
            return height;
        }

        public boolean isBold() {
            return bold;
        }

        public boolean isUnderline() {
            return underline;
        }
    }

    /**
     * A bit image: a black and white picture one pixel per dot.
     */
    public static class Image extends Item {
        private final BufferedImage image;

        public Image(int x, int y, BufferedImage image) {
            super(x, y);
            this.image = image;
        }

        public int getWidth() {
            return image.getWidth();
        }

        @Override
        public int getHeight() {
            return image.getHeight();
        }

        /**
         * Whether the dot at (x, y) is printed (black).
         */
        public boolean isBlack(int x, int y) {
            if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) {
                return false;
            }
            return (image.getRGB(x, y) & 0xFFFFFF) == 0;
        }
    }
}
