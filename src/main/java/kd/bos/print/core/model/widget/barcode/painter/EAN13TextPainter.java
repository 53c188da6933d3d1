/*
 * Paints the digits of an EAN-13 symbol below its bars. The first digit sits left of the bars, and
 * two groups of six sit under the left and right halves, each group on a white band that erases
 * the bar ends beneath it. doPaint shifts the graphics origin to the bar zone start, delegates the
 * drawing, and always shifts back. _doPaint chooses the layout: with a font name it uses the
 * scaled named font and evenly spread digits on the bottom edge; without one it uses monospace
 * capped at size 11 with each group centred.
 */
package kd.bos.print.core.model.widget.barcode.painter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.swing.KDFont;

public class EAN13TextPainter extends BaseTextPainter {

    @Override
    public void doPaint(BarcodeContext barcodeContext) {
        GraphicsForBarcode g = barcodeContext.getGraphics();
        double startx = barcodeContext.getBarZoneStartX();
        // The try/finally restores the origin even if painting throws, so later drawing on the
        // shared graphics is not offset.
        g.translate(startx, 0);
        try {
            _doPaint(barcodeContext);
        } finally {
            g.translate(-startx, 0);
        }
    }

    public void _doPaint(BarcodeContext barcodeContext) {
        double barWidth = barcodeContext.getBarWidth();
        GraphicsForBarcode g = barcodeContext.getGraphics();
        String fontName = barcodeContext.getFontName();
        if (StringUtils.isNotEmpty(fontName)) {
            // Example: fontSizeF 10 with bar width 1.5 gives a size of 15. Each paint method sets
            // its own font again anyway.
            Font font = createFont(fontName, (float) (barcodeContext.getFontSizeF() * barWidth));
            g.setFont(font);
            paintBarcodeTextBottom(barcodeContext);
        } else {
            int fontSize = barcodeContext.getFontSize();
            // 字号最大取11
            fontSize = fontSize < 11 ? fontSize : 11;
            Font font = new Font("monospace", Font.PLAIN, round(fontSize * barWidth));
            g.setFont(font);
            paintBarcodeText(barcodeContext);
        }
    }

