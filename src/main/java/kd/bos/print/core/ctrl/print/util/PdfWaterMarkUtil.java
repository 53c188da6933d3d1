/*
 * Looks up the watermark set for a form and builds the iText fonts used to draw it into PDF
 * output. getWaterMark first maps a form id to the entity type id in its form config, then reads
 * the watermark from a cache service. getFontTuple picks a bundled font by language, falls back to
 * a CJK font built into iText, and sizes the Font from the watermark's font size.
 */
package kd.bos.print.core.ctrl.print.util;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.GrayColor;
import com.lowagie.text.pdf.PdfWriter;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.watermark.WaterMark;
import kd.bos.lang.Lang;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.watermark.IWaterMarkProxy;
import kd.bos.print.core.ctrl.print.io.PdfWatermarkDrawer;
import kd.bos.print.core.ctrl.print.io.PrintFontMapper;
import kd.bos.print.core.ctrl.swing.KDFont;
import kd.bos.service.ServiceFactory;

public class PdfWaterMarkUtil {

	private static final Log log = LogFactory.getLog(PdfWaterMarkUtil.class);

	/**
	 * Resolved once when the class loads and shared by every call to checkIsTempLicense.
	 */
	private static ILicenseService iLicenseService = ServiceFactory.getService(ILicenseService.class);

	/**
	 * Falls back to the given id only when reading the form config throws; otherwise it returns
	 * whatever entity type id the config holds.
	 */
	private static String getRealBillFormId(String billFormId) {
		try {
			FormConfig formConfig = (FormConfig)FormMetadataCache.getFormConfig(billFormId);
			String parentId = formConfig.getEntityTypeId();
			return parentId;
		} catch (Exception e) {
			log.error(e);
		}
		return billFormId;
	}

	/**
	 * True whenever the license service reports any non-blank license type.
	 */
	public static boolean checkIsTempLicense() {
		String licenseType = iLicenseService.getLicenseType();
		return StringUtils.isNotBlank(licenseType);
	}

	public static WaterMark getWaterMark(String formId) {
		String realBillFormId = getRealBillFormId(formId);
		IWaterMarkProxy waterMarkService = (IWaterMarkProxy)ServiceFactory.getService(IWaterMarkProxy.class);
		WaterMark waterMark = waterMarkService.loadFromCache(realBillFormId);
		return waterMark;
	}


	@Deprecated
	public static void addWaterMark(PdfWriter writer, Document document, Font font, WaterMark waterMark) {
		new PdfWatermarkDrawer().addWaterMark(writer,document,font,waterMark);
	}

	/**
	 * Loads the bundled AWT font in plain style at size 12 and converts it to a PDF base font;
	 * createFont sets the final size later.
	 */
	private static BaseFont createBaseFont(String fontName) {
		java.awt.Font kf = KDFont.loadFontFromJAR(fontName, 0, 12);
		return PrintFontMapper.createInstance().awtToPdf(kf);
	}

	public static Font getFont(WaterMark waterMark) {
		// Passing zh_CN means this path never chooses the Arabic font.
		return getFontTuple(waterMark, Lang.zh_CN.toString()).item1;
	}

	public static Tuple<Font, BaseFont> getFontTuple(WaterMark waterMark, String lang) {
		Font textFont = null;

		BaseFont bf = null;
		try {
			// Only the ar_001 language gets the Arabic font; every other value, including null,
			// takes the other bundled font.
			if (Lang.ar_001.toString().equals(lang)) {
				bf = createBaseFont("Noto Naskh Arabic Regular");
			} else {
				bf = createBaseFont("思源宋体 CN");
			}
		} catch (Exception ex) {
			log.warn("水印打印--创建打印字体失败, 将尝试使用字体包创建字体。 --- " + ex.getCause());
			try {
				// Second attempt with a CJK font built into iText; if this also fails, both tuple
				// items stay null.
				bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
			} catch (Exception e) {
				log.error(e);
			}
		}
		if (bf != null) {

			textFont = createFont(bf, waterMark);
		}
		return Tuple.create(textFont, bf);
	}

	/**
	 * Example: "24px" gives size 24, and "abc" fails to parse and falls back to 12; in both cases
	 * the font gets no color argument. Only a blank size yields size 12 with a light gray (0.85)
	 * color.
	 */
	private static Font createFont(BaseFont bfChinese, WaterMark waterMark) {
		int fontSize = 12;
		String size = waterMark.getFontSize();
		if (StringUtils.isNotBlank(size)) {
			try {

				size = size.replace("px", "");
				fontSize = Integer.parseInt(size);
			} catch (Exception ignore) {
				log.warn("watermark font transfer error：fontSize=%s", size);
				fontSize = 12;
			}
			return new Font(bfChinese, fontSize, Font.NORMAL);
		}
		return new Font(bfChinese, fontSize, Font.NORMAL, new GrayColor((float)0.85));
	}
}
