package kd.bos.print.core.plugin;

import kd.sdk.annotation.SdkPlugin;

/**
 * 脚本打印插件基类，脚本插件（类型1）由它派生
 */
@SdkPlugin(name="新打印-脚本打印插件基类")
public class AbstractKsPrintPlugin extends AbstractPrintPlugin {
}
