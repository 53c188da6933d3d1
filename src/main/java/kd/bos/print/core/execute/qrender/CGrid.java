package kd.bos.print.core.execute.qrender;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.AbstractPrintWidget;

/**
 * Grid element: its output rows of cell labels, plus the widgets held inside cells, all placed
 * relative to the grid.
 */
public class CGrid extends CRender<AbstractPrintWidget> implements Serializable {

	private List<CGridRow> children = new ArrayList<>(16);

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<CRender> widgets = new ArrayList<>(0);

	public List<CGridRow> getChildren() {
		return children;
	}

	public void setChildren(List<CGridRow> children) {
		this.children = children;
	}

	public List<CRender> getWidgets() {
		return widgets;
	}

	public void setWidgets(List<CRender> widgets) {
		this.widgets = widgets;
	}
}
