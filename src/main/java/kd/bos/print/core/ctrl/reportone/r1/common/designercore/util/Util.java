package kd.bos.print.core.ctrl.reportone.r1.common.designercore.util;

import java.awt.Rectangle;

import kd.bos.print.core.ctrl.common.KDToolkit;

/**
 * Unit conversions of the designer. A lom is 1/254.3 inch (about 0.1 mm), a pound is a point
 * (1/72 inch); pixels are at the current dpi.
 */
public class Util {

    private static final double LOM_PER_INCH = 254.3;
    private static final double POINT_PER_INCH = 72.0;

    private Util() {
    }

    /**
     * Converts the rectangle from lom to pixels in place, rounding to the nearest pixel.
     */
    public static void lom2Pixel(Rectangle rect) {
        double dpi = KDToolkit.getCurrentDpi();
        rect.setBounds((int) Math.round(rect.x * dpi / LOM_PER_INCH),
                (int) Math.round(rect.y * dpi / LOM_PER_INCH),
                (int) Math.round(rect.width * dpi / LOM_PER_INCH),
                (int) Math.round(rect.height * dpi / LOM_PER_INCH));
    }

    /**
     * Points to pixels, rounded to the nearest pixel: 12 pt at 96 dpi gives 16.
     */
    public static int pound2Pixel(int pound) {
        return (int) Math.round(pound * KDToolkit.getCurrentDpi() / POINT_PER_INCH);
    }
}
