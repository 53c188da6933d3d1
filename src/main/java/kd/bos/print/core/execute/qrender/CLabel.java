/*
 * Holds the client render data of a text label: its text, style, split count, border decoration,
 * value rule and rotation. equal compares all of these after the parent check.
 */
package kd.bos.print.core.execute.qrender;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.execute.qrender.convert.filter.CRenderFilter;
import kd.bos.print.core.model.widget.PWText;

public class CLabel extends CRender<PWText> implements Serializable {

	private String text;

	/**
	 * CRenderFilter decides whether the style is written out in JSON.
	 */
	@JsonInclude(value = JsonInclude.Include.CUSTOM,valueFilter = CRenderFilter.class)
	private CStyle style;

	//文本拆分规则，小于1时置为0
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private int dN;
	//文本边框装饰
	private String iBorder;
	//标签的取值规则
	private String rule;
	//旋转角度
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private int rotate;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public CStyle getStyle() {
		return style;
	}

	public void setStyle(CStyle style) {
		this.style = style;
	}

	public int getdN() {
		return dN;
	}

	public void setdN(int dN) {
		// Any value below 1 becomes 0, e.g. setdN(-3) stores 0. With NON_DEFAULT on the field, a
		// dN of 0 is then left out of the JSON.
		if (dN < 1) this.dN = 0;
		else this.dN = dN;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getiBorder() {
		return iBorder;
	}

	public void setiBorder(String iBorder) {
		this.iBorder = iBorder;
	}

	public boolean equal(CLabel cLabel) {
		boolean isEqual = super.equal(cLabel);
		if (!isEqual) {
			return false;
		}

		if (!StringUtils.equals(this.text, cLabel.getText())) {
			return false;
		}

		if (this.dN != cLabel.getdN()) {
			return false;
		}

		if (!StringUtils.equals(this.iBorder, cLabel.getiBorder())) {
			return false;
		}

		if (!StringUtils.equals(this.rule, cLabel.getRule())) {
			return false;
		}

		if (this.rotate != cLabel.getRotate()) return false;

		// Style is compared last: two null styles count as equal, and a null style here against a
		// non-null one does not. Otherwise style.equals decides.
		if (this.style == null && cLabel.getStyle() == null) {
			return true;
		}
		if (this.style == null) {
			return false;
		}
		return style.equals(cLabel.getStyle());

	}

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }
}
