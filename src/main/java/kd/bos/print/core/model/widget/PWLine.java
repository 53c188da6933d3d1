package kd.bos.print.core.model.widget;

import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.LineRunner;

/**
 * A straight line across its box: "H" runs horizontally, any other direction vertically. Its pen
 * and colour are the bottom border of its style.
 */
public class PWLine extends AbstractPrintWidget {

    private String direction;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    @Override
    protected IRunner createRunner() {
        return new LineRunner();
    }

    @Override
    public IPrintWidget copy() {
        PWLine line = (PWLine) super.copy();
        line.setDirection(direction);
        return line;
    }
}
