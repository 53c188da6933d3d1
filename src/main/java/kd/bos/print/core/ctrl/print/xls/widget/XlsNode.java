package kd.bos.print.core.ctrl.print.xls.widget;

import java.awt.Color;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.print.xls.output.StyleHelper;

/**
 * Common state of the sheet layout nodes. A node added under a node that is not the paper is
 * passed up to its parent, so all nodes of a page sit directly on the paper.
 */
public abstract class XlsNode implements IXlsNode {

    private IXlsNode parent;
    private float x;
    private float y;
    private float width;
    private float height;
    private Style style;
    private Color backGround;
    private int layer;
    private String id;

    @Override
    public void setParent(IXlsNode parent) {
        this.parent = parent;
    }

    @Override
    public IXlsNode getParent() {
        return parent;
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void setStyle(Style style) {
        this.style = style;
    }

    public Style getStyle() {
        return style;
    }

    /**
     * The key the workbook style is cached under; null without a style.
     */
    public String getStyleKey() {
        return style == null ? null : StyleHelper.getKey(style);
    }

    @Override
    public void setBackGround(Color backGround) {
        this.backGround = backGround;
    }

    @Override
    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getLayer() {
        return layer;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public void addNode(IXlsNode node) {
        if (parent != null) {
            parent.addNode(node);
        }
    }

    @Override
    public float getX1() {
        return x;
    }

    @Override
    public float getX2() {
        return x + width;
    }

    @Override
    public float getY1() {
        return y;
    }

    @Override
    public float getY2() {
        return y + height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
