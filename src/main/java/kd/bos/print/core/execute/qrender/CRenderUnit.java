package kd.bos.print.core.execute.qrender;

import kd.bos.print.core.ctrl.common.KDToolkit;

/**
 * Length and font units of the render model. Widget lengths are kept in lom (0.1 mm), so the
 * millimetre unit sends them as tenths of a millimetre, the point unit as 1/72 inch and the pixel
 * unit as pixels at the current dpi.
 */
public enum CRenderUnit {
	UNIT_MM("mm"),
	UNIT_PT("pt"),
	UNIT_PIX("px");

	/**
	 * Lom per inch.
	 */
	private static final float LOM_PER_INCH = 254f;

	private final String name;

	CRenderUnit(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Converts a lom length into this unit.
	 */
	public int fromLom(int lom) {
		switch (this) {
			case UNIT_PT:
				return Math.round(lom * 72f / LOM_PER_INCH);
			case UNIT_PIX:
				return Math.round(lom * KDToolkit.getCurrentDpi() / LOM_PER_INCH);
			default:
				return lom;
		}
	}
}
