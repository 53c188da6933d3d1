/*
 * Base converter between print-model widgets and render objects. Subclasses build a render object
 * in parseFormWidget and use the helpers here to turn a widget Style into a CStyle. The helpers
 * produce compact strings: colours as "#rrggbb", borders as "colour_pen_width" joined by ";", and
 * padding and alignment as ";"-joined values. Output sizes depend on the measureUnit and fontUnit
 * fields, which CRenderConvert copies from its page converter.
 */
package kd.bos.print.core.execute.qrender.convert;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.Lang;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.kdf.util.style.Border;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.swing.KDFont;
import kd.bos.print.core.execute.qrender.CBase;
import kd.bos.print.core.execute.qrender.CRenderUnit;
import kd.bos.print.core.execute.qrender.CStyle;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.service.PrtFont;
import kd.bos.print.core.utils.PrintConst;

public abstract class AbstractRenderConvert<T extends AbstractPrintWidget, P extends CBase> {

    protected CRenderUnit measureUnit = CRenderUnit.UNIT_MM;
    protected CRenderUnit fontUnit = CRenderUnit.UNIT_PIX;

    protected abstract P parseFormWidget(T formRender);


    protected abstract T parseFromRender(P renderWidget);


    /**
     * Only a point font unit converts anything; pixels pass through. For example, 16 px at 96 dpi
     * gives 16*72/96 = 12 pt.
     */
    protected float getFontSize(float fontPixSize) {
        if (fontUnit == CRenderUnit.UNIT_PT) {
            return fontPixSize * 72f / KDToolkit.getCurrentDpi();
        } else {
            return fontPixSize;
        }
    }


    /**
     * Builds one border string per side in the order top, right, bottom, left, then collapses them
     * in the same way as CSS shorthand. Four equal sides give one value, and four empty sides give
     * null. Equal top/bottom and equal right/left give "T;R". Anything else gives all four joined
     * by ";".
     */
    public String parseBorder(Style pwStyle) {
        StringBuilder builder = new StringBuilder();
        Border pwBorder = pwStyle.getBorder(Styles.Position.TOP);
        parseSingleBorder(pwBorder, builder);
        String borderT = builder.toString();
        // The builder is reused, so it must be cleared before the next side is written, or sides
        // would run together.
        builder.setLength(0);

        pwBorder = pwStyle.getBorder(Styles.Position.RIGHT);
        parseSingleBorder(pwBorder, builder);
        String borderR = builder.toString();
        builder.setLength(0);


        pwBorder = pwStyle.getBorder(Styles.Position.BOTTOM);
        parseSingleBorder(pwBorder, builder);
        String borderB = builder.toString();

        pwBorder = pwStyle.getBorder(Styles.Position.LEFT);
        builder.setLength(0);
        parseSingleBorder(pwBorder, builder);
        String borderL = builder.toString();
        builder.setLength(0);


        // A null side is written as a single space, so four null sides are blank and return null
        // instead of " ".
        if (StringUtils.equals(borderT, borderR) && StringUtils.equals(borderT, borderB) && StringUtils.equals(borderT, borderL)) {
            if (StringUtils.isBlank(borderT)) {
                return null;
            }
            builder.append(borderT);
        } else if (StringUtils.equals(borderT, borderB) && StringUtils.equals(borderR, borderL)) {
            builder.append(borderT).append(";").append(borderR);
        } else {
            builder.append(borderT).
                    append(";").
                    append(borderR).
                    append(";").
                    append(borderB).
                    append(";").
                    append(borderL);
        }
        return builder.toString();

    }

    /**
     * A null side still appends a single space, so that each side yields a non-empty string in
     * parseBorder.
     */
    protected void parseSingleBorder(Border pwBorder, StringBuilder builder) {
        if (!pwBorder.isNull()) {
            builder.append(colorToHex(pwBorder.getColor()))
                    .append("_")
                    .append(pwBorder.getPenStyle().getName())
                    .append("_")
                    .append(getLineWidth(pwBorder));
        } else {
            builder.append(" ");
        }
    }

