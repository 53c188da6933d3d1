package kd.bos.print.core.execute.render.common.linewrap.param;

/**
 * Kinds of symbol the line wrapping knows: a line may break at a split symbol, never inside a run
 * of no-split symbols, a before symbol may not start a line and a last symbol may not end one.
 */
public enum LineWrapSymbolType {
    /**
     * 可分割字符
     */
    SPLIT_SYMBOL,
    /**
     * 不可分割字符
     */
    NO_SPLIT_SYMBOL,
    /**
     * 不可打头字符
     */
    BEFORE_SYMBOL,
    /**
     * 不可断尾字符
     */
    LAST_SYMBOL
}
