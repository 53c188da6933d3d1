package kd.bos.print.core.ctrl.print.xls.exception;

/**
 * Thrown when a line list would grow past its capacity (the column limit of a sheet).
 * Unchecked, because LinesList overrides the list's own add.
 */
public class OutOfSizeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OutOfSizeException(String message) {
        super(message);
    }
}