    /**
     * Copies font, colours, text decoration, line spacing, alignment ("h;v"), padding and border
     * into a fresh CStyle. Padding is collapsed with the same rules as parseBorder.
     */
    public CStyle fromPWStyle(Style pwStyle) {
        CStyle style = new CStyle();
        setFontAndSize(style, pwStyle.getFontName(), pwStyle.getFontSizeF(), true);
        Color background = pwStyle.getBackground();
        style.setBgColor(colorToHex(background));
        style.setFontColor(colorToHex(pwStyle.getFontColor()));
        style.setBold(pwStyle.isBold());
        style.setItalic(pwStyle.isItalic());
        style.setUnderline(pwStyle.isUnderline());
        style.setStrike(pwStyle.isStrikeThrough());

        style.setLsT(pwStyle.getLineSpacingType());
        // A multiple line spacing takes getLineSpaceB; every other type takes getLinespacing.
        if (style.getLsT() == Style.LINE_SPACING_MULTIPLE) {
            style.setLs(pwStyle.getLineSpaceB());
        } else {
            style.setLs(pwStyle.getLinespacing());
        }

        //align
        StringBuilder builder = new StringBuilder();
        builder.append(pwStyle.getHorizontalAlign().getValue())
                .append(";")
                .append(pwStyle.getVerticalAlign().getValue());
        style.setAlign(builder.toString());
        //padding
        Rect padding = pwStyle.getPadding();
        builder.setLength(0);
        // Padding (2,2,2,2) becomes "2", (2,4,2,4) becomes "2;4", and (1,2,3,4) becomes "1;2;3;4".
        if (padding.getTop() == padding.getRight() && padding.getTop() == padding.getBottom() && padding.getTop() == padding.getLeft()) {
            builder.append(padding.getTop());
        } else if (padding.getTop() == padding.getBottom() && padding.getLeft() == padding.getRight()) {
            //top/left
            builder.append(padding.getTop())
                    .append(";")
                    .append(padding.getLeft());
        } else {
            builder.append(padding.getTop())
                    .append(";")
                    .append(padding.getRight())
                    .append(";")
                    .append(padding.getBottom())
                    .append(";")
                    .append(padding.getLeft());
        }
        style.setPadding(builder.toString());
        //border
        style.setBorder(parseBorder(pwStyle));
        return style;
    }

    /**
     * The size is always set. The name is looked up among the font service's fonts by exact name.
     * When the name is unknown and useDefault is false, the method returns with no font name set.
     */
    protected final void setFontAndSize(CStyle style, String fontName, float fontSize, boolean useDefault) {
        style.setFontSize(getFontSize(fontSize));
        List<PrtFont> fonts = ExecuteService.getFontService().getFonts();
        Optional<PrtFont> option = fonts.stream().filter((_font) -> StringUtils.equals(_font.getFontName(), fontName)).findAny();
        Font font;
        if (option.isPresent()) {
            font = KDFont.createFont(option.get().getFontName());
        } else if (useDefault) {
            font = KDFont.createFont(ExecuteService.getDefaultFont().getFontName());
        } else {
            return;
        }
        if (font != null) {
            // The face name is localized for the client font locale, with English as the fallback
            // when no locale resolves.
            Locale locale = Lang.from(PrintConst.getClientFontLocale()).getLocale();
            if (locale == null) {
            	locale = Locale.ENGLISH;
            }
            style.setFontName(font.getFontName(locale));
        }
    }

    /**
     * A half single line reports 0.5 here, overriding its line style's own width.
     */
    private float getLineWidth(Border pwBorder) {
        LineStyle lineStyle = pwBorder.getLineStyle();
        if (lineStyle == LineStyle.SINGLE_LINE_HALF) {
            return 0.5f;
        }
        return pwBorder.getLineStyle().getWidth();
    }


    /**
     * Drops alpha and zero-pads each channel to two lowercase hex digits. For example, Color(255,
     * 8, 0) becomes "#ff0800".
     */
    protected String colorToHex(Color color) {
        StringBuilder sb = new StringBuilder("#");
        String str = Integer.toHexString(color.getRed());
        if (str.length() < 2) {
            sb.append("0");
        }
        sb.append(str);

        str = Integer.toHexString(color.getGreen());
        if (str.length() < 2) {
            sb.append("0");
        }
        sb.append(str);

        str = Integer.toHexString(color.getBlue());
        if (str.length() < 2) {
            sb.append("0");
        }
        sb.append(str);
        return sb.toString();
    }

}
