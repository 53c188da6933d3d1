/*
 * Paints a repeating watermark over a page area through Graphics2D: tilted text, an image, or an
 * image combined with text. addWaterMark loads the font, sets color and opacity, stores the
 * density padding in a field, then dispatches on the watermark type. Every painter tiles columns
 * from x = 0 and rows from a fixed start until it passes the page width and height. Text widths
 * come from the font metrics captured during that setup, and the tilted image is built once and
 * kept in cacheImage for later calls on the same instance.
 */
package kd.bos.print.core.ctrl.print.io;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.text.AttributedString;

import javax.imageio.ImageIO;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.watermark.WaterMark;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.print.enums.WatermarkDensity;
import kd.bos.print.core.ctrl.swing.KDFont;
import kd.bos.url.UrlService;

public class ImageWatermarkDrawer extends AbstractWatermarkDrawer {
    private static final Log log = LogFactory.getLog(ImageWatermarkDrawer.class);
    /**
     * 水印之间的横纵间距,类似word间距
     */
    private int density;
    /**
     * 水印旋转角度
     */
    private final static float defAngle = 10;

    /**
     * 换算弧度
     */
    private final static double radian = Math.toRadians(-defAngle);


    /**
     * Holds the row start for even and odd columns; the painters pick an entry by column parity.
     */
    private final static float[] offsetY = {30, 30};

    /**
     * Holds the first rotated image built, which later calls reuse whatever picture the watermark
     * names.
     */
    private BufferedImage cacheImage = null;

    private Font font;

    /**
     * 水印字体度量，用于计算文本宽度
     */
    private FontMetrics fontMetrics;

    /**
     * 插入水印
     *
     * @param graphics2D
     * @param width
     * @param height
     * @param waterMark
     */
    public void addWaterMark(Graphics2D graphics2D, float width, float height, WaterMark waterMark) {
        // A null watermark draws nothing, and null text becomes empty so the split and blank
        // checks further on still work.
        if (waterMark == null) {
            return;
        }
        String wmText = waterMark.getText();
        if (wmText == null){
            wmText = "";
        }
        // Turns the literal sequences backslash-n and slash-n into real line breaks, so text typed
        // as A/nB splits into two lines.
        wmText = wmText.replaceAll("\\\\n", "\n").replaceAll("\\/n", "\n");

        String layoutDirect = ExecuteContext.get().getLayoutDirect();
        // An ar_001 context language selects a different bundled font.
        String fontName = Lang.ar_001.toString().equals(ExecuteContext.get().getLang()) ?
            "Noto Naskh Arabic Regular" : "思源宋体 CN";

        float fontSize = getFontSize(waterMark);
        font = KDFont.loadFontFromJAR(fontName, Font.PLAIN, fontSize);
        // This must run before any painter, because calcTextWidth reads the fontMetrics set here.
        initG2DAttribute(graphics2D, waterMark);

        density = WatermarkDensity.getValueByCode(waterMark.getDensity());
        String type = waterMark.getType();
        // Type "1" with blank text, and any unknown type, draw nothing.
        if ("1".equals(type) && StringUtils.isNotBlank(wmText)) {
            textWatermark(graphics2D, fontSize, wmText, width, height);
        } else if ("2".equals(type)) {
            imgWatermark(graphics2D, waterMark, width, height);
        } else if ("3".equals(type) || "4".equals(type)) {
            mixWatermark(graphics2D, wmText, waterMark, width, height, layoutDirect);
        }
    }

    private int getFontSize(WaterMark waterMark) {
        int fontSize = 12;
        String size = waterMark.getFontSize();
        if (StringUtils.isNotBlank(size)) {
            try {
                // A "px" suffix is stripped, so "14px" gives 14; blank input keeps 12, and
                // unparseable input is logged and falls back to 12.
                size = size.replace("px", "");
                fontSize = Integer.parseInt(size);
            } catch (Exception ignore) {
                log.error("watermark font transfer error：fontSize=%s", size);
                fontSize = 12;
            }
        }

        return fontSize;
    }

