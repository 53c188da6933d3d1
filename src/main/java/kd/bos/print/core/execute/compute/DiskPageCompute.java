package kd.bos.print.core.execute.compute;

import java.util.List;

import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.render.DiskRenderCaptain;
import kd.bos.print.core.execute.render.RenderCaptain;

/**
 * Total page numbering ("page x of y" with y the page count of the whole job). Pages are written
 * to PDF files on disk without their total-page widgets; once every file is finished the render
 * captain draws those widgets onto the files with the page total of the job.
 */
public class DiskPageCompute extends PrintPageCompute {

	public DiskPageCompute(List<RuntimeModel> runModelList) {
		super(runModelList);
		pageObject.setCountOverJob(true);
	}

	@Override
	protected RenderCaptain createPainterCaptain() {
		return new DiskRenderCaptain(this.executeLife);
	}

	/**
	 * The total is known only when all files are written, so the page-total variable stays in the
	 * texts here; the captain draws it at the end.
	 */
	@Override
	protected void handDelayVar() {
	}
}
