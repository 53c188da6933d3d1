package kd.bos.print.core.model.ui.component;

import java.util.ArrayList;
import java.util.List;

/**
 * A container painter: a band, a table tail or any widget container, holding the painters of its
 * widgets.
 */
public class Canvas extends AbstractPainter {

    private List<IPainter> painters = new ArrayList<>();

    public void addPainter(IPainter painter) {
        painters.add(painter);
        if (painter instanceof AbstractPainter) {
            ((AbstractPainter) painter).setParent(this);
        }
    }

    @Override
    public List<IPainter> getAllPainter() {
        return painters;
    }
}