    private void initG2DAttribute(Graphics2D graphics2D, WaterMark waterMark) {
        graphics2D.setFont(font);
        fontMetrics = graphics2D.getFontMetrics();
        //水印颜色
        int rgb = 0x333;
        String color = waterMark.getColor();
        if (StringUtils.isNotBlank(color)) {
            // The first character is dropped and the rest is read as hex, so "#ff0000" gives
            // 0xff0000; without a color the default 0x333 applies.
            rgb = Integer.parseInt(color.substring(1), 16);
        }

        float opacity = 0.85f;
        int globalAlpha = waterMark.getGlobalAlpha();
        // An alpha outside 1..100 keeps 0.85, while 50 gives 0.5, applied through SRC_OVER so the
        // page stays visible beneath.
        if (globalAlpha > 0 && globalAlpha <= 100) {
            opacity = (float) globalAlpha / 100;
        }

        graphics2D.setColor(new Color(rgb));//设置颜色,不需要加alpha(透明度)
        graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));//透明度
    }

    /**
     * 文字水印
     *
     * @param graphics2D
     * @param fontSize
     * @param wmText
     */
    private void textWatermark(Graphics2D graphics2D, float fontSize, String wmText, float pageWidth, float pageHeight) {
        String[] splitText = wmText.split("\n");

        // Columns advance by density plus the widest line, and rows by density plus the span
        // between the first and last baselines. For example, three lines at 12 px span 24, so at
        // NORMAL density the rows are 104 apart.
        float yOffset, xLen = getXLen(fontSize, splitText), yLen = (splitText.length - 1) * fontSize;
        String layoutDirect = ExecuteContext.get().getLayoutDirect();
        Tuple<float[],float[]> tuple = getOffsetArr(layoutDirect, fontSize, splitText, xLen, defAngle);
        float[] xOffsetArr = tuple.item1, yOffsetArr = tuple.item2;
        for (float x = 0, sy = 0; x < pageWidth; x = x + density + xLen, sy++) {
            yOffset = sy % 2 == 0 ? offsetY[0] : offsetY[1];
            //循环打印Y轴
            for (float y = yOffset; y < pageHeight; y = y + density + yLen) {
                drawWmText(graphics2D, splitText, x, y, xOffsetArr, yOffsetArr);
            }
        }
    }

    private void drawWmText(Graphics2D graphics2D, String[] splitText, float startX, float startY, float[] xOffsetArr,
            float[] yOffsetArr) {
        // Draws the lines top to bottom, each rotated by the fixed negative tilt through
        // TextAttribute.TRANSFORM and shifted by its x offset. After each line, the baseline moves
        // down by that line's y step.
        float y = startY;
        for (int i = 0; i < splitText.length; i++) {
            String text = splitText[i];
            AttributedString as = new AttributedString(text);
            AffineTransform at = new AffineTransform();
            at.rotate(radian);
            as.addAttribute(TextAttribute.TRANSFORM, at);

            float x = startX + xOffsetArr[i];
            graphics2D.drawString(as.getIterator(), x, y);

            y += yOffsetArr[i];
        }
    }

    /**
     * Sums per-character advance widths from the captured fontMetrics, so the fontSize argument
     * plays no part and an empty string measures 0.
     */
    @Override
    protected float calcTextWidth(String text, float fontSize) {
        float sum = 0.0f;
        for (int i = 0; i < text.length(); i++) {
            sum += (float)fontMetrics.charWidth(text.charAt(i));
        }

        return sum;
    }

    /**
     * 水印的有效长
     *
     * @param fontSize
     * @param splitText
     * @return
     */
    private float getXLen(float fontSize, String[] splitText) {
        // The widest line wins; an all-empty text gives 0, so columns then step by density alone.
        float xLen = 0;
        for (String text : splitText) {
            float textLen = calcTextWidth(text, fontSize);

            if (textLen > xLen) {
                xLen = textLen;
            }
        }
        return xLen;
    }

    /**
     * 图片水印
     *
     * @param graphics2D
     */
    private void imgWatermark(Graphics2D graphics2D, WaterMark waterMark, float pageWidth, float pageHeight) {
        // Nothing is drawn when no image is available; otherwise the image is tiled at integer
        // positions with the same column and row rhythm as text.
        BufferedImage image = transferOri2BufferedImage(waterMark);
        if (image == null) {
            return;
        }

        //图片宽高
        int xLen = image.getWidth(), yLen = image.getHeight();
        try {
            //绘图x轴
            float yOffset;
            for (float x = 0, sy = 0; x < pageWidth; x = x + (float) (density + xLen), sy++) {
                //第偶次的循环角度错开
                yOffset = sy % 2 == 0 ? offsetY[0] : offsetY[1];
                //循环打印Y轴
                for (float y = yOffset; y < pageHeight; y = y + (float) (density + yLen)) {
                    graphics2D.drawImage(image, null, (int) x, (int) y);
                }
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * 获取旋转后的图片
     *
     * @param waterMark
     * @return
     */
    private BufferedImage transferOri2BufferedImage(WaterMark waterMark) {
        // A cached image is returned before the watermark's picture is even looked at.
        if (cacheImage != null) {
            return cacheImage;
        }

        String imgUrl = null;
        // A blank picture path yields null; otherwise the path is appended to the domain context
        // URL and downloaded.
        if (StringUtils.isBlank(imgUrl = waterMark.getPicture())) {
            return null;
        }

        String imageUrl = UrlService.getDomainContextUrl() + imgUrl;

        try (InputStream inputStream = new URL(imageUrl).openStream()) {
            BufferedImage bi = ImageIO.read(inputStream);

            //图片高度限制为22，宽度等比缩放
            int height = bi.getHeight();
            int width = bi.getWidth();
            // Images taller than 22 px are scaled to 22 px high with the aspect ratio kept, so
            // 100×44 becomes 50×22.
            if (height > 22) {
                width = bi.getWidth() * 22 / height;
                height = 22;
            }

            //图片倾斜处理
            double sin = Math.abs(Math.sin(radian)), cos = Math.abs(Math.cos(radian));
            // Sizes the canvas to the bounding box of the rotated image: for 50×22 at 10 degrees
            // that is floor(49.2+3.8)=53 by floor(21.7+8.7)=30.
            int newImageWidth = (int) Math.floor(width * cos + height * sin),
                    newImageHeight = (int) Math.floor(height * cos + width * sin);
            //空心背景
            BufferedImage bufferedImage = new BufferedImage(newImageWidth, newImageHeight,
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bufferedImage.createGraphics();
            //透明度
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
            // Centres the scaled image in the larger canvas, then rotates it about its own centre
            // so its corners stay on the canvas.
            g.translate((newImageWidth - width) / 2, (newImageHeight - height) / 2);
            g.rotate(radian, width / 2, height / 2);
            g.drawImage(bi.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
            g.dispose();

            //缓存起来
            cacheImage = bufferedImage;
            return bufferedImage;
        } catch (Exception e) {
            log.error(e);
            return null;
        }
    }

    /**
     * 混合水印
     *
     * @param wmText
     * @param waterMark
     */
    private void mixWatermark(Graphics2D graphics2D, String wmText, WaterMark waterMark, float pageWidth, float pageHeight, String layoutDirect) {
        try {
            // Uses the loaded font's integer size, and the text height here counts every line,
            // unlike the text-only painter.
            float fontSize = font.getSize();
            String type = waterMark.getType();
            BufferedImage image = transferOri2BufferedImage(waterMark);
            float imgHeight = 0, imgWidth = 0;
            if (image != null) {
                imgHeight = image.getHeight();
                imgWidth = image.getWidth();
            }

            //水印文字的长高
            String[] splitText = wmText.split("\n");
            float textXLen = getXLen(fontSize, splitText), textYLen = splitText.length * fontSize;
            //水印的长宽距离
            float xLen = 0, yLen = 0;
            //三角函数计算
            final double defAngleCos = Math.cos(Math.toRadians(defAngle)), defAngleSin = Math.sin(Math.toRadians(defAngle));

            //文本偏移量
            float textOffsetX = 0, textOffsetY = 0;
            //图像偏移量
            float imageOffsetX = 0;
            //上图、下文
            if ("3".equals(type)) {
                xLen = Math.max(textXLen, imgWidth);

                //rtl时设定图片起始位置
                if ("rtl".equalsIgnoreCase(layoutDirect)) {
                    // Under rtl the image shifts by cos(tilt) times the text width minus the image
                    // width, which moves a narrower image toward the text's right end.
                    imageOffsetX = (float) (textXLen * defAngleCos - imgWidth * defAngleCos);
                }

                // Places the text below the image's cos-scaled height plus the widest line times
                // sin(tilt), with a 5 px gap; the tile height stacks both parts with a 10 px gap.
                textOffsetY = (float) (imgHeight * defAngleCos + textXLen * defAngleSin);
                textOffsetY = textOffsetY + 5;

                yLen = textYLen + imgHeight + 10;
            }

            //图文左右排列
            if ("4".equals(type)) {
                // For the side-by-side layout, the tile width is text plus image plus 10 px. Under
                // rtl the image moves right past the tilted text block and the text drops by the
                // image's cos-scaled height; otherwise the text moves right past the image.
                xLen = textXLen + imgWidth + 10;
                if ("rtl".equalsIgnoreCase(layoutDirect)) {
                    imageOffsetX = (float) (textXLen * defAngleCos + textYLen * defAngleSin);
                    imageOffsetX = imageOffsetX + 5;

                    textOffsetY = (float) (imgHeight * defAngleCos);
                } else {
                    textOffsetX = (float) (imgWidth * defAngleCos + 5);
                }

                yLen = Math.max(textYLen, imgHeight);
            }

            Tuple<float[],float[]> tuple = getOffsetArr(layoutDirect, fontSize, splitText, textXLen, defAngle);
            float[] xOffsetArr = tuple.item1, yOffsetArr = tuple.item2;

            //绘图x轴
            float yOffset;
            for (float x = 0, sy = 0; x < pageWidth; x = x + (float) (density + xLen), sy++) {
                //第偶次的循环角度错开
                yOffset = sy % 2 == 0 ? offsetY[0] : offsetY[1];
                //循环打印Y轴
                for (float y = yOffset; y < pageHeight; y = y + (float) (density + yLen)) {
                    if (image != null) {
                        // The image is drawn one pixel in from the tile origin, and blank text
                        // leaves only the image in each tile.
                        graphics2D.drawImage(image, null, (int) (x + imageOffsetX) + 1, (int) y + 1);
                    }

                    if (StringUtils.isBlank(wmText)) {
                        continue;
                    }

                    //上图、下文
                    if ("3".equals(type)) {
                        drawWmText(graphics2D, splitText, x, y + textOffsetY, xOffsetArr, yOffsetArr);
                    }

                    //图文左右排列
                    if ("4".equals(type)) {
                        drawWmText(graphics2D, splitText, x + textOffsetX, y + textOffsetY, xOffsetArr, yOffsetArr);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while painting is logged, stops the remaining tiles and is not passed to
            // the caller.
            log.error(e);
        }
    }
}
