package kd.bos.print.core.plugin.event.bo;

import kd.sdk.annotation.SdkPublic;

/**
 * 打印事件中提供给插件（含脚本插件）的包装对象
 */
@SdkPublic
public interface IPrintEventBo {

    /**
     * 是否未包装任何对象
     *
     * @return 未包装对象时为true
     */
    boolean isNullBo();
}
