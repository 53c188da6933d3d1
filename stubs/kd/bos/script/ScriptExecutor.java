// Stand-in for the host platform's script executor (the platform is not available here).
package kd.bos.script;

import java.util.function.Consumer;

import org.mozilla.javascript.Context;

/**
 * Runs JavaScript through Rhino. begin() opens a fresh global scope and applies the initializer
 * given to init(); exec() runs source in that scope; end() drops it.
 */
public class ScriptExecutor {
    private static final ThreadLocal<ScriptExecutor> CURRENT = new ThreadLocal<ScriptExecutor>();

    private Consumer<ScriptContext> initializer;
    private ScriptContext context;

    /** The executor of the current thread, created on first use. */
    public static ScriptExecutor getOrCreate() {
        ScriptExecutor executor = CURRENT.get();
        if (executor == null) {
            executor = new ScriptExecutor();
            CURRENT.set(executor);
        }
        return executor;
    }

    /** Sets what begin() does to a new scope, e.g. require Java classes. */
    public void init(Consumer<ScriptContext> initializer) {
        this.initializer = initializer;
    }

    public void begin() {
        Context cx = enter();
        try {
            context = new ScriptContext(cx.initStandardObjects());
            if (initializer != null) {
                initializer.accept(context);
            }
        } finally {
            Context.exit();
        }
    }

    /** Runs the source in the current scope and gives its result. */
    public Object exec(String script) {
        if (context == null) {
            begin();
        }
        Context cx = enter();
        try {
            return cx.evaluateString(context.getScope(), script, "script", 1, null);
        } finally {
            Context.exit();
        }
    }

    public ScriptContext getContext() {
        return context;
    }

    public void end() {
        context = null;
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }
}
