package kd.bos.print.core.ctrl.print.util;

import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.data.field.IntegerField;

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
	 * Puts the page total in place of the page-total variable of a text and unwraps a whole-text
	 * variable: "&[1/&[pageTotal]]" with 4 pages gives "1/4".
	 */
	public static String parsePageVariant(String text, int pageTotal) {
		DelayVarProvider provider = new DelayVarProvider();
		provider.fillValue(DelayVarProvider.PAGE_TOTAL, new IntegerField(pageTotal));
		return provider.parseVarText(text);
	}
}
