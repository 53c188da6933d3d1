package kd.bos.print.core.model.widget.runner.stat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class StatTypeTest {

	@Test
	void labelAndEqualityFollowTypeAndRange() {
		StatType<String> sum = new StatType<>();
		sum.setField("amount");
		assertEquals("{amount}Sum of field", sum.toString());

		StatType<String> pageSum = new StatType<>();
		pageSum.setField("amount");
		pageSum.setType(StatType.TYPE_PAGE_SUM);
		assertEquals("{amount}", pageSum.toString());
		assertNotEquals(sum, pageSum);

		StatType<String> other = new StatType<>();
		other.setField("qty");
		assertEquals(sum, other);
	}
}
