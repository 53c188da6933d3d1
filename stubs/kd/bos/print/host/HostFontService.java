/*
 * Host stand-in: the platform's font service over a local fonts folder.
 */
package kd.bos.print.host;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.PrtFont;

/**
 * Lists one PrtFont per font family found in the fonts folder (.ttf, .otf, .ttc; a regular face is
 * preferred), named by the family's English name, with the file's base name as code. Without a
 * folder, the JVM's fonts folder and then the system font folders are read. The engine reads font
 * files from a work folder under the names PrtFont.getFontFileName() gives; downloadFont copies a
 * font there from its source file.
 */
public class HostFontService implements IFontService {

    private static final String[] SYSTEM_FONT_DIRS = {"/usr/share/fonts", "/usr/local/share/fonts",
            System.getProperty("user.home") + "/.fonts", "C:\\Windows\\Fonts", "/Library/Fonts", "/System/Library/Fonts"};

    private final File workDir;
    private final List<PrtFont> fonts = new ArrayList<>();
    private final Map<String, File> sourceFiles = new LinkedHashMap<>();
    private PrtFont defaultFont;
    private String fontVer;

    /**
     * @param fontsDir 字体文件夹，为null时使用JVM与系统字体
     * @param workDir 引擎读取字体文件的文件夹
     * @param defaultFontName 默认字体名称，为null或找不到时取第一个字体
     */
    public HostFontService(File fontsDir, File workDir, String defaultFontName) {
        this.workDir = workDir;
        List<File> files = new ArrayList<>();
        if (fontsDir != null) {
            collect(fontsDir, files);
        } else {
            collect(new File(System.getProperty("java.home"), "lib" + File.separator + "fonts"), files);
            for (int i = 0; files.isEmpty() && i < SYSTEM_FONT_DIRS.length; i++) {
                collect(new File(SYSTEM_FONT_DIRS[i]), files);
            }
        }
        Collections.sort(files);
        Map<String, Boolean> regular = new LinkedHashMap<>();
        Map<String, PrtFont> byName = new LinkedHashMap<>();
        long sum = 0;
        for (File file : files) {
            Font font;
            try {
                font = Font.createFont(Font.TRUETYPE_FONT, file);
            } catch (Exception e) {
                // 不能解析的字体文件不列出
                continue;
            }
            String family = font.getFamily(Locale.ENGLISH);
            String face = font.getFontName(Locale.ENGLISH);
            boolean isRegular = face.equals(family) || face.endsWith(" Regular") || face.endsWith(" Book");
            if (byName.containsKey(family) && (regular.get(family) || !isRegular)) {
                continue;
            }
            String fileName = file.getName();
            String code = fileName.substring(0, fileName.lastIndexOf('.'));
            PrtFont prtFont = new PrtFont(family, code, fileName);
            byName.put(family, prtFont);
            regular.put(family, isRegular);
            sourceFiles.put(family, file);
            sum = sum * 31 + fileName.hashCode() + file.length();
        }
        fonts.addAll(byName.values());
        fontVer = Long.toHexString(sum);
        if (defaultFontName != null) {
            defaultFont = byName.get(defaultFontName);
        }
        if (defaultFont == null && !fonts.isEmpty()) {
            defaultFont = fonts.get(0);
        }
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.ENGLISH);
            if (child.isDirectory()) {
                collect(child, files);
            } else if (name.endsWith(".ttf") || name.endsWith(".otf") || name.endsWith(".ttc")) {
                files.add(child);
            }
        }
    }

    @Override
    public List<PrtFont> getFonts() {
        return fonts;
    }

    /**
     * Changes whenever the listed files change.
     */
    @Override
    public String getFontVer() {
        return fontVer;
    }

    /**
     * The default font's file is placed in the work folder first, so it can always be read.
     */
    @Override
    public PrtFont getDefaultFont() {
        if (defaultFont != null && !new File(workDir, defaultFont.getFontFileName()).exists()) {
            downloadFont(defaultFont);
        }
        return defaultFont;
    }

    @Override
    public void setDefaultFont(PrtFont font) {
        this.defaultFont = font;
    }

    /**
     * Copies the font's source file into the work folder; a font this service does not list gives
     * a file that does not exist. The copy is moved into place whole, so painter threads never
     * read a half-written file.
     */
    @Override
    public synchronized File downloadFont(PrtFont font) {
        File target = new File(workDir, font.getFontFileName());
        File source = sourceFiles.get(font.getFontName());
        if (source == null || target.exists()) {
            return target;
        }
        try {
            Files.createDirectories(workDir.toPath());
            Path part = Files.createTempFile(workDir.toPath(), font.getFontFileName(), ".part");
            Files.copy(source.toPath(), part, StandardCopyOption.REPLACE_EXISTING);
            Files.move(part, target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return target;
    }

    @Override
    public String getFontFilesDir() {
        return workDir.getPath();
    }

    /**
     * Preset and tenant fonts share the one work folder.
     */
    @Override
    public String getFontFilesDir(boolean read) {
        return workDir.getPath();
    }

}
