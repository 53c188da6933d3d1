package kd.bos.print.core.execute.render.common.linewrap.process;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.FontUtil;
import kd.bos.print.core.ctrl.kdf.util.render.layout.ITextRender;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.execute.render.common.linewrap.ILineWrapSymbols;
import kd.bos.print.core.execute.render.common.linewrap.ITextMeasurer;
import kd.bos.print.core.execute.render.common.linewrap.TextChunk;
import kd.bos.print.core.execute.render.common.linewrap.TextLine;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapSymbolType;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.LineWrapEvent;

/**
 * Core line wrapping loop. The text is cut into units (words, single characters, line breaks)
 * following the wrap rule and the symbol lists, the units are laid into lines no wider than the
 * wrap width (the minimum width less the horizontal padding), and each finished line is handed to
 * carriageResult. createResult then turns the lines into the subclass's result.
 *
 * @param <R> result type
 */
public abstract class AbstractWrapProcess<R> implements ITextMeasurer, ILineWrapSymbols {

    private static final char[] DEF_SPLIT_SYMBOLS = {' ', '\t', '-', '/', '\\', '|'};
    private static final char[] DEF_NO_SPLIT_SYMBOLS = {'.', ',', '\'', '_', '@', '%'};
    private static final char[] DEF_BEFORE_SYMBOLS = ";:!?)]}>，。；：！？、）】》」』”’…".toCharArray();
    private static final char[] DEF_LAST_SYMBOLS = "([{<（【《「『“‘$￥".toCharArray();

    protected final LineWrapParam param;
    /**
     * Replaces the font measuring when set (fixed metrics of ESC/P output).
     */
    protected ITextMeasurer textMeasurer;
    /**
     * Width lines are wrapped at.
     */
    protected float minWidth;
    /**
     * Finished lines; null until the wrapping ran.
     */
    protected List<TextLine> lines;
    /**
     * The line being filled.
     */
    protected TextLine line;
    protected LineMetrics lineMetrics;
    protected Style style;
    protected Font font;
    protected FontMetrics fontMetrics;
    protected Graphics2D graphics2D;

    private final Map<LineWrapSymbolType, char[]> symbols = new EnumMap<>(LineWrapSymbolType.class);
    private int wordSpace;

