package kd.bos.print.core.execute.render.painter;

import kd.bos.form.watermark.WaterMark;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;

/**
 * Paper settings of one output: the template's print info, the template (file) name and the
 * watermark drawn on every page.
 */
public class PaintPaperInfo {

	private R1PrintInfo r1PrintInfo;
	private String tplName;
	private WaterMark waterMark;

	public R1PrintInfo getR1PrintInfo() {
		return r1PrintInfo;
	}

	public void setR1PrintInfo(R1PrintInfo r1PrintInfo) {
		this.r1PrintInfo = r1PrintInfo;
	}

	public String getTplName() {
		return tplName;
	}

	public void setTplName(String tplName) {
		this.tplName = tplName;
	}

	public WaterMark getWaterMark() {
		return waterMark;
	}

	public void setWaterMark(WaterMark waterMark) {
		this.waterMark = waterMark;
	}
}
