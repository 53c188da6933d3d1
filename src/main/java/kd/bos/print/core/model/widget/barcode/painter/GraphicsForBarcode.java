/*
 * Wraps a Graphics2D as a plain Graphics, so code that takes a Graphics can still draw barcodes at
 * fractional coordinates. The added double-valued scale, translate, fillRect and drawString calls
 * go to the Graphics2D's shape and float methods. All other calls are forwarded unchanged. The
 * wrapper keeps no state of its own, so transform, colour, font and clip live only in the wrapped
 * context. A caller that translates must therefore translate back itself, as paintUpcEanText does
 * in its finally block.
 */
package kd.bos.print.core.model.widget.barcode.painter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

/**
 * A Graphics over a Graphics2D that also draws at double coordinates, so that bars narrower
 * than a pixel or off the pixel grid keep their exact place. Everything else is passed on.
 */
public class GraphicsForBarcode extends Graphics {

    /**
     * The only state; every setting made through this wrapper lands here and is seen by anyone
     * else holding the same Graphics2D.
     */
    private final Graphics2D g;

    /**
     * The context is kept as given, not copied, so dispose() on this wrapper disposes it.
     */
    public GraphicsForBarcode(Graphics2D g) {
        this.g = g;
    }

    /**
     * Composes onto the current transform, so repeated calls multiply together; undoing one needs
     * the reciprocal factors.
     */
    public void scale(double sx, double sy) {
        g.scale(sx, sy);
    }

    /**
     * Shifts by fractional amounts, which the int overload below cannot express.
     */
    public void translate(double tx, double ty) {
        g.translate(tx, ty);
    }

    /**
     * Device units per user unit along x: greater than 1 when drawing into a finer raster.
     */
    public double getDeviceScaleX() {
        // The length of the transformed unit x vector, so a rotation does not hide the scale. For
        // example, a plain 2x scale gives 2, and a 90 degree rotation with no scale gives hypot(0,
        // 1) = 1.
        return Math.hypot(g.getTransform().getScaleX(), g.getTransform().getShearY());
    }

    public void fillRect(double x, double y, double width, double height) {
        // Filled as a shape at the exact double coordinates, so a bar can start between pixels or
        // be narrower than one.
        g.fill(new Rectangle2D.Double(x, y, width, height));
    }

    public void drawString(String str, double x, double y) {
        // Narrowed to float for Graphics2D's float overload; the fraction is kept rather than
        // truncated to an int.
        g.drawString(str, (float) x, (float) y);
    }

    @Override
    public Graphics create() {
        // Wraps a fresh copy of the context, so transforms or colours set on the result leave this
        // one alone; the copy needs its own dispose.
        return new GraphicsForBarcode((Graphics2D) g.create());
    }

    @Override
    public void translate(int x, int y) {
        g.translate(x, y);
    }

    @Override
    public Color getColor() {
        return g.getColor();
    }

    @Override
    public void setColor(Color c) {
        g.setColor(c);
    }

    @Override
    public void setPaintMode() {
        g.setPaintMode();
    }

    @Override
    public void setXORMode(Color c1) {
        g.setXORMode(c1);
    }

    @Override
    public Font getFont() {
        return g.getFont();
    }

    @Override
    public void setFont(Font font) {
        g.setFont(font);
    }

    @Override
    public FontMetrics getFontMetrics(Font f) {
        // Graphics' no-argument getFontMetrics, which the text painters call, passes getFont()
        // here, so the metrics come from the wrapped context's current font.
        return g.getFontMetrics(f);
    }

    @Override
    public Rectangle getClipBounds() {
        return g.getClipBounds();
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        g.clipRect(x, y, width, height);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    @Override
    public Shape getClip() {
        return g.getClip();
    }

    @Override
    public void setClip(Shape clip) {
        g.setClip(clip);
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        g.copyArea(x, y, width, height, dx, dy);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        // The int overload still goes to the Graphics2D's own int fill, so it stays on whole user
        // units.
        g.fillRect(x, y, width, height);
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
        g.clearRect(x, y, width, height);
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        g.drawOval(x, y, width, height);
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        g.fillOval(x, y, width, height);
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        g.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        g.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        g.drawPolyline(xPoints, yPoints, nPoints);
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        g.drawPolygon(xPoints, yPoints, nPoints);
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        g.fillPolygon(xPoints, yPoints, nPoints);
    }

    @Override
    public void drawString(String str, int x, int y) {
        g.drawString(str, x, y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        g.drawString(iterator, x, y);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        return g.drawImage(img, x, y, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        return g.drawImage(img, x, y, width, height, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        return g.drawImage(img, x, y, bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        return g.drawImage(img, x, y, width, height, bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            ImageObserver observer) {
        return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            Color bgcolor, ImageObserver observer) {
        return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
    }

    @Override
    public void dispose() {
        // Releases the wrapped context itself, not only this wrapper.
        g.dispose();
    }
}
