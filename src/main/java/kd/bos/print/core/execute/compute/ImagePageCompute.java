/*
 * Only the render captain is chosen here: a plain image render captain bound to this run's execute
 * life, while page computing and paper placing stay those of PrintPageCompute.
 */
package kd.bos.print.core.execute.compute;

import java.util.List;

import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.render.ImageRenderCaptain;
import kd.bos.print.core.execute.render.RenderCaptain;

/**
 * Computes pages for PNG output: one picture per page.
 */
public class ImagePageCompute extends PrintPageCompute {

    public ImagePageCompute(List<RuntimeModel> runModelList) {
        super(runModelList);
    }

    @Override
    protected RenderCaptain createPainterCaptain() {
        return new ImageRenderCaptain(this.executeLife);
    }
}
