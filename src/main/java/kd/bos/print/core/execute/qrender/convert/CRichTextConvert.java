/*
 * Renders a rich-text widget's PDF output to a PNG and embeds it in a CImage as Base64, together
 * with the box and border. The DPI comes from the KDPrintClient_DPI system parameter when set, and
 * otherwise from the current screen DPI. The image is cropped to the widget height. Any failure is
 * logged and yields null.
 */
package kd.bos.print.core.execute.qrender.convert;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import kd.bos.entity.param.CustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.execute.qrender.CImage;
import kd.bos.print.core.model.widget.PWRichText;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class CRichTextConvert extends CRenderConvert<PWRichText, CImage> {
    private Log log = LogFactory.getLog(CRichTextConvert.class);

    public CRichTextConvert(CPageConvert parentPage) {
        super(parentPage);
    }

    @Override
    protected CImage createCRender() {
        return new CImage();
    }

    @Override
    protected CImage parseFormWidget(PWRichText richText) {
        CImage cImage = createCRender();
        super.fillBaseProperty(richText, cImage);
        cImage.setBorder(parseBorder(StyleAccess.getStyle(richText)));

        try {
            BufferedImage image = parseToImage(richText);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            String data = Base64.getEncoder().encodeToString(out.toByteArray());
            out.close();
            cImage.setImg(data);
            // Rendered images are given scale type 1.
            cImage.setScale(1);
        } catch (Exception e) {
            log.error("富文本转图片失败。", e);
            return null;
        }

        return cImage;
    }

    private BufferedImage parseToImage(PWRichText richText) throws IOException {
        // The widget's PDF stream is expected to be a ByteArrayOutputStream.
        ByteArrayOutputStream os = (ByteArrayOutputStream) richText.getHtmlPDFos();
        try (PDDocument pdfDocument = PDDocument.load(os.toByteArray())) {
            PDFRenderer renderer = new PDFRenderer(pdfDocument);
            CustomParam customParam = new CustomParam();
            Set<String> set = new HashSet<>();
            String key = "KDPrintClient_DPI";
            set.add(key);
            customParam.setSearchKeySet(set);
            Map<String, String> parameterMap = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);

            //取打印机dpi
            float useDpi = KDToolkit.getCurrentDpi();
            // A configured printer DPI overrides the screen DPI and must parse as a float.
            String printerDpi = parameterMap.get(key);
            if (printerDpi != null) {
                useDpi = Float.parseFloat(printerDpi);
            }
            // The widget's page number is 1-based, and the renderer takes a 0-based index.
            BufferedImage image = renderer.renderImageWithDPI(richText.getPdfPageNum().intValue() - 1, useDpi);
            // One extra pixel of height is kept. Taller pages are cropped from the top down, and
            // shorter pages are kept whole.
            int height = (int) (lomToPixel(richText.getRectangle().getHeight(), useDpi) + 1);
            if (height < image.getHeight()) {
                BufferedImage subImage = image.getSubimage(0, 0, image.getWidth(), height);
                return subImage;
            }
            return image;
        }
    }

    /**
     * Rounds up. For example, 500 at 96 dpi gives ceil(500*96/254.3) = ceil(188.75) = 189.
     */
    private long lomToPixel(double x, float dpi) {
        return (long) Math.ceil(x * dpi / 254.3f);
    }
}
