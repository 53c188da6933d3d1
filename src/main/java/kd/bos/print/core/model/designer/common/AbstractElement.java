package kd.bos.print.core.model.designer.common;

import java.awt.Rectangle;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.widget.PrintAtPage;

/**
 * Base of every design element: id, control key, position and size in lom, style, and the pages
 * the element prints on. The importer copies these onto the output widget.
 */
public abstract class AbstractElement implements IReportObject {

    private String id;
    // 控件标识，用于取数时的控件排序设置
    private String key;
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Null until set; the widget then keeps its own default style.
     */
    private Style style;
    private PrintAtPage printAtPage = PrintAtPage.Nature;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null for elements that are only imported as part of another one (rows, columns, cells).
     */
    @Override
    public String getType() {
        return null;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * A new rectangle in lom each time, so changing it does not move the element.
     */
    public Rectangle getRectangle() {
        return new Rectangle(x, y, width, height);
    }

    public void setRectangle(Rectangle rect) {
        this.x = rect.x;
        this.y = rect.y;
        this.width = rect.width;
        this.height = rect.height;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * Turns the attributes into the shared style object for them.
     */
    public void setStyleAttribute(StyleAttributes sa) {
        this.style = Styles.getStyle(sa);
    }

    public PrintAtPage getPrintAtPage() {
        return printAtPage;
    }

    public void setPrintAtPage(PrintAtPage printAtPage) {
        this.printAtPage = printAtPage;
    }
}
