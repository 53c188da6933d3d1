package kd.bos.print.core.model.designer;

import java.util.List;

import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * A design page: the container of the elements laid on it, header and footer bands included.
 */
public interface IR1Page extends IReportObject, IContainer {

    /**
     * Elements of the page in drawing order (later ones lie on top).
     */
    @Override
    List<IReportObject> getChildren();

    /**
     * Height of the footer band in lom, 0 without a footer.
     */
    int getFooterHeight();
}
