package kd.bos.print.core.model.widget.grid.tabletail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.grid.TableTailRunner;

/**
 * A table tail: a container of widgets printed below its grid, whose id it keeps. copy() gives a
 * tail holding copies of the child widgets, so running the copy leaves this tail as it was.
 */
public class PWTableTail extends AbstractPrintWidget {

    private List<AbstractPrintWidget> children = new ArrayList<>();
    private String parentGridId;

    public List<AbstractPrintWidget> getChildren() {
        return children;
    }

    public void setChildren(List<AbstractPrintWidget> children) {
        this.children = children;
    }

    public void addChild(AbstractPrintWidget widget) {
        children.add(widget);
    }

    public String getParentGridId() {
        return parentGridId;
    }

    public void setParentGridId(String parentGridId) {
        this.parentGridId = parentGridId;
    }

    @Override
    protected IRunner createRunner() {
        return new TableTailRunner();
    }

    @Override
    public PWTableTail copy() {
        PWTableTail tail = (PWTableTail) super.copy();
        tail.setParentGridId(parentGridId);
        List<AbstractPrintWidget> childrenCopy = new ArrayList<>(children.size());
        for (AbstractPrintWidget child : children) {
            childrenCopy.add((AbstractPrintWidget) child.copy());
        }
        tail.setChildren(childrenCopy);
        return tail;
    }
}
