/*
 * Turns a text value into a ZXing barcode bitmap, either returned as a BufferedImage or written to
 * a stream. Both generateBarcodePicture overloads first run checkConfigData, which fills defaults
 * into the caller's config map in place. They then read content, size and error-correction level
 * from that map, build the encode hints and call MultiFormatWriter. toBufferedImage converts the
 * resulting BitMatrix into black and white pixels, trimming the white border around the symbol
 * when it can. The map must be mutable and must hold height and width entries, since both are
 * parsed through toString.
 */
package kd.bos.print.core.model.widget.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 条码生成类
 **/

public class QRCodeUtils {

    /**
     * Keys read from and written back to the config map; the errorCorrectionLevel and disableEci
     * keys are used as literals inside the methods.
     */
    private static final String BARCODE = "barcode";

    private static final String SUFFIX = "suffix";

    private static final String HEIGHT = "height";

    private static final String WIDTH = "width";

    private static final Log logger = LogFactory.getLog(QRCodeUtils.class);

    /**
     * 二维码颜色
     */

    private static final int FRONT = 0xFF000000;
    /**
     * 背景色
     */
    private static final int BACK = 0xFFFFFFFF;

    /**
     * A zero quiet zone is requested from the writer, and toBufferedImage also crops any white
     * border left in the matrix.
     */
    private static final int MARGIN = 0;

    /**
     * Defaults applied by checkConfigData: empty content becomes this sample text, an empty suffix
     * becomes png, and a zero height or width becomes 20.
     */
    private static final String DEFAULT_CODE = "example";

    private static final String DEFAULT_SUFFIX = "png";

    private static final int DEFAULT_HEIGHT = 20;

    private static final int DEFAULT_WIDTH = 20;

    private QRCodeUtils() {
        throw new IllegalStateException("Utility class");
    }


    /**
     * Returns the encoded image, or null when encoding throws WriterException, because the null
     * matrix passes straight through toBufferedImage. As a side effect, config keeps the defaulted
     * values.
     */
    public static BufferedImage generateBarcodePicture(BarcodeFormat type, Map<String, Object> config) throws KDException {
        checkConfigData(config);
        String barcode = (String) config.get(BARCODE);
        String suffix = (String) config.get(SUFFIX);
        // Parsing cannot fail here, because checkConfigData has already parsed these entries and
        // stored them back as Integer values.
        int height = Integer.parseInt(config.get(HEIGHT).toString());
        int width = Integer.parseInt(config.get(WIDTH).toString());
        // 容错级别
        Object level = config.get("errorCorrectionLevel");
        // A missing or empty level defaults to L for every format except PDF_417, which gets auto.
        // For example, a QR_CODE with no level is encoded at L, while PDF_417 is encoded with no
        // ERROR_CORRECTION hint at all.
        if (ObjectUtils.isEmpty(level)) {
            if (!"PDF_417".equalsIgnoreCase(type.name())) {
                level = "L";
            } else {
                level = "auto";
            }
        }
        Map<EncodeHintType, Object> hints = new HashMap<>(4);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8"); //设置编码
        hints.put(EncodeHintType.MARGIN, MARGIN);   //设置边界
        // The value auto, in any letter case, means the hint is left out. Any other value is
        // handed to ZXing unchanged, so it must be a form that the chosen writer accepts.
        if (!"auto".equalsIgnoreCase(level.toString())) {
            hints.put(EncodeHintType.ERROR_CORRECTION, level);
        }

        BitMatrix bitMatrix = null;
        try {
            // A failure is only logged; bitMatrix stays null and the method then returns null.
            bitMatrix = new MultiFormatWriter().encode(barcode, type, width, height, hints);
        } catch (WriterException e) {
            logger.warn("bitMatrix encode fail!");
        }
        BufferedImage img = toBufferedImage(bitMatrix);
        return img;
    }

