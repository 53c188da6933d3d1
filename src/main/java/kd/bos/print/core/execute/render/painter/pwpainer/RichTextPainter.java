package kd.bos.print.core.execute.render.painter.pwpainer;

import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.model.ui.view.StyleRender;
import kd.bos.print.core.model.widget.PWRichText;
import kd.bos.print.core.model.widget.StyleAccess;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Places one page of a rich text's rendered PDF on the output page: the page is imported into the
 * PDF as a form, its top left corner at the widget's top left corner, and clipped to the widget's
 * box. Without a PDF template (image output) the page is rendered to an image and drawn instead.
 * The border is drawn on the Graphics last.
 */
public class RichTextPainter extends BaseImagePainter<PWRichText> {

    @Override
    public void paint(Graphics g, PdfTemplate pdfTemplate) {
        PWRichText richText = getPaintObj();
        if (!(richText.getHtmlPDFos() instanceof ByteArrayOutputStream) || richText.getPdfPageNum() == null) {
            return;
        }
        byte[] pdf = ((ByteArrayOutputStream) richText.getHtmlPDFos()).toByteArray();
        Rectangle rect = richText.getRectangle();
        try {
            if (pdfTemplate != null) {
                paintPdfPage(pdfTemplate, pdf, richText.getPdfPageNum().intValue(), rect);
            } else {
                paintImage((Graphics2D) g, pdf, richText.getPdfPageNum().intValue(), rect);
            }
        } catch (IOException e) {
            log.error("富文本绘制失败。", e);
            return;
        }
        StyleRender.drawBorders(lomToPixel(rect.x), lomToPixel(rect.y), lomToPixel(rect.width),
                lomToPixel(rect.height), StyleAccess.getStyle(richText), g);
    }

    private void paintPdfPage(PdfTemplate pdfTemplate, byte[] pdf, int pageNum, Rectangle rect) throws IOException {
        PdfReader reader = new PdfReader(pdf);
        PdfImportedPage page = pdfTemplate.getPdfWriter().getImportedPage(reader, pageNum);
        float left = toPdfX(rect.x);
        // distance of the widget's top and bottom from the paper bottom
        float top = toPdfY(rect.y);
        float bottom = toPdfY(rect.y + rect.height);
        pdfTemplate.saveState();
        try {
            pdfTemplate.rectangle(left, bottom, (float) StyleUtil.lomToPt(rect.width), top - bottom);
            pdfTemplate.clip();
            pdfTemplate.newPath();
            pdfTemplate.addTemplate(page, left, top - page.getHeight());
        } finally {
            pdfTemplate.restoreState();
        }
    }

    private void paintImage(Graphics2D g, byte[] pdf, int pageNum, Rectangle rect) throws IOException {
        float dpi = KDToolkit.getCurrentDpi();
        try (PDDocument document = PDDocument.load(pdf)) {
            BufferedImage image = new PDFRenderer(document).renderImageWithDPI(pageNum - 1, dpi);
            int x = Math.round(lomToPixel(rect.x));
            int y = Math.round(lomToPixel(rect.y));
            int width = Math.min(image.getWidth(), Math.round(lomToPixel(rect.width)));
            int height = Math.min(image.getHeight(), Math.round(lomToPixel(rect.height)));
            if (width <= 0 || height <= 0) {
                return;
            }
            g.drawImage(image.getSubimage(0, 0, width, height), x, y, null);
        }
    }
}
