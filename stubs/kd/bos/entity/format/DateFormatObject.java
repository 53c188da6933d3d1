// Stand-in for the host platform's user date format (the platform is not available here).
package kd.bos.entity.format;

/**
 * How a user writes dates and times; the print engine only creates it as a default.
 */
public class DateFormatObject {
}
