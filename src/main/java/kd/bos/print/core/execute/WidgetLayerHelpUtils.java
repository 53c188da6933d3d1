package kd.bos.print.core.execute;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;

/**
 * Keeps the drawing order (layer) of the template's widgets: the order of the widgets on their
 * design page is recorded by widget id, and the children of the output pages, which the runners
 * add in execution order, are sorted back into it. Later widgets are drawn over earlier ones.
 */
public class WidgetLayerHelpUtils {

	private WidgetLayerHelpUtils() {
	}

	/**
	 * @return widget id to its layer, the position on its design page
	 */
	public static Map<String, Integer> recordPageWidgetLayer(List<IR1Page> pages) {
		Map<String, Integer> layerMap = new HashMap<>(32);
		if (pages == null) {
			return layerMap;
		}
		for (IR1Page page : pages) {
			if (!(page instanceof IContainer)) {
				continue;
			}
			List children = ((IContainer) page).getChildren();
			if (children == null) {
				continue;
			}
			for (int i = 0; i < children.size(); i++) {
				Object child = children.get(i);
				if (child instanceof IReportObject && ((IReportObject) child).getId() != null) {
					layerMap.put(((IReportObject) child).getId(), i);
				}
			}
		}
		return layerMap;
	}

	/**
	 * Sorts every page's children by their recorded layer. The sort is stable, so widgets of one
	 * layer keep their order, and widgets without a layer go on top in their own order.
	 */
	public static void sortPWPageChild(Map<String, Integer> layerMap, List<PWPage> pages) {
		if (layerMap == null || layerMap.isEmpty() || pages == null) {
			return;
		}
		Comparator<AbstractPrintWidget> byLayer = Comparator
				.comparingInt(widget -> layerMap.getOrDefault(widget.getId(), Integer.MAX_VALUE));
		for (PWPage page : pages) {
			List<AbstractPrintWidget> children = page.getChildren();
			if (children != null && children.size() > 1) {
				children.sort(byLayer);
			}
		}
	}
}
