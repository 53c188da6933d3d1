package kd.bos.print.core.execute.render.painter.pwpainer.pagenum;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.render.painter.pwpainer.ContainerPainter;
import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.HeaderFooter;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;

/**
 * Total page numbering helpers: finds templates that show the total page count (a widget bound to
 * getPageTotal()), templates that economize paper, and takes the total-page widgets off output
 * pages so they can be drawn once the total is known.
 */
public class PageNumUtil {

	/**
	 * The system formula that gives the total page count.
	 */
	private static final String PAGE_TOTAL_FORMULA = "getPageTotal()";

	private PageNumUtil() {
	}

	/**
	 * True when a design page of any template holds an element bound to the total page count.
	 */
	public static boolean hasTotalWidget(List<RuntimeModel> runtimeModels) {
		if (runtimeModels == null) {
			return false;
		}
		for (RuntimeModel runtimeModel : runtimeModels) {
			ReportModel reportModel = runtimeModel.getReportModel();
			if (reportModel == null) {
				continue;
			}
			for (IR1Page page : reportModel.getPages()) {
				if (hasTotalElement(page)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any template economizes paper, horizontally or vertically.
	 */
	public static boolean hasEconomize(List<RuntimeModel> runtimeModels) {
		if (runtimeModels == null) {
			return false;
		}
		for (RuntimeModel runtimeModel : runtimeModels) {
			ReportModel reportModel = runtimeModel.getReportModel();
			if (reportModel == null || reportModel.getR1PrintInfo() == null) {
				continue;
			}
			R1PrintInfo printInfo = reportModel.getR1PrintInfo();
			if (printInfo.isHorEconomizePaper() || printInfo.isVerEconomizePaper()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the widgets whose text still holds the total page variable off the page, its bands and
	 * containers, and, on an economized sheet, off the pages placed on it. Each is returned with
	 * the offset of the container it sat in.
	 */
	public static List<PageNumItem> removeTotalPageWidget(PWPage pwPage) {
		List<PageNumItem> items = new ArrayList<>(4);
		if (pwPage != null) {
			removeTotalPageWidget(pwPage.getChildren(), 0, 0, items);
		}
		return items;
	}

	private static void removeTotalPageWidget(List<?> children, int offsetX, int offsetY, List<PageNumItem> items) {
		if (children == null) {
			return;
		}
		Iterator<?> iterator = children.iterator();
		while (iterator.hasNext()) {
			Object child = iterator.next();
			if (!(child instanceof AbstractPrintWidget)) {
				continue;
			}
			AbstractPrintWidget widget = (AbstractPrintWidget) child;
			Rectangle rect = widget.getRectangle();
			if (widget instanceof AbstractPrintWidgetText) {
				if (DelayVarProvider.isContainsVar(((AbstractPrintWidgetText) widget).getOutputText())) {
					iterator.remove();
					items.add(new PageNumItem(widget, offsetX, offsetY));
				}
			} else if (widget instanceof AbstractPWGrid) {
				// a grid is drawn as a whole, so it is held back whole
				if (isTotalGrid((AbstractPWGrid<?, ?>) widget)) {
					iterator.remove();
					items.add(new PageNumItem(widget, offsetX, offsetY));
				}
			} else {
				// a container: a band, a table tail, or a page placed on an economized sheet
				removeTotalPageWidget(ContainerPainter.getChildren(widget), offsetX + rect.x, offsetY + rect.y, items);
			}
		}
	}

	/**
	 * Puts the total page count into the texts of a held-back widget (a text, the cells of a grid
	 * and the texts inside them, or all widgets of a page and its bands): "&[Page 2 of &[pageTotal]]"
	 * with 3 pages gives "Page 2 of 3".
	 */
	public static void fillPageTotal(AbstractPrintWidget widget, DelayVarProvider totalProvider) {
		if (widget instanceof AbstractPrintWidgetText) {
			AbstractPrintWidgetText text = (AbstractPrintWidgetText) widget;
			if (DelayVarProvider.isContainsVar(text.getOutputText())) {
				text.setOutputText(totalProvider.parseVarText(text.getOutputText()));
			}
		}
		List<?> children = ContainerPainter.getChildren(widget);
		if (children != null) {
			for (Object child : children) {
				if (child instanceof AbstractPrintWidget) {
					fillPageTotal((AbstractPrintWidget) child, totalProvider);
				}
			}
		}
		if (widget instanceof AbstractPWGrid) {
			for (AbstractPWGridRow gridRow : ((AbstractPWGrid<?, ?>) widget).getOutputRows()) {
				for (int i = 0; i < gridRow.getCellCount(); i++) {
					AbstractPWGridCell cell = gridRow.getCell(i);
					if (cell != null) {
						fillPageTotal(cell, totalProvider);
					}
				}
			}
		}
	}

	private static boolean isTotalGrid(AbstractPWGrid<?, ?> grid) {
		for (AbstractPWGridRow gridRow : grid.getOutputRows()) {
			for (int i = 0; i < gridRow.getCellCount(); i++) {
				AbstractPWGridCell cell = gridRow.getCell(i);
				if (cell == null) {
					continue;
				}
				if (DelayVarProvider.isContainsVar(cell.getOutputText())) {
					return true;
				}
				if (cell.hasChildren()) {
					for (IPrintWidget child : cell.getChildren()) {
						if (child instanceof AbstractPrintWidgetText
								&& DelayVarProvider.isContainsVar(((AbstractPrintWidgetText) child).getOutputText())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	private static boolean hasTotalElement(Object node) {
		if (node instanceof IBindFieldSupport) {
			String bindField = ((IBindFieldSupport) node).getBindField();
			if (bindField != null && bindField.contains(PAGE_TOTAL_FORMULA)) {
				return true;
			}
		}
		List<?> children = null;
		if (node instanceof HeaderFooter) {
			children = ((HeaderFooter) node).getChildren();
		} else if (node instanceof IContainer) {
			children = ((IContainer) node).getChildren();
		}
		if (children != null) {
			for (Object child : children) {
				if (hasTotalElement(child)) {
					return true;
				}
			}
		}
		if (node instanceof AbstractGrid) {
			AbstractGrid grid = (AbstractGrid) node;
			for (int i = 0; i < grid.getRowsCount(); i++) {
				AbstractRow row = grid.getRow(i);
				for (int j = 0; j < row.getCellCount(); j++) {
					if (hasTotalElement(row.getCell(j))) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
