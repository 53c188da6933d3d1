package kd.bos.print.core.model.widget;

import java.util.List;

/**
 * A widget carrying formula data: the formula tokens, where map tokens name a data source and
 * field.
 */
public interface IFxSupport {

    List<Object> getFormulaData();

    void setFormulaData(List<Object> formulaData);
}
