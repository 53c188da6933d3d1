package kd.bos.print.core.model.ui.component;

/**
 * The painter of one output page: the paper, holding the painters of the page's widgets.
 */
public class Page extends Canvas {
}
