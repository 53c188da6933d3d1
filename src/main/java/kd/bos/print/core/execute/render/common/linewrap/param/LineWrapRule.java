package kd.bos.print.core.execute.render.common.linewrap.param;

/**
 * Wrap rule of a text. Widgets store the rule as its ordinal: 0 auto wrap, 1 forced wrap, 3 no
 * wrap (the same codes the client label conversion reads).
 */
public enum LineWrapRule {
    /**
     * 自动换行：按宽度换行，单词与符号规则保持完整
     */
    AutoLine,
    /**
     * 强制换行：按宽度在任意字符处换行
     */
    ForceLine,
    /**
     * 只在文本中的换行符处换行
     */
    BreakLine,
    /**
     * 不换行
     */
    NoLine;

    /**
     * The rule with the given ordinal; an unknown value gives AutoLine.
     */
    public static LineWrapRule getRule(int rule) {
        LineWrapRule[] values = values();
        if (rule < 0 || rule >= values.length) {
            return AutoLine;
        }
        return values[rule];
    }
}
