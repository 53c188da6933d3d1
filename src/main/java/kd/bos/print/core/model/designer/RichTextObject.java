package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.designer.common.AbstractR1PrintObjectWidthData;

/**
 * Model of a rich text element: HTML from the bound field of a data source or, without a data
 * source, the bind field itself as a formula or literal HTML. It prints over as many pages as the
 * text needs.
 */
public class RichTextObject extends AbstractR1PrintObjectWidthData {

    public static final String TYPE = "RichText";

    @Override
    public String getType() {
        return TYPE;
    }
}
