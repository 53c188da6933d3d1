package kd.bos.print.core.model.widget;

/**
 * Where a widget is printed: in the natural flow, on the first page, following a grid, on every
 * page, on the last page, or inside a container.
 */
public enum PrintAtPage {

    Nature("Nature"),

    First("First"),

    FlowNature("FlowNature"),

    FlowAll("FlowAll"),

    All("All"),

    Last("Last"),

    InContainer("InContainer");

    private final String code;

    PrintAtPage(String code) {
        this.code = code;
    }

    /**
     * Key of the widget pool that holds widgets of this placement.
     */
    public String getCode() {
        return code;
    }
}
