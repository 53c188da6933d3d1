package kd.bos.print.core.model.designer.common;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

/**
 * A design element that holds child elements, such as a grid cell. Insets are in lom.
 */
public interface IContainer {

    void addChild(IReportObject child);

    void removeChild(IReportObject child);

    boolean isCanAddChild(Point ptAtThis);

    List getChildren();

    int getChildrenCount();

    int getInsetsXLom();

    int getInsetsYLom();

    int getInsetsWidthLom();

    int getInsetsHeightLom();

    /**
     * The inset area in pixels.
     */
    Rectangle getInsetRect(String layoutParm);
}
