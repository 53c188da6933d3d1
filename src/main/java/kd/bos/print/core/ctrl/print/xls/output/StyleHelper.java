package kd.bos.print.core.ctrl.print.xls.output;

import java.awt.Color;

import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.print.xls.exobject.BasicCell;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * Converts print styles to workbook cell styles. A style is first written as a string key, which
 * holds everything the cell style needs, so that equal styles share one workbook style and a
 * style can be rebuilt from its key alone.
 */
public class StyleHelper {

    private static final String SEP = "|";

    private static final String SEP_REGEX = "\\|";

    /** Fields before the border parts: font name, size, bold, italic, underline, strike, font colour,
     * background, horizontal and vertical alignment, wrap, rotation. */
    private static final int HEAD = 12;

    private StyleHelper() {
    }

    /**
     * The key of a style. Colours are written as ARGB numbers, a missing value as an empty part.
     */
    public static String getKey(Style style) {
        StringBuilder sb = new StringBuilder();
        sb.append(style.getFontName() == null ? "" : style.getFontName().replace(SEP, "")).append(SEP);
        sb.append(style.getFontSizeF()).append(SEP);
        sb.append(style.isBold()).append(SEP);
        sb.append(style.isItalic()).append(SEP);
        sb.append(style.isUnderline()).append(SEP);
        sb.append(style.isStrikeThrough()).append(SEP);
        sb.append(colorKey(style.getFontColor())).append(SEP);
        sb.append(colorKey(style.getBackground())).append(SEP);
        sb.append(style.getHorizontalAlign() == null ? "" : style.getHorizontalAlign().name()).append(SEP);
        sb.append(style.getVerticalAlign() == null ? "" : style.getVerticalAlign().name()).append(SEP);
        sb.append(style.isWrapText()).append(SEP);
        sb.append(style.getRotation());
        for (Styles.Position position : Styles.Position.values()) {
            LineStyle lineStyle = style.getBorderLineStyle(position);
            PenStyle penStyle = style.getBorderPenStyle(position);
            sb.append(SEP).append(lineStyle == null ? "" : lineStyle.name());
            sb.append(SEP).append(penStyle == null ? "" : penStyle.getName());
            sb.append(SEP).append(colorKey(style.getBorderColor(position)));
        }
        return sb.toString();
    }

