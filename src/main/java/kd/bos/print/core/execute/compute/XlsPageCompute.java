package kd.bos.print.core.execute.compute;

import java.util.List;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.XlsRenderCaptain;

/**
 * Excel页面计算: pages are computed as for print and written to workbooks by an Excel render
 * captain.
 */
public class XlsPageCompute extends PrintPageCompute {

    public XlsPageCompute(List<RuntimeModel> runModelList) {
        super(runModelList);
        // one workbook holds the job, so its page count is the job's
        pageObject.setCountOverJob("2".equals(ExecuteContext.get().getPageNumType()) && !ExecuteContext.get().isFileCreateBySingleBill());
    }

    @Override
    protected RenderCaptain createPainterCaptain() {
        return new XlsRenderCaptain(this.executeLife);
    }

    /**
     * With total page numbers ("2") the page-total texts stay variables; the workbook fills them
     * with its page count when it ends.
     */
    @Override
    protected void handDelayVar() {
        if (!"2".equals(ExecuteContext.get().getPageNumType())) {
            super.handDelayVar();
        }
    }
}
