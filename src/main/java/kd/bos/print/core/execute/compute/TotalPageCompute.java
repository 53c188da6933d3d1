package kd.bos.print.core.execute.compute;

import java.util.List;

import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.render.DiskRenderCaptain;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;

/**
 * Total page numbering for templates that economize paper. Several pages share one sheet, so the
 * number of PDF pages is not the page total: the pages output for each bill are added up here and
 * given to the disk render captain as the total before it draws the page numbers.
 */
public class TotalPageCompute extends DiskPageCompute {

	/**
	 * Pages output so far in the job, padding pages included.
	 */
	private int totalPageNum;

	public TotalPageCompute(List<RuntimeModel> runModelList) {
		super(runModelList);
	}

	@Override
	protected void executeOne(int pageWidth, int pageHeight, RuntimeModel runtimeModel, PaintPaperInfo paperInfo)
			throws Exception {
		super.executeOne(pageWidth, pageHeight, runtimeModel, paperInfo);
		// the page counter holds the pages of this execution
		totalPageNum += pageObject.getTotalPageNum();
	}

	@Override
	protected void compute() throws Exception {
		super.compute();
		((DiskRenderCaptain) renderCaptain).setPageSize(Integer.valueOf(totalPageNum));
	}
}
