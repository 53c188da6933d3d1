/*
 * Paints a barcode into a Graphics area from a configuration map. paintBarcode reads the type,
 * value, font and display flags from the map, sends matrix and QR types straight to their own
 * painters, and for linear types fills a BarcodeContext and dispatches on the type string to one
 * private method. Each of those methods pairs an encoder with a bar painter and a text painter,
 * sets the checksum flags that symbology needs, and hands the context to BarcodePainter.paint. No
 * state is kept between calls, since every painter and context is created inside the call.
 */
package kd.bos.print.core.model.widget.barcode;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

import kd.bos.print.core.model.widget.barcode.painter.AdjustBaseLineTextPainter;
import kd.bos.print.core.model.widget.barcode.painter.BarcodeContext;
import kd.bos.print.core.model.widget.barcode.painter.BarcodePainter;
import kd.bos.print.core.model.widget.barcode.painter.BaseLineTextPainter;
import kd.bos.print.core.model.widget.barcode.painter.DataMatrixPainter;
import kd.bos.print.core.model.widget.barcode.painter.EAN128Encoder;
import kd.bos.print.core.model.widget.barcode.painter.EAN128TextPainter;
import kd.bos.print.core.model.widget.barcode.painter.EAN13TextPainter;
import kd.bos.print.core.model.widget.barcode.painter.EAN8TextPainter;
import kd.bos.print.core.model.widget.barcode.painter.GraphicsForBarcode;
import kd.bos.print.core.model.widget.barcode.painter.HeightCodedPainter;
import kd.bos.print.core.model.widget.barcode.painter.QRPainter;
import kd.bos.print.core.model.widget.barcode.painter.UPCATextPainter;
import kd.bos.print.core.model.widget.barcode.painter.UPCETextPainter;
import kd.bos.print.core.model.widget.barcode.painter.WideRatioPainter;
import kd.bos.print.core.model.widget.barcode.painter.WidthCodedPainter;

import org.apache.commons.lang3.StringUtils;
import org.jbarcode.encode.CodabarEncoder;
import org.jbarcode.encode.Code11Encoder;
import org.jbarcode.encode.Code128Encoder;
import org.jbarcode.encode.Code39Encoder;
import org.jbarcode.encode.Code39ExtEncoder;
import org.jbarcode.encode.Code93Encoder;
import org.jbarcode.encode.Code93ExtEncoder;
import org.jbarcode.encode.EAN13Encoder;
import org.jbarcode.encode.EAN8Encoder;
import org.jbarcode.encode.Interleaved2of5Encoder;
import org.jbarcode.encode.MSIPlesseyEncoder;
import org.jbarcode.encode.PostNetEncoder;
import org.jbarcode.encode.Standard2of5Encoder;
import org.jbarcode.encode.UPCAEncoder;
import org.jbarcode.encode.UPCEEncoder;

/**
 * Holds only static painting methods; the string constants below are the exact, case-sensitive
 * barcodeType values that paintBarcode matches with equals.
 */
public class BarcodeUtils {
	
	private static String CODE128 = "code128";

	private static String EAN128 = "ean-128";

	private static String CODE39 = "code39";

	private static String CODE11 = "code11";

	private static String CODE39EXT = "code39-ext";

	private static String CODE93 = "code93";

	private static String CODE93EXT = "code93-ext";

	private static String EAN13 = "ean-13";

	private static String EAN8 = "ean-8";

	private static String CODABAR = "codabar";

	private static String Interleaved2of5 = "itf";

	private static String MSI = "msi";

	private static String POSTNET = "postnet";

	private static String Standard2of5 = "standard2of5";

	private static String UPCA = "upc-a";

	private static String UPCE = "upc-e";
	
	/**
	 * Matrix and QR type names use upper case with underscores, unlike the lower-case linear names
	 * above, so a config value must match one spelling exactly.
	 */
	private static String DATA_MATRIX = "DATA_MATRIX";
	private static String PDF417 ="PDF_417";
	public static final String QR = "QR_CODE";

