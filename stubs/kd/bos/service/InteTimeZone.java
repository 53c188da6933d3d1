// Stand-in for the host platform's time-zone service (the platform is not available here).
package kd.bos.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A time zone that formats dates as "yyyy-MM-dd HH:mm:ss". The system zone is the system property
 * "sys.timezone" (default: the JVM zone); a user's zone is "user.timezone.&lt;userId&gt;".
 */
public class InteTimeZone {
    private final TimeZone timeZone;

    public InteTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public static InteTimeZone getSysTimeZone() {
        String id = System.getProperty("sys.timezone");
        return new InteTimeZone(id == null ? TimeZone.getDefault() : TimeZone.getTimeZone(id));
    }

    /** The user's zone, or null when none is set for the user. */
    public static InteTimeZone getUserTimeZone(long userId) {
        String id = System.getProperty("user.timezone." + userId);
        return id == null ? null : new InteTimeZone(TimeZone.getTimeZone(id));
    }

    public String format(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }
}
