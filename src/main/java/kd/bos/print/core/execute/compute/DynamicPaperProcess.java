package kd.bos.print.core.execute.compute;

import java.awt.Rectangle;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWidgetUtil;

/**
 * Dynamic paper: pages are computed on a 297 mm high paper, and each page is then printed on a
 * paper only as high as its content (the lowest widget) plus the top and bottom margins.
 */
@SuppressWarnings("rawtypes")
public class DynamicPaperProcess extends PaperProcess {

	/**
	 * Paper heights are set in thousandths of a millimetre, a lom being a tenth of a millimetre.
	 */
	private static final int PAPER_UNIT_PER_LOM = 100;

	@Override
	public void addPage(RenderCaptain renderCaptain, PWPage pwPage, PaintPaperInfo paperInfo) throws InterruptedException {
		R1PrintInfo printInfo = paperInfo.getR1PrintInfo();
		int contentHeight = getContentHeight(pwPage);
		R1PrintInfo pagePrintInfo = new R1PrintInfo();
		try {
			BeanUtils.copyProperties(pagePrintInfo, printInfo);
		} catch (Exception e) {
			throw new PrintException("-1", e);
		}
		pagePrintInfo.setPaperHeight((contentHeight + printInfo.getMarginTop() + printInfo.getMarginBottom()) * PAPER_UNIT_PER_LOM);

		PaintPaperInfo pagePaperInfo = new PaintPaperInfo();
		pagePaperInfo.setR1PrintInfo(pagePrintInfo);
		pagePaperInfo.setTplName(paperInfo.getTplName());
		pagePaperInfo.setWaterMark(paperInfo.getWaterMark());
		putPaper(renderCaptain, pwPage, pagePaperInfo);
	}

	/**
	 * Bottom of the lowest widget of the page, in lom; an empty page keeps the page height.
	 */
	private int getContentHeight(PWPage pwPage) {
		List<AbstractPrintWidget> children = pwPage.getChildren();
		if (children == null || children.isEmpty()) {
			return pwPage.getRectangle().height;
		}
		AbstractPrintWidget bottomWidget = PWidgetUtil.findButtomWidget(pwPage);
		Rectangle rect = bottomWidget.getRectangle();
		return rect.y + rect.height;
	}
}
