package kd.bos.print.core.ctrl.common.variant;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * A value of any type handed to the formatters, with the time zone its date/time is shown in.
 */
public class Variant implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object value;

    private TimeZone timeZone;

    public Variant(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The time zone of the value's source; null means the server's default zone.
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
