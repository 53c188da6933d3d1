package kd.bos.print.core.execute.render.painter;

import java.awt.Graphics;

/**
 * Queue marker: no more papers follow, the consumer ends its last file and stops.
 */
public final class EndPaper extends APaperPainter<Object> {

	private static final EndPaper INSTANCE = new EndPaper();

	private EndPaper() {
	}

	public static EndPaper getInstance() {
		return INSTANCE;
	}

	@Override
	public void paint(Graphics g) {
		// a marker paints nothing
	}
}
