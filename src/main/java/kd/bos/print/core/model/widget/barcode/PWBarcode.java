/*
 * Print widget for a barcode field that holds the designer BarcodeObject, the output value and
 * height-adjust settings. The bind field is kept in step with the BarcodeObject when one is set,
 * and copy carries the BarcodeObject and datasource to the new widget. tranNumericToStr uses
 * subStrByLength to turn a number into a fixed-width digit string, and isQRCode and
 * isNotSupportPaint classify barcode type names.
 */
package kd.bos.print.core.model.widget.barcode;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.widget.AbstractPrintWidgetField;
import kd.bos.print.core.model.widget.IAdjustHeightSupport;
import kd.bos.print.core.model.widget.IFxSupport;
import kd.bos.print.core.model.widget.IPrintWidget;

public class PWBarcode extends AbstractPrintWidgetField implements IAdjustHeightSupport, IDatasourceSupport, IFxSupport
{
	private static final String AUTO_MATCH = "autoMatch";
	private static final Log log = LogFactory.getLog(PWBarcode.class);
	private Field _outputValue;
	private boolean _isAdjustHeight;
	private int _maxHeightToAdjust;
	private List<Object> formulaData;
	private BarcodeObject barcodeObject;
	public static final String NUMBERIC_FORMAT = "0000.00";

	@Override
	public IPrintWidget copy() {
		// The result is cast to PWBarcode, so super.copy must return this class; the copy then
		// shares this widget's BarcodeObject instance.
		IPrintWidget widget = super.copy();

		PWBarcode wp = (PWBarcode)widget;
		wp.setBarcodeObject(getBarcodeObject());
		wp.setDatasource(getDatasource());
		return widget;
	}

	public void setBindField(String bindField) {
		super.setBindField(bindField);
		if (this.barcodeObject != null)
			getBarcodeObject().setBindField(bindField);
	}

	/**
	 * The BarcodeObject's bind field wins when one is set, so a BarcodeObject attached after
	 * setBindField supplies its own value.
	 */
	public String getBindField()
	{
		if (this.barcodeObject != null) {
			return getBarcodeObject().getBindField();
		}
		return super.getBindField();
	}

	public List<Object> getFormulaData() {
		return this.formulaData;
	}

	public void setFormulaData(List<Object> formulaData) {
		this.formulaData = formulaData;
	}

	/**
	 * Builds a digit string with no decimal point: format digits only count places, commas are
	 * removed, the integer part is padded or cut at the front and the fraction at the end. With
	 * "0000.00", "1,234.5" gives "1234"+"50" = "123450"; any exception is logged and yields "".
	 */
	public String tranNumericToStr(Object value, String format)
	{
		if (value == null) {
			return "";
		}
		if (format == null || "".equals(format))
			format = "0000.00";
		String result = "";
		String str1 = "";
		try {
			format = format.replaceAll("\\d", "0");
			int pointBeforeLength = format.length();
			int pointAfterLength = 0; int pointIndex = 0;
			if (format.lastIndexOf('.') > -1) {
				pointIndex = format.lastIndexOf('.');
				pointAfterLength = format.length() - pointIndex - 1;
				pointBeforeLength = format.length() - pointAfterLength - 1;
			}

			result = value.toString().replaceAll(",", "");
			if (result.lastIndexOf('.') > -1) {
				int point = result.indexOf('.');
				String str1Value = result.substring(0, point);
				String str2 = result.substring(point + 1, result.length());
				result = subStrByLength(str1Value, pointBeforeLength, true) + subStrByLength(str2, pointAfterLength, false);
			} else {
				// A value with no point gets an all-zero fraction, so 12 becomes "0012"+"00".
				result = subStrByLength(result, pointBeforeLength, true) + subStrByLength(str1, pointAfterLength, false);
			}

			return result;
		} catch (Exception e) {
			log.warn(e);
		}return "";
	}

	/**
	 * 根据位数补0或截取字符串位数
	 * @param str
	 * @param length
	 * @param isBefore 是否在字符串前面操作
	 * @return
	 */
	public String subStrByLength(String str, int length, boolean isBefore)
	{
		// Pads with "0" up to the length, then trims from the front when isBefore or from the end
		// otherwise; ("7", 3, true) gives "007", and a length of 0 gives "".
		while (str.length() < length)
			if (isBefore)
				str = "0" + str;
			else {
				str = str + "0";
			}
		while (str.length() > length) {
			if (isBefore)
				str = str.substring(1);
			else {
				str = str.substring(0, str.length() - 1);
			}
		}

		return str;
	}

	public BarcodeObject getBarcodeObject() {
		return this.barcodeObject;
	}

	public void setBarcodeObject(BarcodeObject barcodeObject) {
		this.barcodeObject = barcodeObject;
	}

	public void setOutputValue(Field value)
	{
		this._outputValue = value;
	}

	public Field getOutputValue() {
		return this._outputValue;
	}

	public void setAdjustHeight(boolean isAdjustHeight)
	{
		this._isAdjustHeight = isAdjustHeight;
	}

	public boolean isAdjustHeight() {
		return this._isAdjustHeight;
	}

	public void setMaxHeightToAdjust(int maxHeight)
	{
		this._maxHeightToAdjust = maxHeight;
	}

	public int getMaxHeightToAdjust() {
		return this._maxHeightToAdjust;
	}

	/**
	 * Remaining content is not supported: the argument is ignored and isRemainContent always
	 * returns false.
	 */
	public void setRemainContent(boolean isRemain)
	{
	}

	public boolean isRemainContent()
	{
		return false;
	}

	public Object getFieldValue(String field)
	{
		return getFieldValue(getDatasource(), field);
	}

	/**
	 * True only when the output value is a MapField whose map holds barcodeType "QR_CODE", the
	 * same string as BarcodeUtils.QR.
	 */
	public boolean isQRCode()
	{
		Field outputValue = getOutputValue();
		if ((outputValue instanceof MapField)) {
			MapField mapField = (MapField)outputValue;
			Map value = (Map)mapField.getValue();
			String type = (String)value.get("barcodeType");
			return "QR_CODE".equals(type);
		}
		return false;
	}

	/**
	 * BarcodeUtils.paintBarcode draws nothing for these five names, which are matched exactly and
	 * case-sensitively.
	 */
	public static boolean isNotSupportPaint(String type) {
		return ("PDF417".equals(type)) || 
		("Truncated_PDF417".equals(type)) || 
		("MicroPDF417".equals(type)) || 
		("Data_Matrix".equals(type)) || 
		("GS1_Data_Matrix".equals(type));
	}
}
