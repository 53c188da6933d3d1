/*
 * Tiles a watermark across PDF pages: text only, an image fetched from the platform domain only,
 * or text and image stacked or side by side. addWaterMark picks the font, turns typed line-break
 * sequences into real breaks, and reads the density spacing. It then sets fill colour and opacity
 * on the writer's direct content and passes that content to one of three tiling routines. Each
 * routine steps a grid up from y 30 and across from x 0, advancing by density plus the tile size.
 * Text lines go through drawText, and images use one cached Image that is moved to each tile.
 * Font, base font and image stay on the instance across calls, so later pages reuse them.
 */
package kd.bos.print.core.ctrl.print.io;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.watermark.WaterMark;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.print.enums.WatermarkDensity;
import kd.bos.print.core.ctrl.print.util.PdfWaterMarkUtil;
import kd.bos.print.core.utils.PrintTextMultiLangUtil;
import kd.bos.url.UrlService;

public class PdfWatermarkDrawer extends AbstractWatermarkDrawer {

    private static final Log log = LogFactory.getLog(PdfWaterMarkUtil.class);
    /**
     * Gap in points added between tiles on both axes, reloaded from the watermark's density code
     * on every addWaterMark call.
     */
    private int density;
    /**
     * The result of each fetch is stored here, including null, but only a non-null value counts as
     * a hit, so a failed fetch is tried again on the next call.
     */
    private Image cacheImage = null;
    private Font font;
    private BaseFont baseFont;

    /**
     * Builds the picture URL by prefixing the domain context URL to the picture path, then shrinks
     * and re-encodes it through transferOri2Byte and turns it 10 degrees. A decode failure is
     * logged and returns null, which callers treat as no image.
     */
    private Image getImage(WaterMark waterMark) {
        if (cacheImage != null) {
            return cacheImage;
        }
        Image image = null;

        String imgUrl = waterMark.getPicture();
        if (StringUtils.isNotBlank(imgUrl)) {
            String imageUrl = UrlService.getDomainContextUrl() + imgUrl;
            byte[] data = transferOri2Byte(imageUrl);
            if (data != null && data.length > 0) {
                try {
                    image = Image.getInstance(data);
                    image.setRotationDegrees(10);
                    image.scalePercent(100);
                } catch (Exception e) {
                    log.error(e);
                }
            }
        }
        cacheImage = image;
        return image;
    }

    /**
     * 业务侧调用入口
     *
     * @param writer
     * @param document
     * @param font
     * @param waterMark
     * @param layoutDirect
     * @param lang         语言代码
     */
    public void addWaterMark(PdfWriter writer, Document document, Font font, WaterMark waterMark, String layoutDirect,
                             String lang) {
        if (waterMark == null) {
            return;
        }
        if (font != null) {
            this.font = font;
        }
        // On the first call baseFont is null, so both values come from the utility's tuple even
        // when a font was passed. Later calls keep the cached base font, and a passed font then
        // replaces the stored one.
        if (this.font == null || baseFont == null) {
            Tuple<Font, BaseFont> fontTuple = PdfWaterMarkUtil.getFontTuple(waterMark, lang);
            this.font = fontTuple.item1;
            this.baseFont = fontTuple.item2;
        }
        // get pdf page's width and height.
        float pageWidth = document.getPageSize().getWidth();
        float pageHeight = document.getPageSize().getHeight();
        String wmText = waterMark.getText();
        if (wmText == null) {
            wmText = "";
        }
        // The regexes turn the two-character sequences backslash-n and slash-n found in the text
        // into real line breaks, so "A\nB" becomes two lines.
        wmText = wmText.replaceAll("\\\\n", "\n").replaceAll("\\/n", "\n");
        wmText = PrintTextMultiLangUtil.arabicShapingAndBidi(wmText, layoutDirect, true);
        this.density = WatermarkDensity.getValueByCode(waterMark.getDensity());
        String type = waterMark.getType();
        // Type "1" draws text only and is skipped when the text is blank, "2" draws the image
        // only, and "3" and "4" mix both. Any other type draws nothing.
        if ("1".equals(type)) {
            if (StringUtils.isNotBlank(wmText)) {
                textWatermark(getPdfContent(writer, waterMark), wmText, pageWidth, pageHeight, layoutDirect);
            }
        } else if ("2".equals(type)) {
            imgWatermark(getPdfContent(writer, waterMark), waterMark, pageWidth, pageHeight);
        } else if ("3".equals(type) || "4".equals(type)) {
            mixWatermark(getPdfContent(writer, waterMark), wmText, waterMark, pageWidth, pageHeight, layoutDirect);
        }
    }

