package kd.bos.print.core.model.widget.runner;

import java.awt.Font;
import java.awt.Rectangle;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.PWRichText;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;

/**
 * Runs a rich text widget. The HTML comes from the bound field of the data source, or, without a
 * data source, from the bind field as a formula or literal HTML. It is rendered to a PDF whose
 * first page is as high as the room left below the widget on its page, and whose further pages
 * are as high as a page body between header and footer. One output piece is placed per rendered
 * page: the first where the widget stands, the others at the top of the body of the following
 * pages, the last one only as high as its text.
 */
public class RichTextRunner extends AbstractRunner<PWRichText> {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        this.helper = helper;
        PWRichText output = getOutputWidget();
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            BeforeOutputWidgetEvent evt = new BeforeOutputWidgetEvent<>(output);
            pluginProxy.fireBeforeOutputWidget(evt);
            if (evt.isHidden()) {
                return;
            }
        }
        String html = getHtml(helper, output);
        if (StringUtils.isBlank(html)) {
            endOutput(output);
            return;
        }

        Rectangle rect = output.getRectangle();
        Rectangle pageRect = getRelativeContext().getEmptyPage().getRectangle();
        int headerHeight = getHeaderHeight();
        int footerHeight = getFooterHeight();
        int startPage = output.getPageIndex();
        int startY = rect.y;
        int firstPageHeight = pageRect.height - footerHeight - startY;
        // no room left on the widget's page: the text starts on the next one
        if (firstPageHeight <= 0) {
            startPage++;
            startY = headerHeight;
            firstPageHeight = pageRect.height - footerHeight - headerHeight;
        }

        // the page body: the printable area with no margins of its own
        R1PrintInfo pageSize = new R1PrintInfo();
        pageSize.setCustomPaper(pageRect.width, pageRect.height);
        Font font = StyleAccess.getStyle(output).getFont();
        BuildRichTextBuilder.Result result = new BuildRichTextBuilder().richTextFont(font)
                .richTextWitdh(Integer.valueOf(rect.width)).headerHeight(Integer.valueOf(headerHeight))
                .footerHeight(Integer.valueOf(footerHeight)).firstPageHeight(Integer.valueOf(firstPageHeight))
                .pageSize(pageSize).withString(html).build();
        int richPageNum = result.getRichPageNum();
        if (richPageNum <= 0) {
            endOutput(output);
            return;
        }

        PWRichText piece = output;
        for (int i = 0; i < richPageNum; i++) {
            if (i > 0) {
                piece = (PWRichText) output.copy();
            }
            int y = i == 0 ? startY : headerHeight;
            int bottom;
            if (i == richPageNum - 1) {
                bottom = result.getLastPageHeight();
            } else if (i == 0) {
                bottom = startY + firstPageHeight;
            } else {
                bottom = pageRect.height - footerHeight;
            }
            piece.setHtmlPDFos(result.getHtmlPDFos());
            piece.setPdfPageNum(Integer.valueOf(i + 1));
            piece.setPageIndex(startPage + i);
            piece.setRectangle(new Rectangle(rect.x, y, rect.width, Math.max(bottom - y, 0)));
            cacheOutput(piece);
        }
        endOutput(piece);
    }

    private String getHtml(IWidgetExecuteHelper helper, PWRichText output) {
        String ds = output.getDatasource();
        String bindField = output.getBindField();
        if (StringUtils.isNotBlank(ds)) {
            Field field = getDataHelper(helper, ds).getFieldValue(ds, bindField);
            return field == null || field.getValue() == null ? null : field.toString();
        }
        if (StringUtils.isBlank(bindField)) {
            return null;
        }
        if (bindField.startsWith("=") || bindField.startsWith("$")) {
            Object result = runFormula(helper, output, bindField);
            return result == null ? null : result.toString();
        }
        return bindField;
    }
}
