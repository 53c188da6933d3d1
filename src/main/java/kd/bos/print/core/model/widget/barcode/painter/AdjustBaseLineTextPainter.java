/*
 * Draws the human-readable line under a bar pattern. It first paints a thin strip at the top and a
 * band at the bottom in white, then writes the text in black on a baseline near the bottom edge.
 * The font size scales with the bar width and is capped relative to the symbol height. Text that
 * is narrow compared with the bar zone is spread letter by letter across 80 percent of that zone;
 * wider text is drawn centred.
 */
package kd.bos.print.core.model.widget.barcode.painter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.swing.KDFont;

public class AdjustBaseLineTextPainter extends BaseTextPainter {

    @Override
    public void doPaint(BarcodeContext barcodeContext) {
        String text = barcodeContext.getText();
        double width = barcodeContext.getWidth();
        double height = barcodeContext.getHeight();
        double barWidth = barcodeContext.getBarWidth();
        float fontSize = barcodeContext.getFontSizeF();
        GraphicsForBarcode g = barcodeContext.getGraphics();

        // Example: size 10 with bar width 2 gives 20, and a height of 40 caps it at round(14.0) =
        // 14.
        float newFontSize = (float) (fontSize * barWidth);
        if (newFontSize > height * 0.35) {
            newFontSize = round(height * 0.35);
        }

        String fontName = barcodeContext.getFontName();
        // An empty font name falls back to the default print font from ExecuteService.
        if (StringUtils.isEmpty(fontName)) {
            fontName = ExecuteService.getDefaultFont().getFontName();
        }
        Font localFont = createFont(fontName, newFontSize);
        g.setFont(localFont);

        FontMetrics fontMetrics = g.getFontMetrics();
        double rawStringWidth = fontMetrics.stringWidth(text);
        double fh = fontMetrics.getHeight();
        g.setColor(Color.WHITE);
        // The top strip is 5 percent of the height, and the bottom band is 0.9 font heights tall,
        // clearing the bars where the text goes.
        g.fillRect(0, 0, width, height * 0.05);
        g.fillRect(0, height - fh * 0.9, width, fh * 0.9);

        g.setColor(Color.BLACK);
        double totalBarsWidth = barcodeContext.getBarZoneWidth();
        double x = (width - rawStringWidth) / 2;
        double y = height - fh * 0.2;
        if (rawStringWidth >= totalBarsWidth * 0.8) {
            g.drawString(text, x, y);
        } else {
            double length = text.length();
            // Example: with a bar zone of 200, a text width of 100 and six characters, the span is
            // 160, the gap is (160 - 100) / 5 = 12 and the first x is (width - 160) / 2.
            double gap = (totalBarsWidth * 0.8 - rawStringWidth) / (length - 1);
            x = (width - totalBarsWidth * 0.8) / 2;
            for (int k = 0; k < text.length(); k++) {
                String s = text.substring(k, k + 1);
                g.drawString(s, x, y);
                double rawCharWidth = fontMetrics.charWidth(s.charAt(0));
                x += rawCharWidth + gap;
            }
        }
    }

    private static Font createFont(String fontName, float fontSize) {
        int boldAndItalic = Font.PLAIN;

        return KDFont.loadFontFromJAR(fontName, boldAndItalic, fontSize);
    }

    private static int round(double d) {
        return (int) Math.round(d);
    }
}
