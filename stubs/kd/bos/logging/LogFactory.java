// Stand-in for the host platform's logger factory (the platform is not available here).
package kd.bos.logging;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Gives loggers that write through log4j (reload4j on the class path).
 */
public class LogFactory {

    static {
        // With no log4j configuration on the class path, warnings and errors go to the console.
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.WARN);
        }
    }

    public static Log getLog(Class<?> clazz) {
        return new Log4jLog(Logger.getLogger(clazz));
    }

    /** Log backed by a log4j Logger. */
    static class Log4jLog implements Log {
        private final Logger logger;

        Log4jLog(Logger logger) {
            this.logger = logger;
        }

        public void debug(String msg) {
            logger.debug(msg);
        }

        public void debug(String msg, Object... args) {
            write(Level.DEBUG, msg, args);
        }

        public void info(String msg) {
            logger.info(msg);
        }

        public void info(String msg, Throwable t) {
            logger.info(msg, t);
        }

        public void info(String msg, Object... args) {
            write(Level.INFO, msg, args);
        }

        public void warn(String msg) {
            logger.warn(msg);
        }

        public void warn(Throwable t) {
            logger.warn(String.valueOf(t), t);
        }

        public void warn(String msg, Throwable t) {
            logger.warn(msg, t);
        }

        public void warn(String msg, Object... args) {
            write(Level.WARN, msg, args);
        }

        public void error(String msg) {
            logger.error(msg);
        }

        public void error(Throwable t) {
            logger.error(String.valueOf(t), t);
        }

        public void error(String msg, Throwable t) {
            logger.error(msg, t);
        }

        public void error(String msg, Object... args) {
            write(Level.ERROR, msg, args);
        }

        /** Fills the "{}" placeholders in order; a spare trailing Throwable goes to the logger. */
        private void write(Level level, String msg, Object[] args) {
            if (!logger.isEnabledFor(level)) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            int used = 0;
            int from = 0;
            int at;
            String text = String.valueOf(msg);
            while (args != null && used < args.length && (at = text.indexOf("{}", from)) >= 0) {
                sb.append(text, from, at).append(args[used++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            Throwable t = null;
            if (args != null && used < args.length && args[args.length - 1] instanceof Throwable) {
                t = (Throwable) args[args.length - 1];
            }
            logger.log(level, sb.toString(), t);
        }
    }
}