	/**
	 * 根据不同的条形码渲染类型绘制条形码
	 * @param g
	 * @param width
	 * @param height
	 * @param config
	 */
	public static void paintBarcode(Graphics g, int width, int height, Map config) {
		// The casts expect a String, Boolean or null under each key; a value of another type fails
		// here with ClassCastException.
		String type = (String)config.get("barcodeType");
		String barcode = (String)config.get("barcode");
		Boolean autoMatch = (Boolean)config.get("autoMatch");
		Boolean isShowSample = (Boolean)config.get("showSample");
		float fontSize = 10.0F;
		// fontSize accepts an Integer, a Float or anything whose toString parses as a float:
		// Integer 12 gives 12.0 and the String "9.5" gives 9.5.
		Object fontSizeObj = config.get("fontSize");
		if (fontSizeObj instanceof Integer)
			fontSize = ((Integer)fontSizeObj).intValue();
		else if (fontSizeObj instanceof Float)
			fontSize = ((Float)fontSizeObj).floatValue();
		else if (fontSizeObj != null) {
			// A non-numeric string makes parseFloat throw NumberFormatException, and this method
			// does not catch it.
			fontSize = Float.parseFloat(fontSizeObj.toString());
		}
		String fontName = (String)config.get("fontName");
		Boolean showText = (Boolean)config.get("showText");

		// Starts as false so that the inset scaling below happens only when the key is present and
		// set.
		Boolean hasLineStyle = Boolean.FALSE;
		if (config.containsKey("hasLineStyle")) {
			hasLineStyle = (Boolean)config.get("hasLineStyle");
		}

		// A blank type falls back to Code 128 and skips the matrix, QR and unsupported checks, so
		// it always reaches paintCode128.
		if (StringUtils.isBlank(type)) {
			type = CODE128;
		} else { 
			// Both DATA_MATRIX and PDF_417 go to the same DataMatrixPainter, which gets the raw
			// config map and none of the context built below.
			if(type.equals(DATA_MATRIX)||type.equals(PDF417)){
				DataMatrixPainter matrixPainter = new DataMatrixPainter();
				matrixPainter.paint(g, width, height, config);
				return;
			}
			if(type.equals(QR)){
				QRPainter qrPainter = new QRPainter();
				qrPainter.paint(g, width, height, config);
				return;
			}
			// Types listed by PWBarcode.isNotSupportPaint return here with nothing drawn instead
			// of reaching the linear dispatch.
			if(PWBarcode.isNotSupportPaint(type))
				return;
		}

		BarcodeContext barcodeContext = new BarcodeContext();

		GraphicsForBarcode graphicsForBarcode = new GraphicsForBarcode((Graphics2D)g);
		// With a line style the barcode is shrunk to 98% and shifted by half the freed space on
		// each axis; for width 200 the scaled width is 196 and dx is (200 - 196) / 2 = 2.
		if (hasLineStyle.booleanValue()) {
			float scaleRate = 0.98F;
			double dx = (width - width * scaleRate) / 2.0F;
			double dy = (height - height * scaleRate) / 2.0F;
			graphicsForBarcode.scale(scaleRate, scaleRate);
			graphicsForBarcode.translate(dx, dy);
		}
		barcodeContext.setGraphics(graphicsForBarcode);

		barcodeContext.setBarcodeType(type);
		
		barcodeContext.setBarCode(barcode);

		barcodeContext.setWidth(width);

		barcodeContext.setHeight(height);

		// A missing autoMatch or showSample flag counts as false.
		barcodeContext.setScale(autoMatch == null ? false : autoMatch.booleanValue());

		barcodeContext.setShowSample(isShowSample == null ? false : isShowSample.booleanValue());

		barcodeContext.setFontName(fontName);

		// The parsed size is used only when a fontSize value was supplied; with no value the
		// context keeps its own default, not the 10.0 set above.
		barcodeContext.setFontSizeF(fontSizeObj == null ? barcodeContext.getFontSizeF() : fontSize);

		// showText is passed through as given, possibly null; several paint methods below override
		// it to true.
		barcodeContext.setShowText(showText);
		// Dispatch compares exact strings, so a type that passes the checks above but matches none
		// of these paints nothing.
		if (type.equals(EAN8)) {
			paintEAN8(barcodeContext, config);
		} else if (type.equals(EAN13)) {
			paintEAN13(barcodeContext, config);
		} else if (type.equals(EAN128)) {
			paintEAN128(barcodeContext, config);
		} else if (type.equals(CODE128)) {
			paintCode128(barcodeContext, config);
		} else if (type.equals(CODE39)) {
			paintCode39(barcodeContext, config);
		} else if (type.equals(CODE39EXT)) {
			paintCode39Ext(barcodeContext, config);
		} else if (type.equals(CODE93)) {
			paintCode93(barcodeContext, config);
		} else if (type.equals(CODE93EXT)) {
			paintCode93Ext(barcodeContext, config);
		} else if (type.equals(CODE11)) {
			paintCode11(barcodeContext, config);
		} else if (type.equals(CODABAR)) {
			paintCodaBar(barcodeContext, config);
		} else if (type.equals(Interleaved2of5)) {
			paintInterleaved2of5(barcodeContext, config);
		} else if (type.equals(MSI)) {
			paintMSI(barcodeContext, config);
		} else if (type.equals(POSTNET)) {
			paintPOSTNET(barcodeContext, config);
		} else if (type.equals(Standard2of5)) {
			paintStandard2of5(barcodeContext, config);
		} else if (type.equals(UPCA)) {
			paintUPCA(barcodeContext, config);
		} else if (type.equals(UPCE))
			paintUPCE(barcodeContext, config);
	}

