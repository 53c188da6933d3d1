/*
 * render sorts the attachment's files by seq and walks them with a running page count, so held
 * items, keyed by file seq and job-wide position, meet their pages. renderFile stamps only the
 * pages that have items into a sibling copy and then swaps that copy in, and paintItems turns one
 * page's items into a single overlay drawn with the widgets' own painters. The PageNumRecord must
 * hold every item, and every file must be written, before render runs. Filling the total changes
 * the held widgets themselves.
 */
package kd.bos.print.core.execute.render.painter.pwpainer.pagenum;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.print.io.PrintFontMapper;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.render.painter.BasePainter;
import kd.bos.print.core.execute.render.painter.IPainter;
import kd.bos.print.core.execute.render.painter.PaintContext;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.PainterFactory;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.service.PrtAttach;

/**
 * Draws the held-back total-page widgets onto the finished PDF files once the total page count is
 * known. The files are taken in file order; a page's running position in the job is the number of
 * pages of the earlier files plus its page number in its own file. Each widget gets the total in
 * its text and is painted by its usual painter over the page, at the margins and the offset of the
 * container it was taken from. A file is rewritten in place.
 */
public class PaperNumRender {

	private static final Log log = LogFactory.getLog(PaperNumRender.class);

	private final PageNumRecord pageNumRecord;
	/**
	 * The one count written into every held widget of every file.
	 */
	private final int pageTotal;
	private final ExecuteLife executeLife;
	/**
	 * Its margins are applied to every page of every file.
	 */
	private final PaintPaperInfo paperInfo;

	public PaperNumRender(PageNumRecord pageNumRecord, int pageTotal, ExecuteLife executeLife, PaintPaperInfo paperInfo) {
		this.pageNumRecord = pageNumRecord;
		this.pageTotal = pageTotal;
		this.executeLife = executeLife;
		this.paperInfo = paperInfo;
	}

	public void render(PrtAttach attach) {
		// Without an attachment, its details or paper info, every file is left as it is.
		if (attach == null || attach.getAttachDetail() == null || paperInfo == null) {
			return;
		}
		DelayVarProvider totalProvider = new DelayVarProvider();
		totalProvider.fillValue(DelayVarProvider.PAGE_TOTAL, new IntegerField(Integer.valueOf(pageTotal)));

		// A copy is sorted, leaving the attachment's own list order unchanged.
		List<PrtAttach.AttachDetail> details = new ArrayList<>(attach.getAttachDetail());
		details.sort(Comparator.comparingInt(PrtAttach.AttachDetail::getSeq));
		// With files of 3 and 5 pages, page 2 of the second file is looked up at position 3 + 2 =
		// 5.
		int pagesBefore = 0;
		for (PrtAttach.AttachDetail detail : details) {
			// The stop check runs before each file; files already rewritten stay rewritten.
			if (executeLife != null) {
				if (executeLife.isStop()) {
					log.info("页码重绘时外部强制终止。");
					return;
				}
				executeLife.doHeartBeat();
			}
			try {
				pagesBefore += renderFile(detail, pagesBefore, totalProvider);
			} catch (IOException | DocumentException e) {
				// Any read or write failure aborts the whole pass.
				throw new PrintException("-1", e);
			}
		}
	}

	/**
	 * Draws the items of one file and gives its page count.
	 */
	private int renderFile(PrtAttach.AttachDetail detail, int pagesBefore, DelayVarProvider totalProvider)
			throws IOException, DocumentException {
		String path = detail.getFilePath();
		PdfReader reader = new PdfReader(path);
		int pageCount = reader.getNumberOfPages();
		// Items are filed under the same seq used as pdf index when they were put.
		Map<Integer, List<PageNumItem>> fileItems = pageNumRecord.getPageNumItems(detail.getSeq());
		// A file with nothing to draw is not rewritten, but its pages still count toward later
		// positions.
		if (fileItems == null || fileItems.isEmpty()) {
			reader.close();
			return pageCount;
		}
		File target = new File(path);
		// The stamped output goes beside the file the reader has open and replaces it only once
		// the stamper, stream and reader are closed.
		File stamped = new File(path + ".num");
		OutputStream os = new FileOutputStream(stamped);
		try {
			PdfStamper stamper = new PdfStamper(reader, os);
			PrintFontMapper fontMapper = PrintFontMapper.createInstance();
			for (int page = 1; page <= pageCount; page++) {
				List<PageNumItem> items = fileItems.get(pagesBefore + page);
				if (items == null || items.isEmpty()) {
					continue;
				}
				paintItems(stamper.getOverContent(page), reader.getPageSize(page), items, totalProvider, fontMapper);
			}
			// Closing the stamper writes the output, so it must come before the stream closes.
			stamper.close();
		} finally {
			os.close();
			reader.close();
		}
		// If the delete or the rename fails, the IOException becomes a PrintException in render.
		if (!target.delete() || !stamped.renameTo(target)) {
			throw new IOException("cannot replace " + path);
		}
		return pageCount;
	}

	private void paintItems(PdfContentByte over, Rectangle pageSize, List<PageNumItem> items,
			DelayVarProvider totalProvider, PrintFontMapper fontMapper) {
		float widthPt = pageSize.getWidth();
		float heightPt = pageSize.getHeight();
		// The overlay has the page's size in points and goes on at 0, 0 once all items are drawn.
		PdfTemplate template = over.createTemplate(widthPt, heightPt);
		// The scale that follows is points per inch over the screen dpi: at 72 points per inch and
		// 96 dpi it is 0.75, so 96 pixels make one inch.
		Graphics2D g = template.createGraphics(widthPt, heightPt, fontMapper);
		// same scale as the page export: graphics units are screen pixels
		g.scale(StyleUtil.PT_PER_INCH / KDToolkit.getCurrentDpi(), StyleUtil.PT_PER_INCH / KDToolkit.getCurrentDpi());
		// One context serves all items of the page; its template lets image painters place images
		// straight into the PDF.
		PaintContext context = new PaintContext();
		context.setPdftemplate(template);
		R1PrintInfo printInfo = paperInfo.getR1PrintInfo();
		for (PageNumItem item : items) {
			AbstractPrintWidget widget = item.getWidget();
			// The total is written into the widget's own texts.
			PageNumUtil.fillPageTotal(widget, totalProvider);
			IPainter painter = PainterFactory.get().getPainter(widget);
			painter.addPaintObj(widget);
			painter.setPaintContext(context);
			painter.setPaperInfo(paperInfo);
			// Painters placing straight into the PDF add the margins themselves, so they get only
			// the container offset as origin.
			if (painter instanceof BasePainter) {
				((BasePainter) painter).setOrigin(item.getOffsetX(), item.getOffsetY());
			}
			// Each item gets its own copy, so its shifts start from the page corner: a 100 lom
			// left margin plus a 50 lom offset moves it by lomToPixel(100) and then
			// lomToPixel(50).
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.translate(BasePainter.lomToPixel(printInfo.getMarginLeft()), BasePainter.lomToPixel(printInfo.getMarginTop()));
			g2d.translate(BasePainter.lomToPixel(item.getOffsetX()), BasePainter.lomToPixel(item.getOffsetY()));
			painter.paint(g2d);
			g2d.dispose();
		}
		g.dispose();
		over.addTemplate(template, 0, 0);
	}
}
