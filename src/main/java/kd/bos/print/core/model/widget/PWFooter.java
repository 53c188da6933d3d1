package kd.bos.print.core.model.widget;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.runner.FooterRunner;
import kd.bos.print.core.model.widget.runner.IRunner;

/**
 * A header or footer band; its type is "Header" or "Footer". Bands print on every page. copy()
 * gives a band holding the same child widgets in a list of its own.
 */
public class PWFooter extends AbstractPrintWidget {

    private List<AbstractPrintWidget> children = new ArrayList<>();

    public PWFooter() {
        setPrintAtPage(PrintAtPage.All);
    }

    public List<AbstractPrintWidget> getChildren() {
        return children;
    }

    public void setChildren(List<AbstractPrintWidget> children) {
        this.children = children;
    }

    @Override
    protected IRunner createRunner() {
        return new FooterRunner();
    }

    @Override
    public IPrintWidget copy() {
        PWFooter footer = (PWFooter) super.copy();
        if (children != null) {
            footer.setChildren(new ArrayList<>(children));
        }
        return footer;
    }
}
