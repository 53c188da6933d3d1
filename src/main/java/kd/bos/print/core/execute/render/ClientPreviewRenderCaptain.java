package kd.bos.print.core.execute.render;

import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.qrender.CRenderUnit;
import kd.bos.print.core.execute.qrender.CRenderUtil;
import kd.bos.print.core.execute.qrender.ClientCaptain;

/**
 * Sends the render model of the pages to the client for preview. Pages go out in the same
 * numbered batches as client printing; the client shows them instead of printing them, so no
 * print result is recorded. The mobile preview lays pages out in pixels.
 */
public class ClientPreviewRenderCaptain extends ClientCaptain {

    /**
     * Preview on the desktop client.
     */
    public static final int PREVIEW_CLIENT = 0;
    /**
     * Preview on a mobile device.
     */
    public static final int PREVIEW_MOBILE = 1;

    public ClientPreviewRenderCaptain(ExecuteLife executeLife, int previewType) {
        super(executeLife);
        if (previewType == PREVIEW_MOBILE) {
            this.renderUtil = new CRenderUtil(CRenderUnit.UNIT_PIX, CRenderUnit.UNIT_PIX);
        }
    }

    /**
     * Sends the remaining pages with the end flag.
     */
    @Override
    public void finish() {
        this.consumePainter(true);
    }
}
