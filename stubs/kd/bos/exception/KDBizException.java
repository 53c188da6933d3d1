// Stand-in for the host platform's business exception (the platform is not available here).
package kd.bos.exception;

/**
 * Unchecked business error whose message is meant for the user.
 */
public class KDBizException extends KDException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
