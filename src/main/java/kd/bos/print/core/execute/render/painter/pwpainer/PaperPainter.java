/*
 * Renders one printed page: paint first draws the optional background image straight into the
 * shared PDF template, then hands each child widget of the page to a painter from PainterFactory,
 * each on its own margin-shifted copy of the Graphics. The background is shrunk to the paper width
 * when it is wider and is placed at the top-left corner of the paper. addImage flips that
 * top-origin position into PDF's bottom-left origin. The image cache and the PDF template are
 * taken from the paint context, and the page index and template key are read from the painted
 * PWPage.
 */
package kd.bos.print.core.execute.render.painter.pwpainer;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.IPainter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.PainterFactory;
import kd.bos.print.core.execute.render.painter.share.PdfImageShare;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.unitest.PrintUntiTestPluginProxy;

/**
 * 纸张的画图逻辑
 */
public class PaperPainter extends APaperPainter<PWPage> {

    private Log log = LogFactory.getLog(this.getClass());


    /**
     * Compression scale for the second, reduced attempt at loading a background image that the
     * plain load could not produce.
     */
    private static final float BG_COMP_SCALE = 70f;

    public PaperPainter(PaintPaperInfo paperInfo) {
        setPaperInfo(paperInfo);
    }

    @Override
    public void paint(Graphics g) {
        //加载背景图
        paintBackGround(g);
        paintPage(g);
    }

    /***
     * 对于每一页，最终都生成一个Graphics2D
     * 因此，对于传入的g都已经是A4或指定大小的Graphics2d,
     * 绘制坐标时直接以这个  g 为基准进行平移即可
     * @param g
     */
    protected void paintPage(Graphics g) {
        R1PrintInfo r1PrintInfo = paperInfo.getR1PrintInfo();
        int marginLeft = r1PrintInfo.getMarginLeft();
        int marginTop = r1PrintInfo.getMarginTop();
        PWPage pwPage = getPaintObj();

        List<AbstractPrintWidget> children = pwPage.getChildren();
        for (AbstractPrintWidget widget : children) {
            // Lets the widget run its own preparation before its painter is looked up and
            // configured.
            widget.beforePaintProcess();
            // Each widget gets a fresh copy of g, so the margin translation is applied exactly
            // once per widget instead of piling up across iterations; margins are in lom and are
            // converted to pixels here.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.translate(lomToPixel(marginLeft), lomToPixel(marginTop));
            // The factory painter receives this widget and the same paint context and paper info
            // as the page before it paints.
            IPainter painter = this.getPainter(widget);
            painter.addPaintObj(widget);
            painter.setPaintContext(getPaintContext());
            painter.setPaperInfo(getPaperInfo());
            painter.paint(g2d);
            //应该将g2d dispose，避免占用过多资源
            g2d.dispose();
        }

    }

    protected IPainter getPainter(AbstractPrintWidget widget) {
        IPainter painter = PainterFactory.get().getPainter(widget);
        return painter;
    }

    /**
     * 绘制背景
     *
     * @param g
     */
    protected void paintBackGround(Graphics g) {
        R1PrintInfo r1PrintInfo = getPaperInfo().getR1PrintInfo();
        //没有勾选显示背景，忽略
        if (!r1PrintInfo.isShowBgImage()) {
            return;
        }

        String bgImageUrl = r1PrintInfo.getBgImageUrl();
        if (StringUtils.isBlank(bgImageUrl)) {
            return;
        }
        // Background images go through the shared PDF image cache, keyed by their URL.
        PdfImageShare imageShare = (PdfImageShare) context.getShareResource().getImageShare();
        Image image = imageShare.getOrGenImage(bgImageUrl);
        // A null result from the plain load triggers one retry at BG_COMP_SCALE; a compressed
        // image is cached under the plain URL key, and if the retry also yields null no background
        // is drawn.
        if (image == null) {
            log.warn("背景图超过大小限制，压缩降级，bgImageUrl: {}", bgImageUrl);
            image = imageShare.getOrGenImage(bgImageUrl, BG_COMP_SCALE);
            if (image != null) {
                imageShare.cacheImage(bgImageUrl, image);
            }
        }
        if (image == null) {
            return;
        }

        Dimension paperSize = r1PrintInfo.getPaperSize();
        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();

        float imageWidthLom = StyleUtil.pixelToLom((long) imageWidth);
        float imageHeightLom = StyleUtil.pixelToLom((long) imageHeight);

        // Ratio of image width to paper width, both in lom; a ratio of 1 or less is clamped to 1,
        // so narrower images are never enlarged, while wider ones shrink both sides by the same
        // factor. Example: an image 4000 lom wide and 3000 high on paper 2000 wide gives xRate 2
        // and a 2000 x 1500 background.
        float xRate = imageWidthLom / paperSize.width;
        //图片宽度小于纸张宽度，忽略
        if (xRate <= 1f) {
            xRate = 1f;
        }

        imageWidthLom = imageWidthLom / xRate;
        imageHeightLom = imageHeightLom / xRate;

        // Placed at the paper's top-left corner, without the print margins that are applied to
        // widgets.
        addImage(image, imageWidthLom, imageHeightLom, 0, 0);

    }

    /**
     * Draws an image into the PDF template; size and position arrive in lom with a top-left origin
     * and are converted to points. A DocumentException is logged and the image is skipped, so one
     * failed image does not stop the page.
     */
    protected void addImage(Image image, float widthLom, float heightLom, float xLom, float yLom) {
        R1PrintInfo r1PrintInfo = paperInfo.getR1PrintInfo();
        //pdf以左下角为坐标原点，因此这里需要做一个转换
        // 原点由pdf左上角变成左下角
        yLom += heightLom;
        Dimension paperSize = paperInfo.getR1PrintInfo().getPaperSize();
        int paperHeight = paperSize.height;


        try {
            float width = (float) StyleUtil.lomToPt(widthLom);
            float height = (float) StyleUtil.lomToPt(heightLom);
            float x = (float) StyleUtil.lomToPt(xLom);
            // After the shift above, yLom is the image's bottom edge measured from the top, so
            // subtracting it from the paper height gives its distance from the bottom. Example:
            // paper 2970 high and an image 500 high at yLom 0 give 2470 lom for the lower-left
            // corner.
            float y = (float) StyleUtil.lomToPt(paperHeight - yLom);
            // The a, b, c, d, e, f matrix scales the image to width by height with no rotation or
            // skew and moves its lower-left corner to x, y.
            context.getPdftemplate().addImage(image, width, 0, 0, height, x, y);

            // After drawing, the final point size and position are also passed to the plugin proxy
            // when the execute context has one.
            PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
            if (pluginProxy != null) {

                //for print unite test only
                //用来记录打印时图片的存贮位置. proxy.fireUnitestPlugin

                pluginProxy.fireUnitestPlugin(PrintUntiTestPluginProxy.Method.BeforePaintImg, getPaintObj(), image, width, height, x, y);

            }
        } catch (DocumentException e) {
            //本次失败忽略
            log.warn("添加图片失败：", e);
        }
    }

    @Override
    public int getPageIndex() {
        // The page number and template key come from the PWPage being painted.
        return getPaintObj().getPageIndex();
    }

    @Override
    public String getTplKey() {
        return  getPaintObj().getKey();
    }

    @Override
    public String getTplName() {
        return super.getTplName();
    }

}
