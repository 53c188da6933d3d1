package kd.bos.print.core.execute.render.common.linewrap;

import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapSymbolType;

/**
 * Holder of the symbol lists that steer line wrapping, one list per symbol type. Plugins edit
 * them through the line-wrap event.
 */
public interface ILineWrapSymbols {

    char[] getSymbols(LineWrapSymbolType type);

    void setSymbols(char[] symbols, LineWrapSymbolType type);
}
