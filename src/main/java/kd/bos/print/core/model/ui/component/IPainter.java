package kd.bos.print.core.model.ui.component;

import java.awt.Color;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * A node of a laid-out page (view painter): bounds on the paper in print points, style, layer
 * and, for containers, the painters inside.
 */
public interface IPainter {

    float getX();

    float getY();

    float getWidth();

    float getHeight();

    Style getStyle();

    Color getBackGround();

    int getLayer();

    String getId();

    /**
     * The painters inside this one; null for a leaf.
     */
    List<IPainter> getAllPainter();

    IPainter getParent();
}
