package kd.bos.print.core.execute.render;

import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;
import kd.bos.print.core.execute.render.export.XlsPrtExport;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.execute.render.painter.share.AwtImageShare;

/**
 * Render captain of the Excel export: its workers write workbooks, and the images they share are
 * kept as bytes, which is what the sheet writer reads.
 */
public class XlsRenderCaptain extends RenderCaptain<PaperPainter> {

    public XlsRenderCaptain(ExecuteLife executeLife) {
        super(executeLife);
        shareResource.setImageShare(new AwtImageShare());
    }

    @Override
    protected AbstractPrtExport createPdfExport() {
        return new XlsPrtExport();
    }
}
