/*
 * Font subclass that keeps a point size apart from the pixel size AWT uses, plus static helpers
 * that load print fonts. The constructors scale points to pixels by server DPI over 72, while
 * `realSize` keeps the points that `getSize` and `getSize2D` report. `createFont` looks up the
 * font service's list by name and falls back to the default print font. `loadFont` and
 * `loadDefaultFont` then return a cached `Font`, or create one from a TrueType file, downloading
 * it or copying the default from the classpath when it is missing. Each load locks on the interned
 * font name and rechecks the account's local cache inside the lock.
 */
package kd.bos.print.core.ctrl.swing;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.AttributedCharacterIterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.service.PrtFont;

public class KDFont extends Font {
    private static final Log log = LogFactory.getLog(KDFont.class);
	private static final long serialVersionUID = -5008956562051634709L;

	/**
	 * A value of -1 means the DPI has not been read yet; `getCurrentDpi` fills it on first use and
	 * reuses it after that.
	 */
	private static int currentDpi = -1;
	private static String[] sysFamilyName;
    
	/**
	 * The cache is looked up by the current account id under one fixed name, so each account has
	 * its own font cache; every call fetches it from the factory again instead of keeping a
	 * reference.
	 */
	private static LocalMemoryCache getFontLocalCache() {
	    CacheConfigInfo config = new CacheConfigInfo();
	    config.setTimeout(86400);
	    config.setMaxMemSize(1000);
	    return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "KDFontCache", config);
    }

    /**
     * A weak interner gives one shared String per font name, so `synchronized` blocks on equal
     * names use the same monitor, while names no longer in use can be collected.
     */
    private static final Interner<String> fontInterner = Interners.<String>newWeakInterner();
	/**
	 * 获取当前服务器的Dpi，首次获取后缓存。
	 */
	private static int getCurrentDpi() {

		if (currentDpi == -1) {
			currentDpi = KDToolkit.getCurrentDpi();
		}

		return currentDpi;

	}

	/**
	 * 
	 * @param name
	 * @param style
	 * @param size
	 *            点值
	 */
	@Deprecated
	public KDFont(String name, int style, int size) {
		// Example: 12 points at 96 DPI gives an AWT size of round(12*96/72) = 16 pixels, while
		// `realSize` stays 12.
		super(name, style, Math.round((float) size * getCurrentDpi() / 72f));
		realSize = (float) size;
	}

	public KDFont(String name, int style, float size) {
		super(name, style, Math.round((size * getCurrentDpi() / 72f)));
		realSize = (float) size;
	}
	
	public KDFont(Map attributes) {
		super(attributes);
		Object obj = attributes.get(TextAttribute.SIZE);
		if (obj instanceof Integer) {
			realSize = ((Integer) obj).floatValue();
			
			// The `SIZE` attribute is taken as pixels and converted back to points, rounded up to
			// two decimals; for example, 16 at 96 DPI gives 16*72/96 = 12.00.
			realSize = BigDecimal.valueOf(realSize * 72  /getCurrentDpi() ).setScale(2, RoundingMode.UP).floatValue();
		}
		else if (obj instanceof Float) {
			realSize = BigDecimal.valueOf(((Float) obj).floatValue() * 72/getCurrentDpi()).setScale(2, RoundingMode.UP).floatValue() ;
		}
		else {
			// When `SIZE` is missing or not an `Integer` or `Float`, the point size falls back to
			// 12, whatever AWT does with the map.
			realSize = 12f;
		}
	}

	/**
	 * Point size as given by the caller; every constructor assigns it, while the superclass holds
	 * the scaled pixel size.
	 */
	private float realSize;

	/**
	 * 返回取整后的字号
	 * 
	 * @deprecated
	 */
	@Override
	@Deprecated
	public int getSize() {
		// Truncates rather than rounds; for example, 10.5 points reports 10.
		return (int) realSize;
	}

	/**
	 * 返回float型的值
	 */
	@Override
	public float getSize2D() {
		return realSize;
	}

	/**
	 * @see java.awt.Font
	 */
	@Override
	public Font deriveFont(Map attributes) {
		// `getAttributes` includes `SIZE` in pixels, so the new `KDFont` derives its point size
		// back from it. Only keys listed by `getAvailableAttributes` are taken from the argument,
		// and null values are skipped.
		Map newAttrs = this.getAttributes();

		AttributedCharacterIterator.Attribute[] attribs = getAvailableAttributes();
		Object obj = null;
		for (int i = 0; i < attribs.length; i++) {
			if ((obj = attributes.get(attribs[i])) != null) {
				newAttrs.put(attribs[i], obj);
			}
		}
		return new KDFont(newAttrs);
	}

	/**
	 * These flags are static, so they are shared by all instances and threads, and `getFont` reads
	 * them on every call.
	 */
	private static boolean isTableMode = false;

	private static boolean isFormDrawing = false;

	private Font formFont = null;

	public static void setTableMode(boolean is) {
		isTableMode = is;
	}
	public static void setFormDrawing(boolean is) {
		isFormDrawing = is;
	}
	
	public Font getFont() {
		// Returns this font in table mode or when not drawing forms. Otherwise it uses
		// `Font.deriveFont(float)`, which is not overridden here, to build a font whose AWT size
		// equals `realSize` without DPI scaling, and keeps it for later calls.
		if (isTableMode || !isFormDrawing)
			return this;
		if (formFont == null) 
			formFont = deriveFont(realSize);
		return formFont;
	}

	@Deprecated
	public static Font loadFontFromJAR(String fontname, int style, int size) {
		return loadFontFromJAR(fontname, style, (float)size);
	}
	public static Font loadFontFromJAR(String fontname, int style, float size) {
		return createFont(fontname, style, size);
	}
	/**
	 * 加载字体，找不到对应字体时加载默认字体
	 * @param fontName
	 * @param style
	 * @param size
	 * @return
	 */
	@Deprecated
	public static Font createFont(String fontName, int style, int size) {
		return createFont(fontName,style,(float)size);
	}

	public static Font createFont(String fontName, int style, float size) {
		List<PrtFont> fonts = ExecuteService.getFontService().getFonts();
		String finalName = fontName;
		// Font names must match exactly, and `findAny` may return any of several entries with the
		// same name.
		Optional<PrtFont> option = fonts.stream().filter(prtFont -> StringUtils.equals(prtFont.getFontName(), finalName)).findAny();
		Font font = null;
		if(!option.isPresent()){
			// 取默认字体
			font = loadFont(ExecuteService.getDefaultFont());
		}else{
			font = loadFont(option.get());
		}
		if (font != null) {
			// The loaded TrueType font is derived with the given style and size used directly as
			// the AWT size, with no DPI scaling; the result is a plain `Font`, not a `KDFont`.
			return font.deriveFont(style, size);
		}
		// Null is reached only when loading the default font also failed.
		return null;
	}

	public static Font createFont(String fontName) {
		List<PrtFont> fonts = ExecuteService.getFontService().getFonts();
		String finalName = fontName;
		Optional<PrtFont> option = fonts.stream().filter(prtFont -> StringUtils.equals(prtFont.getFontName(), finalName)).findAny();
		Font font = null;
		if(!option.isPresent()){
			// 取默认字体
			font = loadFont(ExecuteService.getDefaultFont());
		}else{
			font = loadFont(option.get());
		}
		// Returned as loaded, so a freshly created font has the 1-point size that
		// `Font.createFont` gives it.
		return font;
	}

	private static Font loadFont(PrtFont prtFont) {
		PrtFont defaultFont = ExecuteService.getDefaultFont();
		String name = prtFont.getFontName();
		Font font = null;
		// 从缓存中获取需要的字体
		if (getFontLocalCache().contains(name)) {
			return (Font) getFontLocalCache().get(name);
		}
		synchronized (fontInterner.intern(name)) {
			if (getFontLocalCache().contains(name))
				return (Font) getFontLocalCache().get(name);
			// `loadDefaultFont` locks the same interned name again; Java monitors are reentrant,
			// so the same thread does not block.
			if (StringUtils.equals(defaultFont.getFontName(), name)) {
				// 默认字体，直接返回
				return loadDefaultFont();
			}
			//----------------加载字体文件
			//1. 是否存在字体文件
			String fileName = prtFont.getFontFileName();
			// The directory depends on whether the font is a preset one.
			String fontDir = ExecuteService.getFontService().getFontFilesDir(prtFont.isPreset());
			String fileFullName = fontDir + File.separator + fileName;
			File fontFile = new File(fileFullName);
			boolean fontExist = fontFile.exists();
			if (!fontExist) {
				// 下载字体
				fontFile = ExecuteService.getFontService().downloadFont(prtFont);
				fontExist = fontFile.exists();
			}
			if (fontExist) {
				try {
					//根据文件，创建打印字体对象【可能出现异常，导致创建字体失败，继续加载默认字体】
					font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
					getFontLocalCache().put(name, font);
				} catch (Exception e) {
					// 字体文件有损坏现象，直接删除字体文件，否则二次启动会持续报错
					log.warn("创建字体失败:" + e);
					// Only format or I/O errors delete the file; other exceptions leave it in
					// place. In both cases `font` stays null and the default font is used below.
					if (e instanceof FontFormatException || e instanceof IOException) {
						if (fontFile.exists() && !fontFile.delete()) {
							log.info("异常字体删除失败：" + fontFile.getAbsolutePath());
						}
					}
				}
			}
		}
		if (font != null) {
			return font;
		}
		Font loadDefaultFont = loadDefaultFont();
		// 避免打印重试或继续出现错误，需要缓存可以使用默认字体来进行代替
		getFontLocalCache().put(name, loadDefaultFont);
		return loadDefaultFont;
	}

	public static Font loadDefaultFont() {
		Font font = null;
		PrtFont defaultFont = ExecuteService.getDefaultFont();
		String name = defaultFont.getFontName();
		if (getFontLocalCache().contains(name)) {
			return (Font) getFontLocalCache().get(name);
		}
		synchronized (fontInterner.intern(name)) {
			if (getFontLocalCache().contains(name))
				return (Font) getFontLocalCache().get(name);
			//此处从jar包中读取默认字体，写入字体文件
			String fontDir = ExecuteService.getFontService().getFontFilesDir(defaultFont.isPreset());
			String fileName = defaultFont.getFontFileName();
			String fullFontPath = fontDir + File.separatorChar + fileName;
			File fontFile = new File(fullFontPath);
			try {
				if (!fontFile.exists()) {
					// The resource is looked up by the font file name alone, so the default font
					// must sit at the classpath root under that name.
					InputStream ios = KDFont.class.getClassLoader().getResourceAsStream(fileName);
					try (InputStream is = ios) {
						fontFile.createNewFile();
						try (FileOutputStream fos = new FileOutputStream(fontFile)) {
							// 写入字体文件
							byte[] bytes = new byte[1024];
							int index = 0;
							while ((index = is.read(bytes)) != -1) {
								fos.write(bytes, 0, index);
								fos.flush();
							}
							ios.close();
						}
					}
					log.debug("打印： 已成功将默认字体写入字体目录 :" + fontFile.getPath());
				}
				font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
				// The font is cached under its own name, the configured default name and the font
				// code, so a lookup by any of them hits the cache.
				getFontLocalCache().put(font.getFontName(), font);
				getFontLocalCache().put(defaultFont.getFontName(), font);
				getFontLocalCache().put(defaultFont.getFontCode(), font);
			} catch (Exception e) {
				// 字体文件有损坏现象，直接删除字体文件，否则二次启动会持续报错
				log.warn(e);
				if (e instanceof FontFormatException || e instanceof IOException) {
					if (fontFile.exists() && !fontFile.delete()) {
						log.info("异常字体删除失败：" + fontFile.getAbsolutePath());
					}
				}
			}
			// Returns null when the file could not be written or parsed.
			return font;
		}
	}

	public static synchronized boolean isSystemDefineFont(String fontFamily) {
		if (sysFamilyName == null || sysFamilyName.length != 0) {
			GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
			sysFamilyName = graphicsEnvironment.getAvailableFontFamilyNames();
		}
		// Family names are compared exactly and case-sensitively; the method is synchronized on
		// the class, so the shared array is filled and read under one lock.
		for (int i = 0; i < sysFamilyName.length; i++) {
			if (sysFamilyName[i].equals(fontFamily)) {
			    return true;
			}
		}
		return false;
	}

}
