/*
 * Renders painted papers into PDF files with the com.lowagie PDF library. begin opens a Document
 * over the stream from createOs and registers a watermark page event when the paper has a
 * watermark. export then adds one page per painter, drawing through a template whose graphics are
 * scaled from screen dpi to points. Subclasses supply endOne, which finishes the file. Because
 * export calls begin whenever no document is open, resetting document to null makes the next page
 * start a new file.
 */
package kd.bos.print.core.execute.render.export;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Dimension;
import java.awt.Graphics2D;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.print.io.WatermarkPageEvent;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.widget.PWPageEnum;

public abstract class AbstractPdfExport<P extends APaperPainter> extends AbstractPrtExport<P> {

	protected Document document;
	private PdfContentByte pdfContentByte;
	
	
	@Override
	public void begin(P paper) {
		super.begin(paper);
		try {
			document = new Document();
			PdfWriter pdfWriter = PdfWriter.getInstance(document, os);
			document.getTextRenderingOptions().setGlyphSubstitutionEnabled(false);
			PaintPaperInfo printInfo = paper.getPaperInfo();
			if (printInfo.getWaterMark() != null) {
				// pdf watermark
				WatermarkPageEvent watermarkEvent = new WatermarkPageEvent();
				watermarkEvent.setWaterMark(printInfo.getWaterMark());
				pdfWriter.setPageEvent(watermarkEvent);
			}
			// The document has to be opened before the direct content is taken. That content is
			// then reused for every page of this file.
			document.open();
			pdfContentByte = pdfWriter.getDirectContent();
		} catch (DocumentException e) {
			// The checked DocumentException is wrapped so begin keeps the unchecked signature of
			// the superclass.
			throw new RuntimeException("PDF Document error:" + e.getMessage(),e);
		}
	}

	@Override
	public void export(P painter) {
		if (document == null) {
			begin(painter);
		}
		PaintPaperInfo printInfo = painter.getPaperInfo();
		R1PrintInfo r1PrintInfo = printInfo.getR1PrintInfo();
		Dimension paperDim = r1PrintInfo.getPaperSize();
		// pdf works in 72 dpi points; graphics are scaled from the screen dpi below
		float widthPt = (float) StyleUtil.lomToPt(paperDim.width);
		float heightPt = (float) StyleUtil.lomToPt(paperDim.height);
		Rectangle rc = new Rectangle(widthPt, heightPt);
		// The size is set before newPage so that the new page takes it; each paper may have its
		// own size.
		document.setPageSize(rc);
		document.newPage();
		PdfTemplate pdftemplate = pdfContentByte.createTemplate(widthPt, heightPt);
        Graphics2D graphics2d = pdftemplate.createGraphics(widthPt, heightPt,
            DEFAULT_FONTMAPPER);
        // At 96 dpi the factor is 0.75, so 96 device units become 72 points, which is one inch.
        graphics2d.scale(72.0 / KDToolkit.getCurrentDpi(), 72.0 / KDToolkit.getCurrentDpi());
  		painter.getPaintContext().setPdftemplate(pdftemplate);
        painter.paint(graphics2d);
        graphics2d.dispose();
        // The template is placed at the origin only after the graphics are disposed and drawing
        // has finished.
        pdfContentByte.addTemplate(pdftemplate, 0, 0);
        curExpPageSize++;
        // Empty placeholder pages are counted in the shared resource unless the page number type
        // is "2".
        if(painter.getPaintObj() == PWPageEnum.INSTANCE.getEmptyPage()) {
        	String pageNumType = ExecuteContext.get().getPageNumType();
        	if(!"2".equals(pageNumType)) {
        		share.getDisablePageSize().incrementAndGet();// count empty pages
        	}
        }
	}

	@Override
	protected String getFileNameSuffix() {
		return "pdf";
	}
	
}
