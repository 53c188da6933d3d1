package kd.bos.print.core.execute.render;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Locale;

import javax.imageio.ImageIO;

import kd.bos.form.watermark.WaterMark;
import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.print.io.ImageWatermarkDrawer;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Writes every page as a PNG picture at the paper's size (at the current dpi). The page is drawn
 * by its painters on a PDF page, as in the PDF output, so pictures and codes drawn into the PDF
 * template are kept; the page is then rasterised and the run's watermark drawn over it. Each
 * picture is saved through the attachment service as soon as it is made: the first page of a
 * file takes the file's name, later pages add "_n" (n the page's number in the file).
 */
public class ImagePrtExport extends AbstractPrtExport<PaperPainter> {

    /**
     * One drawer for all pages, so its font and picture cache carry across them.
     */
    private final ImageWatermarkDrawer watermarkDrawer = new ImageWatermarkDrawer();
    private boolean begun;
    private int pageInFile;

    @Override
    public void begin(PaperPainter paper) {
        super.begin(paper);
        pageInFile = 0;
        begun = true;
    }

    /**
     * Pictures are saved one by one, so a file opens no stream.
     */
    @Override
    protected OutputStream createOs() {
        return null;
    }

    @Override
    public void export(PaperPainter painter) {
        if (!begun) {
            begin(painter);
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(paintImage(painter), "png", png);
            pageInFile++;
            saveAttach(getPageFileName(), png, attachList.size() + 1);
            curExpPageSize++;
        } catch (Exception e) {
            throw new RuntimeException("PNG error:" + e.getMessage(), e);
        }
    }

    /**
     * Draws the page and returns its picture.
     */
    private BufferedImage paintImage(PaperPainter painter) throws Exception {
        Dimension paperDim = painter.getPaperInfo().getR1PrintInfo().getPaperSize();
        float widthPt = (float) StyleUtil.lomToPt(paperDim.width);
        float heightPt = (float) StyleUtil.lomToPt(paperDim.height);
        float dpi = KDToolkit.getCurrentDpi();

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document document = new Document(new Rectangle(widthPt, heightPt));
        PdfWriter pdfWriter = PdfWriter.getInstance(document, pdf);
        document.getTextRenderingOptions().setGlyphSubstitutionEnabled(false);
        document.open();
        PdfContentByte pdfContentByte = pdfWriter.getDirectContent();
        PdfTemplate pdftemplate = pdfContentByte.createTemplate(widthPt, heightPt);
        Graphics2D graphics2d = pdftemplate.createGraphics(widthPt, heightPt, DEFAULT_FONTMAPPER);
        // the painters draw in pixels of the current dpi
        graphics2d.scale(StyleUtil.PT_PER_INCH / dpi, StyleUtil.PT_PER_INCH / dpi);
        painter.getPaintContext().setPdftemplate(pdftemplate);
        painter.paint(graphics2d);
        graphics2d.dispose();
        pdfContentByte.addTemplate(pdftemplate, 0, 0);
        document.close();

        BufferedImage image;
        try (PDDocument pdDocument = PDDocument.load(pdf.toByteArray())) {
            image = new PDFRenderer(pdDocument).renderImageWithDPI(0, dpi, ImageType.RGB);
        }
        WaterMark waterMark = painter.getPaperInfo().getWaterMark();
        if (waterMark != null) {
            Graphics2D g = image.createGraphics();
            try {
                watermarkDrawer.addWaterMark(g, image.getWidth(), image.getHeight(), waterMark);
            } finally {
                g.dispose();
            }
        }
        return image;
    }

    private String getPageFileName() {
        String name = getFileName();
        if (pageInFile == 1) {
            return name;
        }
        String suffix = "." + getFileNameSuffix();
        String base = name.toLowerCase(Locale.ENGLISH).endsWith(suffix)
                ? name.substring(0, name.length() - suffix.length()) : name;
        return base + "_" + pageInFile + suffix;
    }

    @Override
    public void endOne() throws Exception {
        begun = false;
    }

    @Override
    protected String getFileNameSuffix() {
        return "png";
    }
}
