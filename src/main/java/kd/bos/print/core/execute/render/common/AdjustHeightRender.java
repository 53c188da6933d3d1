package kd.bos.print.core.execute.render.common;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import kd.bos.print.core.ctrl.kdf.util.render.layout.ITextRender;
import kd.bos.print.core.ctrl.kdf.util.render.layout.param.TextRenderParam;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.model.ui.component.R1PLabelCell;

/**
 * Draws the text of a label cell. The text render is picked for the cell (adjust height, shrink,
 * truncate or rotate); a label cell supplies its wrap settings, flex offsets and link, otherwise
 * the text wraps automatically in the box.
 */
public class AdjustHeightRender {

    public void draw(Graphics g, Rectangle rect, String text, Style style, Object targetObj) {
        if (text == null || text.isEmpty()) {
            return;
        }
        LineWrapParam lineWrapParam = null;
        boolean anchor = false;
        String linkUrl = null;
        float[] flexOffset = null;
        if (targetObj instanceof R1PLabelCell) {
            R1PLabelCell labelCell = (R1PLabelCell) targetObj;
            lineWrapParam = labelCell.getLineWrapParam();
            anchor = labelCell.isAnchor();
            linkUrl = labelCell.getLinkUrl();
            flexOffset = labelCell.getFlexOffset();
        }
        if (lineWrapParam == null) {
            lineWrapParam = new LineWrapParam.Builder(text, 0).style(style).minW(rect.width).maxW(rect.width)
                    .minH(rect.height).maxH(rect.height).build();
        } else if (!text.equals(lineWrapParam.getText())) {
            // the drawn text may differ from the one measured (e.g. filled delayed variables)
            lineWrapParam = new LineWrapParam.Builder(text, lineWrapParam.getRule()).style(style)
                    .wordFlex(lineWrapParam.isWordFlex()).minW(rect.width).maxW(Math.max(rect.width, lineWrapParam.getMaxW()))
                    .minH(rect.height).maxH(rect.height).build();
        }
        TextRenderParam renderParam = new TextRenderParam((Graphics2D) g, text, rect, lineWrapParam, style, anchor);
        renderParam.setLinkUrl(linkUrl);
        renderParam.setFlexOffset(flexOffset);
        ITextRender.createRender(targetObj, style).drawText(renderParam);
    }
}
