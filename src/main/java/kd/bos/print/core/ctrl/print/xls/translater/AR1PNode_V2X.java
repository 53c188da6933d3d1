/*
 * Turns one painter node of the print model into a node for the Excel export. `export` works in
 * three steps. First it gets a node from the subclass's `createXlsNode` and links it to the given
 * parent. Next it copies the bounds, style, background, layer and id, plus the label properties
 * when both sides are label cells. Last it lets `exportSpecial` add data for that type.
 * `exportChildren` hands each child painter back to the exporter's `translate` and attaches the
 * result. `setNode` must be called before `export`, and `exportChildren` also needs `setExporter`.
 */
package kd.bos.print.core.ctrl.print.xls.translater;

import java.util.Iterator;
import java.util.List;

import kd.bos.print.core.ctrl.print.xls.R1PrintV2XExporter;
import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsLabelCell;
import kd.bos.print.core.execute.render.painter.PaintContext;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.ui.component.R1PLabelCell;

public abstract class AR1PNode_V2X {

    private R1PrintV2XExporter _exporter;

    private IPainter _node;

	public void setExporter(R1PrintV2XExporter exporter) {
		this._exporter = exporter;

	}

    public R1PrintV2XExporter getExporter() {
		return _exporter;
	}

	public void setNode(IPainter node) {
		this._node = node;
	}

	public IPainter getNode() {
		return _node;
	}


	public IXlsNode export(IXlsNode parent) {

		IXlsNode xlsObj = createXlsNode();
		// The parent is linked before `exportSpecial` runs, so subclasses can read
		// `xlsObj.getParent()` there; `ImageCell_V2X` relies on this.
		xlsObj.setParent(parent);
		exportCommon(getNode(), xlsObj);
		exportSpecial(getNode(), xlsObj);
		return xlsObj;
	}


    private void exportCommon(IPainter painter, IXlsNode xlsObj) {

		xlsObj.setBounds(painter.getX(), painter.getY(), painter.getWidth(),
				painter.getHeight());
		xlsObj.setStyle(painter.getStyle());
		xlsObj.setBackGround(painter.getBackGround());
		xlsObj.setLayer(painter.getLayer());
		xlsObj.setId(painter.getId());

        // Label properties are copied only when the painter is an `R1PLabelCell` and the new node
        // is an `XlsLabelCell`; with any other pair, the node keeps its own properties.
        if (painter instanceof R1PLabelCell && xlsObj instanceof XlsLabelCell) {
            R1PLabelCell labelCell = (R1PLabelCell) painter;
            ((XlsLabelCell)xlsObj).setProp(labelCell.getProp());
        }
	}


	protected void exportChildren(IPainter painter, IXlsNode xlsObj) {
		List children = painter.getAllPainter();
		if (children != null) {
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				IPainter child = (IPainter) iter.next();
				// Each child is translated with `xlsObj` as its parent, so the child node's parent
				// is set before it is attached here.
				IXlsNode node =getExporter().translate( child, xlsObj);

				if (child instanceof Canvas && child.getParent() instanceof Page) {
					xlsObj.addNode(node);
				} else {
					xlsObj.addNode(node);
				}
			}
		}
	}

	protected abstract void exportSpecial(IPainter painter, IXlsNode xlsObj);

	protected abstract IXlsNode createXlsNode();



    private PaintContext paintContext;

    public PaintContext getPaintContext()
    {
        // The context is created lazily on first read when none was set, so this getter never
        // returns null; a later `setPaintContext(null)` makes the next read create a fresh one.
        if(paintContext == null)
        {
            paintContext = new PaintContext();
        }
        return paintContext;
    }

    public void setPaintContext(PaintContext paintContext)
    {
        this.paintContext = paintContext;
    }

}
