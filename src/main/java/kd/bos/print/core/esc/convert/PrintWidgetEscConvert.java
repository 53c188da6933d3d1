package kd.bos.print.core.esc.convert;

import com.google.zxing.BarcodeFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.esc.EscUtil;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.AbstractWidgetPainter;
import kd.bos.print.core.execute.render.painter.pwpainer.ContainerPainter;
import kd.bos.print.core.model.designer.PictureObject;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.PWLine;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.barcode.BarcodeUtils;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.barcode.QRCodeUtils;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;

/**
 * Lays an output page out for a character printer. Texts become lines of printer characters in
 * their boxes (wrapped, aligned and magnified after the font size); pictures, barcodes and lines
 * become black and white bit images. Widget boxes are in lom (0.1 mm) relative to the printable
 * area; the page is in printer dots from the paper corner. Subclasses give the printer's
 * resolution and character cell.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class PrintWidgetEscConvert {

    private static final Log log = LogFactory.getLog(PrintWidgetEscConvert.class);

    /**
     * Lom per inch.
     */
    private static final float LOM_PER_INCH = 254f;
    /**
     * Resolution the widget font sizes (pixels) are given in.
     */
    private static final float SCREEN_DPI = 96f;
    /**
     * Grey level below which an image pixel is printed.
     */
    private static final int BLACK_THRESHOLD = 128;

    /**
     * Printer resolution in dots per inch.
     */
    protected final int dpi;
    /**
     * Width of a single-width character cell in dots, unmagnified.
     */
    protected final int charWidth;
    /**
     * Height of a character line in dots, unmagnified.
     */
    protected final int charHeight;
    /**
     * Largest magnification of the printer's characters.
     */
    protected final int maxMag;

    protected PrintWidgetEscConvert(int dpi, int charWidth, int charHeight, int maxMag) {
        this.dpi = dpi;
        this.charWidth = charWidth;
        this.charHeight = charHeight;
        this.maxMag = maxMag;
    }

    /**
     * Lays out one page on the paper of the output.
     */
    public EscPage convert(PWPage pwPage, PaintPaperInfo paperInfo) {
        R1PrintInfo printInfo = paperInfo.getR1PrintInfo();
        Dimension paperSize = printInfo.getPaperSize();
        EscPage page = new EscPage(dpi, toDots(paperSize.width), toDots(paperSize.height), printInfo.isDynamicPaper());
        convertChildren(pwPage.getChildren(), printInfo.getMarginLeft(), printInfo.getMarginTop(), page);
        return page;
    }

    /**
     * Converts widgets whose boxes are relative to a container at (x, y) lom.
     */
    protected void convertChildren(List<?> children, int x, int y, EscPage page) {
        if (children == null) {
            return;
        }
        for (Object child : children) {
            if (child instanceof AbstractPrintWidget) {
                convertWidget((AbstractPrintWidget) child, x, y, page);
            }
        }
    }

    protected void convertWidget(AbstractPrintWidget widget, int x, int y, EscPage page) {
        Rectangle rect = widget.getRectangle();
        Rectangle box = new Rectangle(x + rect.x, y + rect.y, rect.width, rect.height);
        if (widget instanceof AbstractPWGrid) {
            convertGrid((AbstractPWGrid) widget, box, page);
        } else if (widget instanceof AbstractPrintWidgetText) {
            convertText((AbstractPrintWidgetText) widget, box, page);
        } else if (widget instanceof PWPicture) {
            convertPicture((PWPicture) widget, box, page);
        } else if (widget instanceof PWBarcode) {
            convertBarcode((PWBarcode) widget, box, page);
        } else if (widget instanceof PWLine) {
            convertLine((PWLine) widget, box, page);
        } else {
            // a band, a table tail or a page placed on an economized sheet
            convertChildren(ContainerPainter.getChildren(widget), box.x, box.y, page);
        }
    }

    /**
     * Grid cells sit at their column's position; a merged cell covers its whole block and the
     * cells it merges are skipped. Widgets held in a cell are placed inside the cell.
     */
    protected void convertGrid(AbstractPWGrid grid, Rectangle box, EscPage page) {
        grid.walkOutputCells(box.x, box.y, (cell, cellBox) -> {
            convertText(cell, cellBox, page);
            if (cell.hasChildren()) {
                convertChildren(cell.getChildren(), cellBox.x, cellBox.y, page);
            }
        });
    }

    /**
     * Wraps the text into its box less the padding: lines break at line feeds and where the next
     * character would pass the box width. Lines below the box are dropped, but the first line is
     * always kept. Lines are aligned after the style.
     */
    protected void convertText(AbstractPrintWidgetText widget, Rectangle box, EscPage page) {
        String text = AbstractWidgetPainter.getOutputText(widget);
        if (StringUtils.isBlank(text)) {
            return;
        }
        Style style = StyleAccess.getStyle(widget);
        Rect padding = style.getPadding();
        int left = box.x;
        int top = box.y;
        int right = box.x + box.width;
        int bottom = box.y + box.height;
        if (padding != null) {
            left += padding.getLeft();
            top += padding.getTop();
            right -= padding.getRight();
            bottom -= padding.getBottom();
        }
        int boxX = toDots(left);
        int boxY = toDots(top);
        int boxW = Math.max(0, toDots(right) - boxX);
        int boxH = Math.max(0, toDots(bottom) - boxY);

        int mag = getMagnification(style.getFontSizeF());
        int cellW = charWidth * mag;
        int lineH = charHeight * mag;
        List<String> lines = wrap(text, Math.max(1, boxW / cellW));
        int lineCount = Math.max(1, Math.min(lines.size(), boxH / lineH));
        int textH = lineCount * lineH;

        int y = boxY;
        Styles.VerticalAlignment vAlign = style.getVerticalAlign();
        if (Styles.VerticalAlignment.MIDDLE.equals(vAlign)) {
            y += Math.max(0, (boxH - textH) / 2);
        } else if (Styles.VerticalAlignment.BOTTOM.equals(vAlign)) {
            y += Math.max(0, boxH - textH);
        }
        Styles.HorizontalAlignment hAlign = style.getHorizontalAlign();
        for (int i = 0; i < lineCount; i++) {
            String line = lines.get(i);
            int lineW = EscUtil.cellWidth(line) * cellW;
            int x = boxX;
            if (Styles.HorizontalAlignment.CENTER.equals(hAlign)) {
                x += Math.max(0, (boxW - lineW) / 2);
            } else if (Styles.HorizontalAlignment.RIGHT.equals(hAlign)) {
                x += Math.max(0, boxW - lineW);
            }
            page.add(new EscPage.Text(x, y, line, mag, lineH, style.isBold(), style.isUnderline()));
            y += lineH;
        }
    }

    /**
     * The magnification whose character height comes nearest the font size.
     */
    protected int getMagnification(float fontSizePix) {
        float fontDots = fontSizePix * dpi / SCREEN_DPI;
        int mag = Math.round(fontDots / charHeight);
        return Math.max(1, Math.min(maxMag, mag));
    }

    /**
     * Breaks a text into lines of at most maxCells character cells.
     */
    protected List<String> wrap(String text, int maxCells) {
        List<String> lines = new ArrayList<>(4);
        String normalized = text.replace("\r\n", "\n").replace('\r', '\n');
        for (String paragraph : normalized.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            int cells = 0;
            for (int i = 0; i < paragraph.length(); i++) {
                char c = paragraph.charAt(i);
                int w = EscUtil.isDoubleWidth(c) ? 2 : 1;
                if (cells + w > maxCells && line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                    cells = 0;
                }
                line.append(c);
                cells += w;
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * The picture at its own size (scale type 0, clipped to the box) or fitted to the box keeping
     * its aspect ratio.
     */
    protected void convertPicture(PWPicture picture, Rectangle box, EscPage page) {
        Field field = picture.getOutputValue();
        if (field instanceof TextField && !(field instanceof ImageField)) {
            field = new ImageField(((TextField) field).getValue());
        }
        if (!(field instanceof ImageField)) {
            return;
        }
        ImageField imageField = (ImageField) field;
        BufferedImage source = null;
        try {
            byte[] bytes = imageField.getImageByte();
            if ((bytes == null || bytes.length == 0) && StringUtils.isNotBlank(imageField.getValue())) {
                bytes = ImageUtil.getImageByUrl(imageField.getValue());
            }
            if (bytes != null && bytes.length > 0) {
                source = ImageIO.read(new ByteArrayInputStream(bytes));
            }
        } catch (Exception e) {
            log.warn("读取图片失败", e);
        }
        if (source == null) {
            return;
        }
        int boxW = toDots(box.width);
        int boxH = toDots(box.height);
        int w;
        int h;
        if (picture.getScaleType() == PictureObject.ZOOM_NONE) {
            // pixels of the picture are screen pixels
            int fullW = Math.round(source.getWidth() * dpi / SCREEN_DPI);
            int fullH = Math.round(source.getHeight() * dpi / SCREEN_DPI);
            w = Math.min(boxW, fullW);
            h = Math.min(boxH, fullH);
            if (w > 0 && h > 0) {
                BufferedImage bits = toBits(source, fullW, fullH);
                page.add(new EscPage.Image(toDots(box.x), toDots(box.y), bits.getSubimage(0, 0, w, h)));
            }
            return;
        }
        float ratio = Math.min((float) boxW / source.getWidth(), (float) boxH / source.getHeight());
        w = Math.round(source.getWidth() * ratio);
        h = Math.round(source.getHeight() * ratio);
        if (w <= 0 || h <= 0) {
            return;
        }
        int x = toDots(box.x) + (boxW - w) / 2;
        int y = toDots(box.y) + (boxH - h) / 2;
        page.add(new EscPage.Image(x, y, toBits(source, w, h)));
    }

    /**
     * A QR code is generated square on the shorter side of the box; other barcodes are drawn over
     * the whole box.
     */
    protected void convertBarcode(PWBarcode barcode, Rectangle box, EscPage page) {
        Field outputValue = barcode.getOutputValue();
        if (!(outputValue instanceof MapField)) {
            return;
        }
        Map config = new HashMap(((MapField) outputValue).getValue());
        int w = toDots(box.width);
        int h = toDots(box.height);
        if (w <= 0 || h <= 0) {
            return;
        }
        try {
            if (PWidgetUtil.isQRCode(barcode)) {
                int side = Math.min(w, h);
                config.put("suffix", "png");
                config.put("width", (long) side);
                config.put("height", (long) side);
                if (barcode.getBarcodeObject().isDisableEci()) {
                    config.put("disableEci", true);
                }
                BarcodeFormat format = Enum.valueOf(BarcodeFormat.class, config.get("barcodeType").toString());
                BufferedImage code = QRCodeUtils.generateBarcodePicture(format, config);
                page.add(new EscPage.Image(toDots(box.x) + (w - side) / 2, toDots(box.y) + (h - side) / 2,
                        toBits(code, side, side)));
            } else {
                BufferedImage code = newWhiteImage(w, h);
                Graphics2D g = code.createGraphics();
                try {
                    g.setColor(Color.BLACK);
                    BarcodeUtils.paintBarcode(g, w, h, config);
                } finally {
                    g.dispose();
                }
                page.add(new EscPage.Image(toDots(box.x), toDots(box.y), toBits(code, w, h)));
            }
        } catch (Exception e) {
            log.warn("生成条码失败", e);
        }
    }

    /**
     * A line through the middle of its box: direction "H" runs horizontally with the box height as
     * thickness, any other vertically with its width; at least one dot thick.
     */
    protected void convertLine(PWLine line, Rectangle box, EscPage page) {
        int x = toDots(box.x);
        int y = toDots(box.y);
        int w = toDots(box.width);
        int h = toDots(box.height);
        BufferedImage bits;
        if ("H".equals(line.getDirection())) {
            int thickness = Math.max(1, h);
            if (w <= 0) {
                return;
            }
            bits = newBlackImage(w, thickness);
            y += (h - thickness) / 2;
        } else {
            int thickness = Math.max(1, w);
            if (h <= 0) {
                return;
            }
            bits = newBlackImage(thickness, h);
            x += (w - thickness) / 2;
        }
        page.add(new EscPage.Image(x, y, bits));
    }

    protected int toDots(int lom) {
        return Math.round(lom * dpi / LOM_PER_INCH);
    }

    /**
     * Scales an image to w x h dots and turns it black and white; transparent pixels are white.
     */
    protected BufferedImage toBits(BufferedImage source, int w, int h) {
        BufferedImage scaled = newWhiteImage(w, h);
        Graphics2D g = scaled.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, w, h, null);
        } finally {
            g.dispose();
        }
        BufferedImage bits = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = scaled.getRGB(x, y);
                int grey = (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
                bits.setRGB(x, y, grey < BLACK_THRESHOLD ? 0x000000 : 0xFFFFFF);
            }
        }
        return bits;
    }

    private static BufferedImage newWhiteImage(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    private static BufferedImage newBlackImage(int w, int h) {
        // a binary image starts black
        return new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
    }
}
