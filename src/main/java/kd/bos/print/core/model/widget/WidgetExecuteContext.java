package kd.bos.print.core.model.widget;

import java.io.Serializable;

/**
 * Run-time state of one widget while it executes: the container it sits in and the height still
 * available to it.
 */
public class WidgetExecuteContext implements Serializable {

    private int containerWidth;
    private int containerHeight;
    private int maxHeightToAdjust;

    public int getContainerWidth() {
        return containerWidth;
    }

    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    public int getContainerHeight() {
        return containerHeight;
    }

    public void setContainerHeight(int containerHeight) {
        this.containerHeight = containerHeight;
    }

    public int getMaxHeightToAdjust() {
        return maxHeightToAdjust;
    }

    public void setMaxHeightToAdjust(int maxHeightToAdjust) {
        this.maxHeightToAdjust = maxHeightToAdjust;
    }
}
