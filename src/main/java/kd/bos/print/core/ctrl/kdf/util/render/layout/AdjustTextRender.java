package kd.bos.print.core.ctrl.kdf.util.render.layout;

import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.render.layout.param.TextRenderParam;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

/**
 * Render for targets whose height was adjusted to their text: the text is wrapped by the
 * adjust-height measuring, and the lines it reports as used are drawn with their flex offsets.
 */
public class AdjustTextRender extends TruncTextRender {

	@Override
	protected void wrapLines(TextRenderParam param, List<String> lines, List<Float> offsets) {
		if (param.getLineWrapParam() == null) {
			splitLines(param.getText(), param.getFlexOffset(), lines, offsets);
			return;
		}
		AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance().adjustHeightPixel(param.getLineWrapParam());
		String usedText = adjustInfo.getUsedText();
		if (usedText == null) {
			usedText = param.getText();
		}
		splitLines(usedText, adjustInfo.getFlexOffset(), lines, offsets);
	}
}
