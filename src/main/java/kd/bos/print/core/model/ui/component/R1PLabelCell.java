/*
 * A printable label cell that holds the per-cell settings rendering reads. These cover divider
 * characters and model, currency formatting, the adjust height flag, text height, line wrap
 * parameters, flex offsets, anchor and link, Excel output properties and rotation. Every instance
 * gets the AdjustHeightRender from ExecuteWorkFactory.get() when constructed. The divide model and
 * Excel properties are filled in on first read, so their getters never return null.
 */
package kd.bos.print.core.model.ui.component;

import java.awt.Color;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.ICurrencySupport;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.IDivideCharacterSupport;
import kd.bos.print.core.ctrl.print.xls.output.XlsCellProp;
import kd.bos.print.core.ctrl.reportone.r1.print.common.IAdjustHeightRenderSupport;
import kd.bos.print.core.execute.ExecuteWorkFactory;
import kd.bos.print.core.execute.render.common.AdjustHeightRender;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;

public class R1PLabelCell extends LabelCell implements IDivideCharacterSupport,
        ICurrencySupport, IAdjustHeightRenderSupport {

    protected static final String SHOW_DIVIDE_LINE = "showDivideLine";
    // 用于分隔符打印的样式ID
    protected static final String STYLECACHE = "r1_divideStyle";
    // 分隔符显示字符数
    private int _divideCharNums = -1;
    // 分隔符模型
    private DivideModel _divideModel;
    // 是否货币列格式化
    private boolean _isCurrencyColumn;
    // 是否标志启用自适应高度绘制器
    private boolean _isAdjustHeight;
    // 文本高度
    private float textHeight;
    //长自由格参数
    private LineWrapParam lineWrapParam;
    //自由格浮动值
    private float[] flexOffset;
    //是否为锚点
    private boolean anchor;
    //跳转连接
    private String linkUrl;
    //EXCEL输出参数
    private XlsCellProp prop;
    //自由格旋转角度
    private int rotate;

    public R1PLabelCell() {
        super();
        // Installed for every instance whatever _isAdjustHeight holds, so the execute work factory
        // must be available before any cell is built. isUseAdjustHeightRender only reports the
        // flag.
        AdjustHeightRender adjustHeightRender = ExecuteWorkFactory.get().getAdjustHeightRender();
        this.setRender(adjustHeightRender);
    }

    public float getTextHeight() {
        return textHeight;
    }

    public void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
    }

    @Override
    public Color getBackGround() {
        // Null when the cell has no style, otherwise the style's background colour.
        if (this.getStyle() != null) {
            return this.getStyle().getBackground();
        } else {
            return null;
        }
    }

    @Override
    public final int getDivideCharNums() {
        return _divideCharNums;
    }

    @Override
    public final void setDivideCharNums(int divideCharNums) {
        this._divideCharNums = divideCharNums;
    }

    @Override
    public DivideModel getDivideModel() {
        // A default DivideModel is made on first read; after setDivideModel(null) the next read
        // creates a new one again.
        if (_divideModel == null) {
            _divideModel = new DivideModel();
        }
        return _divideModel;
    }

    @Override
    public void setDivideModel(DivideModel param) {
        this._divideModel = param;
    }

    @Override
    public boolean isCurrencyColumnSupport() {
        // Unlike DataGridCell, which always answers true, this stays false until
        // setCurrencyColumnSupport(true) is called.
        return this._isCurrencyColumn;
    }

    public void setCurrencyColumnSupport(boolean isSupport) {
        _isCurrencyColumn = isSupport;
    }

    /**
     * 是否标志启用自适应高度绘制器
     */
    @Override
    public boolean isUseAdjustHeightRender() {
        return this._isAdjustHeight;
    }

    public void setUseAdjustHeightRender(boolean isAdjustHeight) {
        this._isAdjustHeight = isAdjustHeight;
    }

    public LineWrapParam getLineWrapParam() {
        return lineWrapParam;
    }

    public void setLineWrapParam(LineWrapParam lineWrapParam) {
        this.lineWrapParam = lineWrapParam;
    }

    public float[] getFlexOffset() {
        return flexOffset;
    }

    public void setFlexOffset(float[] flexOffset) {
        this.flexOffset = flexOffset;
    }

    public boolean isAnchor() {
        return anchor;
    }

    public void setAnchor(boolean anchor) {
        this.anchor = anchor;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public XlsCellProp getProp() {
        // The default from XlsCellProp.getDefProp() is stored in the field, so later reads on this
        // cell return that same object.
        if(this.prop==null){
            this.prop= XlsCellProp.getDefProp();
        }

        return prop;
    }

    public void setProp(XlsCellProp prop) {
        this.prop = prop;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }
}
