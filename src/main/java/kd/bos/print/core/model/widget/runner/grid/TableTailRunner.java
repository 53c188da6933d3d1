/*
 * Lays out a table-tail container and runs each of its child widgets inside it. execute sizes the
 * container from its own rectangle; executeChildren then places each child inside the container,
 * turns off whole-row paging for grids, and shares the relative context, page index and any
 * statistic set with the child's runner before running it. The statistic set only reaches the
 * children if setStatSet is called before execute.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Rectangle;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.tabletail.PWTableTail;
import kd.bos.print.core.model.widget.runner.AbstractRunner;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.IStatSupport;
import kd.bos.print.core.model.widget.runner.stat.GridStatSet;

public class TableTailRunner extends AbstractRunner<PWTableTail> implements IStatSupport {

	/**
	 * Statistic set passed on to child runners that support one; when null, no child receives a
	 * set from here.
	 */
	private GridStatSet statSet;

	@Override
	public void execute(IWidgetExecuteHelper helper) {
		// Kept in the field because executeChildren hands the same helper to every child runner.
		this.helper = helper;
		PWTableTail outputWidget = this.getOutputWidget();
		// 设置容器的宽、高
		doBeforeExecuteChildren(outputWidget);
		List<AbstractPrintWidget> children = outputWidget.getChildren();
		if (children != null && children.size() > 0) {
			executeChildren(children);
		}
		cacheOutput(outputWidget);
		endOutput(outputWidget);
	}

	public void executeChildren(List<AbstractPrintWidget> children) {
		for (AbstractPrintWidget widget : children) {
			// Children are placed inside the container rather than on the page canvas.
			widget.setPrintAtPage(PrintAtPage.InContainer);
			// Grids inside the tail always have whole-row paging turned off.
			if (widget instanceof AbstractPWGrid) {
				((AbstractPWGrid) widget).setWholeRowPage(false);
			}
			IRunner runner = widget.getRunner();
			// Children share this runner's relative context, so their positions are recorded in
			// the same place.
			runner.setRelativeContext(this.getRelativeContext());
			widget.setCanvasWidget(Boolean.FALSE);
			// 设置容器的宽、高
			doBeforeExecuteChildren(widget);
			widget.setPageIndex(this.getOutputWidget().getPageIndex());
			// Only runners that support statistics receive the set, and only when one has been
			// given.
			if (runner instanceof IStatSupport && statSet != null) {
				IStatSupport statSupport = (IStatSupport) runner;
				statSupport.setStatSet(statSet);
			}
			runner.execute(helper);
		}
	}

	@Override
	public GridStatSet getStatSet() {
		return statSet;
	}

	@Override
	public void setStatSet(GridStatSet statSet) {
		this.statSet = statSet;
	}

	protected void doBeforeExecuteChildren(IPrintWidget output) {
		Rectangle rectangle = this.getOutputWidget().getRectangle();
		int containerHeight = rectangle.height;
		int containerWidth = rectangle.width;
		// Example: a container 200 high and a widget at y 50 leave 150 for the widget to grow
		// into.
		int maxHeightToAdjust = containerHeight - output.getRectangle().y;
		output.getContext().setContainerWidth(containerWidth);
		output.getContext().setContainerHeight(containerHeight);
		output.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
		output.setContainerHeight(containerHeight);
		output.setContainerWidth(containerWidth);
		output.setMaxHeightToAdjust(maxHeightToAdjust);
	}

	@Override
	public void beginOutput(AbstractPrintWidget outputWidget) {
		// Only canvas widgets are positioned here; children run by this runner have the canvas
		// flag turned off.
		if (outputWidget.isCanvasWidget()) {
			fireBeforeInitWedget(outputWidget);
			this.getRelativeContext().recordPosition(outputWidget);
			// 输出控件放置在容器表格行下
			this.getRelativeContext().flowTargetWidget(outputWidget,
					this.getOutputWidget().getParentGridId());
		}
	}
}
