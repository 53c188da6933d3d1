package kd.bos.print.core.model.widget;

import java.util.List;

/**
 * A widget that holds child widgets.
 */
public interface IPrintWidgetContainer {

    void addChild(IPrintWidget widget);

    List<IPrintWidget> getChildren();

    boolean hasChildren();
}
