/*
 * Declares formula work for printing: parsing expression items into an expression string or, for a
 * statistic key, into a map; evaluating formulas against variables; and converting a variable's
 * value by data type and format.
 */
package kd.bos.print.core.service;

import java.util.List;
import java.util.Map;

/**
 * 公式服务接口
 */
public interface IFormulaService {
    String parseExp(List<Object> items);

    Map<String, Object> parseStatExp(List<Object> items, String key);

    StringBuilder commonFormulaCalculate(List<String> formulas, Map<String, Object> variables);

    Object transferVariableValue(Object value, String variableKey, String dataType, String format);
}
