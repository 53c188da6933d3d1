package kd.bos.print.core.execute.compute;

import java.util.List;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.MainDataVisitor;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.widget.PWPage;

/**
 * Dry run that only counts pages: every bill is laid out as in a real run, but no page is sent to
 * the render captain, so no file is written. The page count of each bill goes into the execute
 * context's total-page map of the template, keyed by the bill's primary key.
 */
public class TempTotalPageCompute extends PrintPageCompute {

	public TempTotalPageCompute(List<RuntimeModel> runModelList) {
		super(runModelList);
	}

	@Override
	protected void collectTotalPage(MainDataVisitor dataVisitor) {
		ExecuteContext.get().getTotalPageMap().put(String.valueOf(dataVisitor.getCurrentPkId()),
				Integer.valueOf(pageObject.getTotalPageNum()));
	}

	/**
	 * Pages are only counted.
	 */
	@Override
	protected void pagesProcess(List<PWPage> onePWPageList, PaintPaperInfo paperInfo) {
	}

	/**
	 * No page reached the paper process, so there is nothing to end.
	 */
	@Override
	protected void afterExecuteOne(RuntimeModel runtimeModel, PaintPaperInfo paperInfo, boolean isLastOne) {
	}
}
