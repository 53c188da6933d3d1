package kd.bos.print.core.model.widget.runner.util;

import kd.bos.print.core.execute.render.common.AdjustHeightInfo;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.process.AdjustWrapProcess;

/**
 * Fits a text into a box whose height may grow up to a limit: the text is wrapped at the box
 * width, and the part below the limit is returned as the remaining text.
 */
public class AdjustHeightUtil {

    private static final AdjustHeightUtil INSTANCE = new AdjustHeightUtil();

    private AdjustHeightUtil() {
    }

    public static AdjustHeightUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The used height includes the param's offsetY, so it is the height of the whole box.
     */
    public AdjustInfo adjustHeight(LineWrapParam param) {
        AdjustHeightInfo info = new AdjustWrapProcess(param).process();
        AdjustInfo adjustInfo = new AdjustInfo();
        adjustInfo.usedText = info.getTextToDraw();
        adjustInfo.remainText = info.getTextRemind();
        adjustInfo.textHeight = info.getTextHeight();
        adjustInfo.usedHeight = info.getUsedHeight() + param.getOffsetY();
        adjustInfo.flexOffset = info.getFlexOffset();
        return adjustInfo;
    }

    public static class AdjustInfo {
        private String usedText;
        private String remainText;
        private float textHeight;
        private int usedHeight;
        private float[] flexOffset;

        /**
         * The text that fits in the box.
         */
        public String getUsedText() {
            return usedText;
        }

        /**
         * The text that does not fit, or null when everything fits.
         */
        public String getRemainText() {
            return remainText;
        }

        public float getTextHeight() {
            return textHeight;
        }

        public int getUsedHeight() {
            return usedHeight;
        }

        public float[] getFlexOffset() {
            return flexOffset;
        }
    }
}
