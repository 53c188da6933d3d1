package kd.bos.print.core.model.designer;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.PrintAtPage;

/**
 * 页头或页脚：a band printed on every page, at the top (type "Header") or at the bottom (type
 * "Footer") of the printable area.
 */
public class HeaderFooter extends AbstractElement {

    public static final String HEADER = "Header";
    public static final String FOOTER = "Footer";

    private final String type;
    private List<IReportObject> children = new ArrayList<>();

    /**
     * @param type HEADER or FOOTER
     */
    public HeaderFooter(String type) {
        this.type = type;
        setPrintAtPage(PrintAtPage.All);
    }

    @Override
    public String getType() {
        return type;
    }

    public List<IReportObject> getChildren() {
        return children;
    }

    public void addChild(IReportObject child) {
        children.add(child);
    }
}
