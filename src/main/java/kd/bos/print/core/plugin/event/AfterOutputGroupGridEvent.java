package kd.bos.print.core.plugin.event;

import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * Output-time event for a grouped grid, fired for each output part; it also tells whether the
 * part ends a group.
 */
@SdkPublic
public class AfterOutputGroupGridEvent extends AfterOutputGridEvent {

	private boolean groupEnd;

	@ScriptDeprecated
	public AfterOutputGroupGridEvent(AbstractPWGrid widget) {
		super(widget);
	}

	@ScriptDeprecated
	public void setGroupEnd(boolean groupEnd) {
		this.groupEnd = groupEnd;
	}

	public boolean isGroupEnd() {
		return groupEnd;
	}
}
