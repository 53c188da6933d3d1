/*
 * Sends paper painters to disk-backed PDF exports and holds back total-page-number widgets so they
 * can be drawn once the final page count is known. Each put takes those items off the page, stores
 * them under the page's running position, and passes the page to the base class. When a file
 * closes, or when the result is handled, the collected items are filed in pageNumRecord under the
 * current pdfIndex. handPrtResult then has PaperNumRender draw them onto the attachment, using the
 * first painter's paper info and the page total, and saves the result.
 */
package kd.bos.print.core.execute.render;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;
import kd.bos.print.core.execute.render.export.DiskPdfExport;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PageNumItem;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PageNumRecord;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PageNumUtil;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PaperNumRender;
import kd.bos.print.core.execute.render.painter.share.ShareResource;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.core.utils.PrintConst;

public class DiskRenderCaptain extends RenderCaptain<PaperPainter> {

	private PageNumRecord pageNumRecord = new PageNumRecord();
	private Integer pageSize;
	/**
	 * Items keyed by page position. TreeMap keeps positions ascending. Stays null while no page of
	 * the current file has returned items.
	 */
	private Map<Integer,List<PageNumItem>> integerListMap;
	/**
	 * Counts every page put and is never reset here, so keys run across the whole job. For
	 * example, the third page put is stored under 3.
	 */
	private int numIndex;		

	public DiskRenderCaptain(ExecuteLife executeLife) {
		super(executeLife);
	}

	@Override
	protected AbstractPrtExport createPdfExport() {
		return new DiskPdfExport();
	}
 
	public PageNumRecord getPageNumRecord() {
		return pageNumRecord;
	}
	
	private PaintPaperInfo paperInfo = null;
	@Override
	public void put(PaperPainter paper) throws InterruptedException {
		PWPage pwPage = (PWPage) paper.getPaintObj();
		// Only the first painter's paper info is kept; the final redraw uses it for all pages.
		if(paperInfo==null){
			paperInfo = paper.getPaperInfo();
		}
		List<PageNumItem> pageNumItems = PageNumUtil.removeTotalPageWidget(pwPage);
		super.put(paper);
		// Incremented after super.put, so the first page gets position 1.
		numIndex++;
		// A null or empty result leaves the map untouched, so pages without such widgets add no
		// entry.
		if(pageNumItems==null||pageNumItems.isEmpty()){ 
		}else{
			if(this.integerListMap==null){
				this.integerListMap = new TreeMap<>();
			};
			this.integerListMap.put(numIndex, pageNumItems); 
		} 
	}
	
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	
	@Override
	protected void afterEndOne() {
		if(integerListMap!=null){
			pageNumRecord.putPageNumItems(pdfIndex, integerListMap);
			this.integerListMap = null;
		}
	}

	@Override
	public void finish() {
		String path = PrintConst.getTempFileDir() + File.separator + ExecuteContext.get().getTaskId();
		FileUtil.deleteFile(path);
	}

	@Override
	protected void handPrtResult(ShareResource shareResource) {
	    PrtAttach attach = shareResource.getAttach();
	    if(this.executeLife.isStop()){
	    	log.info("打印已经进入页码重绘阶段，外部强制终止，退出重绘");
	    	return ;
	    }
	    // The last file never gets an EndOnePaper rollover, so its pending items are flushed here
	    // before rendering.
	    if(integerListMap!=null){
			pageNumRecord.putPageNumItems(pdfIndex, integerListMap);
			this.integerListMap = null;
		}
	    long t1 = System.currentTimeMillis();
	    int usePdfSize = shareResource.getToalPageSize();
	    // A page size given through setPageSize overrides the total taken from the shared
	    // resource.
	    if(this.pageSize!=null){
	    	usePdfSize =this.pageSize;
	    }
	    PaperNumRender render = new PaperNumRender(pageNumRecord,
	    		usePdfSize,executeLife,this.paperInfo);
	    render.render(attach);
	    // The record is released after rendering, so handPrtResult can run only once per record.
	    pageNumRecord.release();
	    log.debug("绘制页面耗时："+(System.currentTimeMillis()-t1));;
	    
	    ExecuteService.getAttachService().savePrtResult(attach);
	}

  
}
