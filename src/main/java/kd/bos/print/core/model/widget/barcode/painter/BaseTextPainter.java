package kd.bos.print.core.model.widget.barcode.painter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.swing.KDFont;

/**
 * Draws the readable text of a barcode after its bars. The text is in the context, as encoded,
 * with the check characters when they are shown.
 */
public abstract class BaseTextPainter {

    public abstract void doPaint(BarcodeContext barcodeContext);

    /**
     * The context's font, or the engine's default font when none is named. Its size grows with the
     * bar width and is capped at 35% of the given height, as in the adjusted base line painter.
     */
    protected static Font getTextFont(BarcodeContext barcodeContext, double height) {
        float fontSize = (float) (barcodeContext.getFontSizeF() * barcodeContext.getBarWidth());
        if (fontSize > height * 0.35) {
            fontSize = (float) Math.round(height * 0.35);
        }
        String fontName = barcodeContext.getFontName();
        if (StringUtils.isEmpty(fontName)) {
            fontName = ExecuteService.getDefaultFont().getFontName();
        }
        return KDFont.loadFontFromJAR(fontName, Font.PLAIN, fontSize);
    }

    /**
     * Clears a band from bandTop down to bandBottom under the modules from x to x + w, and draws
     * the digits centred in it on base line bandBottom. Used by the EAN/UPC layouts, whose guard
     * bars stay long beside the band.
     */
    protected static void paintDigitGroup(GraphicsForBarcode g, String digits, double x, double w,
            double bandTop, double bandBottom) {
        FontMetrics fontMetrics = g.getFontMetrics();
        g.setColor(Color.WHITE);
        g.fillRect(x, bandTop, w, bandBottom - bandTop);
        g.setColor(Color.BLACK);
        double textWidth = fontMetrics.getStringBounds(digits, g).getWidth();
        g.drawString(digits, x + (w - textWidth) / 2, bandBottom);
    }

    /**
     * Lays out EAN/UPC text in bar zone coordinates: outer digits beside the symbol, inner groups
     * under their modules. Positions are in modules from the bar zone start; text is split at the
     * given lengths. The font grows with the bar width like the EAN-13 layout, capped at 35% of the
     * height like the base line layouts.
     */
    protected static void paintUpcEanText(BarcodeContext barcodeContext, String leftOuter, int[] groupStarts,
            String[] groups, int groupModules, String rightOuter, int rightOuterStart) {
        GraphicsForBarcode g = barcodeContext.getGraphics();
        double barWidth = barcodeContext.getBarWidth();
        double width = barcodeContext.getBarZoneWidth();
        double height = barcodeContext.getBarZoneHeight();
        double startx = barcodeContext.getBarZoneStartX();
        g.translate(startx, 0);
        try {
            g.setFont(getTextFont(barcodeContext, height));
            FontMetrics fontMetrics = g.getFontMetrics();
            double fontHeight = fontMetrics.getHeight();
            double bandTop = height - fontHeight * 7 / 10;
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height / 20);
            g.fillRect(0, height - fontHeight / 2, width, fontHeight / 2);
            g.setColor(Color.BLACK);
            if (leftOuter != null) {
                // right-aligned one module before the start guard's quiet zone ends
                g.drawString(leftOuter, barWidth * 9 - fontMetrics.getStringBounds(leftOuter, g).getWidth(), height);
            }
            for (int i = 0; i < groups.length; i++) {
                paintDigitGroup(g, groups[i], barWidth * groupStarts[i], barWidth * groupModules, bandTop, height);
            }
            if (rightOuter != null) {
                g.drawString(rightOuter, barWidth * rightOuterStart, height);
            }
        } finally {
            g.translate(-startx, 0);
        }
    }
}
