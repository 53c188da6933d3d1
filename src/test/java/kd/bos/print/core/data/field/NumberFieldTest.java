/*
 * Checks that DecimalField, IntegerField, LongField and BigIntegerField add fields and plain
 * numbers of any type while keeping their own value type.
 */
package kd.bos.print.core.data.field;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class NumberFieldTest {

    @Test
    void sumsKeepEachFieldsOwnNumberType() {
        DecimalField sum = new DecimalField();
        sum.add(new DecimalField(new BigDecimal("1.25")));
        sum.addNum(0.1d);
        sum.addNum(2);
        sum.addNum(3L);
        // 1.25 + 0.1 + 2 + 3 = 6.35. compareTo is used so that the scale of the sum does not
        // matter.
        assertEquals(0, new BigDecimal("6.35").compareTo(sum.getValue()));

        IntegerField count = new IntegerField(1);
        count.add(new IntegerField(2));
        // 1 + 2 + 2.9 gives 5, so the fraction is dropped.
        count.addNum(new BigDecimal("2.9"));
        assertEquals(Integer.valueOf(5), count.getValue());

        LongField big = new LongField(10L);
        // 10 + (-2.9) gives 8, and on the BigInteger field 1 + (-2.9) gives -1. Negative fractions
        // are cut toward zero.
        big.addNum(-2.9d);
        assertEquals(Long.valueOf(8L), big.getValue());

        BigIntegerField huge = new BigIntegerField(BigInteger.ONE);
        huge.addNum(new BigDecimal("-2.9"));
        assertEquals(BigInteger.valueOf(-1), huge.getValue());
        huge.setZero();
        assertEquals(BigInteger.ZERO, huge.getValue());
    }
}
