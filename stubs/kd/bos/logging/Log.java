// Stand-in for the host platform's logger interface (the platform is not available here).
package kd.bos.logging;

/**
 * Logger used by the print engine. Messages may carry "{}" placeholders, filled in order from
 * the arguments; a Throwable left over after the placeholders is logged with its stack trace.
 */
public interface Log {

    void debug(String msg);

    void debug(String msg, Object... args);

    void info(String msg);

    void info(String msg, Throwable t);

    void info(String msg, Object... args);

    void warn(String msg);

    void warn(Throwable t);

    void warn(String msg, Throwable t);

    void warn(String msg, Object... args);

    void error(String msg);

    void error(Throwable t);

    void error(String msg, Throwable t);

    void error(String msg, Object... args);
}
