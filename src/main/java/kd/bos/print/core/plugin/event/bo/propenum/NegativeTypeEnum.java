/*
 * Lists the ways a negative number can be shown; each constant carries the type string that
 * PWTextBo.setNegativeType stores on the text widget, with NORMAL used when null is passed.
 */
package kd.bos.print.core.plugin.event.bo.propenum;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum NegativeTypeEnum {

    /**
     * 一般表示样式：-1
     */
    NORMAL("-"),

    /**
     * 括号表示样式：(1)
     */
    BRACKET("(,)"),

    /**
     * +1样式
     */
    ADD("+");


    private String type;

    @ScriptDeprecated
    NegativeTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
