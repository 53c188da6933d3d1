package kd.bos.print.core.exception;

/**
 * Unchecked error thrown when a value does not fit the type of a data field.
 */
public class FieldIllegalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FieldIllegalException(String msg) {
        super(msg);
    }
}
