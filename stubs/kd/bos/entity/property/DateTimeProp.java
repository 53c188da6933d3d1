// Stand-in for the host platform's date-time field property (the platform is not available here).
package kd.bos.entity.property;

import java.sql.Types;

/**
 * A date-time field, possibly bound to a related range field.
 */
public class DateTimeProp extends FieldProp {
    private String relateDateTimeRange;

    public DateTimeProp() {
        setDbType(Types.TIMESTAMP);
    }

    /** Name of the related range field, or null. */
    public String getRelateDateTimeRange() {
        return relateDateTimeRange;
    }

    public void setRelateDateTimeRange(String relateDateTimeRange) {
        this.relateDateTimeRange = relateDateTimeRange;
    }
}
