/*
 * Holds the shared codes written into render objects. Label rule codes are two-digit strings: the
 * first digit is the wrap mode and the second is the overflow handling that CLabelConvert chooses.
 * Barcode model ids are integers.
 */
package kd.bos.print.core.execute.qrender.constant;

public class CRenderConstant {
	/**
	 * CLabelConvert maps lineWrapRule 3 to the "1x" codes, 1 to "2x" and 0 to "3x". The second
	 * digit is 0 for no clipping, 1 for truncate, 2 for adjust height and 3 for shrink.
	 */
	public static final String Label_NoWrap_NoTruncate = "10";
	public static final String Label_NoWrap_Truncate = "11";
	public static final String Label_NoWrap_Shrink = "13";
	public static final String Label_ForcedWrap_Truncate = "21";
	public static final String Label_ForcedWrap_AdjustH = "22";
	public static final String Label_ForcedWrap_Shrink = "23";
	public static final String Label_AutoWrap_Truncate = "31";
	public static final String Label_AutoWrap_AdjustH = "32";
	public static final String Label_AutoWrap_Shrink = "33";

	/**
	 * Barcode model ids written to CBarCode; CBarcodeConvert sets only CODE128, CODE39, EAN13 and
	 * EAN128.
	 */
	public static final int BARCODE_CODE128 = 20;
	public static final int BARCODE_CODE39 = 8;
	public static final int BARCODE_CODE93 = 25;
	public static final int BARCODE_EAN13 = 13;
	public static final int BARCODE_EAN128 = 16;
	public static final int BARCODE_PDF417 = 55;
	public static final int BARCODE_PDF417COMP = 56;
	public static final int BARCODE_QRCODE = 58;
	public static final int BARCODE_MICROPDF417 = 84;
	public static final int BARCODE_DATAMATRIX = 71;
    public static final String CONTROL_LP_ENABLE = "lpEnable";
}
