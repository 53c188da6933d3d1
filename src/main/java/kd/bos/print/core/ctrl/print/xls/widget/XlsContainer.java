package kd.bos.print.core.ctrl.print.xls.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * A container node (paper, canvas, picture holder). On a sheet it is a range with its borders
 * and fill; the nodes inside it are placed on the paper themselves.
 */
public class XlsContainer extends XlsNode {

    private List<IXlsNode> children = new ArrayList<>();

    private boolean picContainer;

    public List<IXlsNode> getChildren() {
        return children;
    }

    public boolean isPicContainer() {
        return picContainer;
    }

    /** Marks the container as holding a picture. */
    public void setPicContianer() {
        this.picContainer = true;
    }
}
