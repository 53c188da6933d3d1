package kd.bos.print.core.execute.render.painter;

import com.lowagie.text.pdf.PdfTemplate;

import kd.bos.print.core.execute.render.painter.share.ShareResource;

/**
 * Per-page paint state: the resources shared by all pages of a task (image cache, attachment) and
 * the PDF template the current page is drawn into.
 */
public class PaintContext {

	private ShareResource shareResource;
	private PdfTemplate pdftemplate;

	public ShareResource getShareResource() {
		return shareResource;
	}

	public void setShareResource(ShareResource shareResource) {
		this.shareResource = shareResource;
	}

	public PdfTemplate getPdftemplate() {
		return pdftemplate;
	}

	public void setPdftemplate(PdfTemplate pdftemplate) {
		this.pdftemplate = pdftemplate;
	}
}
