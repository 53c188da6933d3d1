/*
 * Chooses and adjusts fonts for printed text: it supplies the default print font, swaps in a
 * fallback font for characters the current font cannot draw, and measures text that carries
 * per-run fonts. Fallback fonts come from the font service reached through the thread's
 * ExecuteContext. The default font name comes from ExecuteService when a font service is present.
 * An older path loads a font file once from a configured directory and keeps it in static fields.
 */
package kd.bos.print.core.ctrl.common.util;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileInputStream;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.swing.KDFont;
import kd.bos.print.core.service.IFontService;

public class FontUtil {
	private static final Log log = LogFactory.getLog(FontUtil.class);
	//服务端加载的宋体字体
	private static Font simsunServerFont = null;
	private static boolean simsunInited = false;

	public static final String DEF_FONT_NAME = "思源宋体 CN";
	public static final String DEF_AR_FONT_NAME = "Noto Naskh Arabic Regular";
	public static Font getDefaultFont(){
		IFontService fontService = ExecuteService.getFontService();

		String fontName;
		if (fontService != null) {
			fontName = fontService.getDefaultFont().getFontName();
		}else{
			fontName = DEF_FONT_NAME;
		}
		// Builds a new plain 12-point font on each call, named by the service's default font, or
		// DEF_FONT_NAME when no service is available.
		return KDFont.createFont(fontName, Font.PLAIN, 12f);
	}

	public static void setDefaultFont(Font defaultFont) {
	}

	@Deprecated
	public static Font getServerFontSupportedChinese() {
		// simsunInited is set after any attempt, successful or not, so a failed or unconfigured
		// load is not retried and null keeps being returned.
		if (!simsunInited) {
			String prop = System.getProperty("eas.properties.dir");
			prop = FileUtil.normalize(prop);
			if(prop != null){
				try (FileInputStream fileInputStream = new FileInputStream(new File(prop + "/simsun.ttc"))){
					simsunServerFont = Font.createFont(Font.PLAIN, fileInputStream);
				}catch (Exception e) {
					log.error(e.getMessage());
				}finally {
					simsunInited = true;
				}
			}else{
				simsunInited = true;
			}
		}
		return simsunServerFont;
	}

	
	public static AttributedString validateFont(AttributedString str) {
		if(str != null){
			
			AttributedCharacterIterator.Attribute[] fatr={TextAttribute.FONT};
			AttributedCharacterIterator acitr=str.getIterator(fatr);
			Font ft=null;
			char c=acitr.first();
			ArrayList al=new ArrayList();
			while(c!=CharacterIterator.DONE){
				// Takes the font of the first character that has one and tests every character
				// against that single font, recording the indexes it cannot display.
				if(ft==null){
					ft=(Font) acitr.getAttribute(TextAttribute.FONT);
				}
				if(ft!=null){
					if(!ft.canDisplay(c)){
						al.add(acitr.getIndex());
					}			
				}
				c=acitr.next();
			}
			if(al.size()>0 && ft!=null){	
				Font nft=createSimSunFont(ft);		
				Iterator itr=al.iterator();
				while(itr.hasNext()){
					int i=(Integer) itr.next();
					// Each unsupported character gets its own one-character run with the fallback
					// font; the passed AttributedString is changed in place and also returned.
					str.addAttribute(TextAttribute.FONT, nft, i, i+1);
				}
			}
			
		}
		return str;
	}
	public static Font createSimSunFont(Font oriFont){
		// Keeps the original style and point size but takes the family from the font service's
		// default Chinese font.
		String defaultChineseFont = ExecuteContext.get().getServiceProxy().getFontService().getDefaultChineseFont();
		Font  defaultFont = KDFont.loadFontFromJAR(defaultChineseFont, oriFont.getStyle(), (float) oriFont.getSize());
		return defaultFont;
	}

	public static double calcAttributeStringWith(AttributedString as, Font defaultFont, FontRenderContext frc) {
		double ret = 0;
		AttributedCharacterIterator aci = as.getIterator();
		aci.setIndex(0);
		int currentIndex = 0;
		int runLimit = aci.getRunLimit(TextAttribute.FONT);
		while (currentIndex != runLimit) {
			Object font = aci.getAttribute(TextAttribute.FONT);
			// If any run lacks a font, the whole text is measured again with defaultFont and that
			// width is returned, dropping the widths summed so far.
			if (font == null) {
				double w = defaultFont.getStringBounds(aci, aci.getBeginIndex(), aci.getEndIndex(), frc).getWidth();
				return (float) w;
			}
			double w = ((Font) font).getStringBounds(aci, currentIndex, runLimit, frc).getWidth();
			ret += w;
			currentIndex = runLimit;
			aci.setIndex(currentIndex);
			runLimit = aci.getRunLimit(TextAttribute.FONT);
		}
		return ret;
	}
	
	public static Font validateFont(String source,Font font) {
		if (StringUtil.isEmptyString(source))
			return font;
		boolean change=false;
		char c;
		for (int i = 0; i < source.length(); i++) {
			c=source.charAt(i);
			// Characters from 0x80 to 0xFF are never tested; any other character the font cannot
			// display triggers one switch of family, keeping the font's other attributes.
			if((c > 0xFF || c<0x80) && !font.canDisplay(c)){
				change=true;
				break;
			}						
		}
		if(change){
			Map map = new HashMap();
			map.put(TextAttribute.FAMILY, "source han serif cn");
			font = font.deriveFont(map);	
		}
		return font;
	}
}
