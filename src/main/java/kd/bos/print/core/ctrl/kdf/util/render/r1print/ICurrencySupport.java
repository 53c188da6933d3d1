package kd.bos.print.core.ctrl.kdf.util.render.r1print;

/**
 * A target that can be a currency column: its digits are spread across the divide columns
 * with the decimal point removed.
 */
public interface ICurrencySupport {

    boolean isCurrencyColumnSupport();
}
