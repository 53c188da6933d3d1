package kd.bos.print.core.ctrl.print.util;

import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;

/**
 * Print unit helpers: lom (0.1 mm) to and from printer points (1/72 inch), the screen resolution
 * the units are based on, and the page-total variable of page-number texts.
 */
public class KPrintUtil {

	/**
	 * Screen resolution in dots per inch.
	 */
	public static final int SCREEN_RESOLUTION = 96;

	private KPrintUtil() {
	}

	public static double lomToPrintPoint(double lom) {
		return StyleUtil.lomToPt(lom);
	}

	public static double printPointToLom(double point) {
		return StyleUtil.ptToLom(point);
	}

	/**
	 * Puts the page total in place of the page-total variable of a text.
	 */
	public static String parsePageVariant(String text, int pageTotal) {
		if (text == null) {
			return null;
		}
		return text.replace(DelayVarProvider.makeVarSign(DelayVarProvider.PAGE_TOTAL), String.valueOf(pageTotal));
	}
}
