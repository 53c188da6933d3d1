/*
 * Converts a text widget into a CLabel. It copies text, style and divider settings, then folds the
 * wrap rule and overflow flags into one two-digit rule code from CRenderConstant. For 90 or 270
 * degrees of rotation it recomputes the box so that the centre stays put and the sides are
 * swapped.
 */
package kd.bos.print.core.execute.qrender.convert;

import java.awt.Rectangle;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.style.Border;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.execute.qrender.CLabel;
import kd.bos.print.core.execute.qrender.CStyle;
import kd.bos.print.core.execute.qrender.constant.CRenderConstant;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.StyleAccess;

public class CLabelConvert<T extends PWText> extends CRenderConvert<T, CLabel> {

    public CLabelConvert(CPageConvert pageConvert) {
        super(pageConvert);
    }

    @Override
    protected CLabel createCRender() {
        return new CLabel();
    }


    @Override
    protected CLabel parseFormWidget(T widget) {
        CLabel cLabel = createCRender();
        super.fillBaseProperty(widget, cLabel);
        cLabel.setText(widget.getOutputText());
        Style pwStyle = StyleAccess.getStyle(widget);
        // pwStyle is a Style, so this calls the inherited fromPWStyle(Style) and not the PWText
        // overload below.
        CStyle style = fromPWStyle(pwStyle);
        int lineWrapRule = widget.getLineWrapRule();
        cLabel.setdN(widget.getDivideCharNums());
        DivideModel divideModel = widget.getDivideModel();
        // When a divider line is shown, its border is encoded in the single-side
        // "colour_pen_width" form in iBorder.
        if (divideModel.isShowLine()) {
            StyleAttributes ssa = divideModel.getSSA();
            Border pwBorder=  new Border(divideModel.showOtherLine(), Styles.getStyle(ssa));
            StringBuilder builder=new StringBuilder();
            parseSingleBorder(pwBorder,builder);
            cLabel.setiBorder(builder.toString());
        }

        boolean adjustHeight = widget.isAdjustHeight();
        boolean shrinkText = pwStyle.isShrinkText();
        boolean clip = pwStyle.isClip();

        // Wrap rule values other than 0, 1 and 3 keep this default.
        String textRule = CRenderConstant.Label_AutoWrap_Truncate;
        // Shrink wins over the other flags in each branch. With no wrapping, clip decides
        // truncation and adjustHeight is ignored. With forced or auto wrapping, adjustHeight is
        // used and clip is ignored.
        if (lineWrapRule == 3) {
            if (shrinkText) {
                textRule = CRenderConstant.Label_NoWrap_Shrink;
            } else if (clip) {
                textRule = CRenderConstant.Label_NoWrap_Truncate;
            } else {
                textRule = CRenderConstant.Label_NoWrap_NoTruncate;
            }
        } else if (lineWrapRule == 1) {
            if (shrinkText) {
                textRule = CRenderConstant.Label_ForcedWrap_Shrink;
            } else if (adjustHeight) {
                textRule = CRenderConstant.Label_ForcedWrap_AdjustH;
            } else {
                textRule = CRenderConstant.Label_ForcedWrap_Truncate;
            }
        } else if (lineWrapRule == 0) {
            if (shrinkText) {
                textRule = CRenderConstant.Label_AutoWrap_Shrink;
            } else if (adjustHeight) {
                textRule = CRenderConstant.Label_AutoWrap_AdjustH;
            } else {
                textRule = CRenderConstant.Label_AutoWrap_Truncate;
            }

        }
        cLabel.setRule(textRule);
        cLabel.setStyle(style);


        int rotate = widget.getRotate();
        // With x=0, y=0, w=80, h=20 the centre is (40,10), the new origin is (30,-30), and the new
        // size is w=20, h=80.
        if (rotate == 90 || rotate == 270) {

            Rectangle rectangle = widget.getRectangle();
            float xCenter = cLabel.getX() + rectangle.width / 2;
            float yCenter = cLabel.getY() + rectangle.height / 2;
            //中心点不变
            float oriX = xCenter - rectangle.height / 2;
            float oriY = yCenter - rectangle.width / 2;
            cLabel.setX((int) oriX);
            cLabel.setY((int) oriY);
            //交换长宽
            cLabel.setH(rectangle.width);
            cLabel.setW(rectangle.height);
        }



       // The rotation is stored for every angle, including those that left the box unchanged.
       cLabel.setRotate(widget.getRotate());






        return cLabel;
    }

    private CStyle fromPWStyle(PWText pwText) {
        CStyle cStyle = fromPWStyle(pwText.getStyle());
        return cStyle;
    }
}
