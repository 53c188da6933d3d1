/*
 * Acts as a page event: at the end of each page, if a watermark was set, it hands drawing to one
 * drawer, passing the layout direction and language from the current ExecuteContext.
 */
package kd.bos.print.core.ctrl.print.io;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import kd.bos.form.watermark.WaterMark;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;

/**
 * 为生成的PDF文档添加水印，在每页结束时绘制水印
 *
 */
public class WatermarkPageEvent extends PdfPageEventHelper {

    private static final Log log = LogFactory.getLog(WatermarkPageEvent.class);
    private WaterMark watermark;// 水印节点，为空时不添加水印

    /**
     * There is one drawer per event, so its cached font and image are reused on every page.
     */
    private final PdfWatermarkDrawer pdfWatermarkDrawer = new PdfWatermarkDrawer();

    /**
     * 设置水印节点
     *
     * @param wm WaterMark
     */
    public void setWaterMark(WaterMark wm) {
        this.watermark = wm;
    }

    /**
     * 打开文档
     *
     * @param writer   PdfWriter
     * @param document Document
     */
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
    }

    /**
     * 页面结束
     *
     * @param writer   PdfWriter
     * @param document Document
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        if (this.watermark == null) {
            return;
        }
        // Passing a null font lets the drawer pick or reuse its own font.
        pdfWatermarkDrawer.addWaterMark(writer, document, null, watermark,
                ExecuteContext.get().getLayoutDirect(), ExecuteContext.get().getLang());
    }
}
