package kd.bos.print.core.model.widget;

import java.awt.Rectangle;
import java.io.Serializable;

import kd.bos.print.core.model.widget.runner.IRunner;

/**
 * Contract of an output widget: its box, page, sizing limits, execute context and runner.
 */
public interface IPrintWidget extends Serializable {

    IPrintWidget copy();

    /**
     * The runner comes back already given this widget.
     */
    IRunner getRunner();

    Rectangle getRectangle();

    boolean isCanvasWidget();

    void setPageIndex(int pageIndex);

    void setMaxHeightToAdjust(int maxHeight);

    void setContainerHeight(int containerHeight);

    void setContainerWidth(int containerWidth);

    WidgetExecuteContext getContext();
}
