package kd.bos.print.core.execute.render.painter;

import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;

/**
 * Common base of the painters: paper info, paint context and the lom/pixel conversion used on the
 * page graphics (one pixel at the current dpi, a lom being 0.1 mm).
 */
public abstract class BasePainter {

	/**
	 * Lom per inch.
	 */
	private static final float LOM_PER_INCH = 254f;

	protected PaintPaperInfo paperInfo;
	protected PaintContext context = new PaintContext();
	/**
	 * Offset in lom of the container the painted widget sits in (header, footer, grid cell, page
	 * on an economized sheet), relative to the printable area.
	 */
	protected int originX;
	protected int originY;

	public PaintPaperInfo getPaperInfo() {
		return paperInfo;
	}

	public void setPaperInfo(PaintPaperInfo paperInfo) {
		this.paperInfo = paperInfo;
	}

	public PaintContext getPaintContext() {
		return context;
	}

	public void setPaintContext(PaintContext context) {
		this.context = context;
	}

	public void setOrigin(int originX, int originY) {
		this.originX = originX;
		this.originY = originY;
	}

	public static float lomToPixel(int lom) {
		return lom * KDToolkit.getCurrentDpi() / LOM_PER_INCH;
	}

	public float pixelToLom(float pixel) {
		return StyleUtil.pixelToLom(Math.round(pixel));
	}
}
