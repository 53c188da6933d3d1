package kd.bos.print.core.exception;

/**
 * Unchecked print-engine error carrying a code: "-1" general failure, "0" template design error,
 * "2" page limit exceeded, "3" invalid plugin operation, "5" throttled by the limiter.
 */
public class PrintException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;

    /** Extra detail level given by the thrower; 0 when not given. */
    private final int level;

    public PrintException(String code, String msg) {
        this(code, msg, 0);
    }

    public PrintException(String code, String msg, int level) {
        super(msg);
        this.code = code;
        this.level = level;
    }

    public PrintException(String code, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
        this.level = 0;
    }

    public String getCode() {
        return code;
    }
}
