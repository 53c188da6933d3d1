/*
 * Base for exporters that write painted pages into a file and record it as an attachment. begin
 * takes the shared resource, file index and name from the painter and opens an output stream.
 * export adds pages, endOne finishes the current file, and end calls endOne and then hands the
 * attachment list and page count to the ShareResource. getFileName builds the saved name from the
 * shared or per-bill name, the file index and the suffix, and lets a plugin rename it.
 */
package kd.bos.print.core.execute.render.export;

import com.lowagie.text.pdf.FontMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.ctrl.print.io.PrintFontMapper;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.share.ShareResource;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.ExpFileEvent;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.core.utils.PrintConst;

public abstract class AbstractPrtExport<P extends APaperPainter> {
	protected OutputStream os;
	
	protected int curExpPageSize = 0;// pages exported into the current file
	protected int curFileIndex;
	protected List<PrtAttach.AttachDetail> attachList = new ArrayList<>();
	protected ShareResource share;
	// file name given by the painter
	protected String fileName;
	public FontMapper DEFAULT_FONTMAPPER = PrintFontMapper.createInstance();
	protected final Log log = LogFactory.getLog(this.getClass());
	
	public void begin(P paper) {
		// The shared resource is taken from the first paper begun; later begin calls keep it.
		if(share == null) {
			share = paper.getPaintContext().getShareResource();
		}
		curFileIndex = paper.getFileIndex();
		fileName = paper.getFileName();
		os = createOs();
	}
	
	public abstract void export(P painter);
	
	protected OutputStream createOs() {
		// Temp files go to the temp dir, under a folder per task, named by file index. Index 3
		// with suffix pdf gives .../taskId/3.pdf.
		String path = PrintConst.getTempFileDir() + File.separator + ExecuteContext.get().getTaskId();
		FileUtil.createFolder(path);
		path += File.separator + (curFileIndex) + "." + getFileNameSuffix();
		return new MemFileOutputStream(path);
	}
	
	public abstract void endOne() throws Exception;
	
	protected abstract String getFileNameSuffix();
	
	protected String getFileName() {
		String suffix = "." + getFileNameSuffix();
		String fileName = share.getFileName();
		// The painter's name replaces the shared name only when files are created per bill and
		// that name is not empty.
		if(ExecuteContext.get().isFileCreateBySingleBill()
				&&!StringUtils.isEmpty(this.fileName)) {
			fileName = this.fileName;
		}
		// With base name "report", index 1 gives report.pdf, index 2 gives report-1.pdf and index
		// 3 gives report-2.pdf.
		if(curFileIndex == 1) {
			fileName += suffix;
		}else {
			fileName += "-" + (curFileIndex - 1) + suffix;
		}
		// plugins may rename the exported file
		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		if(pluginProxy != null) {
			ExpFileEvent evt = new ExpFileEvent(fileName,curFileIndex);
			pluginProxy.fireBeforeExpFile(evt);
			fileName = evt.getFileName();
			// The suffix is re-added, compared case-insensitively, if the plugin dropped it. "out"
			// becomes out.pdf, while "OUT.PDF" is kept as is.
			if(!fileName.toLowerCase(Locale.ENGLISH).endsWith(suffix)) {
				fileName = fileName + suffix;
			}
		}
		return fileName;
	}

	public void end() throws Exception {
		endOne();
		// Without a shared resource, the attachments and page count are only logged, not passed
		// on.
		if(share != null) {
			share.addAttachList(attachList,curExpPageSize);
		}else {
			log.error("share为空。attachList.size()={},curPdfPageSize={}",attachList.size(),curExpPageSize);
		}
		
		log.debug(String.format("线程%s执行完毕:%s", Thread.currentThread().getName(), System.currentTimeMillis()));
	}

	protected String savePrtFile(String saveFileName, OutputStream outputStream) throws Exception {
		// A MemFileOutputStream saves itself; any other stream must be a ByteArrayOutputStream, or
		// the cast throws ClassCastException.
		if (outputStream instanceof MemFileOutputStream) {
			return ((MemFileOutputStream) os).save2Attach(saveFileName);
		} else {
			return ExecuteService.getAttachService().savePrtFile(saveFileName, ((ByteArrayOutputStream)outputStream).toByteArray());
		}
	}

	/**
	 * Saves a finished file and records it as an attachment with the given sequence number.
	 */
	protected void saveAttach(String saveFileName, OutputStream outputStream, int seq) throws Exception {
		// Uploads the file first, then records the stored path with the given sequence in
		// attachList, which end passes to the shared resource.
		String filePath = savePrtFile(saveFileName, outputStream);
		PrtAttach.AttachDetail attachDetail = new PrtAttach.AttachDetail();
		attachDetail.setFileName(saveFileName);
		attachDetail.setSource("B");
		attachDetail.setSeq(seq);
		attachDetail.setFilePath(filePath);
		attachList.add(attachDetail);
	}

}
