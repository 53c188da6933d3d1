package kd.bos.print.core.model.ui.component;

import kd.bos.print.core.execute.render.common.AdjustHeightRender;

/**
 * A text cell painter.
 */
public class LabelCell extends AbstractPainter {

    private String text;

    private AdjustHeightRender render;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The renderer that lays out the text when the cell is drawn.
     */
    public void setRender(AdjustHeightRender render) {
        this.render = render;
    }
}
