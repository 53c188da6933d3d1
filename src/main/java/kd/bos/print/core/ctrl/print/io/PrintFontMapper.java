package kd.bos.print.core.ctrl.print.io;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontMapper;

import java.awt.Font;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.swing.KDFont;
import kd.bos.print.core.service.PrtFont;

/**
 * Maps the AWT fonts the painters draw with to PDF fonts: the font file the font service gives for
 * the font is embedded (Identity-H, so any character can be written). A font is found by the name
 * it was configured with or by one of its AWT names; an unknown font is written with the default
 * font.
 */
public class PrintFontMapper implements FontMapper {

	private static final Log log = LogFactory.getLog(PrintFontMapper.class);

	/**
	 * Base fonts by font file, for this mapper's documents.
	 */
	private final Map<String, BaseFont> baseFonts = new ConcurrentHashMap<>(16);

	/**
	 * Font file by lower-case font name, for this mapper.
	 */
	private final Map<String, String> fontFiles = new ConcurrentHashMap<>(16);

	public static PrintFontMapper createInstance() {
		return new PrintFontMapper();
	}

	@Override
	public BaseFont awtToPdf(Font font) {
		String file = findFontFile(font);
		if (file == null) {
			file = getFontFile(ExecuteService.getDefaultFont());
		}
		BaseFont baseFont = file == null ? null : getBaseFont(file);
		if (baseFont != null) {
			return baseFont;
		}
		try {
			return BaseFont.createFont();
		} catch (Exception e) {
			throw new IllegalStateException("no pdf font for " + font.getName(), e);
		}
	}

	@Override
	public Font pdfToAwt(BaseFont font, int size) {
		String[][] names = font.getFamilyFontName();
		String name = names != null && names.length > 0 ? names[0][3] : font.getPostscriptFontName();
		return new Font(name, Font.PLAIN, size);
	}

	private String findFontFile(Font font) {
		String[] names = { font.getName(), font.getFontName(), font.getFamily(), font.getPSName() };
		for (String name : names) {
			String file = fontFiles.get(toKey(name));
			if (file != null) {
				return file;
			}
		}
		List<PrtFont> fonts = ExecuteService.getFontService().getFonts();
		// first by the configured names, then by the names inside the font files
		for (PrtFont prtFont : fonts) {
			for (String name : names) {
				String key = toKey(name);
				if (key.equals(toKey(prtFont.getFontName())) || key.equals(toKey(prtFont.getFontCode()))) {
					return register(names, prtFont);
				}
			}
		}
		for (PrtFont prtFont : fonts) {
			Font awtFont = KDFont.createFont(prtFont.getFontName());
			if (awtFont == null) {
				continue;
			}
			for (String name : names) {
				String key = toKey(name);
				if (key.equals(toKey(awtFont.getFontName())) || key.equals(toKey(awtFont.getFamily()))
						|| key.equals(toKey(awtFont.getName()))) {
					return register(names, prtFont);
				}
			}
		}
		return null;
	}

	private String register(String[] names, PrtFont prtFont) {
		String file = getFontFile(prtFont);
		if (file != null) {
			for (String name : names) {
				fontFiles.put(toKey(name), file);
			}
		}
		return file;
	}

	/**
	 * The font's file in the font directory; loading the font through KDFont first fetches a
	 * missing file.
	 */
	private String getFontFile(PrtFont prtFont) {
		if (prtFont == null) {
			return null;
		}
		String fontDir = ExecuteService.getFontService().getFontFilesDir(prtFont.isPreset());
		File fontFile = new File(fontDir + File.separator + prtFont.getFontFileName());
		if (!fontFile.exists()) {
			KDFont.createFont(prtFont.getFontName());
		}
		if (!fontFile.exists()) {
			return null;
		}
		return fontFile.getAbsolutePath();
	}

	private BaseFont getBaseFont(String file) {
		BaseFont baseFont = baseFonts.get(file);
		if (baseFont != null) {
			return baseFont;
		}
		synchronized (baseFonts) {
			baseFont = baseFonts.get(file);
			if (baseFont != null) {
				return baseFont;
			}
			// a collection is read from its first font
			String fontName = file.toLowerCase(Locale.ENGLISH).endsWith(".ttc") ? file + ",0" : file;
			try {
				baseFont = BaseFont.createFont(fontName, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
				baseFonts.put(file, baseFont);
			} catch (Exception e) {
				log.warn("创建PDF字体失败：" + file, e);
			}
			return baseFont;
		}
	}

	private static String toKey(String name) {
		return name == null ? "" : name.trim().toLowerCase(Locale.ENGLISH);
	}
}
