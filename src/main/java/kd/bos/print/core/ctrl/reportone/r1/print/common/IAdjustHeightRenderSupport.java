package kd.bos.print.core.ctrl.reportone.r1.print.common;

/**
 * A target whose text may be drawn by the adjust-height renderer, which wraps the text and
 * grows the height.
 */
public interface IAdjustHeightRenderSupport {

    boolean isUseAdjustHeightRender();

    /**
     * The line wrap rule code: 0 auto wrap, 1 forced wrap, 3 no wrap. Auto wrap unless the
     * target says otherwise.
     */
    default int getLineWrapRule() {
        return 0;
    }
}
