/*
 * Hands a text widget to a script before output, exposing it through a PWTextBo that the
 * constructor creates once and getTextBo returns.
 */
package kd.bos.print.core.plugin.event;

import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.plugin.event.bo.PWTextBo;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BeforeOutputTextEvent extends BeforeOutputWidgetEvent<PWText> {

    private PWTextBo textBo;

    @ScriptDeprecated
    public BeforeOutputTextEvent(PWText widget) {
        super(widget);
        this.textBo = new PWTextBo(widget);
    }

    public PWTextBo getTextBo() {
        return this.textBo;
    }

}
