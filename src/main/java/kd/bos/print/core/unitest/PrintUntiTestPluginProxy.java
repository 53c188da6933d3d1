package kd.bos.print.core.unitest;

import java.util.List;

import kd.bos.print.core.plugin.IPrintPlugin;

/**
 * Test hook: hands engine internals to plugins written for tests. A plugin takes part by
 * declaring a public method named like the hook with a lower-case first letter (for example
 * beforePaintImg) and taking as many parameters as the hook passes.
 */
public class PrintUntiTestPluginProxy {

    /**
     * 测试钩子
     */
    public enum Method {
        /**
         * 绘制图片前，参数：页面、图片、宽、高、x、y
         */
        BeforePaintImg
    }

    private PrintUntiTestPluginProxy() {
    }

    public static void fireUnittestPlugin(List<IPrintPlugin> plugins, Method method, Object... params) throws Exception {
        String name = Character.toLowerCase(method.name().charAt(0)) + method.name().substring(1);
        int count = params == null ? 0 : params.length;
        for (IPrintPlugin plugin : plugins) {
            for (java.lang.reflect.Method m : plugin.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == count) {
                    m.invoke(plugin, params);
                    break;
                }
            }
        }
    }
}
