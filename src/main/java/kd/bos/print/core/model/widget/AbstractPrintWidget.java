package kd.bos.print.core.model.widget;

import java.awt.Color;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;

import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.runner.IRunner;

/**
 * Base of every output widget: identity, box, page placement, flags, style, output value and the
 * runner that executes it. copy() builds a new instance of the same class through its no-argument
 * constructor and sets the base settings; subclasses add their own. The output value, the runner
 * and the execute context are not carried over.
 */
public abstract class AbstractPrintWidget implements IPrintWidget {

    private String id;
    private String type;
    private String key;
    private Rectangle rectangle;
    private int pageIndex;
    private PrintAtPage printAtPage = PrintAtPage.Nature;
    private Boolean canvasWidget = Boolean.FALSE;
    private boolean hide;
    private boolean hideMove;
    private boolean printable = true;
    private boolean vFill;
    private Style style;
    private Field outputValue;
    private int containerWidth;
    private int containerHeight;
    private int maxHeightToAdjust;

    /**
     * Run-time state; grids keep a GridExecuteContext here.
     */
    protected transient WidgetExecuteContext _executeContext;

    /**
     * Created on the first getRunner() call and kept, so state a runner holds across calls stays
     * with this widget.
     */
    protected transient IRunner runner;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Never null: a widget without a box gets an empty one, which callers then change in place.
     */
    @Override
    public Rectangle getRectangle() {
        if (rectangle == null) {
            rectangle = new Rectangle();
        }
        return rectangle;
    }

