/*
 * Keeps the position, size, look, layer, id and parent shared by the view painters as plain fields
 * that subclasses fill. Position and size are set together and read one at a time. A container
 * links its children back to itself by setting their parent.
 */
package kd.bos.print.core.model.ui.component;

import java.awt.Color;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * Common state of the view painters.
 */
public abstract class AbstractPainter implements IPainter {

    private float x;
    private float y;
    private float width;
    private float height;
    private Style style;
    private Color backGround;
    /**
     * 0 until setLayer is called.
     */
    private int layer;
    private String id;
    /**
     * Canvas.addPainter sets this, so a painter placed in a canvas points back to it; null for a
     * painter that was never added.
     */
    private IPainter parent;

    /**
     * The only setter for position and size, so moving a painter needs all four values.
     */
    public void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    @Override
    public Color getBackGround() {
        return backGround;
    }

    public void setBackGround(Color backGround) {
        this.backGround = backGround;
    }

    @Override
    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public IPainter getParent() {
        return parent;
    }

    public void setParent(IPainter parent) {
        this.parent = parent;
    }

    /**
     * Leaves answer null. Canvas overrides this to return its live list of child painters.
     */
    @Override
    public List<IPainter> getAllPainter() {
        return null;
    }
}