    /**
     * Builds a new cell style from a key made by getKey. A string that is not such a key gives a
     * plain style centred both ways.
     */
    public static CellStyle getStyle(String key, Workbook wb) {
        CellStyle cellStyle = wb.createCellStyle();
        String[] parts = key.split(SEP_REGEX, -1);
        if (parts.length != HEAD + Styles.Position.values().length * 3) {
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
            cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            return cellStyle;
        }
        XSSFFont font = (XSSFFont) wb.createFont();
        if (!parts[0].isEmpty()) {
            font.setFontName(parts[0]);
        }
        // the key holds pixels; the workbook takes points, as the pdf prints them
        font.setFontHeight(Float.parseFloat(parts[1]) * StyleUtil.PT_PER_INCH / KDToolkit.getCurrentDpi());
        font.setBold(Boolean.parseBoolean(parts[2]));
        font.setItalic(Boolean.parseBoolean(parts[3]));
        if (Boolean.parseBoolean(parts[4])) {
            font.setUnderline(org.apache.poi.ss.usermodel.Font.U_SINGLE);
        }
        font.setStrikeout(Boolean.parseBoolean(parts[5]));
        Color fontColor = parseColor(parts[6]);
        if (fontColor != null) {
            font.setColor(new XSSFColor(fontColor, null));
        }
        cellStyle.setFont(font);

        // a transparent background leaves the cell unfilled
        Color background = parseColor(parts[7]);
        if (background != null && background.getAlpha() != 0) {
            ((XSSFCellStyle) cellStyle).setFillForegroundColor(new XSSFColor(background, null));
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        cellStyle.setAlignment(toHorizontal(parts[8]));
        cellStyle.setVerticalAlignment(toVertical(parts[9]));
        cellStyle.setWrapText(Boolean.parseBoolean(parts[10]));
        int rotation = Integer.parseInt(parts[11]);
        if (rotation >= -90 && rotation <= 90) {
            cellStyle.setRotation((short) rotation);
        }

        int i = HEAD;
        for (Styles.Position position : Styles.Position.values()) {
            BorderStyle border = toBorder(parts[i], parts[i + 1]);
            Color color = parseColor(parts[i + 2]);
            i += 3;
            setBorder((XSSFCellStyle) cellStyle, position, border, color);
        }
        return cellStyle;
    }

    /**
     * Copies the content part of a style: font, wrapping, alignments and indent. Borders and fill
     * stay as they are.
     */
    public static void setContentStyle(CellStyle target, CellStyle source) {
        if (target instanceof XSSFCellStyle && source instanceof XSSFCellStyle) {
            ((XSSFCellStyle) target).setFont(((XSSFCellStyle) source).getFont());
        }
        target.setWrapText(source.getWrapText());
        target.setAlignment(source.getAlignment());
        target.setVerticalAlignment(source.getVerticalAlignment());
        target.setIndention(source.getIndention());
    }

    /**
     * True when the style has no border on any side and no fill.
     */
    public static boolean isNullBorderBgStyle(CellStyle style) {
        return style.getBorderTop() == BorderStyle.NONE && style.getBorderBottom() == BorderStyle.NONE
                && style.getBorderLeft() == BorderStyle.NONE && style.getBorderRight() == BorderStyle.NONE
                && style.getFillPattern() == FillPatternType.NO_FILL;
    }

    /**
     * Cache key of the style a container gives the sheet cell at (r, c): the cell's present style,
     * the container's style and which of the container's edges the cell lies on.
     */
    public static String getContainerKey(Cell poiCell, BasicCell cell, int firstRow, int firstCol, int r, int c) {
        boolean top = r == firstRow;
        boolean bottom = r - firstRow == cell.getY2() - cell.getY1() - 1;
        boolean left = c == firstCol;
        boolean right = c - firstCol == cell.getX2() - cell.getX1() - 1;
        return poiCell.getCellStyle().getIndex() + SEP + cell.getStyle().getIndex() + SEP + top + SEP + bottom
                + SEP + left + SEP + right;
    }

    private static void setBorder(XSSFCellStyle cellStyle, Styles.Position position, BorderStyle border, Color color) {
        XSSFColor xssfColor = color == null ? null : new XSSFColor(color, null);
        switch (position) {
            case TOP:
                cellStyle.setBorderTop(border);
                if (xssfColor != null) {
                    cellStyle.setTopBorderColor(xssfColor);
                }
                break;
            case BOTTOM:
                cellStyle.setBorderBottom(border);
                if (xssfColor != null) {
                    cellStyle.setBottomBorderColor(xssfColor);
                }
                break;
            case LEFT:
                cellStyle.setBorderLeft(border);
                if (xssfColor != null) {
                    cellStyle.setLeftBorderColor(xssfColor);
                }
                break;
            case RIGHT:
                cellStyle.setBorderRight(border);
                if (xssfColor != null) {
                    cellStyle.setRightBorderColor(xssfColor);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Border of a line kind and pen: no line is none, double lines double, and the width picks
     * thin, medium or thick, dashed or dotted after the pen.
     */
    private static BorderStyle toBorder(String lineStyleName, String penName) {
        if (lineStyleName.isEmpty() || LineStyle.NULL_LINE.name().equals(lineStyleName)) {
            return BorderStyle.NONE;
        }
        LineStyle lineStyle = LineStyle.valueOf(lineStyleName);
        if (lineStyle == LineStyle.DOUBLE_LINE_A || lineStyle == LineStyle.DOUBLE_LINE_B) {
            return BorderStyle.DOUBLE;
        }
        boolean thick = lineStyle.getWidth() >= 2;
        if (PenStyle.PS_DASH.getName().equals(penName)) {
            return thick ? BorderStyle.MEDIUM_DASHED : BorderStyle.DASHED;
        }
        if (PenStyle.PS_DOT.getName().equals(penName)) {
            return BorderStyle.DOTTED;
        }
        if (lineStyle.getWidth() >= 3) {
            return BorderStyle.THICK;
        }
        return thick ? BorderStyle.MEDIUM : BorderStyle.THIN;
    }

    private static HorizontalAlignment toHorizontal(String name) {
        if (Styles.HorizontalAlignment.CENTER.name().equals(name)) {
            return HorizontalAlignment.CENTER;
        }
        if (Styles.HorizontalAlignment.RIGHT.name().equals(name)) {
            return HorizontalAlignment.RIGHT;
        }
        return HorizontalAlignment.LEFT;
    }

    private static VerticalAlignment toVertical(String name) {
        if (Styles.VerticalAlignment.MIDDLE.name().equals(name)) {
            return VerticalAlignment.CENTER;
        }
        if (Styles.VerticalAlignment.BOTTOM.name().equals(name)) {
            return VerticalAlignment.BOTTOM;
        }
        return VerticalAlignment.TOP;
    }

    private static String colorKey(Color color) {
        return color == null ? "" : String.valueOf(color.getRGB());
    }

    private static Color parseColor(String part) {
        return part.isEmpty() ? null : new Color(Integer.parseInt(part), true);
    }
}
