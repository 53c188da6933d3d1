// Stand-in for the host platform's time field property (the platform is not available here).
package kd.bos.entity.property;

/**
 * A time-of-day field, possibly bound to a related range field.
 */
public class TimeProp extends FieldProp {
    private String relateTimeRange;

    /** Name of the related range field, or null. */
    public String getRelateTimeRange() {
        return relateTimeRange;
    }

    public void setRelateTimeRange(String relateTimeRange) {
        this.relateTimeRange = relateTimeRange;
    }
}
