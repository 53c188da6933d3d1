// Stand-in for the host platform's query filter (the platform is not available here).
package kd.bos.orm.query;

/**
 * A query condition "property compare value", e.g. ("id", "in", ids).
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
