package kd.bos.print.core.execute.render.painter.pwpainer.pagenum;

import kd.bos.print.core.model.widget.AbstractPrintWidget;

/**
 * A total-page widget taken off an output page, held back until the total page count is known.
 * The offset is the position in lom of the container the widget sat in (footer band, page on an
 * economized sheet), relative to the printable area, so it can be drawn at the same place later.
 */
public class PageNumItem {

	private final AbstractPrintWidget widget;
	private final int offsetX;
	private final int offsetY;

	public PageNumItem(AbstractPrintWidget widget, int offsetX, int offsetY) {
		this.widget = widget;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public AbstractPrintWidget getWidget() {
		return widget;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}
}
