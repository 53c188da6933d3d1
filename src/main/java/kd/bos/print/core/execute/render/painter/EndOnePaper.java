package kd.bos.print.core.execute.render.painter;

import java.awt.Graphics;

/**
 * Queue marker: the current output file is complete.
 */
public final class EndOnePaper extends APaperPainter<Object> {

	private static final EndOnePaper INSTANCE = new EndOnePaper();

	private EndOnePaper() {
	}

	public static EndOnePaper getInstance() {
		return INSTANCE;
	}

	@Override
	public void paint(Graphics g) {
		// a marker paints nothing
	}
}
