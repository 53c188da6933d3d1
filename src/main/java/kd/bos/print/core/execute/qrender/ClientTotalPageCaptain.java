/*
 * Batches pages for templates that print the total page count. Each page is converted as soon as
 * it is put, and every page is kept in memory, because the total is only known once all pages are
 * in. When consumePainter runs, it walks panels and grid rows to find labels holding the pageTotal
 * variable and writes the final count into them. The pages are then sent in batches as numbered
 * jobs. finishOne does nothing, so no page leaves before the buffer is consumed.
 */
package kd.bos.print.core.execute.qrender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.param.CustomParam;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.service.IClientService;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.commons.lang.StringUtils;

public class ClientTotalPageCaptain extends ClientCaptain {

	private List<CPage> cPageList = new ArrayList<>(10);

	private PaintPaperInfo paperInfo;
	//已收集的总页数
	private int pageSize;

	//在父类构造时由initCalParam赋值，不能带初始值，否则会覆盖自定义参数
	private int maxMemoryPageSize;

	public ClientTotalPageCaptain(ExecuteLife executeLife) {
		super(executeLife);
	}

	public ClientTotalPageCaptain(ExecuteLife executeLife,Set<String> tplIds) {
		super(executeLife,tplIds);
	}

	@Override
	protected void initCalParam() {
		IClientService clientService  = ExecuteContext.get().getServiceProxy().getClientService();
		this.maxPageSize = clientService.getMaxPageSize();
		this.maxMemoryPageSize = 1000 * 100;

		Map<String, String>  customParam = SystemParamServiceHelper.loadCustomParameterFromCache(new CustomParam());
		String maxPageSizeP = customParam.get("ClientCaptain_MaxPageSize");
		String maxMemoryPageSize = customParam.get("ClientCaptain_MaxMemoryPageSize");
		if(StringUtils.isNotBlank(maxPageSizeP)){
			this.maxPageSize = Integer.parseInt(maxPageSizeP);
		}
		if(StringUtils.isNotBlank(maxMemoryPageSize)){
			this.maxMemoryPageSize = Integer.parseInt(maxMemoryPageSize);
		}
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}


	@Override
	public void put(PaperPainter paper) throws InterruptedException {
		// The limit is checked before counting. With a limit of 100000 and a count starting at 0,
		// the first 100001 pages are accepted and the next one throws.
		if (this.pageSize > maxMemoryPageSize) {
			String message = ResManager.loadKDString("按所选单据生成总页码超过限制，最大%s页。","ClientTotalPageCaptain_0","bos-print-core",new Object[0]);
			throw new PrintException("-1", String.format(message, maxMemoryPageSize));
		}
		this.pageSize++;
		// The first page fixes the task name and the paper info used for every batch.
		if (StringUtils.isBlank(this.taskName)) {
			this.taskName = paper.getTplName();
			this.paperInfo = paper.getPaperInfo();
		}
		CPage cPage = renderUtil.fromWidget(paper.getPaintObj());
		this.cPageList.add(cPage);
	}

	@Override
	protected void consumePainter(boolean isEnd) {
		List<CPage> handList = new ArrayList<>(10);
		//更新所有页的总页码后分批发送
		Iterator<CPage> iterator = cPageList.iterator();
		while (iterator.hasNext()) {
			CPage cPage = iterator.next();
			this.handPageLabel(cPage.getChildren(), cLabel -> {
				String outputText = handPageTotalVarText(cLabel.getText(), pageSize);
				cLabel.setText(outputText);
			});
			// A batch is sent when it reaches maxPageSize pages or when the last page is reached.
			// For example, with maxPageSize 50 and 120 pages, batches of 50, 50 and 20 go out, and
			// only the last is marked as the end, since the end flag comes from whether pages
			// remain.
			if (handList.size() < maxPageSize - 1 && iterator.hasNext()) {
				handList.add(cPage);
			} else {
				handList.add(cPage);
				executePaper(this.paperInfo,handList ,!iterator.hasNext() );
				handList.clear();
			}
			// Each page is removed once it is handled, so a second call sends nothing.
			iterator.remove();
		}
	}

	@Override
	public void finishOne(boolean isLast) {
	}


	private void executePaper(PaintPaperInfo paperInfo, List<CPage> cPages, boolean isEnd) {
		if (cPages == null || cPages.isEmpty()) {
			return;
		}
		R1PrintInfo r1PrintInfo = paperInfo.getR1PrintInfo();
		CPaper cPaper = new CPaper(r1PrintInfo);
		cPaper.setChildren(cPages);
		//设置水印
		CWaterMark waterMark = renderUtil.parseWaterMark(paperInfo.getWaterMark());
		cPaper.setWaterMark(waterMark);
		CJob<CPaper> cJob = new CJob<>();
		cJob.setTaskId(ExecuteContext.get().getTaskId());
		if(this.seq == 0){
			cJob.setTaskName(this.taskName);
			cJob.setJobName(paperInfo.getTplName());
			cJob.setTplIds(this.tplIds);
		}else {
			cJob.setJobName(paperInfo.getTplName()+"-"+this.seq);
		}
		cJob.setInfo(cPaper);
		cJob.setSeq(this.seq);
		cJob.setEnd(isEnd);
		IClientService clientService = ExecuteContext.get().getServiceProxy().getClientService();
		clientService.execute(cJob);
		if(this.seq == 2){
			this.maxPageSize = this.maxPageSize * 10;
		}
		this.seq ++;
	}

	/**
	 * Recurses into panel children and into the labels of each grid row; other render types are
	 * passed over.
	 */
	private <T extends CRender> void handPageLabel(List<T> children, Consumer<CLabel> consumer) {
		for (CRender cRender : children) {
			if (cRender instanceof CLabel) {
				CLabel cLabel = (CLabel) cRender;
				if (isTotalCLabel(cLabel)) {
					consumer.accept(cLabel);
				}
				continue;
			}
			if (cRender instanceof CPanel) {
				List<CRender> innerChildren = ((CPanel) cRender).getChildren();
				this.handPageLabel(innerChildren, consumer);
				continue;
			}
			if (cRender instanceof CGrid) {
				List<CGridRow> cGridRows = ((CGrid) cRender).getChildren();
				for (CGridRow gridRow : cGridRows) {
					List<CLabel> innerChildren = gridRow.getChildren();
					this.handPageLabel(innerChildren, consumer);
				}
			}
		}

	}

	private static boolean isTotalCLabel(CLabel cLabel) {
		String text = cLabel.getText();
		if (StringUtils.isBlank(text)) {
			return false;
		}
		// The whole text must be wrapped in &[ and ] and contain &[pageTotal]; the bare variable
		// on its own also qualifies.
		if (text.startsWith("&[") && text.endsWith("]") && text.contains("&[pageTotal]")) {
			return true;
		}
		return false;
	}

	private static String handPageTotalVarText(String text, int pageTotal) {
		// With 120 pages, &[Total &[pageTotal]] becomes &[Total 120] and then Total 120. A bare
		// &[pageTotal] becomes 120 and is not trimmed.
		text = text.replace("&[pageTotal]", String.valueOf(pageTotal));
		if (text.startsWith("&[") && text.endsWith("]")) {
			text = text.substring(2, text.length() - 1);
		}
		return text;
	}
}
