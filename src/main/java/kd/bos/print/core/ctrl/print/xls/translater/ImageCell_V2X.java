/*
 * Exports image cells. It creates an `XlsImageCell` and copies the image, its key, scale mode and
 * image type from the `ImageCell` painter. When the parent node is an `XlsContainer`, it then
 * marks that parent as a picture container.
 */
package kd.bos.print.core.ctrl.print.xls.translater;

import java.awt.Image;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsContainer;
import kd.bos.print.core.ctrl.print.xls.widget.XlsImageCell;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;

public class ImageCell_V2X extends AR1PNode_V2X {


	@Override
	protected IXlsNode createXlsNode()
	{
		return new XlsImageCell();
	}


	@Override
	protected void exportSpecial(IPainter painter, IXlsNode xlsObj)
	{
	    // Both casts assume the painter is an `ImageCell` and the node came from `createXlsNode`;
	    // any other type throws `ClassCastException`.
	    ImageCell cell = (ImageCell)painter;
	    XlsImageCell xlsCell = (XlsImageCell)xlsObj;
	    Image image = cell.getImage();
	    String imageKey = cell.getImageKey();
	    xlsCell.setImageKey(imageKey);
	    xlsCell.setImage(image);
	    xlsCell.setScaleModel(cell.getScale());
	    xlsCell.setImageType(cell.getImageType());
		
		// The parent is available here because `export` sets it before calling `exportSpecial`.
		IXlsNode parent = xlsObj.getParent();
		if (parent instanceof XlsContainer)
		{
			((XlsContainer) parent).setPicContianer();
		}

	}

}
