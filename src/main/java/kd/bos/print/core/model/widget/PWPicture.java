/*
 * Describes a picture widget bound to a data field. It stores the resolved output Field, a scale
 * type, a float scale, an image type and height-adjust settings, and it resolves field values
 * against its own data source. copy() starts from super.copy() and then sets only the scale, scale
 * type, data source, bind field and image type on the result. Anything else on the copy is
 * whatever super.copy() gave it.
 */
package kd.bos.print.core.model.widget;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.field.Field;

public class PWPicture extends AbstractPrintWidgetField implements IAdjustHeightSupport
{
    private static final Log log = LogFactory.getLog(PWPicture.class);

    private int _scale;
    private Field outputValue;
    private boolean _isAdjustHeight;
    private int _maxHeightToAdjust;
    private float compScale;
    private String imageType;

    public void setScaleType(int scale)
    {
        this._scale = scale;
    }

    public int getScaleType()
    {
        return _scale;
    }

    @Override
    public void setOutputValue(Field value)
    {
        this.outputValue = value;
    }

    @Override
    public Field getOutputValue()
    {
        return this.outputValue;
    }

    @Override
    public IPrintWidget copy()
    {
        IPrintWidget widget = super.copy();
        // The cast holds only if super.copy() returns a PWPicture; any other type throws
        // ClassCastException here.
        PWPicture wp = (PWPicture) widget;
        wp.setCompScale(getCompScale());
        wp.setDatasource(getDatasource());
        wp.setBindField(getBindField());
        wp.setScaleType(getScaleType());
        wp.setImageType(getImageType());
        return widget;
    }

    @Override
    public void setAdjustHeight(boolean isAdjustHeight) {
        _isAdjustHeight = isAdjustHeight;
    }

    @Override
    public boolean isAdjustHeight() {
        return _isAdjustHeight;
    }

    @Override
    public void setMaxHeightToAdjust(int maxHeight) {
        _maxHeightToAdjust = maxHeight;
    }

    @Override
    public int getMaxHeightToAdjust() {
        return _maxHeightToAdjust;
    }

	/**
	 * Remain-content does not apply to pictures: the setter ignores its argument and
	 * isRemainContent always returns false.
	 */
	@Override
	public void setRemainContent(boolean isRemain) {
	}

	@Override
	public boolean isRemainContent() {
		return false;
	}

	@Override
	public Object getFieldValue(String field) {
		// Looks the field up in this widget's own data source through the two-argument overload.
		return getFieldValue(getDatasource(), field);
	}

    public float getCompScale() {
        return compScale;
    }

    public void setCompScale(float compScale) {
        this.compScale = compScale;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
}
