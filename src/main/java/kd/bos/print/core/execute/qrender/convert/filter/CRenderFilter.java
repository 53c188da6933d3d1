package kd.bos.print.core.execute.qrender.convert.filter;

import kd.bos.print.core.execute.qrender.CStyle;

/**
 * Jackson value filter of render styles: equals returning true leaves the value out of the JSON,
 * which is the case for a missing style and for a style with nothing set.
 */
public class CRenderFilter {

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CStyle) {
			return ((CStyle) obj).isEmpty();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return 0;
	}
}
