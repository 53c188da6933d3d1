package kd.bos.print.core.execute.compute;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWPageEnum;
import kd.bos.print.core.model.widget.PWidgetUtil;

/**
 * Economizes paper by printing several output pages on one sheet. Each page takes only the room
 * its content uses: with horizontal economy pages are set side by side while they fit the
 * printable width, with vertical economy further rows are started below while they fit the
 * printable height; with both, rows of pages are stacked. A page that fits nowhere starts a new
 * sheet. The pages become children of a sheet page, placed at their offsets.
 */
@SuppressWarnings("rawtypes")
public class EcomizePaperProcess extends PaperProcess {

	private final boolean horEconomize;
	private final boolean verEconomize;
	/**
	 * The sheet being filled, null when none is open.
	 */
	private PWPage sheet;
	private PaintPaperInfo sheetPaperInfo;
	/**
	 * Position in lom where the next page goes, and the height of the current row.
	 */
	private int curX;
	private int curY;
	private int rowHeight;

	public EcomizePaperProcess(boolean horEconomize, boolean verEconomize) {
		this.horEconomize = horEconomize;
		this.verEconomize = verEconomize;
	}

	@Override
	public void addPage(RenderCaptain renderCaptain, PWPage pwPage, PaintPaperInfo paperInfo) throws InterruptedException {
		// the shared blank padding page has no content to place
		if (pwPage == PWPageEnum.INSTANCE.getEmptyPage()) {
			return;
		}
		Dimension area = paperInfo.getR1PrintInfo().getPrintableAreaSize();
		int width = horEconomize ? getContentWidth(pwPage) : area.width;
		int height = verEconomize ? getContentHeight(pwPage) : area.height;
		boolean fitsRow = horEconomize && curX + width <= area.width && curY + height <= area.height;
		if (sheet != null && !fitsRow) {
			if (verEconomize && curY + rowHeight + height <= area.height) {
				curX = 0;
				curY += rowHeight;
				rowHeight = 0;
			} else {
				endProcess(renderCaptain);
			}
		}
		if (sheet == null) {
			newSheet(pwPage, paperInfo);
		}
		// a rectangle of its own: output pages may share theirs with the design page
		pwPage.setRectangle(new Rectangle(curX, curY, width, height));
		sheet.addChildNoHide(pwPage);
		curX += width;
		rowHeight = Math.max(rowHeight, height);
	}

	@Override
	public void endProcess(RenderCaptain renderCaptain) throws InterruptedException {
		if (sheet == null) {
			return;
		}
		putPaper(renderCaptain, sheet, sheetPaperInfo);
		sheet = null;
		sheetPaperInfo = null;
	}

	private void newSheet(PWPage firstPage, PaintPaperInfo paperInfo) {
		sheet = (PWPage) firstPage.copy();
		sheet.setChildren(new ArrayList<>());
		sheet.setRectangle(new Rectangle(0, 0, firstPage.getRectangle().width, firstPage.getRectangle().height));
		sheet.setPageIndex(firstPage.getPageIndex());
		sheetPaperInfo = paperInfo;
		curX = 0;
		curY = 0;
		rowHeight = 0;
	}

	/**
	 * Bottom of the lowest widget, in lom.
	 */
	private int getContentHeight(PWPage pwPage) {
		List<AbstractPrintWidget> children = pwPage.getChildren();
		if (children == null || children.isEmpty()) {
			return 0;
		}
		Rectangle rect = PWidgetUtil.findButtomWidget(pwPage).getRectangle();
		return rect.y + rect.height;
	}

	/**
	 * Right edge of the rightmost widget, in lom.
	 */
	private int getContentWidth(PWPage pwPage) {
		int width = 0;
		List<AbstractPrintWidget> children = pwPage.getChildren();
		if (children != null) {
			for (AbstractPrintWidget widget : children) {
				Rectangle rect = widget.getRectangle();
				width = Math.max(width, rect.x + rect.width);
			}
		}
		return width;
	}
}
