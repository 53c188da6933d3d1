package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.designer.common.AbstractElement;

/**
 * Model of a line element: a straight line across its box, "H" horizontally and any other
 * direction vertically. Its pen and colour are the bottom border of its style.
 */
public class LineObject extends AbstractElement {

    private String direction;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    @Override
    public String getType() {
        return "Line";
    }
}
