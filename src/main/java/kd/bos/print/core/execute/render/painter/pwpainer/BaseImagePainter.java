package kd.bos.print.core.execute.render.painter.pwpainer;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Graphics;
import java.awt.Graphics2D;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.model.widget.AbstractPrintWidget;

/**
 * Base of the painters that put images straight into the page's PDF template. Positions and sizes
 * are given in lom with a top-left origin inside the printable area; they are moved by the margins
 * and the container origin and flipped to PDF's bottom-left origin.
 *
 * @param <T> the painted widget
 */
public abstract class BaseImagePainter<T extends AbstractPrintWidget> extends AbstractWidgetPainter<T> {

    protected Log log = LogFactory.getLog(this.getClass());

    @Override
    public void paint(Graphics2D g) {
        paint(g, context.getPdftemplate());
    }

    public abstract void paint(Graphics g, PdfTemplate pdfTemplate);

    /**
     * Draws the image scaled to width x height at (x, y).
     */
    protected void addImage(PdfTemplate pdfTemplate, Image image, float width, float height, float x, float y) {
        try {
            pdfTemplate.addImage(image, (float) StyleUtil.lomToPt(width), 0, 0, (float) StyleUtil.lomToPt(height),
                    toPdfX(x), toPdfY(y + height));
        } catch (DocumentException e) {
            log.warn("添加图片失败：", e);
        }
    }

    /**
     * Draws the image at its own size with its top-left corner at (x, y); whatever lies outside
     * the width x height area is clipped.
     */
    protected void addImageOri(PdfTemplate pdfTemplate, Image image, float width, float height, float x, float y) {
        float imageWidth = pixelToLom(image.getWidth());
        float imageHeight = pixelToLom(image.getHeight());
        pdfTemplate.saveState();
        try {
            pdfTemplate.rectangle(toPdfX(x), toPdfY(y + height), (float) StyleUtil.lomToPt(width),
                    (float) StyleUtil.lomToPt(height));
            pdfTemplate.clip();
            pdfTemplate.newPath();
            pdfTemplate.addImage(image, (float) StyleUtil.lomToPt(imageWidth), 0, 0, (float) StyleUtil.lomToPt(imageHeight),
                    toPdfX(x), toPdfY(y + imageHeight));
        } catch (DocumentException e) {
            log.warn("添加图片失败：", e);
        } finally {
            pdfTemplate.restoreState();
        }
    }

    /**
     * The distance of a point xLom right of the printable left edge from the paper's left edge,
     * in points.
     */
    protected float toPdfX(float xLom) {
        R1PrintInfo printInfo = paperInfo.getR1PrintInfo();
        return (float) StyleUtil.lomToPt(printInfo.getMarginLeft() + originX + xLom);
    }

    /**
     * The distance of a point yLom below the printable top from the paper bottom, in points.
     */
    protected float toPdfY(float yLom) {
        R1PrintInfo printInfo = paperInfo.getR1PrintInfo();
        int paperHeight = printInfo.getPaperSize().height;
        return (float) StyleUtil.lomToPt(paperHeight - (printInfo.getMarginTop() + originY + yLom));
    }
}
