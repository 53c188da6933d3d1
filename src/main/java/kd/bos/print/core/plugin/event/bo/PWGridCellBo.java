/*
 * Wraps one grid cell so plugin code can read and change its binding, output text, value
 * definition and number display settings. Most methods pass straight through to the cell. The ones
 * with logic either replace the cell's value object (static text, bound field or statistic) or map
 * null and out-of-range arguments to defaults. Because the wrapper only holds a reference, several
 * PWGridCellBo instances made for the same cell all see each other's changes. isNullBo is the one
 * method that works without a cell, since PWGridBo.getRowCell and PWGridRowBo.getRowCell also wrap
 * missing cells; every other method dereferences the cell and throws NullPointerException when
 * none is wrapped.
 */
package kd.bos.print.core.plugin.event.bo;

import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.UppercaseType;
import kd.bos.print.core.model.widget.StyleKey;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.plugin.event.bo.propenum.NegativeTypeEnum;
import kd.bos.print.core.plugin.event.bo.propenum.TextFormatEnum;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PWGridCellBo implements IPrintEventBo {
    private AbstractPWGridCell cell;

    @ScriptDeprecated
    public PWGridCellBo(AbstractPWGridCell cell) {
        this.cell = cell;
    }

    /**
     * 获取数据源
     *
     * @return 单元格数据源
     */
    public String getDatasource() {
        return cell.getDatasource();
    }

    /**
     * 获取单元格绑定的数据源字段
     *
     * @return 绑定字段
     */
    public String getBindField() {
        return cell.getBindField();
    }

    /**
     * 获取单元格当前输出的值
     *
     * @return 输出内容
     */
    public String getOutputText() {
        return cell.getOutputText();
    }

    /**
     * 设置单元格输出的值
     */
    public void setOutputText(String text) {
        // Writes the output text directly, separately from the value definition that the
        // setCellValue overloads replace.
        cell.setOutputText(text);
    }

    /**
     * 获取单元格值
     *
     * @return 单元格值数据对象
     */
    @ScriptDeprecated
    public ACellValue getCellValue() {
        return cell.getCellValue();
    }

    /**
     * 设置单元格显示静态文本
     *
     * @param text 文本
     */
    public void setCellValue(String text) {
        // Replaces any previous value definition, including a field or statistic binding, with
        // fixed text. The cell's data source and bind field are left as they were.
        cell.setCellValue(new CellValueText(text));
    }

    /**
     * 设置单元格内容
     *
     * @param datasource 数据源
     * @param bindField  数据源字段
     */
    public void setCellValue(String datasource, String bindField) {
        // Sets the data source, a field value naming bindField, and the cell's own bind field
        // together, so the value object and the cell name the same field.
        cell.setDatasource(datasource);
        CellValueField cellValue = new CellValueField();
        cellValue.setField(bindField);
        cell.setCellValue(cellValue);
        cell.setBindField(bindField);
    }

    /**
     * 设置单元格内容
     *
     * @param datasource 数据源
     * @param bindField  数据源字段
     * @param statType   计算方式，0 = 无，1 = 合计 ，6 = 平均值，其他值按0处理
     */
    public void setCellValue(String datasource, String bindField, int statType) {
        cell.setDatasource(datasource);
        CellValueStat cellValue = new CellValueStat();
        cellValue.setField(bindField);
        // Only 1 (sum) and 6 (average) are kept. Any other value, such as 3 or -1, is stored as 0,
        // meaning no statistic.
        if (statType == 1 || statType == 6) {
            cellValue.setStatType(statType);
        } else {
            cellValue.setStatType(0);
        }
        cell.setCellValue(cellValue);
        cell.setBindField(bindField);
    }

    /**
     * 设置单元格样式
     *
     * @param styleKey 样式
     * @param value    值
     */
    public void setStyle(StyleKey styleKey, Object value) {
        cell.setProperty(styleKey.getKey(), value);
    }

    /**
     * 设置单元格显示格式
     *
     * @param textFormatEnum 显示格式，若为null则为常规
     */
    public void setTextFormat(TextFormatEnum textFormatEnum) {
        // null maps to NORMAL, so the cell always receives a format type.
        if (textFormatEnum == null) {
            cell.setTextFormat(TextFormatEnum.NORMAL.getType());
            return;
        }
        cell.setTextFormat(textFormatEnum.getType());
    }

    /**
     * 获取当前单元格的显示格式
     *
     * @return TextFormatEnum的类型值
     */
    public String getTextFormat() {
        return cell.getTextFormat();
    }

    /**
     * 获取当前单元格负数显示
     *
     * @return 负数显示类型
     */
    public String getNegativeType() {
        return cell.getNegativeType();
    }

    /**
     * 设置单元格的负数显示类型
     *
     * @param negativeType 负数类型，若为null 则默认
     */
    public void setNegativeType(NegativeTypeEnum negativeType) {
        // null maps to NORMAL, so the cell always receives a negative-display type.
        if (negativeType == null) {
            negativeType = NegativeTypeEnum.NORMAL;
        }
        cell.setNegativeType(negativeType.getType());
    }

    /**
     * 设置负数字体是否标红
     *
     * @param showRedNegative true标红显示  false正常显示
     */
    public void setShowRedNegative(boolean showRedNegative) {
        cell.setShowRedNegative(showRedNegative);
    }

    /**
     * 负数字体是否已经选中（标红）
     *
     * @return true标红显示  false正常显示
     */
    public boolean isShowRedNegative() {
        return cell.isShowRedNegative();
    }

    /**
     * 设置单元格小数精度
     */
    public void setPrecision(int precision) {
        cell.setPrecision(precision);
    }

    /**
     * 获取单元格精度
     *
     * @return 单元格精度
     */
    public int getPrecision() {
        return cell.getPrecision();
    }

    /**
     * 设置单元格format属性
     */
    public void setFormat(String format) {
        cell.setFormat(format);
    }

    /**
     * 获取单元格format属性
     */
    public String getFormat() {
        return cell.getFormat();
    }

    /**
     * 当前单元格是否为百分比单元格
     *
     * @return true-是百分比设置 false-否
     */
    public boolean isShowPercentage() {
        return cell.isShowPercentage();
    }

    /**
     * 设置当前单元格为百分比
     *
     * @param showPercentage true-是百分比设置 false-否
     */
    public void setShowPercentage(boolean showPercentage) {
        cell.setShowPercentage(showPercentage);
    }

    /**
     * 当前单元格金额符号
     */
    public CurrencyFormat getCurrencyFormat() {
        return cell.getCurrencyFormat();
    }

    /**
     * 设置当前单元格金额符号
     */
    public void setCurrencyFormat(CurrencyFormat currencyFormat) {
        cell.setCurrencyFormat(currencyFormat);
    }

    /**
     * 当前单元格大写 {@link kd.bos.print.core.model.UppercaseType#getValue()}
     */
    public String getUppercaseType() {
        return cell.getUppercaseType();
    }

    /**
     * 设置当前大写类型
     */
    public void setUppercaseType(UppercaseType uppercaseType) {
        // The enum's getValue() string is stored, which is what getUppercaseType returns; a null
        // argument throws NullPointerException.
        cell.setUppercaseType(uppercaseType.getValue());
    }

    public LineWrapRule getLineWrapRule() {
        // The cell keeps the rule as a number, and LineWrapRule.getRule turns that number back
        // into a rule.
        return LineWrapRule.getRule(cell.getLineWrapRule());
    }

    public void setLineWrapRule(LineWrapRule lineWrapRule) {
        // Stores the enum ordinal, so the stored number depends on the order of the constants in
        // LineWrapRule; a null argument throws NullPointerException.
        cell.setLineWrapRule(lineWrapRule.ordinal());
    }

    /**
     * 是否抹除小数末尾无效零
     */
    public boolean isIgnoreTailZero() {
        return cell.isIgnoreTailZero();
    }

    /**
     * 设置是否抹除末尾无效零
     */
    public void setIgnoreTailZero(boolean ignoreTailZero) {
        this.cell.setIgnoreTailZero(ignoreTailZero);
    }


    /**
     * 是否抹除0值
     */
    public boolean isIgnoreZero() {
        return cell.isIgnoreZero();
    }

    /**
     * 设置是否抹除0值
     */
    public void setIgnoreZero(boolean ignoreZero) {
        this.cell.setIgnoreZero(ignoreZero);
    }

    /**
     * 设置是否多栏目归并
     *
     * @param mergeBy 是否多栏目归并
     */
    public void setMergeBy(boolean mergeBy) {
        this.cell.setMergeBy(mergeBy);
    }


    @Override
    public boolean isNullBo() {
        // True for wrappers built around a null cell, such as those getRowCell creates for empty
        // positions.
        return cell == null;
    }

}
