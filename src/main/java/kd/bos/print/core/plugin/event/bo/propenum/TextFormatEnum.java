/*
 * Lists the formats a print text widget can take; each constant's type string is what
 * PWTextBo.setTextFormat stores, with NORMAL ("Text") used for null.
 */
package kd.bos.print.core.plugin.event.bo.propenum;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum TextFormatEnum {

    NORMAL("Text"),

    NUMBER("Number"),

    AMOUNT("Amount"),

    DATE("Date"),

    TIME("Time");


    private String type;

    @ScriptDeprecated
    TextFormatEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
