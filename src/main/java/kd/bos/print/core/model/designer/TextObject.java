package kd.bos.print.core.model.designer;

import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * 文本对象
 */
public class TextObject extends AbstractTextObject {

    private String statType;

    private int rotate;

    /**
     * Text print element that adds a statistics type and a rotation to AbstractTextObject. It
     * reports type "Text" and no currency column support.
     */
    public TextObject () {
        StyleAttributes sa = Styles.getDefaultSA();
        // Left alignment is set on the default style before it is attached, so new text objects
        // start left-aligned.
        sa.setHorizontalAlign(Styles.HorizontalAlignment.LEFT);
        setStyleAttribute(sa);
    }

    public String getType() {
        return "Text";
    }

    public boolean isCurrencyColumnSupport() {
        // Returns false for every text object.
        return false;
    }

    public String getStatType() {
        return statType;
    }

    public void setStatType(String statType) {
        this.statType = statType;
    }
    /**
     * 获取属性旋转
     * @return
     */
    public int getRotate() {
        return rotate;
    }

    /**
     * 设置属性旋转
     * @param rotate
     */
    public void setRotate(int rotate) {
        this.rotate = rotate;
    }
}
