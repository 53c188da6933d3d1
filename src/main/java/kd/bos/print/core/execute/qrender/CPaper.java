/*
 * Holds one paper's settings for the client, along with its pages, an optional watermark and an
 * optional printer command stream. The settings are read from the print info at construction and
 * already converted into the chosen length unit. The paper fields and the unit have no setters, so
 * they stay as built. Pages, watermark, font unit and commands are set afterwards, as
 * CRenderUtil.fromWidget does.
 */
package kd.bos.print.core.execute.qrender;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;

/**
 * The payload of one client job: the paper (size, orientation and margins, in the length unit
 * named by unit), its pages and its watermark. For raw printer output the paper carries the
 * printer command stream instead of pages.
 */
public class CPaper implements Serializable {

	private String paperName;
	private String orientation;
	private int width;
	private int height;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int marginLeft;
	private boolean dynamic;
	// length unit and font unit of the render elements
	private String unit = CRenderUnit.UNIT_MM.getName();
	/**
	 * Defaults to points; CRenderUtil replaces it with its own font unit through setfUnit.
	 */
	private String fUnit = CRenderUnit.UNIT_PT.getName();
	private List<CPage> children = new ArrayList<>(16);
	/**
	 * Left out of the JSON when null, which is what CRenderUtil.parseWaterMark returns for a run
	 * without a watermark.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private CWaterMark waterMark;
	// printer command set ("escpos", "escp", ...) and the Base64 command stream
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String cmdType;
	/**
	 * Like cmdType, this is omitted from the JSON while null, so page output carries no command
	 * fields.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String cmd;

	public CPaper(R1PrintInfo r1PrintInfo) {
		this(r1PrintInfo, CRenderUnit.UNIT_MM);
	}

	/**
	 * Every length goes through fromLom. In millimetres the lom value is kept, so a width of 2100
	 * stays 2100, while in points it becomes round(2100 * 72 / 254) = 595.
	 */
	public CPaper(R1PrintInfo r1PrintInfo, CRenderUnit measureUnit) {
		this.unit = measureUnit.getName();
		this.paperName = r1PrintInfo.getPaperName();
		this.orientation = r1PrintInfo.getOrientation();
		Dimension paperSize = r1PrintInfo.getPaperSize();
		this.width = measureUnit.fromLom(paperSize.width);
		this.height = measureUnit.fromLom(paperSize.height);
		this.marginTop = measureUnit.fromLom(r1PrintInfo.getMarginTop());
		this.marginRight = measureUnit.fromLom(r1PrintInfo.getMarginRight());
		this.marginBottom = measureUnit.fromLom(r1PrintInfo.getMarginBottom());
		this.marginLeft = measureUnit.fromLom(r1PrintInfo.getMarginLeft());
		this.dynamic = r1PrintInfo.isDynamicPaper();
	}

	public String getPaperName() {
		return paperName;
	}

	public String getOrientation() {
		return orientation;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public String getUnit() {
		return unit;
	}

	public String getfUnit() {
		return fUnit;
	}

	public void setfUnit(String fUnit) {
		this.fUnit = fUnit;
	}

	public List<CPage> getChildren() {
		return children;
	}

	public void setChildren(List<CPage> children) {
		this.children = children;
	}

	public CWaterMark getWaterMark() {
		return waterMark;
	}

	public void setWaterMark(CWaterMark waterMark) {
		this.waterMark = waterMark;
	}

	public String getCmdType() {
		return cmdType;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
}
