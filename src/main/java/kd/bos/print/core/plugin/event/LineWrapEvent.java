/*
 * Lets a plugin assign a character to a line-wrap category by editing the per-type character
 * arrays held in an ILineWrapSymbols object. setSymbolType first adds the character to the array
 * for the requested type. For the split and no-split types it then removes the character from the
 * other three categories, so the character ends up in exactly one. For any other type the
 * character is added and keeps whatever categories it already had.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.print.core.execute.render.common.linewrap.ILineWrapSymbols;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapSymbolType;

/**
 * 设置不可分割，不可打头、断尾字符
 *
 */
public class LineWrapEvent implements Serializable {

    private final ILineWrapSymbols lineWrapSymbols;

    public LineWrapEvent(ILineWrapSymbols lineWrapSymbols) {
        this.lineWrapSymbols = lineWrapSymbols;
    }

    /**
     * 设置属性 将指定字符规则为指定类型属性
     *
     * @param symbol 字符
     * @param type   token类型
     */
    public void setSymbolType(char symbol, LineWrapSymbolType type) {
        addSymbol(symbol, type);
        if (type == LineWrapSymbolType.SPLIT_SYMBOL) {
            //规则同一时间只能具备一种权限
            removeSymbol(symbol, LineWrapSymbolType.BEFORE_SYMBOL);
            removeSymbol(symbol, LineWrapSymbolType.LAST_SYMBOL);
            removeSymbol(symbol, LineWrapSymbolType.NO_SPLIT_SYMBOL);
        } else if (type == LineWrapSymbolType.NO_SPLIT_SYMBOL) {
            //规则同一时间只能具备一种权限
            removeSymbol(symbol, LineWrapSymbolType.BEFORE_SYMBOL);
            removeSymbol(symbol, LineWrapSymbolType.LAST_SYMBOL);
            removeSymbol(symbol, LineWrapSymbolType.SPLIT_SYMBOL);
        }
    }

    /**
     * 添加字符属性
     */
    private void addSymbol(char symbol, LineWrapSymbolType type) {
        // Scans the current array first, so a character that is already present is not appended a
        // second time.
        char[] symbols = lineWrapSymbols.getSymbols(type);
        for (char c : symbols) {
            if (c == symbol) {
                return;
            }
        }
        lineWrapSymbols.setSymbols(ArrayUtils.add(symbols, symbol), type);
    }

    /**
     * 移除指定字符的指定属性
     */
    private void removeSymbol(char symbol, LineWrapSymbolType type) {
        char[] symbols = lineWrapSymbols.getSymbols(type);
        // Writes the array back with the character removed; if the character was absent, the same
        // contents are stored again.
        lineWrapSymbols.setSymbols(ArrayUtils.removeElement(symbols, symbol), type);
    }
}