    /**
     * 默认中文
     *
     * @param writer
     * @param document
     * @param font
     * @param waterMark
     */
    @Deprecated
    public void addWaterMark(PdfWriter writer, Document document, Font font, WaterMark waterMark) {
        addWaterMark(writer, document, font, waterMark, "ltr", Lang.zh_CN.toString());
    }

    private PdfContentByte getPdfContent(PdfWriter writer, WaterMark waterMark) {
        return setColorAndOpacity(writer.getDirectContent(), waterMark);
    }

    /**
     * Colour is parsed as hex after its first character is dropped, so "#FF0000" gives 0xFF0000; a
     * blank colour keeps the default. Opacity is globalAlpha/100 only within 1..100, so 40 gives
     * 0.4, while 0 or 150 fall back to 0.85.
     */
    private PdfContentByte setColorAndOpacity(PdfContentByte pdfContent, WaterMark waterMark) {
        int rgb = 819;
        String color = waterMark.getColor();
        if (StringUtils.isNotBlank(color)) {
            rgb = Integer.parseInt(color.substring(1), 16);
        }
        pdfContent.setColorFill(new Color(rgb));

        PdfGState gs = new PdfGState();
        float opacity = 0.85f;
        int globalAlpha = waterMark.getGlobalAlpha();
        if (globalAlpha > 0 && globalAlpha <= 100) {
            opacity = globalAlpha / 100f;
        }
        gs.setFillOpacity(opacity);
        pdfContent.setGState(gs);

        return pdfContent;
    }

    // 获取文字的水印
    private void textWatermark(PdfContentByte pdfContent, String wmText, float pageWidth, float pageHeight,
                               String layoutDirect) {
        float size = font.getSize();
        String[] splitText = wmText.split("\n");
        float xLen = getXLen(size, splitText);
        // Only the gaps below the first line count: one line gives 0, and three lines at size 12
        // give 24.
        float yLen = (splitText.length - 1) * size;

        // This value is in degrees: showTextAligned takes degrees, and mixWatermark converts the
        // same value with Math.toRadians.
        float radian = 10;
        Tuple<float[], float[]> tuple = getOffsetArr(layoutDirect, size, splitText, xLen, radian);
        float[] xOffsetArr = tuple.item1;
        float[] yOffsetArr = tuple.item2;

        // Rows start 30 points up and columns at 0. With density 100 and a 50-point text width,
        // columns fall at 0, 150, 300 and so on until the page width is passed.
        for (float heigh = 30; heigh < pageHeight; heigh += density + yLen) {
            for (float width = 0; width < pageWidth; width += density + xLen) {
                drawText(pdfContent, radian, splitText, width, heigh, xOffsetArr, yOffsetArr);
            }
        }
    }

    /**
     * The widest line sets the tile width. BaseFont widths are in thousandths of the font size, so
     * a 5000-unit line at size 12 measures 60 points.
     */
    private float getXLen(float size, String[] splitText) {
        float xLen = 0;
        for (String text : splitText) {
            float textLen = (baseFont.getWidth(text) * size) / 1000;
            if (textLen > xLen) {
                xLen = textLen;
            }
        }
        return xLen;
    }

    /**
     * Overrides the parent's hook and measures one string the same way getXLen does.
     */
    @Override
    protected float calcTextWidth(String text, float size) {
        return (baseFont.getWidth(text) * size) / 1000;
    }

