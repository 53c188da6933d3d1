package kd.bos.print.core.model.ui.component;

import kd.bos.print.core.model.widget.PWLine;

/**
 * A line painter, holding the line widget whose direction and style it draws.
 */
public class LineCell extends AbstractPainter {

    private PWLine line;

    public PWLine getLine() {
        return line;
    }

    public void setLine(PWLine line) {
        this.line = line;
    }
}
