/*
 * Base for converters that produce positioned render objects. It ties each converter to its page
 * converter, inherits that converter's units, and copies a widget's rectangle and key into the
 * render object.
 */
package kd.bos.print.core.execute.qrender.convert;

import java.awt.Rectangle;

import kd.bos.print.core.execute.qrender.CRender;
import kd.bos.print.core.model.widget.AbstractPrintWidget;

public abstract class CRenderConvert<T extends AbstractPrintWidget, P extends CRender>
        extends AbstractRenderConvert<T, P> {

    protected CPageConvert parentPageV;

    /**
     * The measure and font units come from the page, so that every converter on one page sizes its
     * output alike.
     */
    public CRenderConvert(CPageConvert parentPage) {
        this.parentPageV = parentPage;
        this.measureUnit = parentPage.measureUnit;
        this.fontUnit = parentPage.fontUnit;
    }

    @Override
    protected T parseFromRender(P fromRender) {
        return null;
    }

    protected abstract P createCRender();


    /**
     * Copies the rectangle as given; the unit fields play no part here.
     */
    protected void fillBaseProperty(T fromWidget, P render) {
        Rectangle react = fromWidget.getRectangle();
        render.setX(react.x);
        render.setY(react.y);
        render.setW(react.width);
        render.setH(react.height);
        render.setKey(fromWidget.getKey());
    }


}
