package kd.bos.print.core.model.widget.runner.util;

import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.execute.render.common.AdjustHeightInfo;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.process.AdjustWrapProcess;

/**
 * Fits a text into a box whose height may grow up to a limit: the text is wrapped at the box
 * width, and the part below the limit is returned as the remaining text.
 */
public class AdjustHeightUtil {

    private static final double LOM_PER_INCH = 254d;
    private static final AdjustHeightUtil INSTANCE = new AdjustHeightUtil();

    private AdjustHeightUtil() {
    }

    public static AdjustHeightUtil getInstance() {
        return INSTANCE;
    }

    /**
     * adjustHeight for a param sized in pixels, as the text is drawn. The used height includes the
     * param's offsetY, so it is the height of the whole box.
     */
    public AdjustInfo adjustHeightPixel(LineWrapParam param) {
        AdjustHeightInfo info = new AdjustWrapProcess(param).process();
        AdjustInfo adjustInfo = new AdjustInfo();
        adjustInfo.usedText = info.getTextToDraw();
        adjustInfo.remainText = info.getTextRemind();
        adjustInfo.textHeight = info.getTextHeight();
        adjustInfo.usedHeight = info.getUsedHeight() + param.getOffsetY();
        adjustInfo.flexOffset = info.getFlexOffset();
        return adjustInfo;
    }

    /**
     * For a param sized in lom, as the runners lay out: the text is measured in pixels like it is
     * drawn, and the heights come back in lom.
     */
    public AdjustInfo adjustHeight(LineWrapParam lom) {
        AdjustInfo adjustInfo = adjustHeightPixel(new LineWrapParam.Builder(lom.getText(), lom.getRule())
                .style(lom.getStyle()).wordFlex(lom.isWordFlex()).minW(toPixel(lom.getMinW()))
                .maxW(toPixel(lom.getMaxW())).minH(toPixel(lom.getMinH())).maxH(toPixel(lom.getMaxH()))
                .offsetY(toPixel(lom.getOffsetY())).build());
        adjustInfo.textHeight = (float) Math.ceil(adjustInfo.textHeight * LOM_PER_INCH / KDToolkit.getCurrentDpi());
        adjustInfo.usedHeight = (int) Math.ceil(adjustInfo.usedHeight * LOM_PER_INCH / KDToolkit.getCurrentDpi());
        return adjustInfo;
    }

    private static int toPixel(int lom) {
        return (int) (lom * KDToolkit.getCurrentDpi() / LOM_PER_INCH);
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
