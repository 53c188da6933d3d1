package kd.bos.print.core.ctrl.common;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Screen facts of the server used for layout: the dpi that pixels and font sizes refer to.
 */
public class KDToolkit {

    /** Dpi assumed when there is no screen (headless server). */
    public static final int DEFAULT_DPI = 96;

    private KDToolkit() {
    }

    /**
     * The screen resolution, or 96 on a headless server.
     */
    public static int getCurrentDpi() {
        if (GraphicsEnvironment.isHeadless()) {
            return DEFAULT_DPI;
        }
        try {
            return Toolkit.getDefaultToolkit().getScreenResolution();
        } catch (RuntimeException e) {
            return DEFAULT_DPI;
        }
    }
}
