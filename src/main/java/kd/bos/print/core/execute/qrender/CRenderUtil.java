package kd.bos.print.core.execute.qrender;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.watermark.WaterMark;
import kd.bos.print.core.execute.qrender.convert.CPageConvert;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.widget.PWPage;

/**
 * Entry point from output pages to the client render model, in the given length and font units.
 */
public class CRenderUtil {

	private final CRenderUnit measureUnit;
	private final CRenderUnit fontUnit;
	private final CPageConvert pageConvert;

	public CRenderUtil(CRenderUnit measureUnit, CRenderUnit fontUnit) {
		this.measureUnit = measureUnit;
		this.fontUnit = fontUnit;
		this.pageConvert = new CPageConvert(measureUnit, fontUnit);
	}

	/**
	 * A paper holding the given pages, with the paper settings and watermark of the output.
	 */
	public CPaper fromWidget(PaintPaperInfo paperInfo, List<PWPage> pwPages) {
		CPaper cPaper = new CPaper(paperInfo.getR1PrintInfo(), measureUnit);
		cPaper.setfUnit(fontUnit.getName());
		List<CPage> cPages = new ArrayList<>(pwPages.size());
		for (PWPage pwPage : pwPages) {
			cPages.add(fromWidget(pwPage));
		}
		cPaper.setChildren(cPages);
		cPaper.setWaterMark(parseWaterMark(paperInfo.getWaterMark()));
		return cPaper;
	}

	public CPage fromWidget(PWPage pwPage) {
		return pageConvert.parseFormWidget(pwPage);
	}

	/**
	 * The client form of a watermark; null when there is none.
	 */
	public CWaterMark parseWaterMark(WaterMark waterMark) {
		if (waterMark == null) {
			return null;
		}
		CWaterMark cWaterMark = new CWaterMark();
		cWaterMark.setText(waterMark.getText());
		cWaterMark.setFontSize(waterMark.getFontSize());
		cWaterMark.setDensity(waterMark.getDensity());
		cWaterMark.setType(waterMark.getType());
		cWaterMark.setColor(waterMark.getColor());
		cWaterMark.setPicture(waterMark.getPicture());
		cWaterMark.setAlpha(waterMark.getGlobalAlpha());
		return cWaterMark;
	}
}
