package kd.bos.print.core.model.widget;

import java.io.OutputStream;

import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.RichTextRunner;

/**
 * Rich text widget: HTML bound to a field (or given as a formula or literal) that is rendered to
 * a PDF of its own. Each output piece shows one page of that PDF, so a long text spreads over as
 * many output pages as it needs. copy() carries the rendered PDF and the page number over.
 */
public class PWRichText extends AbstractPrintWidgetField {

    /**
     * The rendered PDF of the whole rich text, shared by all its pieces.
     */
    private OutputStream htmlPDFos;
    /**
     * The 1-based page of the rendered PDF this piece shows.
     */
    private Integer pdfPageNum;

    public OutputStream getHtmlPDFos() {
        return htmlPDFos;
    }

    public void setHtmlPDFos(OutputStream htmlPDFos) {
        this.htmlPDFos = htmlPDFos;
    }

    public Integer getPdfPageNum() {
        return pdfPageNum;
    }

    public void setPdfPageNum(Integer pdfPageNum) {
        this.pdfPageNum = pdfPageNum;
    }

    @Override
    protected IRunner createRunner() {
        return new RichTextRunner();
    }

    @Override
    public IPrintWidget copy() {
        PWRichText widget = (PWRichText) super.copy();
        widget.setHtmlPDFos(htmlPDFos);
        widget.setPdfPageNum(pdfPageNum);
        return widget;
    }
}
