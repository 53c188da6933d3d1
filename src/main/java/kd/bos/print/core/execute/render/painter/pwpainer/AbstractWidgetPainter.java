package kd.bos.print.core.execute.render.painter.pwpainer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.kdf.util.render.layout.ITextRender;
import kd.bos.print.core.ctrl.kdf.util.render.layout.param.TextRenderParam;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideCharacterRenderer;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.painter.BasePainter;
import kd.bos.print.core.execute.render.painter.IPainter;
import kd.bos.print.core.execute.render.painter.PainterFactory;
import kd.bos.print.core.model.ui.component.R1PLabelCell;
import kd.bos.print.core.model.ui.view.StyleRender;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.TextRunner;

/**
 * Base of the painters that draw a widget with the page graphics: it holds the widget and offers
 * the drawing of text boxes (background, text, borders) and of child widgets placed inside a
 * container. Rectangles are in lom relative to the container origin the graphics are moved to.
 *
 * @param <T> the painted widget
 */
public abstract class AbstractWidgetPainter<T extends AbstractPrintWidget> extends BasePainter implements IPainter {

    private T paintObj;

    @Override
    @SuppressWarnings("unchecked")
    public void addPaintObj(AbstractPrintWidget widget) {
        this.paintObj = (T) widget;
    }

    public T getPaintObj() {
        return paintObj;
    }

    /**
     * Draws a text widget or grid cell in the given lom box: background, text and borders.
     */
    protected void paintText(Graphics2D g, AbstractPrintWidgetText widget, Rectangle lomRect) {
        Style style = StyleAccess.getStyle(widget);
        Rectangle2D.Float box = new Rectangle2D.Float(lomToPixel(lomRect.x), lomToPixel(lomRect.y),
                lomToPixel(lomRect.width), lomToPixel(lomRect.height));
        Color background = style.getBackground();
        if (background != null) {
            Color old = g.getColor();
            g.setColor(background);
            g.fill(box);
            g.setColor(old);
        }
        String text = getOutputText(widget);
        if (StringUtils.isNotEmpty(text)) {
            drawText(g, widget, text, style, toTextRect(lomRect, style));
        }
        StyleRender.drawBorders(box.x, box.y, box.width, box.height, style, g);
    }

    private void drawText(Graphics2D g, AbstractPrintWidgetText widget, String text, Style style, Rectangle textRect) {
        if (widget.getDivideCharNums() > 0) {
            DivideCharacterRenderer.shareInstance(widget.getDivideCharNums(), true)
                    .draw(g, textRect, text, style, getDivideTarget(widget));
            return;
        }
        int lineWrapRule = 0;
        boolean wordFlex = false;
        boolean anchor = false;
        String linkUrl = null;
        float[] flexOffset = null;
        int wrapWidth = textRect.width;
        int wrapHeight = textRect.height;
        if (widget instanceof PWText) {
            PWText pwText = (PWText) widget;
            lineWrapRule = pwText.getLineWrapRule();
            wordFlex = pwText.isWordFlex();
            anchor = pwText.isAnchor();
            linkUrl = pwText.getLinkUrl();
            flexOffset = pwText.getFlexOffset();
            // a quarter turn lays the text out across the turned box
            if (pwText.getRotate() == 90 || pwText.getRotate() == 270) {
                wrapWidth = textRect.height;
                wrapHeight = textRect.width;
            }
        }
        LineWrapParam lineWrapParam = new LineWrapParam.Builder(text, lineWrapRule).style(style).wordFlex(wordFlex)
                .minW(wrapWidth).maxW(wrapWidth).minH(wrapHeight).maxH(wrapHeight).build();
        TextRenderParam renderParam = new TextRenderParam(g, text, textRect, lineWrapParam, style, anchor);
        renderParam.setLinkUrl(linkUrl);
        renderParam.setFlexOffset(flexOffset);
        ITextRender.createRender(widget, style).drawText(renderParam);
    }

    /**
     * The text box in graphics units: the lom box less the style's padding.
     */
    private Rectangle toTextRect(Rectangle lomRect, Style style) {
        Rect padding = style.getPadding();
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        if (padding != null) {
            left = padding.getLeft();
            top = padding.getTop();
            right = padding.getRight();
            bottom = padding.getBottom();
        }
        int x = Math.round(lomToPixel(lomRect.x + left));
        int y = Math.round(lomToPixel(lomRect.y + top));
        int width = Math.round(lomToPixel(lomRect.x + lomRect.width - right)) - x;
        int height = Math.round(lomToPixel(lomRect.y + lomRect.height - bottom)) - y;
        return new Rectangle(x, y, width, height);
    }

    /**
     * The output text; a widget without one shows its output value formatted by its text runner.
     */
    public static String getOutputText(AbstractPrintWidgetText widget) {
        String text = widget.getOutputText();
        if (StringUtils.isBlank(text)) {
            Field outputValue = widget.getOutputValue();
            IRunner runner = widget.getRunner();
            if (outputValue != null && runner instanceof TextRunner) {
                text = ((TextRunner) runner).formatOutputValue(outputValue).toString();
            }
        }
        return text;
    }

    /**
     * The split-column renderer reads its settings from the target, the currency column among
     * them, which a widget does not carry: it is given a label cell holding the widget's settings.
     */
    private Object getDivideTarget(AbstractPrintWidgetText widget) {
        R1PLabelCell labelCell = new R1PLabelCell();
        labelCell.setDivideCharNums(widget.getDivideCharNums());
        labelCell.setDivideModel(widget.getDivideModel());
        if (widget instanceof PWText) {
            labelCell.setCurrencyColumnSupport("Amount".equals(((PWText) widget).getTextFormat()));
        }
        return labelCell;
    }

    /**
     * Paints child widgets whose rectangles are relative to a container placed at (x, y) lom.
     */
    protected void paintChildren(Graphics2D g, List<?> children, int x, int y) {
        if (children == null) {
            return;
        }
        for (Object child : children) {
            if (!(child instanceof AbstractPrintWidget)) {
                continue;
            }
            AbstractPrintWidget widget = (AbstractPrintWidget) child;
            IPainter painter = PainterFactory.get().getPainter(widget);
            painter.addPaintObj(widget);
            painter.setPaintContext(getPaintContext());
            painter.setPaperInfo(getPaperInfo());
            if (painter instanceof BasePainter) {
                ((BasePainter) painter).setOrigin(originX + x, originY + y);
            }
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.translate(lomToPixel(x), lomToPixel(y));
            painter.paint(g2d);
            g2d.dispose();
        }
    }
}
