/*
 * Label cell for the Excel export. It holds text in the inherited `_value`, a `DivideModel`, an
 * adjust-height flag and export properties, and falls back to `XlsCellProp.getDefProp()` when no
 * properties were set.
 */
package kd.bos.print.core.ctrl.print.xls.widget;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.print.xls.output.XlsCellProp;

public class XlsLabelCell extends XlsCell {
	private DivideModel _divideModel;
	private boolean isAdjuestHeight;

	public void setText(String text){
		_value = text;
	}
	
	public void setDivideModel(DivideModel model){
		_divideModel = model;
	}
	
	public DivideModel getDivideModel(){
		return _divideModel;
	}

	public boolean isAdjuestHeight() {
		return isAdjuestHeight;
	}

	public void setAdjuestHeight(boolean adjuestHeight) {
		isAdjuestHeight = adjuestHeight;
	}


    /**
     * Excel导出需要的属性/行为
     */
	private XlsCellProp prop;

    public XlsCellProp getProp() {
        // The default is stored on first read, so later reads return that same object;
        // `setProp(null)` makes the next read fetch the default again.
        if(prop == null)
        {
            prop = XlsCellProp.getDefProp();
        }
        return prop;
    }

    public void setProp(XlsCellProp prop) {
        this.prop = prop;
    }
}
