package kd.bos.print.core.execute.compute;

import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.widget.PWPage;

/**
 * Places output pages onto physical paper: by default every page is printed on a paper of its
 * own and handed to the render captain at once.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PaperProcess {

	public void addPage(RenderCaptain renderCaptain, PWPage pwPage, PaintPaperInfo paperInfo) throws InterruptedException {
		putPaper(renderCaptain, pwPage, paperInfo);
	}

	/**
	 * Called when a run of pages ends (a bill or the whole template).
	 */
	public void endProcess(RenderCaptain renderCaptain) throws InterruptedException {
		// every page has already been handed over
	}

	protected void putPaper(RenderCaptain renderCaptain, PWPage paper, PaintPaperInfo paperInfo) throws InterruptedException {
		APaperPainter painter = renderCaptain.createPaperPainter(paperInfo);
		painter.setPaintObj(paper);
		renderCaptain.put(painter);
	}
}
