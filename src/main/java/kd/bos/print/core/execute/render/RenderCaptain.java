/*
 * The producer side of rendering. It spreads pages over PainerWork consumers, each with its own
 * export, and splits output into files of at most ontPdfPage pages or at bill boundaries. put
 * starts the first worker on demand. On a rollover it queues EndOnePaper to the current worker and
 * calls afterEndOne. It then starts another worker, up to getMaxConsumeThread, or reuses the
 * least-loaded one, and advances pdfIndex. endWork sends EndPaper to every worker, waits for all
 * of them, saves the attachment, fires the plugin end event and releases the shared resource.
 * Subclasses change the export type, the end-of-file hook and result handling.
 */
package kd.bos.print.core.execute.render;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;
import kd.bos.print.core.execute.render.export.PdfPrtExport;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.EndOnePaper;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.execute.render.painter.share.ShareResource;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeExportEvent;
import kd.bos.print.core.plugin.event.EndExportEvent;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.core.utils.PrintConst;
import kd.bos.svc.thread.SvcTaskType;
import kd.bos.svc.thread.SvcThreadPools;

public class RenderCaptain<T extends APaperPainter> {
	
	protected WorkQueue workQueue = new WorkQueue();
	
	/**
	 * Maximum number of pages written to one output file before a rollover.
	 */
	protected int ontPdfPage = PrintConst.onePdfMaxPage();
	/**
	 * Set by the reset methods to force a rollover on the next put regardless of page count.
	 */
	private boolean startNewBill;
	/**
	 * Decides whether a bill rollover advances pdfIndex. Only resetWithFileNameNormal sets it, and
	 * it is never cleared here.
	 */
	private boolean pdfIndexAdd;
	protected ShareResource shareResource = new ShareResource();
	
	protected Log log = LogFactory.getLog(getClass());
	/**
	 * Pages in the current file, counting the page being put.
	 */
	protected int addNum = 0;
	/**
	 * The 1-based file number stamped on each page so exports know which file it belongs to.
	 */
	protected int pdfIndex = 1;
	protected ExecuteLife executeLife;

	public RenderCaptain(ExecuteLife executeLife) {
		this.executeLife = executeLife;
	}
	
	@SuppressWarnings("unchecked")
	public APaperPainter createPaperPainter(PaintPaperInfo paperInfo){
		return new PaperPainter(paperInfo);
	}
	
	protected int getMaxConsumeThread(){
		return PrintConst.maxConsumeThread();
	}
	
	public void put(T paper) throws InterruptedException {
		addNum++;
		String fileName = null; 
		WorkNode workNode = workQueue.curent();
		// No worker yet, so this is the first page. The worker is started and the file name is
		// resolved once and stored on the shared resource.
		if(workNode == null){
			createPainer();
			workNode = workQueue.curent();
			
			fileName = getFileName(paper);
			
			shareResource.setFileName(fileName);
			paper.setFileName(fileName);
		}
		// Example: with ontPdfPage 100, pages 1 to 100 go to file 1. On the 101st put, addNum
		// becomes 101, so EndOnePaper is queued, addNum is reset to 1, and pdfIndex becomes 2.
		if(addNum > ontPdfPage || startNewBill){
			workNode.work.put(EndOnePaper.getInstance());
			afterEndOne();
			addNum = 1;
			int maxConsumeThread = getMaxConsumeThread();
			// While workers are still being added, curIndex always points at the last node, so
			// next() lands on the worker just created. For example, with a maximum of 3, the third
			// rollover reuses the least-loaded worker instead.
			if(workQueue.size() <= maxConsumeThread-1){
				createPainer();
				workNode = workQueue.next();
			}else{
				workNode = workQueue.findFree();
			}
			// A bill rollover advances pdfIndex only when pdfIndexAdd is set.
			// resetWithFileNameCustom has already set pdfIndex back to 1 itself.
			if(startNewBill){
				if(pdfIndexAdd){
					pdfIndex++;
				} 
				startNewBill = false;
			}else{
				pdfIndex++;
			}
			if(fileName == null){
				fileName = getFileName(paper);
				paper.setFileName(fileName);
			}
		}
		PainerWork work = workNode.work;
		// All pages share one ShareResource, which collects the attachment and page totals that
		// endWork reads.
		paper.getPaintContext().setShareResource(shareResource);
		paper.setFileIndex(pdfIndex);
		work.put(paper);
	}