    /**
     * Same encoding as above, but the image is written to os in the format named by suffix; if
     * encoding fails, nothing is written. The stream is not closed here, so the caller still owns
     * it.
     */
    public static void generateBarcodePicture(OutputStream os, BarcodeFormat type, Map<String, Object> config) throws KDException {
        checkConfigData(config);
        String barcode = (String) config.get(BARCODE);
        String suffix = (String) config.get(SUFFIX);
        int height = Integer.parseInt(config.get(HEIGHT).toString());
        int width = Integer.parseInt(config.get(WIDTH).toString());
        // 容错级别
        Object level = config.get("errorCorrectionLevel");
        if (ObjectUtils.isEmpty(level)) {
            if (!"PDF_417".equalsIgnoreCase(type.name())) {
                level = "L";
            } else {
                level = "auto";
            }
        }
        Map<EncodeHintType, Object> hints = new HashMap<>(4);
        // Only a value whose string form is exactly true, such as the text true or Boolean.TRUE,
        // drops the UTF-8 character-set hint. Anything else, including null, keeps the hint.
        if (!"true".equals(String.valueOf(config.get("disableEci")))) {
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8"); //设置编码
        }
        hints.put(EncodeHintType.MARGIN, MARGIN);   //设置边界
        if (!"auto".equalsIgnoreCase(level.toString())) {
            hints.put(EncodeHintType.ERROR_CORRECTION, level);
        }
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = new MultiFormatWriter().encode(barcode, type, width, height, hints);
        } catch (WriterException e) {
            logger.warn("bitMatrix encode fail!");
            // Returning here leaves os untouched, and the log entry is the only sign that nothing
            // was written.
            return;
        }
        BufferedImage img = toBufferedImage(bitMatrix);
        try {
            // suffix names the ImageIO output format, which is png by default. A write failure is
            // logged rather than rethrown.
            ImageIO.write(img, suffix, os);
        } catch (IOException e) {
            logger.error("ImageIO write fail!");
        } finally {
            if (img != null) {
                img.getGraphics().dispose();
            }
        }
    }

    /**
     * Crops to the enclosing rectangle {left, top, width, height} and maps each pixel (i, j) to
     * module (i + left, j + top). For example, rec {2, 3, 20, 20} gives a 20x20 image. Any
     * exception in the crop falls back to the full matrix. A null matrix gives null.
     */
    public static BufferedImage toBufferedImage(BitMatrix matrix) {
        if (matrix == null) {
            return null;
        }
        BufferedImage image = null;
        try {
            // ZXing returns null here when no module is set, and the exception this causes sends
            // control to the fallback below.
            int[] rec = matrix.getEnclosingRectangle();
            int resWidth = rec[2];
            int resHeight = rec[3];

            image = new BufferedImage(resWidth, resHeight, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < resWidth; i++) {
                for (int j = 0; j < resHeight; j++) {
                    if (matrix.get(i + rec[0], j + rec[1])) {
                        image.setRGB(i, j, FRONT);
                    } else {
                        image.setRGB(i, j, BACK);
                    }
                }
            }
        } catch (Exception e) {
            // 二维码去白边出现异常，则按完整矩阵生成图片
            logger.warn("二维码去白边异常" + e.getMessage() + Arrays.toString(e.getStackTrace()));
            // The fallback keeps the whole matrix at full size, white border included.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? FRONT : BACK);
                }
            }
        }
        return image;
    }


    /**
     * Normalises config in place so that both overloads can read content and suffix without null
     * checks. Height and width are rewritten as Integer values; for example, a string 0 becomes 20
     * and 35 stays 35.
     */
    private static void checkConfigData(Map<String, Object> config) {
        // 生成条码的内容
        String barcode = (String) config.get(BARCODE);
        if (StringUtils.isEmpty(barcode)) {
            config.put(BARCODE, DEFAULT_CODE);
        }
        // 生成条码图片的格式
        String suffix = (String) config.get(SUFFIX);
        if (StringUtils.isEmpty(suffix)) {
            config.put(SUFFIX, DEFAULT_SUFFIX);
        }
        // 条码图片高度
        int height = Integer.parseInt(config.get(HEIGHT).toString());
        config.put(HEIGHT, height == 0 ? DEFAULT_HEIGHT : height);
        // 条码图片宽度
        int width = Integer.parseInt(config.get(WIDTH).toString());
        config.put(WIDTH, width == 0 ? DEFAULT_WIDTH : width);
    }


}
