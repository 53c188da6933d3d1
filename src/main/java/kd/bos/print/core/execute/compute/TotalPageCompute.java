package kd.bos.print.core.execute.compute;

import java.util.List;

import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.render.DiskRenderCaptain;

/**
 * Total page numbering for templates that economize paper. Several pages share one sheet, so the
 * number of PDF pages is not the page total: the page counter, which runs over the whole job in
 * total page numbering, is given to the disk render captain as the total before it draws the page
 * numbers.
 */
public class TotalPageCompute extends DiskPageCompute {

	public TotalPageCompute(List<RuntimeModel> runModelList) {
		super(runModelList);
	}

	@Override
	protected void compute() throws Exception {
		super.compute();
		((DiskRenderCaptain) renderCaptain).setPageSize(Integer.valueOf(pageObject.getTotalPageNum()));
	}
}
