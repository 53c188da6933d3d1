package kd.bos.print.core.ctrl.kdf.util.style;

import kd.bos.print.core.ctrl.common.KDToolkit;

/**
 * Unit conversions between lom (0.1 mm, 254 per inch), points (72 per inch) and pixels at the
 * current dpi.
 */
public class StyleUtil {

    /** Lom per inch: an inch is 25.4 mm. */
    public static final double LOM_PER_INCH = 254d;

    /** Points per inch. */
    public static final double PT_PER_INCH = 72d;

    private StyleUtil() {
    }

    /**
     * Pixels at the current dpi to lom, e.g. 96 px at 96 dpi gives 254.
     */
    public static float pixelToLom(long pixel) {
        return (float) (pixel * LOM_PER_INCH / KDToolkit.getCurrentDpi());
    }

    /**
     * Lom to points, e.g. 254 gives 72.
     */
    public static double lomToPt(double lom) {
        return lom * PT_PER_INCH / LOM_PER_INCH;
    }

    /**
     * Points to lom, e.g. 72 gives 254.
     */
    public static double ptToLom(double pt) {
        return pt * LOM_PER_INCH / PT_PER_INCH;
    }
}
