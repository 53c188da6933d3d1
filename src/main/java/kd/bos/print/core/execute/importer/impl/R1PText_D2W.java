/*
 * Converts a designer TextObject into a PWText widget. It also provides dTextProp2W, a static
 * copier of text properties that the layout-grid importer reuses for grid cells. dTextProp2W
 * copies number, zero-display, format and wrapping settings, copies link settings when the source
 * supports anchors, and installs a statistic cell value when both a stat type and a bind field are
 * present. It reads the bind field from the widget, not from the source, so callers must set the
 * bind field before calling it.
 */
package kd.bos.print.core.execute.importer.impl;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.common.IAnchorSupport;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;

public class R1PText_D2W extends AR1PNode_D2W {

    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWText();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        TextObject node = (TextObject)design;
        PWText widgetText = (PWText)widget;
        String ds = node.getDatasource();
        widgetText.setDatasource(ds);
        widgetText.setBindField(node.getBindField());
        widgetText.setFormulaData(node.getFormulaData());
        widgetText.setRotate(node.getRotate());
        dTextProp2W(widgetText, node);
    }

    /**
     * Works on any PWText, including grid cells, because the only input it takes is the
     * ITextSupport view of the design element.
     */
    static void dTextProp2W(PWText widgetText, ITextSupport textSupport) {
        widgetText.setDivideCharNums(textSupport.getDivideCharNums());
        widgetText.setDivideModel(textSupport.getDivideModel());
        widgetText.setIgnoreZero(textSupport.isIgnoreZero());
        widgetText.setZeroShow(textSupport.getZeroShow());
        widgetText.setDefZeroShow(textSupport.getDefZeroShow());
        widgetText.setIgnoreTailZero(textSupport.isIgnoreTailZero());
        widgetText.setTextFormat(textSupport.getTextFormat());
        widgetText.setAdjustHeight(textSupport.isAdjustHeight());
        widgetText.setCurrencyFormat(textSupport.getCurrencyFormat());
        widgetText.setUppercaseType(textSupport.getUppercaseType());

        widgetText.setFormat(textSupport.getFormat());
        widgetText.setPrecision(textSupport.getPrecision());
        widgetText.setThousandSplit(textSupport.isThousandSplit());
        widgetText.setJiaoZheng(textSupport.isJiaoZheng());
        widgetText.setNegativeType(textSupport.getNativeType());
        widgetText.setShowRedNegative(textSupport.isShowRedNegative());
        widgetText.setShowPercentage(textSupport.isShowPercentage());
        widgetText.setFormulaData(textSupport.getFormulaData());
        widgetText.setLineWrapRule(textSupport.getLineWrapRule());
        widgetText.setWordFlex(textSupport.isWordFlex());

        // Only sources that support anchors carry link settings; for all others the widget's link
        // fields are left as they were.
        if (textSupport instanceof IAnchorSupport) {
            IAnchorSupport anchorSupport = (IAnchorSupport)textSupport;
            widgetText.setAnchor(anchorSupport.isAnchor());
            widgetText.setLinkUrl(anchorSupport.getLinkUrl());
            widgetText.setLinkField(anchorSupport.getLinkFiled());
            widgetText.setLinkDs(anchorSupport.getLinkDs());
            widgetText.setLinkDsType(anchorSupport.getLinkDsType());
        }

        String bindField;
        int statTypeValue;
        // Both conditions must hold. For example, a stat type that loads as non-zero with bind
        // field "amount" gives a CellValueStat over "amount" with that type, while a blank bind
        // field leaves the cell value unchanged.
        if ((statTypeValue = R1PDataGrid_D2W.loadStatType(textSupport.getStatType())) != 0
            && StringUtils.isNotBlank(bindField = widgetText.getBindField())) {
            CellValueStat cellValue = new CellValueStat(bindField);
            cellValue.setStatType(statTypeValue);
            widgetText.setCellValue(cellValue);
            // Formula stat type 1 is set only when the source is a TextObject that has formula
            // data and a Number or Amount text format.
            if (textSupport instanceof TextObject && widgetText.getFormulaData() != null
                && ("Number".equals(widgetText.getTextFormat()) || "Amount".equals(widgetText.getTextFormat()))) {
                widgetText.setFormulaStatType(1);
            }
        }
    }

}
