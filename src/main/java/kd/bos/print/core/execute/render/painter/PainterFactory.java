/*
 * Maps each print widget to a painter by checking the widget's runtime type in a fixed order. The
 * caller then gives that painter the widget, paint context and paper info before painting. Each
 * thread holds its own factory in a ThreadLocal, reached through get() rather than a constructor;
 * release() drops the current thread's factory. Widget kinds that match no branch fall back to a
 * painter whose methods do nothing.
 */
package kd.bos.print.core.execute.render.painter;

import java.awt.Graphics2D;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.execute.render.painter.pwpainer.BarcodeWidgetPainter;
import kd.bos.print.core.execute.render.painter.pwpainer.ContainerPainter;
import kd.bos.print.core.execute.render.painter.pwpainer.GridPainter;
import kd.bos.print.core.execute.render.painter.pwpainer.LinePainter;
import kd.bos.print.core.execute.render.painter.pwpainer.PicturePainter;
import kd.bos.print.core.execute.render.painter.pwpainer.QRCodePainter;
import kd.bos.print.core.execute.render.painter.pwpainer.RichTextPainter;
import kd.bos.print.core.execute.render.painter.pwpainer.TextPainter;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWLine;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PWRichText;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.tabletail.PWTableTail;

/**
 * Chooses the painter of a widget by its kind. One factory serves each painting thread; a new
 * painter is made for every widget, since containers paint their children while their own painter
 * is still at work.
 */
public class PainterFactory {

	private static final Log log = LogFactory.getLog(PainterFactory.class);

	/**
	 * withInitial builds a factory on a thread's first get(), and builds a new one after release()
	 * has removed it.
	 */
	private static final ThreadLocal<PainterFactory> FACTORY = ThreadLocal.withInitial(PainterFactory::new);

	public static PainterFactory get() {
		return FACTORY.get();
	}

	/**
	 * Branches are tried top to bottom and the first matching instanceof wins, so a widget of
	 * several of these kinds gets the earlier painter; reordering changes which painter draws it.
	 */
	public IPainter getPainter(AbstractPrintWidget widget) {
		if (widget instanceof PWPicture) {
			return new PicturePainter();
		} else if (widget instanceof PWRichText) {
			return new RichTextPainter();
		} else if (widget instanceof PWBarcode) {
			// Barcode widgets split again: QR codes get their own painter, and any other barcode
			// gets the bar painter.
			if (PWidgetUtil.isQRCode(widget)) {
				return new QRCodePainter();
			}
			return new BarcodeWidgetPainter();
		} else if (widget instanceof PWLine) {
			return new LinePainter();
		} else if (widget instanceof AbstractPWGrid) {
			return new GridPainter();
		} else if (widget instanceof AbstractPrintWidgetText) {
			return new TextPainter();
		} else if (widget instanceof PWFooter || widget instanceof PWPage || widget instanceof PWTableTail
				|| widget instanceof IPrintWidgetContainer) {
			// Container kinds are tried only after every leaf kind.
			return new ContainerPainter();
		}
		// An unmatched type is logged and given the no-op painter, so the page still paints and
		// the widget is left out.
		log.warn("no painter for widget type: " + widget.getClass().getName());
		return new EmptyPainter();
	}

	/**
	 * Ends the factory of the current thread.
	 */
	public void release() {
		// remove() acts on the calling thread only, whichever instance it is called on.
		FACTORY.remove();
	}

	/**
	 * Painter of widget kinds that have no drawing.
	 */
	private static class EmptyPainter implements IPainter {

		/**
		 * Each method ignores its input, so the widget is skipped without an error.
		 */
		@Override
		public void addPaintObj(AbstractPrintWidget widget) {
		}

		@Override
		public void setPaintContext(PaintContext context) {
		}

		@Override
		public void setPaperInfo(PaintPaperInfo paperInfo) {
		}

		@Override
		public void paint(Graphics2D g) {
		}
	}
}