    private void paintBarcodeText(BarcodeContext barcodeContext) {
        double width = barcodeContext.getBarZoneWidth();
        double height = barcodeContext.getBarZoneHeight();
        double barWidth = barcodeContext.getBarWidth();
        int fontSize = barcodeContext.getFontSize();
        // 字号最大取11
        fontSize = fontSize < 11 ? fontSize : 11;

        GraphicsForBarcode g = barcodeContext.getGraphics();
        String text = barcodeContext.getText();
        Font font = new Font("monospace", Font.PLAIN, round(fontSize * barWidth));
        g.setFont(font);
        FontMetrics fontMetrics = g.getFontMetrics();

        // Positions are in bar-width units: each group of six spans 42, the left group starts at
        // 13 and the right at 60. baseX centres the width of six zeros, plus one bar width, inside
        // a group; for example, bar width 2 and a string width of 60 give (84 - 60 + 4) / 2 = 14.
        double barAreaWidth = barWidth * 42;
        double fontHeight = fontMetrics.getHeight();
        String stringText = "000000";
        double baseX = (barAreaWidth - fontMetrics.stringWidth(stringText) + 2 * barWidth) / 2;
        double y = height - fontHeight * 0.2;
        double left = barWidth * 13;
        // The white band starts 0.8 font heights above the bottom, and the baseline sits 0.2 font
        // heights up, so the digits fall inside it.
        double baseY = height - fontHeight * 4 / 5;
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height * 1 / 20);
        g.fillRect(0, height - fontHeight / 3, width, fontHeight / 3);
        g.fillRect(left, baseY, barAreaWidth + barWidth / 2, fontHeight);
        g.setColor(Color.BLACK);
        // The first digit is placed so that it ends near 10 bar widths, just left of the left
        // group.
        g.drawString(text.substring(0, 1), barWidth * 10 - fontMetrics.stringWidth("0"), y);
        g.drawString(text.substring(1, 7), left + baseX, y);
        double right = barWidth * 60;
        g.setColor(Color.WHITE);
        // 这里是将后一部分的barWidth削去，为了去除末位偏后的位置，经过round处理保证确实去除
        double plus = round(right) - round(right - barWidth / 2);
        g.fillRect(right - barWidth / 2, baseY, barAreaWidth + plus , fontHeight);
        g.setColor(Color.BLACK);
        g.drawString(text.substring(7), right + baseX, y);
    }


    /**
     * In this layout the baseline is the zone's bottom edge, and digits are spread to fill each
     * group rather than centred. The text needs at least seven characters.
     */
    public void paintBarcodeTextBottom(BarcodeContext barcodeContext) {
        double width = barcodeContext.getBarZoneWidth();
        double height = barcodeContext.getBarZoneHeight();
        double barWidth = barcodeContext.getBarWidth();
        GraphicsForBarcode g = barcodeContext.getGraphics();
        String text = barcodeContext.getText();
        String fontName = barcodeContext.getFontName();
        Font font;
        if (StringUtils.isNotEmpty(fontName)) {
            font = createFont(fontName, (float) (barcodeContext.getFontSizeF() * barWidth));
        } else {
            int fontSize = barcodeContext.getFontSize();
            fontSize = fontSize < 11 ? fontSize : 11;
            font = new Font("monospace", Font.PLAIN, round(fontSize * barWidth));
        }
        g.setFont(font);
        FontMetrics fontMetrics = g.getFontMetrics();

        double barAreaWidth = barWidth * 42;    // 单侧6位数据符的条形区域宽度（6*7个单元）
        double fontHeight = fontMetrics.getHeight();
        String stringText = "000000";
        double baseX = (barAreaWidth - fontMetrics.stringWidth(stringText) + 2 * barWidth) / 2;
        double y = height;
        double left = barWidth * 13;
        double baseY = height - fontHeight * 7 / 10;
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height * 1 / 20);
        g.fillRect(0, height - fontHeight / 2, width, fontHeight / 2);
        // 补白去除小于一个单元的字符位置
        double charBarWidth = barAreaWidth + barWidth / 2;
        g.fillRect(left, baseY, charBarWidth, fontHeight);
        g.setColor(Color.BLACK);
        // Here the lone first digit ends near 9 bar widths instead of 10.
        g.drawString(text.substring(0, 1), barWidth * 9 - fontMetrics.stringWidth("0"), y);
        double right = barWidth * 60;
        double widthScale = 6;
        // 将整个条码长度拉伸到国际标准条段长度，并调整间距
        String substring = String.valueOf(text.charAt(1));
        double charwidth = (fontMetrics.getStringBounds(substring, g).getWidth());
        // The second character's width is used for all six digits. Example: bar width 2 gives
        // charBarWidth 85, and a digit width of 10 gives padding (85 - 60 - 4) / 6 = 3.5 after
        // each digit.
        double paddingWidth = (charBarWidth - widthScale * charwidth - 2 * barWidth) / 6;
        double linex = left + paddingWidth;
        for (int i = 1; i < 7; i++) {
            char c = text.charAt(i);
            g.drawString(String.valueOf(c), linex, y);
            linex += fontMetrics.getStringBounds(String.valueOf(c), g).getWidth();
            linex += paddingWidth;
        }
        g.setColor(Color.WHITE);
        // 这里是将后一部分的barWidth削去，为了去除末位偏后的位置，经过round处理保证确实去除
        double plus = round(right) - round(right - barWidth / 2);
        g.fillRect(right - barWidth / 2, baseY, barAreaWidth + plus, fontHeight);
        g.setColor(Color.BLACK);
        // 将整个条码长度拉伸到国际标准条段长度，并调整间距
        linex = right + paddingWidth;
        // The right group draws every character from index 7 to the end of the text.
        for (int i = 7; i < text.length(); i++) {
            char c = text.charAt(i);
            g.drawString(String.valueOf(c), linex, y);
            linex += fontMetrics.getStringBounds(String.valueOf(c), g).getWidth();
            linex += paddingWidth;
        }
    }

    private static int round(double d) {
        return (int) Math.round(d);
    }

    private Font createFont(String fontName, float fontSize) {
        return KDFont.loadFontFromJAR(fontName, Font.PLAIN, fontSize);
    }
}