	/**
	 * EAN-8 always has its checksum flags on, so the painter adds and prints the check digit
	 * whatever value it is given.
	 */
	private static void paintEAN8(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(EAN8Encoder.getInstance(), new WidthCodedPainter(), new EAN8TextPainter());

		String barcode = barcodeContext.getBarCode();
		// drop the supplied check digit; it is recomputed when painting
		if (barcode != null && barcode.trim().length() == 8) {
			// The trim happens before the length test, so a padded eight-character value also
			// counts; for example "12345670" becomes "1234567".
			barcode = barcode.trim().substring(0, 7);
			barcodeContext.setBarCode(barcode);
		}
		barcodeContext.setChecksumDigits(true);
		barcodeContext.setShowChecksumDigits(true);

		barcodePainter.paint(barcodeContext);
	}

	/**
	 * A 13-character value, after trimming, is taken to carry its own check digit, so none is
	 * computed or shown; any other length, such as 12 digits, has the check digit computed and
	 * printed.
	 */
	private static void paintEAN13(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(EAN13Encoder.getInstance(), new WidthCodedPainter(), new EAN13TextPainter());

		String barcode = barcodeContext.getBarCode();
		if (barcode != null && barcode.trim().length() == 13) {
			barcodeContext.setChecksumDigits(false);
			barcodeContext.setShowChecksumDigits(false);
		} else {
			barcodeContext.setChecksumDigits(true);
			barcodeContext.setShowChecksumDigits(true);
		}

		barcodePainter.paint(barcodeContext);
	}

	/**
	 * EAN-128 uses the local EAN128Encoder and its own text painter, with no extra check digit
	 * requested through the context.
	 */
	private static void paintEAN128(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(EAN128Encoder.getInstance(), new WidthCodedPainter(), new EAN128TextPainter());

		barcodeContext.setChecksumDigits(false);
		barcodeContext.setShowChecksumDigits(false);

		barcodePainter.paint(barcodeContext);
	}

	/**
	 * Code 128 draws width-coded bars and places its text with AdjustBaseLineTextPainter, with
	 * both checksum flags off.
	 */
	private static void paintCode128(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(Code128Encoder.getInstance(), new WidthCodedPainter(), new AdjustBaseLineTextPainter());

		barcodeContext.setChecksumDigits(false);
		barcodeContext.setShowChecksumDigits(false);

		barcodePainter.paint(barcodeContext);
	}

	/**
	 * Code 39 and its extended form are the only types here drawn with WideRatioPainter; the rest
	 * use width-coded or height-coded bars.
	 */
	private static void paintCode39(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(Code39Encoder.getInstance(), new WideRatioPainter(), new AdjustBaseLineTextPainter());

		barcodeContext.setChecksumDigits(false);
		barcodeContext.setShowChecksumDigits(false);

		barcodePainter.paint(barcodeContext);
	}