	public void resetWithFileNameCustom(){
		pdfIndex = 1;
		addNum = 1;
		startNewBill = true;
	}
	
	public void resetWithFileNameNormal(){
		addNum = 1;
		startNewBill = true;
		pdfIndexAdd = true;
	}
	
	private String getFileName(T paper) {
		// Starts from the template name, which a plugin may replace through BeforeExportEvent.
		String fileName = paper.getTplName();
		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		if(pluginProxy != null){
			BeforeExportEvent evt = new BeforeExportEvent();
			evt.setFileTplName(fileName);
			pluginProxy.fireBeforeExport(evt);
			fileName = evt.getFileTplName();
		}
		return fileName;
	}
	
	//一个pdf或者disk结束的时候通知
	protected void afterEndOne(){
		
	}
	
	public void endWork() throws ExecutionException, InterruptedException{
		List<WorkNode> nodes = workQueue.nodes;
		// End markers go to every worker before any wait, so the workers finish in parallel.
		// future.get rethrows a worker failure as ExecutionException.
		for(WorkNode node : nodes){
			node.work.endWork();
		}
		for(WorkNode node : nodes){
			node.future.get();
		}
		PrtAttach attach = shareResource.getAttach();
		// The result is saved only when the attachment holds at least one detail.
		if(attach !=null && attach.getAttachDetail() != null && attach.getAttachDetail().size() > 0){
			handPrtResult(shareResource);
		}
    	PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
    	if(pluginProxy != null){
    		EndExportEvent evt = new EndExportEvent();
    		evt.setPrtAttach(attach);
    		evt.setPageTotal(shareResource.getPdfPageSize());
    		pluginProxy.fireEndOutput(evt);
    	}
    	shareResource.release();
	}

	protected void handPrtResult(ShareResource shareResource){
		 PrtAttach attach = shareResource.getAttach();
		 ExecuteService.getAttachService().savePrtResult(attach);		
	}
	public void finish() {
		String path = PrintConst.getTempFileDir() + File.separator + ExecuteContext.get().getTaskId();
		FileUtil.deleteFile(path);
	}
	
	private void createPainer(){
		PainerWork painerWork = new PainerWork(createPdfExport(),executeLife);
		
		Future<Object> submit = SvcThreadPools.submit(painerWork, SvcTaskType.PRINT_RENDER_TASK);
		workQueue.add(new WorkNode(painerWork, submit));
	}
	 
	protected AbstractPrtExport createPdfExport() {
		return new PdfPrtExport();
	}
	protected static class WorkNode{
		
		protected PainerWork work;
		
		private Future future;
		
		WorkNode(PainerWork work, Future future) {
			super();
			this.work = work;
			this.future = future;
		}
	}
	
	protected static class WorkQueue{
		
		protected List<WorkNode> nodes = new ArrayList<>(2);
		private int curIndex = 0;
		
		
		public void add(WorkNode node){
			nodes.add(node);
		}
		
		public int size(){
			return nodes.size();
		}
		
		/**
		 * Returns null only before the first worker exists, which put uses to detect the first
		 * page.
		 */
		public WorkNode curent(){
			if(nodes.size() == 0){
				return null;
			}
			return nodes.get(curIndex);
		}
		
		// picks the worker with the shortest queue
		public WorkNode findFree(){
			int freeIndex = 0;
			int workSize = 0;
			for(int i = 0; i < nodes.size(); i++){
				WorkNode workNode = nodes.get(i);
				int size = workNode.work.size();
				// A strict less-than keeps the first minimum. For example, queue sizes [5, 2, 2]
				// give index 1, which also becomes curIndex.
				if(i == 0 || size < workSize ){
					workSize = size;
					freeIndex = i;
				}
			}
			curIndex = freeIndex;
			return nodes.get(freeIndex);
		}
		
		public WorkNode next(){
			curIndex++;
			// Wraps around to the first worker after the last.
			if(curIndex >= nodes.size()){
				curIndex = 0;
			}
			return curent();
		}
	}
}
