package kd.bos.print.core.model.ui.component;

/**
 * A text cell whose text is a variable ("&[...]", e.g. the page total), resolved when the output
 * ends.
 */
public class VariantLabelCell extends LabelCell {
}