    // 获取自定义图片的水印
    private void imgWatermark(PdfContentByte pdfContent, WaterMark waterMark, float pageWidth, float pageHeight) {
        Image image = getImage(waterMark);
        if (image == null) {
            return;
        }
        float xLen = image.getWidth();
        float yLen = image.getHeight();
        try {
            for (float heigh = 30; heigh < pageHeight; heigh += density + yLen) {
                for (float width = 0; width < pageWidth; width += density + xLen) {
                    // The one cached Image object is moved to each tile's position before it is
                    // added.
                    pdfContent.addImage(getWaterMarkImage(image, width, heigh));
                }
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    // 混合水印和自定义图片水印
    private void mixWatermark(PdfContentByte pdfContent, String wmText, WaterMark waterMark, float pageWidth,
                              float pageHeight, String layoutDirect) {
        try {
            float radian = 10;
            String type = waterMark.getType();
            Image image = getImage(waterMark);
            float imageHeight = 0;
            float imageWidth = 0;
            if (image != null) {
                imageHeight = image.getHeight();
                imageWidth = image.getWidth();
            }

            float size = font.getSize();
            String[] splitText = wmText.split("\n");
            float textXLen = getXLen(size, splitText);
            float textYLen = (splitText.length - 1) * size;

            float xLen = 0;
            float yLen = 0;
            double cosDefAngle = Math.cos(Math.toRadians(radian));
            double sinDefAngle = Math.sin(Math.toRadians(radian));
            float imageOffsetX = 0;
            // Type 3 stacks the image over the text: the tile width is the wider of the two, and
            // the height adds a 10-point gap. For right-to-left layout the image shifts by the
            // width difference projected on the 10-degree slope, so text 100 and image 40 shift it
            // by about 59.1.
            if ("3".equals(type)) {
                xLen = Math.max(textXLen, imageWidth);
                if ("rtl".equalsIgnoreCase(layoutDirect)) {
                    imageOffsetX = (float)(textXLen * cosDefAngle - imageWidth * cosDefAngle);
                }
                yLen = textYLen + imageHeight + 10;
            }
            float textOffsetX = imageWidth + 5;
            float textOffsetY = 0f;
            // Type 4 places the two side by side, and the width adds a 10-point gap; the text
            // normally starts 5 points right of the image. For right-to-left layout the image
            // moves past the rotated text instead, the text starts at the tile origin, and it
            // drops by textXLen times sin 10° to follow the slope.
            if ("4".equals(type)) {
                xLen = textXLen + imageWidth + 10;
                if ("rtl".equalsIgnoreCase(layoutDirect)) {
                    imageOffsetX = (float)(textXLen * cosDefAngle + textYLen * sinDefAngle) + 5;
                    textOffsetX = 0;
                    textOffsetY = (float)(textXLen * sinDefAngle);
                }
                yLen = Math.max(textYLen, imageHeight);
            }

            Tuple<float[], float[]> tuple = getOffsetArr(layoutDirect, size, splitText, textXLen, radian);
            float[] xOffsetArr = tuple.item1;
            float[] yOffsetArr = tuple.item2;

            for (float heigh = 30; heigh < pageHeight; heigh += density + yLen) {
                for (float width = 0; width < pageWidth; width += density + xLen) {
                    if (image != null) {
                        Image newImg = getWaterMarkImage(image, width + imageOffsetX, heigh);
                        pdfContent.addImage(newImg);
                    }
                    if (!StringUtils.isBlank(wmText)) {
                        if ("3".equals(type)) {
                            // The text baseline sits imageHeight plus 5 below the image's
                            // position, so the text block falls under the picture.
                            drawText(pdfContent, radian, splitText, width, heigh - imageHeight - 5, xOffsetArr,
                                yOffsetArr);
                        }

                        if ("4".equals(type)) {
                            drawText(pdfContent, radian, splitText, width + textOffsetX,
                                heigh + imageHeight - textOffsetY, xOffsetArr, yOffsetArr);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Draws each line at startX plus its x offset. y steps down by that line's y offset between
     * lines but not after the last, so both arrays need at least as many entries as there are
     * lines.
     */
    private void drawText(PdfContentByte pdfContent, float radian, String[] splitText, float startX, float startY,
                          float[] xOffsetArr, float[] yOffsetArr) {
        float y = startY;
        for (int i = 0; i < splitText.length; i++) {
            float x = startX + xOffsetArr[i];
            String text = splitText[i];
            ColumnText.showTextAligned(pdfContent, Element.ALIGN_LEFT, new Phrase(text, this.font), x, y, radian);
            if (i + 1 < splitText.length) {
                y -= yOffsetArr[i];
            }
        }
    }

    /**
     * Changes and returns the Image it is given instead of a new one, so every tile shares one
     * object.
     */
    private Image getWaterMarkImage(Image waterMarkImage, float xPosition, float yPosition) {
        waterMarkImage.setAbsolutePosition(xPosition, yPosition);
        waterMarkImage.scalePercent(100f);
        return waterMarkImage;
    }

    /**
     * Images taller than 22 pixels are scaled to height 22 with the aspect ratio kept, so 100×44
     * becomes 50×22, then re-encoded as PNG. SRC compositing keeps the source alpha. Any failure,
     * including a stream ImageIO cannot decode, is logged and returns null.
     */
    private byte[] transferOri2Byte(String url) {
        byte[] data = null;
        try (InputStream is = new URL(url).openStream()) {
            try (ByteArrayOutputStream barrOut = new ByteArrayOutputStream()) {
                BufferedImage bi = ImageIO.read(is);
                int height = bi.getHeight();
                int width = bi.getWidth();
                if (height > 22) {
                    width = bi.getWidth() * 22 / height;
                    height = 22;
                }

                BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = bufferedImage.createGraphics();
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
                g.drawImage(bi.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH), 0, 0,
                    null);
                g.dispose();
                ImageIO.write(bufferedImage, "png", barrOut);
                data = barrOut.toByteArray();
            }
        } catch (Exception e) {
            log.error(e);
        }
        return data;
    }
}
