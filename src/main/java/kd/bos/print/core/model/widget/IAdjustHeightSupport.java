package kd.bos.print.core.model.widget;

/**
 * A widget whose height may grow to fit its content, and whose content may continue on the next
 * page.
 */
public interface IAdjustHeightSupport {

    void setAdjustHeight(boolean isAdjustHeight);

    boolean isAdjustHeight();

    void setMaxHeightToAdjust(int maxHeight);

    int getMaxHeightToAdjust();

    void setRemainContent(boolean isRemain);

    boolean isRemainContent();
}
