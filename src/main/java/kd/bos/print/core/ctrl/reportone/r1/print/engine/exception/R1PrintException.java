package kd.bos.print.core.ctrl.reportone.r1.print.engine.exception;

/**
 * Checked error of the widget execution engine.
 */
public class R1PrintException extends Exception {

    private static final long serialVersionUID = 1L;
}
