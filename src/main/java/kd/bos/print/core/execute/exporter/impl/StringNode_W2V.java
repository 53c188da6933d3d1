/*
 * Exports text widgets as label cells. Text of the form "&[...]" becomes a variant cell, and any
 * other text becomes an R1PLabelCell carrying Excel cell properties. exportSpecial fills label
 * cells with text, line-wrap and text-height data, adjust-height data for widgets bound to delayed
 * variables, and PWText extras. getPageWidth supplies the printable width used as the upper bound
 * for wrapping widths.
 */
package kd.bos.print.core.execute.exporter.impl;

import java.awt.Rectangle;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.print.xls.output.XlsCellProp;
import kd.bos.print.core.ctrl.reportone.r1.print.common.IAdjustHeightRenderSupport;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.execute.exporter.AR1PNode_W2V;
import kd.bos.print.core.execute.exporter.R1PrintW2VExporter;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;
import kd.bos.print.core.execute.render.painter.BasePainter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.R1PLabelCell;
import kd.bos.print.core.model.ui.component.VariantLabelCell;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;
import kd.bos.util.StringUtils;

/**
 * Used by the exporter to turn AbstractPrintWidgetText widgets into painters.
 */
class StringNode_W2V extends AR1PNode_W2V {
    @Override
    protected IPainter createViewt(IPrintWidget node) {
        AbstractPrintWidgetText widgetText = (AbstractPrintWidgetText) node;
        String text = widgetText.getOutputText();
        // Text such as "&[x]" must both start with "&[" and end with "]" to count as variable
        // text. A null text falls through to a normal label.
        if (text != null && text.startsWith("&[") && text.endsWith("]")) // 可变文本
        {
            VariantLabelCell vlc = new VariantLabelCell();
            vlc.setText(text);
            return vlc;
        }
        R1PLabelCell r1PLabelCell = new R1PLabelCell();
        // Reads the "templateformat" ext param, defaulting to "false". Using String.valueOf lets
        // both the string "true" and Boolean.TRUE enable it.
        boolean templateFormat = "true".equals(String.valueOf(ExecuteContext.get()
                .getExtParam().getOrDefault("templateformat", "false")));
        r1PLabelCell.setProp(XlsCellProp.getXlsCellProp(templateFormat, node));
        return r1PLabelCell;
    }

    @Override
    protected void exportSpecial(IPrintWidget widget, IPainter view) {
        // Variant cells get no further setup here.
        if (view instanceof R1PLabelCell) {
            AbstractPrintWidgetText widgetText = (AbstractPrintWidgetText) widget;
            R1PLabelCell labelCell = (R1PLabelCell) view;
            String outputText = widgetText.getOutputText();
            // Blank text falls back to the output value formatted by the widget's runner, which is
            // cast to TextRunner. If there is no value, the blank text is kept.
            if (StringUtils.isBlank(outputText)) {
                Field outputValue = widgetText.getOutputValue();
                if (outputValue != null) {
                    TextRunner runner = (TextRunner) widgetText.getRunner();
                    outputText = runner.formatOutputValue(outputValue).toString();
                }
            }
            labelCell.setText(outputText);
            labelCell.setDivideCharNums(widgetText.getDivideCharNums());
            labelCell.setDivideModel(widgetText.getDivideModel());

            // 设置文本高度及换行参数
            if (widgetText instanceof PWText) {
                PWText pwText = (PWText) widgetText;
                labelCell.setTextHeight(pwText.getTextHeight());

                Rectangle rect;
                // Wrapping parameters are set only when the widget has a rectangle. maxW is the
                // larger of the rectangle width and the page width. For example, a width of 500
                // with a page width of 1900 gives 1900, and an unknown page width of 0 gives 500.
                if ((rect = pwText.getRectangle()) != null) {
                    labelCell.setLineWrapParam(new LineWrapParam.Builder(
                            pwText.getOutputText(), LineWrapRule.getRule(pwText.getLineWrapRule()))
                            .style(StyleAccess.getStyle(pwText))
                            .wordFlex(pwText.isWordFlex())
                            .minW(rect.width)
                            .maxW(Math.max(rect.width, getPageWidth()))
                            .minH(rect.height)
                            .maxH(pwText.getContainerHeight())
                            .build());
                    labelCell.setFlexOffset(pwText.getFlexOffset());
                }
            }

            // 设置需要自适应文本高度（需要延迟变量）
            if (widget instanceof IAdjustHeightRenderSupport) {
                boolean useAdjustHeightRender = ((IAdjustHeightRenderSupport) widget)
                        .isUseAdjustHeightRender();
                // Adjustment needs both the flag and a bound delayed variable. minH equals maxH,
                // so the util works within exactly the widget's height. Its text and height then
                // replace the ones set above.
                if (useAdjustHeightRender && DelayVarProvider.isBindDelayVar(widget)) {
                    Rectangle rectangle = widget.getRectangle();
                    int height = (int) rectangle.getHeight();
                    int width = (int) rectangle.getWidth();
                    AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance().adjustHeight(
                            new LineWrapParam.Builder(outputText, ((IAdjustHeightRenderSupport) widget)
                                    .getLineWrapRule())
                                    .style(StyleAccess.getStyle(widget))
                                    .minW(width)
                                    .maxW(Math.max(width, getPageWidth()))
                                    .minH(height)
                                    .maxH(height)
                                    .build()
                    );
                    labelCell.setTextHeight(adjustInfo.getTextHeight());
                    labelCell.setText(adjustInfo.getUsedText());
                }
                // The flag is copied to the cell even when no adjustment was run.
                labelCell.setUseAdjustHeightRender(useAdjustHeightRender);
            }

            if (widgetText instanceof PWText) {
                PWText text = (PWText) widgetText;
                // Text format "Amount" turns on currency-column rendering.
                labelCell.setCurrencyColumnSupport("Amount".equals(text.getTextFormat()));
                labelCell.setAnchor(text.isAnchor());
                labelCell.setLinkUrl(text.getLinkUrl());
                labelCell.setRotate(text.getRotate());
            }
        }
    }

    // 纸张宽度减去左右边距，无法获取时为0
    private int getPageWidth() {
        R1PrintW2VExporter exporter;
        BasePainter basePainter;
        PaintPaperInfo paperInfo;
        R1PrintInfo printInfo;
        // Any missing link in the exporter-to-print-info chain makes the result 0.
        if ((exporter = getExporter()) != null
                && (basePainter = exporter.getBasePainter()) != null
                && (paperInfo = basePainter.getPaperInfo()) != null
                && (printInfo = paperInfo.getR1PrintInfo()) != null) {
            // Example: paper width 2100 with margins of 100 each gives 1900.
            return (int) (printInfo.getPaperSize().getWidth()
                    - printInfo.getMarginLeft() - printInfo.getMarginRight());
        }
        return 0;
    }

}
