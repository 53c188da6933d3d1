package kd.bos.print.core.execute.qrender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.PWPage;

/**
 * One output page: its page index and the render elements placed on its printable area.
 */
public class CPage extends CBase<PWPage> implements Serializable {

	private int index;
	private List<CRender> children = new ArrayList<>(16);

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<CRender> getChildren() {
		return children;
	}

	public void setChildren(List<CRender> children) {
		this.children = children;
	}
}
