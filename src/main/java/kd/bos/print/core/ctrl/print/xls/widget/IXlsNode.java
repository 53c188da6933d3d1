package kd.bos.print.core.ctrl.print.xls.widget;

import java.awt.Color;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * A node of the sheet layout of one page: bounds on the paper in print points, style and layer.
 */
public interface IXlsNode {

    void setParent(IXlsNode parent);

    IXlsNode getParent();

    void setBounds(float x, float y, float width, float height);

    void setStyle(Style style);

    void setBackGround(Color color);

    void setLayer(int layer);

    void setId(String id);

    /**
     * Adds a node under this one. Every node ends up directly on the paper, which turns the edges
     * of each into grid lines.
     */
    void addNode(IXlsNode node);

    float getX1();

    float getX2();

    float getY1();

    float getY2();
}
