/*
 * Immutable wrapping request assembled through the nested Builder. The builder gathers the text,
 * the rule and the optional style, flex flag, width and height limits and vertical offset; build
 * copies them once into final fields. Limits that were never set stay 0 and the style may stay
 * null, so readers of the request must accept both.
 */
package kd.bos.print.core.execute.render.common.linewrap.param;

import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * A wrapping request: the text, its wrap rule and style, whether lines are stretched to the full
 * width (word flex), the width range and the height range. offsetY is the vertical space of the
 * box not used by text; unless set, it is the style's top and bottom padding.
 */
public class LineWrapParam {
    private final String text;
    private final LineWrapRule rule;
    private final Style style;
    private final boolean wordFlex;
    private final int minW;
    private final int maxW;
    private final int minH;
    private final int maxH;
    private final int offsetY;

    private LineWrapParam(Builder builder) {
        this.text = builder.text;
        this.rule = builder.rule;
        this.style = builder.style;
        this.wordFlex = builder.wordFlex;
        this.minW = builder.minW;
        this.maxW = builder.maxW;
        this.minH = builder.minH;
        this.maxH = builder.maxH;
        // Only a null offsetY falls back to the padding, so an explicit 0 is kept. Example: with
        // no offsetY set, padding top 2 and bottom 3 gives 5. A missing style or missing padding
        // gives 0.
        if (builder.offsetY != null) {
            this.offsetY = builder.offsetY;
        } else {
            Rect padding = style == null ? null : style.getPadding();
            this.offsetY = padding == null ? 0 : padding.getTop() + padding.getBottom();
        }
    }

    public String getText() {
        return text;
    }

    public LineWrapRule getRule() {
        return rule;
    }

    public Style getStyle() {
        return style;
    }

    public boolean isWordFlex() {
        return wordFlex;
    }

    public int getMinW() {
        return minW;
    }

    public int getMaxW() {
        return maxW;
    }

    public int getMinH() {
        return minH;
    }

    public int getMaxH() {
        return maxH;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public static class Builder {
        private final String text;
        private final LineWrapRule rule;
        private Style style;
        private boolean wordFlex;
        private int minW;
        private int maxW;
        private int minH;
        private int maxH;
        /**
         * Boxed so that null can mean "not set", which the request's constructor checks.
         */
        private Integer offsetY;

        public Builder(String text, LineWrapRule rule) {
            // A null text becomes empty and a null rule becomes AutoLine, so the request never
            // holds null for either.
            this.text = text == null ? "" : text;
            this.rule = rule == null ? LineWrapRule.AutoLine : rule;
        }

        /**
         * The rule as stored on widgets: its ordinal.
         */
        public Builder(String text, int rule) {
            // getRule maps an out-of-range ordinal such as -1 or 7 to AutoLine, so a bad stored
            // value still wraps automatically.
            this(text, LineWrapRule.getRule(rule));
        }

        public Builder style(Style style) {
            this.style = style;
            return this;
        }

        public Builder wordFlex(boolean wordFlex) {
            this.wordFlex = wordFlex;
            return this;
        }

        public Builder minW(int minW) {
            this.minW = minW;
            return this;
        }

        public Builder maxW(int maxW) {
            this.maxW = maxW;
            return this;
        }

        public Builder minH(int minH) {
            this.minH = minH;
            return this;
        }

        public Builder maxH(int maxH) {
            this.maxH = maxH;
            return this;
        }

        public Builder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        /**
         * The padding is read from the style here and stored. A style whose padding changes after
         * build leaves offsetY unchanged.
         */
        public LineWrapParam build() {
            return new LineWrapParam(this);
        }
    }
}
