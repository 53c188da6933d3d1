package kd.bos.print.core.execute.compute;

import java.util.List;
import java.util.Set;

import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.qrender.ClientTotalPageCaptain;
import kd.bos.print.core.execute.render.ClientPreviewRenderCaptain;
import kd.bos.print.core.execute.render.RenderCaptain;

/**
 * Computes pages for the client preview. Pages go to a preview captain; when the templates number
 * pages with a total page widget, all pages are held by the client total-page captain until the
 * total is known.
 */
public class ClientPagePreviewCompute extends ClientPageCompute {

    /**
     * @param totalPage whether the total page number is shown (page number type "2" with a
     *                  total-page widget)
     */
    public ClientPagePreviewCompute(List<RuntimeModel> runModelList, boolean totalPage) {
        super(runModelList);
        // the captain is made in the parent constructor, before the flag is known
        if (totalPage) {
            this.renderCaptain = super.createPainterCaptain();
        }
    }

    @Override
    protected RenderCaptain createPainterCaptain() {
        return new ClientPreviewRenderCaptain(executeLife, ClientPreviewRenderCaptain.PREVIEW_CLIENT);
    }

    /**
     * The total-page captain of a preview sends the remaining pages when it finishes and, like
     * the other preview captain, records no print result.
     */
    @Override
    protected ClientTotalPageCaptain createTotalPageCaptain(Set<String> tplIds) {
        return new ClientTotalPageCaptain(executeLife, tplIds) {
            @Override
            public void finish() {
                this.consumePainter(true);
            }
        };
    }
}
