package kd.bos.print.core.model.designer.grid;

import kd.bos.print.core.model.designer.common.AbstractElement;

/**
 * A column of a design grid; its width is the element width, in lom.
 */
public abstract class AbstractColumn extends AbstractElement {

    public int getWidthLom() {
        return getWidth();
    }

    public void setWidthLom(int widthLom) {
        setWidth(widthLom);
    }

    /**
     * Predicted width; a design column is drawn at its design width.
     */
    public int getFeatWidth() {
        return getWidthLom();
    }
}
