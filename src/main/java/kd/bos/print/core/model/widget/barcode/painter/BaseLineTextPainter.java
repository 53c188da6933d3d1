/*
 * Draws one line of text centred at the bottom of the whole box, on a cleared band, after first
 * clearing a thin white strip along the top.
 */
package kd.bos.print.core.model.widget.barcode.painter;

import java.awt.Color;
import java.awt.FontMetrics;

/**
 * Draws the text centred under the bars in one line, on a white band at the bottom.
 */
public class BaseLineTextPainter extends BaseTextPainter {

    @Override
    public void doPaint(BarcodeContext barcodeContext) {
        paintText(barcodeContext, barcodeContext.getText());
    }

    protected void paintText(BarcodeContext barcodeContext, String text) {
        double width = barcodeContext.getWidth();
        double height = barcodeContext.getHeight();
        GraphicsForBarcode g = barcodeContext.getGraphics();

        // The 35% font cap is taken from the full box height here, not from the bar zone height.
        g.setFont(getTextFont(barcodeContext, height));

        FontMetrics fontMetrics = g.getFontMetrics();
        double fh = fontMetrics.getHeight();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height * 0.05);
        // Example: with fh 20 on height 100 this clears y 82 to 100, the band the text sits in.
        g.fillRect(0, height - fh * 0.9, width, fh * 0.9);
        g.setColor(Color.BLACK);
        double textWidth = fontMetrics.getStringBounds(text, g).getWidth();
        // The base line is 0.2 font heights above the bottom edge, so the descenders stay inside
        // the cleared band.
        g.drawString(text, (width - textWidth) / 2, height - fh * 0.2);
    }
}
