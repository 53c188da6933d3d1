// Stand-in for the host platform's base exception (the platform is not available here).
package kd.bos.exception;

/**
 * Unchecked base exception of the platform.
 */
public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }
}
