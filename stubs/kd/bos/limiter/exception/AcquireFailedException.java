// Stand-in for the host platform's limiter rejection (the platform is not available here).
package kd.bos.limiter.exception;

/**
 * Thrown when a limiter has no free slot.
 */
public class AcquireFailedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AcquireFailedException(String message) {
        super(message);
    }
}
