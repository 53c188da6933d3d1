/*
 * Writes each PDF straight to a file on disk, then records that local path as the attachment path
 * instead of uploading the file. endOne titles and closes the document, closes the stream and sets
 * document to null, so the next export call opens a new file through begin.
 */
package kd.bos.print.core.execute.render.export;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.core.utils.PrintConst;

public class DiskPdfExport extends AbstractPdfExport<PaperPainter> {
	private String path = null;
	
	@Override
	protected OutputStream createOs() {
		// The full path is kept in a field because endOne stores it as the attachment path. The
		// layout matches the base createOs, but with a fixed .pdf suffix.
		path = PrintConst.getTempFileDir()+File.separator + ExecuteContext.get().getTaskId();
		try {
			FileUtil.createFolder(path);
			path = path + File.separator + curFileIndex + ".pdf";
			return new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			// A folder or file that cannot be opened is reported as a PrintException with code
			// "-1".
			throw new PrintException("-1", e);
		}
	}
	
	@Override
	public void export(PaperPainter painter) {
		super.export(painter);
	}
	
	@Override
	public void endOne() throws Exception {
		// Nothing is written when no page has been exported since the last endOne.
		if(document == null) return;
		String fileName = getFileName();
		// The title is set before close, since close is what finishes the PDF.
		document.addTitle(fileName);
		document.close();
		os.flush();
		PrtAttach.AttachDetail attachDetail = new PrtAttach.AttachDetail();
		attachDetail.setFileName(fileName);
		attachDetail.setSource("B");
		attachDetail.setSeq(curFileIndex);
		attachDetail.setFilePath(path);
		attachList.add(attachDetail);
		os.close();
		// Clearing the document makes the next export call begin a new file.
		document = null;
	}
	
	@Override
	public void end() throws Exception {
		super.end();
	}
}
