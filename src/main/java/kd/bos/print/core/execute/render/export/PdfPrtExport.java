package kd.bos.print.core.execute.render.export;

import java.io.IOException;

import kd.bos.print.core.execute.render.Release;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;

/**
 * Default PDF export: each file is written into a MemFileOutputStream and, once complete, saved
 * through the attachment service; the saved path is recorded as an attachment detail.
 */
public class PdfPrtExport extends AbstractPdfExport<PaperPainter> implements Release {

	@Override
	public void endOne() throws Exception {
		// nothing open, nothing to finish
		if (document == null) {
			return;
		}
		String fileName = getFileName();
		document.addTitle(fileName);
		document.close();
		os.flush();
		saveAttach(fileName, os, curFileIndex);
		os.close();
		document = null;
	}

	/**
	 * Closes the stream of a file left unfinished (the run failed or was stopped).
	 */
	@Override
	public void release() {
		if (document != null && os != null) {
			try {
				os.close();
			} catch (IOException e) {
				log.warn("关闭输出流失败", e);
			}
		}
		document = null;
	}
}