    public void setRectangle(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public PrintAtPage getPrintAtPage() {
        return printAtPage;
    }

    public void setPrintAtPage(PrintAtPage printAtPage) {
        this.printAtPage = printAtPage;
    }

    /**
     * True for widgets laid out directly on the page canvas; widgets inside cells or containers
     * are not, so they are neither positioned nor cached on their own.
     */
    public boolean isCanvasWidget() {
        return canvasWidget != null && canvasWidget;
    }

    public void setCanvasWidget(Boolean canvasWidget) {
        this.canvasWidget = canvasWidget;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isHideMove() {
        return hideMove;
    }

    public void setHideMove(boolean hideMove) {
        this.hideMove = hideMove;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public void setVFill(boolean vFill) {
        this.vFill = vFill;
    }

    /**
     * A widget that was never given a style uses the default style.
     */
    public Style getStyle() {
        if (style == null) {
            style = Styles.getStyle(Styles.getDefaultSA());
        }
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * Changes one style attribute, named by its StyleKey key, on a copy of the current style and
     * puts the resulting shared style in place.
     */
    public void setProperty(String key, Object value) {
        StyleKey styleKey = StyleKey.from(key);
        if (styleKey == null) {
            return;
        }
        // The number format is a widget setting, not a style attribute.
        if (styleKey == StyleKey.FORMAT) {
            if (this instanceof PWText) {
                ((PWText) this).setFormat(value == null ? null : value.toString());
            }
            return;
        }
        StyleAttributes sa = getStyle().getNewAttribute();
        applyStyle(sa, styleKey, value);
        setStyle(Styles.getStyle(sa));
    }

    /**
     * Values come as objects of the attribute's own type or as their xml text: colours as Color
     * or "#RRGGBB", border widths as a LineStyle or a pixel width, border styles as a PenStyle or
     * its name ("solid", "dashed", "dotted"), padding as a Rect, one number for all sides, or
     * "top,right,bottom,left". The horizontal and vertical border keys set top and bottom, or
     * left and right, together.
     */
    private static void applyStyle(StyleAttributes sa, StyleKey styleKey, Object value) {
        switch (styleKey) {
            case FONT_NAME:
                sa.setFontName(value == null ? null : value.toString());
                break;
            case FONT_SIZE:
                sa.setFontSize(toFloat(value));
                break;
            case FONT_COLOR:
                sa.setFontColor(toColor(value));
                break;
            case FONT_BOLD:
                sa.setBold(toBoolean(value));
                break;
            case FONT_ITALIC:
                sa.setItalic(toBoolean(value));
                break;
            case FONT_UNDERLINE:
                sa.setUnderline(toBoolean(value));
                break;
            case FONT_STRIKETHROUGH:
                sa.setStrikeThrough(toBoolean(value));
                break;
            case BACKGROUND:
                sa.setBackground(toColor(value));
                break;
            case HORIZONTAL_ALIGN:
                sa.setHorizontalAlign(toHorizontalAlign(value));
                break;
            case VERTICAL_ALIGN:
                sa.setVerticalAlign(toVerticalAlign(value));
                break;
            case TEXT_WRAP:
                sa.setWrapText(toBoolean(value));
                break;
            case TEXT_SHRINK:
                sa.setShrinkText(toBoolean(value));
                break;
            case ROTATION:
                sa.setRotation((int) toFloat(value));
                break;
            case LINE_SPACE:
                // The spacing type decides which of the two is used.
                sa.setLineSpaceB(toFloat(value));
                sa.setLinespacing(toFloat(value));
                break;
            case LINE_SPACE_TYPE:
                sa.setLineSpacingType((int) toFloat(value));
                break;
            case WORD_SPACE:
                sa.setWordspacing(toFloat(value));
                break;
            case PADDING:
                sa.setPadding(toRect(value));
                break;
            case BORDER_LEFT_WIDTH:
                sa.setBorderLineStyle(Styles.Position.LEFT, toLineStyle(value));
                break;
            case BORDER_RIGHT_WIDTH:
                sa.setBorderLineStyle(Styles.Position.RIGHT, toLineStyle(value));
                break;
            case BORDER_TOP_WIDTH:
                sa.setBorderLineStyle(Styles.Position.TOP, toLineStyle(value));
                break;
            case BORDER_BOTTOM_WIDTH:
                sa.setBorderLineStyle(Styles.Position.BOTTOM, toLineStyle(value));
                break;
            case BORDER_HORIZONTAL_WIDTH:
                sa.setBorderLineStyle(Styles.Position.TOP, toLineStyle(value));
                sa.setBorderLineStyle(Styles.Position.BOTTOM, toLineStyle(value));
                break;
            case BORDER_VERTICAL_WIDTH:
                sa.setBorderLineStyle(Styles.Position.LEFT, toLineStyle(value));
                sa.setBorderLineStyle(Styles.Position.RIGHT, toLineStyle(value));
                break;
            case BORDER_LEFT_STYLE:
                sa.setBorderPenStyle(Styles.Position.LEFT, toPenStyle(value));
                break;
            case BORDER_RIGHT_STYLE:
                sa.setBorderPenStyle(Styles.Position.RIGHT, toPenStyle(value));
                break;
            case BORDER_TOP_STYLE:
                sa.setBorderPenStyle(Styles.Position.TOP, toPenStyle(value));
                break;
            case BORDER_BOTTOM_STYLE:
                sa.setBorderPenStyle(Styles.Position.BOTTOM, toPenStyle(value));
                break;
            case BORDER_HORIZONTAL_STYLE:
                sa.setBorderPenStyle(Styles.Position.TOP, toPenStyle(value));
                sa.setBorderPenStyle(Styles.Position.BOTTOM, toPenStyle(value));
                break;
            case BORDER_VERTICAL_STYLE:
                sa.setBorderPenStyle(Styles.Position.LEFT, toPenStyle(value));
                sa.setBorderPenStyle(Styles.Position.RIGHT, toPenStyle(value));
                break;
            case BORDER_LEFT_COLOR:
                sa.setBorderColor(Styles.Position.LEFT, toColor(value));
                break;
            case BORDER_RIGHT_COLOR:
                sa.setBorderColor(Styles.Position.RIGHT, toColor(value));
                break;
            case BORDER_TOP_COLOR:
                sa.setBorderColor(Styles.Position.TOP, toColor(value));
                break;
            case BORDER_BOTTOM_COLOR:
                sa.setBorderColor(Styles.Position.BOTTOM, toColor(value));
                break;
            case BORDER_HORIZONTAL_COLOR:
                sa.setBorderColor(Styles.Position.TOP, toColor(value));
                sa.setBorderColor(Styles.Position.BOTTOM, toColor(value));
                break;
            case BORDER_VERTICAL_COLOR:
                sa.setBorderColor(Styles.Position.LEFT, toColor(value));
                sa.setBorderColor(Styles.Position.RIGHT, toColor(value));
                break;
            default:
                break;
        }
    }

    private static float toFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return Float.parseFloat(value.toString().trim());
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    private static Color toColor(Object value) {
        if (value == null || value instanceof Color) {
            return (Color) value;
        }
        return Color.decode(value.toString().trim());
    }

    private static Styles.HorizontalAlignment toHorizontalAlign(Object value) {
        if (value == null || value instanceof Styles.HorizontalAlignment) {
            return (Styles.HorizontalAlignment) value;
        }
        for (Styles.HorizontalAlignment align : Styles.HorizontalAlignment.values()) {
            if (align.getValue().equalsIgnoreCase(value.toString().trim())) {
                return align;
            }
        }
        return null;
    }

    private static Styles.VerticalAlignment toVerticalAlign(Object value) {
        if (value == null || value instanceof Styles.VerticalAlignment) {
            return (Styles.VerticalAlignment) value;
        }
        for (Styles.VerticalAlignment align : Styles.VerticalAlignment.values()) {
            if (align.getValue().equalsIgnoreCase(value.toString().trim())) {
                return align;
            }
        }
        return null;
    }

    /**
     * A width gives the first line style that is that many pixels wide; 0 or an unknown width
     * gives no line.
     */
    private static LineStyle toLineStyle(Object value) {
        if (value instanceof LineStyle) {
            return (LineStyle) value;
        }
        int width = (int) toFloat(value);
        for (LineStyle lineStyle : LineStyle.values()) {
            if (lineStyle != LineStyle.SINGLE_LINE_HALF && lineStyle.getWidth() == width) {
                return lineStyle;
            }
        }
        return LineStyle.NULL_LINE;
    }

    private static PenStyle toPenStyle(Object value) {
        if (value == null || value instanceof PenStyle) {
            return (PenStyle) value;
        }
        String name = value.toString().trim();
        if (PenStyle.PS_DASH.getName().equalsIgnoreCase(name)) {
            return PenStyle.PS_DASH;
        }
        if (PenStyle.PS_DOT.getName().equalsIgnoreCase(name)) {
            return PenStyle.PS_DOT;
        }
        return PenStyle.PS_SOLID;
    }

    private static Rect toRect(Object value) {
        if (value == null || value instanceof Rect) {
            return (Rect) value;
        }
        if (value instanceof Number) {
            int side = ((Number) value).intValue();
            return new Rect(side, side, side, side);
        }
        String[] parts = value.toString().trim().split("[,\\s]+");
        if (parts.length < 4) {
            int side = (int) Float.parseFloat(parts[0]);
            return new Rect(side, side, side, side);
        }
        return new Rect((int) Float.parseFloat(parts[0]), (int) Float.parseFloat(parts[1]),
                (int) Float.parseFloat(parts[2]), (int) Float.parseFloat(parts[3]));
    }

    public Field getOutputValue() {
        return outputValue;
    }

    public void setOutputValue(Field outputValue) {
        this.outputValue = outputValue;
    }

    @Override
    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    public int getContainerHeight() {
        return containerHeight;
    }

    @Override
    public void setContainerHeight(int containerHeight) {
        this.containerHeight = containerHeight;
    }

    public int getMaxHeightToAdjust() {
        return maxHeightToAdjust;
    }

    @Override
    public void setMaxHeightToAdjust(int maxHeightToAdjust) {
        this.maxHeightToAdjust = maxHeightToAdjust;
    }

    @Override
    public WidgetExecuteContext getContext() {
        if (_executeContext == null) {
            _executeContext = new WidgetExecuteContext();
        }
        return _executeContext;
    }

    /**
     * Hook run just before the widget is painted.
     */
    public void beforePaintProcess() {
    }

    /**
     * The runner for this kind of widget, or null for parts such as rows and columns that are run
     * by their grid.
     */
    protected IRunner createRunner() {
        return null;
    }

    @Override
    public IRunner getRunner() {
        if (runner == null) {
            runner = createRunner();
        }
        if (runner != null) {
            runner.setWidget(this);
        }
        return runner;
    }

    @Override
    public IPrintWidget copy() {
        AbstractPrintWidget widget = newInstance();
        widget.setId(id);
        widget.setType(type);
        widget.setKey(key);
        // The copy gets its own box, so moving or resizing it leaves this widget unchanged.
        if (rectangle != null) {
            widget.setRectangle(new Rectangle(rectangle));
        }
        widget.setPageIndex(pageIndex);
        widget.setPrintAtPage(printAtPage);
        widget.setCanvasWidget(canvasWidget);
        widget.setHide(hide);
        widget.setHideMove(hideMove);
        widget.setPrintable(printable);
        widget.setVFill(vFill);
        widget.setStyle(style);
        widget.setContainerWidth(containerWidth);
        widget.setContainerHeight(containerHeight);
        return widget;
    }

    private AbstractPrintWidget newInstance() {
        try {
            Constructor<? extends AbstractPrintWidget> constructor = getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy widget " + getClass().getName(), e);
        }
    }
}
