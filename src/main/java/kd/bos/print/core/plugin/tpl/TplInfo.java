/*
 * Holds a print template's id and key, each set on its own through a setter.
 */
package kd.bos.print.core.plugin.tpl;

import kd.sdk.annotation.SdkPublic;

/**
 * 打印模板信息：模板id与模板标识
 */
@SdkPublic
public class TplInfo {

    private String id;

    private String key;

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