    public AbstractWrapProcess(LineWrapParam param) {
        this.param = param;
        this.style = param.getStyle();
        this.font = style != null ? style.getFont() : FontUtil.getDefaultFont();
        this.graphics2D = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        this.graphics2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        this.graphics2D.setFont(font);
        this.fontMetrics = getFontMetrics(font);
        this.lineMetrics = font.getLineMetrics("中Ag", graphics2D.getFontRenderContext());
        Rect padding = style != null ? style.getPadding() : null;
        this.minWidth = param.getMinW() - (padding == null ? 0 : padding.getLeft() + padding.getRight());
        // drawing adds the word spacing after every character, so measuring does the same
        this.wordSpace = style != null ? Util.pound2Pixel((int) style.getWordspacing()) : 0;

        symbols.put(LineWrapSymbolType.SPLIT_SYMBOL, DEF_SPLIT_SYMBOLS.clone());
        symbols.put(LineWrapSymbolType.NO_SPLIT_SYMBOL, DEF_NO_SPLIT_SYMBOLS.clone());
        symbols.put(LineWrapSymbolType.BEFORE_SYMBOL, DEF_BEFORE_SYMBOLS.clone());
        symbols.put(LineWrapSymbolType.LAST_SYMBOL, DEF_LAST_SYMBOLS.clone());
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            pluginProxy.fireBeforeLineWrap(new LineWrapEvent(this));
        }
    }

    /**
     * Wraps the text (unless notExecuteProcess says no) and builds the result.
     */
    public R process() {
        try {
            if (!notExecuteProcess()) {
                wrap();
            }
            return createResult();
        } finally {
            graphics2D.dispose();
        }
    }

    protected abstract R createResult();

    protected boolean notExecuteProcess() {
        return false;
    }

    /**
     * A finished line is kept; subclasses may route it elsewhere.
     */
    protected void carriageResult() {
        lines.add(line);
    }

    private void wrap() {
        lines = new ArrayList<>(10);
        line = new TextLine();
        LineWrapRule rule = param.getRule();
        boolean widthWrap = rule == LineWrapRule.AutoLine || rule == LineWrapRule.ForceLine;
        for (String unit : splitUnits(param.getText(), rule)) {
            if ("\n".equals(unit) && rule != LineWrapRule.NoLine) {
                append(unit);
                endLine(true);
                continue;
            }
            float unitWidth = layoutWidth(unit);
            if (!widthWrap || line.getTextWidth() + unitWidth <= minWidth || unit.trim().isEmpty()) {
                // trailing blanks may pass the width, they are not seen
                append(unit);
            } else {
                if (!line.isEmpty()) {
                    endLine(false);
                }
                appendByChar(unit);
            }
        }
        if (!line.isEmpty()) {
            endLine(true);
        }
    }

    /**
     * Places a unit on the current line, breaking it between characters where it is wider than a
     * line.
     */
    private void appendByChar(String unit) {
        for (int i = 0; i < unit.length(); i++) {
            char c = unit.charAt(i);
            float w = layoutWidth(c);
            if (!line.isEmpty() && line.getTextWidth() + w > minWidth) {
                endLine(false);
            }
            line.getCurrentChunk().append(c, w);
        }
    }

    private void append(String unit) {
        TextChunk chunk = line.getCurrentChunk();
        for (int i = 0; i < unit.length(); i++) {
            char c = unit.charAt(i);
            chunk.append(c, layoutWidth(c));
        }
    }

    private void endLine(boolean hardBreak) {
        TextChunk chunk = line.getCurrentChunk();
        // a line ended by the width is stretched to the full width when word flex is on
        if (param.isWordFlex() && !hardBreak && chunk.length() > 0 && chunk.getTextWidth() < minWidth) {
            chunk.setFlexOffset((minWidth - chunk.getTextWidth()) / chunk.length());
        }
        carriageResult();
        line = new TextLine();
    }

    private float layoutWidth(String str) {
        float width = 0F;
        for (int i = 0; i < str.length(); i++) {
            width += layoutWidth(str.charAt(i));
        }
        return width;
    }

    private float layoutWidth(char c) {
        float width = charWidth(c);
        if (textMeasurer == null && !noPrint(c)) {
            width += wordSpace;
        }
        return width;
    }

    /**
     * Cuts the text into wrap units. Auto wrap keeps runs of letters, digits and no-split symbols
     * together, gives every other character its own unit, joins a before symbol to the unit in
     * front of it and a last symbol to the unit after it. The other rules use single characters.
     * A line break is always its own unit.
     */
    private List<String> splitUnits(String text, LineWrapRule rule) {
        List<String> raw = new ArrayList<>(text.length());
        if (rule != LineWrapRule.AutoLine) {
            for (int i = 0; i < text.length(); i++) {
                raw.add(String.valueOf(text.charAt(i)));
            }
            return raw;
        }
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\n' && !isSymbol(c, LineWrapSymbolType.SPLIT_SYMBOL)
                    && (isSymbol(c, LineWrapSymbolType.NO_SPLIT_SYMBOL) || isWordChar(c))) {
                word.append(c);
                continue;
            }
            if (word.length() > 0) {
                raw.add(word.toString());
                word.setLength(0);
            }
            raw.add(String.valueOf(c));
        }
        if (word.length() > 0) {
            raw.add(word.toString());
        }

        List<String> units = new ArrayList<>(raw.size());
        String carry = "";
        for (String unit : raw) {
            if ("\n".equals(unit)) {
                if (!carry.isEmpty()) {
                    units.add(carry);
                    carry = "";
                }
                units.add(unit);
                continue;
            }
            int last = units.size() - 1;
            if (carry.isEmpty() && unit.length() == 1 && isSymbol(unit.charAt(0), LineWrapSymbolType.BEFORE_SYMBOL)
                    && last >= 0 && !"\n".equals(units.get(last))) {
                units.set(last, units.get(last) + unit);
                continue;
            }
            String cur = carry + unit;
            carry = "";
            if (isSymbol(cur.charAt(cur.length() - 1), LineWrapSymbolType.LAST_SYMBOL)) {
                carry = cur;
                continue;
            }
            units.add(cur);
        }
        if (!carry.isEmpty()) {
            units.add(carry);
        }
        return units;
    }

    /**
     * Letters and digits of alphabetic scripts; ideographs and kana wrap per character.
     */
    private boolean isWordChar(char c) {
        if (!Character.isLetterOrDigit(c)) {
            return false;
        }
        Character.UnicodeScript script = Character.UnicodeScript.of(c);
        return script != Character.UnicodeScript.HAN && script != Character.UnicodeScript.HIRAGANA
                && script != Character.UnicodeScript.KATAKANA && script != Character.UnicodeScript.HANGUL;
    }

    private boolean isSymbol(char c, LineWrapSymbolType type) {
        char[] chars = symbols.get(type);
        if (chars == null) {
            return false;
        }
        for (char s : chars) {
            if (s == c) {
                return true;
            }
        }
        return false;
    }

    @Override
    public char[] getSymbols(LineWrapSymbolType type) {
        char[] chars = symbols.get(type);
        return chars == null ? new char[0] : chars;
    }

    @Override
    public void setSymbols(char[] chars, LineWrapSymbolType type) {
        symbols.put(type, chars == null ? new char[0] : chars);
    }

    /**
     * Per-line flex offsets, or null when word flex is off or nothing was wrapped.
     */
    protected float[] getFlexOffsets() {
        if (!param.isWordFlex() || lines == null) {
            return null;
        }
        float[] flexOffsets = new float[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            flexOffsets[i] = lines.get(i).getCurrentChunk().getFlexOffset();
        }
        return flexOffsets;
    }

    @Override
    public float charWidth(int c) {
        if (textMeasurer != null) {
            return textMeasurer.charWidth(c);
        }
        if (noPrint(c)) {
            return 0F;
        }
        return ITextRender.charWidth((char) c, fontMetrics, fontMetrics, graphics2D, 0);
    }

    @Override
    public float stringWidth(String str) {
        if (str == null) {
            return 0F;
        }
        float width = 0F;
        for (int i = 0; i < str.length(); i++) {
            width += charWidth(str.charAt(i));
        }
        return width;
    }

    /**
     * The font's line height, multiplied by the multiple line spacing or increased by the fixed
     * one.
     */
    @Override
    public float calculateLineHeight(LineMetrics lineMetrics, Style style) {
        float height = lineMetrics == null ? 0F : lineMetrics.getHeight();
        if (style != null) {
            if (style.getLineSpacingType() == Style.LINE_SPACING_MULTIPLE) {
                if (style.getLineSpaceB() > 0) {
                    height = height * style.getLineSpaceB();
                }
            } else {
                height += style.getLinespacing();
            }
        }
        return height;
    }

    /**
     * The wrapped lines joined by line breaks.
     */
    protected String textToDraw() {
        StringBuilder builder = new StringBuilder();
        if (lines != null) {
            for (TextLine textLine : lines) {
                String text = textLine.getText();
                builder.append(text);
                if (!text.endsWith("\n")) {
                    builder.append('\n');
                }
            }
        }
        return builder.toString();
    }

    /**
     * The source text of the lines, or null when there are none.
     */
    protected String lineToOriText(List<TextLine> textLines) {
        if (textLines == null || textLines.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (TextLine textLine : textLines) {
            builder.append(textLine.getText());
        }
        return builder.toString();
    }

    /**
     * Control characters take no room.
     */
    protected boolean noPrint(int c) {
        return Character.isISOControl(c);
    }

    protected FontMetrics getFontMetrics(Font font) {
        return graphics2D.getFontMetrics(font);
    }
}
