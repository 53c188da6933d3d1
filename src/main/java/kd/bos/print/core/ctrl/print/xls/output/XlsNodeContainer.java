package kd.bos.print.core.ctrl.print.xls.output;

import java.util.ArrayList;

import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;

/**
 * The papers waiting to be written to one sheet.
 */
public class XlsNodeContainer extends ArrayList<XlsPaper> {

    private static final long serialVersionUID = 1L;

    public XlsNodeContainer(int initialCapacity) {
        super(initialCapacity);
    }
}
