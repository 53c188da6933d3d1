/*
 * Holds the client render data of a barcode: its content, rotation, display mode, whether its text
 * is shown, and a style. equal compares two of these objects field by field after the parent
 * check.
 */
package kd.bos.print.core.execute.qrender;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.execute.qrender.convert.filter.CRenderFilter;
import kd.bos.print.core.model.widget.barcode.PWBarcode;

public class CBarCode extends CRender<PWBarcode> implements Serializable {
	//条码内容
	private String text;
	
	//旋转角度
	private int rotate;
	
	//是否显示文字
	private boolean showT = true;
	
	//展示模式
	private int model;
	
	/**
	 * CRenderFilter decides whether the style is written out in JSON.
	 */
	@JsonInclude(value = JsonInclude.Include.CUSTOM,valueFilter = CRenderFilter.class)
	private CStyle style;
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public boolean isShowT() {
		return showT;
	}

	public void setShowT(boolean showT) {
		this.showT = showT;
	}

	public int getModel() {
		return model;
	}

	public CStyle getStyle() {
		return style;
	}

	public void setStyle(CStyle style) {
		this.style = style;
	}

	public void setModel(int model) {
		this.model = model;
	}
	
	
	
	public boolean equal(CBarCode cBarCode){
		boolean isEqual = super.equal(cBarCode);
		if(!isEqual){
			return false;
		}
		//比较style
		if(!(style == null && cBarCode.getStyle() == null)){
			if(style != null
					&& !style.equal(cBarCode.getStyle())){
				return false;
			}
			if(cBarCode.getStyle() != null
					&& !cBarCode.getStyle().equal(style)){
				return false;
			}
		}
		return (
				StringUtils.equals(this.text,cBarCode.getText())
				&& this.showT == cBarCode.isShowT()
				&& this.rotate == cBarCode.getRotate()
				&& this.model == cBarCode.getModel()
		);
	}
	
	
}
