/*
 * Page-level container for the Excel export. It records the horizontal and vertical edges of every
 * child it accepts, and also keeps the page's painter info, paper info and a data index. `addNode`
 * adds each node's X1 and X2 to the vertical line list and its Y1 and Y2 to the horizontal one,
 * then stores the child. The constructor applies `OutputHelper.setMaxIngore` only to the vertical
 * list.
 */
package kd.bos.print.core.ctrl.print.xls.widget;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.print.xls.exception.OutOfSizeException;
import kd.bos.print.core.ctrl.print.xls.output.LinesList;
import kd.bos.print.core.ctrl.print.xls.output.OutputHelper;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.ui.component.PainterInfo;

import org.apache.log4j.Logger;

public class XlsPaper extends XlsContainer {
	private LinesList _horizonLines = new LinesList();
    private LinesList _verticalLines = new LinesList();
    private PainterInfo _painterInfo;
    private PaintPaperInfo paintPaperInfo;                      //打印的页签的信息
    private int dataIndex;

	public XlsPaper() {
		// Only the vertical edge list gets this setting; the logged message for an
		// `OutOfSizeException` speaks of more than 255 columns on one page.
		OutputHelper.setMaxIngore(_verticalLines);
	}

	private Logger _log = Logger.getLogger(XlsPaper.class);

	@Override
	public void addNode(IXlsNode node) {
		// A null node is dropped without recording any edges or adding a child.
		if (node==null)
			return;
			
		// If `LinesList` throws `OutOfSizeException`, the error is logged and the node is still
		// added to the children below; edges added before the throw stay in the lists.
		try {
			_verticalLines.add(node.getX1());
			_verticalLines.add(node.getX2());
			_horizonLines.add(node.getY1());
			_horizonLines.add(node.getY2());
		} catch (OutOfSizeException e) {
			_log.error(String.format(ResManager.loadKDString("单页列数大于255？%s", "XlsPaper_0", "bos-print-core", new Object[0]), e.getMessage()));
		}
		super.getChildren().add(node);
	}

	public LinesList getHorizonLines() {
		return _horizonLines;
	}

	public LinesList getVerticalLines() {
		return _verticalLines;
	}
	
	public void setPaintInfo(PainterInfo painterInfo){
		_painterInfo = painterInfo;
	}
	
	public PainterInfo getPainterInfo(){
		return _painterInfo;
	}

    public PaintPaperInfo getPaintPaperInfo()
    {
        return paintPaperInfo;
    }

    public void setPaintPaperInfo(PaintPaperInfo paintPaperInfo)
    {
        this.paintPaperInfo = paintPaperInfo;
    }

    public int getDataIndex()
    {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex)
    {
        this.dataIndex = dataIndex;
    }
}
