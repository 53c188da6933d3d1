// Stand-in for the host platform's mixture plugin description (the platform is not available here).
package kd.sdk.kingscript.mixture;

import java.util.function.Function;

/**
 * A plugin written as a script: the script's name and how to get an engine for it.
 */
public class PluginMixtureProxy {
    private final String className;
    private final Function<String, ?> engineProvider;

    public PluginMixtureProxy(String className, Function<String, ?> engineProvider) {
        this.className = className;
        this.engineProvider = engineProvider;
    }

    public String getClassName() {
        return className;
    }

    public Function<String, ?> getEngineProvider() {
        return engineProvider;
    }
}