	private static void paintCode39Ext(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(Code39ExtEncoder.getInstance(), new WideRatioPainter(), new BaseLineTextPainter());

		barcodeContext.setChecksumDigits(false);
		barcodeContext.setShowChecksumDigits(false);

		barcodePainter.paint(barcodeContext);
	}

	/**
	 * Code 93 and Code 93 extended compute check characters into the bars but leave them out of
	 * the printed text.
	 */
	private static void paintCode93(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(Code93Encoder.getInstance(), new WidthCodedPainter(), new BaseLineTextPainter());

		barcodeContext.setChecksumDigits(true);
		barcodeContext.setShowChecksumDigits(false);

		barcodePainter.paint(barcodeContext);
	}

	private static void paintCode93Ext(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(Code93ExtEncoder.getInstance(), new WidthCodedPainter(), new AdjustBaseLineTextPainter());

		barcodeContext.setChecksumDigits(true);
		barcodeContext.setShowChecksumDigits(false);

		barcodePainter.paint(barcodeContext);
	}

	/**
	 * Here and in every method after it, showText is forced to true, so the config's showText is
	 * ignored for these types and the checksum is both computed and printed.
	 */
	private static void paintCode11(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(Code11Encoder.getInstance(), new WidthCodedPainter(), new BaseLineTextPainter());

		barcodeContext.setShowText(true);
		barcodeContext.setChecksumDigits(true);
		barcodeContext.setShowChecksumDigits(true);

		barcodePainter.paint(barcodeContext);
	}

	private static void paintCodaBar(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(CodabarEncoder.getInstance(), new WidthCodedPainter(), new AdjustBaseLineTextPainter());

		barcodeContext.setShowText(true);
		barcodeContext.setChecksumDigits(true);
		barcodeContext.setShowChecksumDigits(true);

		barcodePainter.paint(barcodeContext);
	}

	private static void paintInterleaved2of5(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(Interleaved2of5Encoder.getInstance(), new WidthCodedPainter(), new BaseLineTextPainter());

		barcodeContext.setShowText(true);
		barcodeContext.setChecksumDigits(true);
		barcodeContext.setShowChecksumDigits(true);

		barcodePainter.paint(barcodeContext);
	}

	private static void paintStandard2of5(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(Standard2of5Encoder.getInstance(), new WidthCodedPainter(), new BaseLineTextPainter());

		barcodeContext.setShowText(true);
		barcodeContext.setChecksumDigits(true);
		barcodeContext.setShowChecksumDigits(true);

		barcodePainter.paint(barcodeContext);
	}

	private static void paintMSI(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(MSIPlesseyEncoder.getInstance(), new WidthCodedPainter(), new BaseLineTextPainter());

		barcodeContext.setShowText(true);
		barcodeContext.setChecksumDigits(true);
		barcodeContext.setShowChecksumDigits(true);

		barcodePainter.paint(barcodeContext);
	}

	/**
	 * POSTNET is the only type here painted with HeightCodedPainter.
	 */
	private static void paintPOSTNET(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(PostNetEncoder.getInstance(), new HeightCodedPainter(), new BaseLineTextPainter());

		barcodeContext.setShowText(true);
		barcodeContext.setChecksumDigits(true);
		barcodeContext.setShowChecksumDigits(true);

		barcodePainter.paint(barcodeContext);
	}

	/**
	 * UPC-A and UPC-E pair their encoders with matching text painters; unlike EAN-13, no length
	 * check decides their checksum flags.
	 */
	private static void paintUPCA(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(UPCAEncoder.getInstance(), new WidthCodedPainter(), new UPCATextPainter());

		barcodeContext.setShowText(true);
		barcodeContext.setChecksumDigits(true);
		barcodeContext.setShowChecksumDigits(true);

		barcodePainter.paint(barcodeContext);
	}

	private static void paintUPCE(BarcodeContext barcodeContext, Map config) {
		BarcodePainter barcodePainter = new BarcodePainter(UPCEEncoder.getInstance(), new WidthCodedPainter(), new UPCETextPainter());

		barcodeContext.setShowText(true);
		barcodeContext.setChecksumDigits(true);
		barcodeContext.setShowChecksumDigits(true);

		barcodePainter.paint(barcodeContext);
	}
}
