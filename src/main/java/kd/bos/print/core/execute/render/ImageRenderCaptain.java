package kd.bos.print.core.execute.render;

import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;

/**
 * Captain whose exports render pages as pictures (PNG by default) instead of PDF; printer
 * outputs give it an export that writes command files.
 */
public class ImageRenderCaptain extends RenderCaptain<PaperPainter> {

    public ImageRenderCaptain(ExecuteLife executeLife) {
        super(executeLife);
    }

    @Override
    protected AbstractPrtExport createPdfExport() {
        return new ImagePrtExport();
    }
}
