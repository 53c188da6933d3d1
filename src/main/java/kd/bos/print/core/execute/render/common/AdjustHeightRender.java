package kd.bos.print.core.execute.render.common;

/**
 * The render a label cell holds (one per work, from ExecuteWorkFactory). The text itself is drawn
 * by the widget painters through ITextRender.
 */
public class AdjustHeightRender {
}
