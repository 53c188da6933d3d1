package kd.bos.print.core.script;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * Runs a widget's formula (the bind text after its leading "=" or "$") as a JavaScript
 * expression. The public methods of ScriptSystemFun are global functions, for example now() and
 * getUserName(), as are getPageNumber() and getPageTotal(); the widget is the variable "widget".
 */
public class ScriptExecutor {

    private static final String SYS_VAR = "__sysFun";

    /**
     * The global function definitions, the same for every formula, so built once.
     */
    private static final String SYSTEM_FUNCTIONS = systemFunctions();

    /**
     * 执行公式
     *
     * @param formula 公式
     * @param widget 公式所在控件
     * @return 结果文本，无结果时为null
     */
    public String execute(String formula, IPrintWidget widget) {
        Context cx = Context.enter();
        try {
            cx.setLanguageVersion(Context.VERSION_ES6);
            Scriptable scope = cx.initSafeStandardObjects();
            ScriptableObject.putProperty(scope, SYS_VAR, Context.javaToJS(new ScriptSystemFun(), scope));
            ScriptableObject.putProperty(scope, "widget", Context.javaToJS(widget, scope));
            cx.evaluateString(scope, SYSTEM_FUNCTIONS, "sysfun", 1, null);
            Object result = cx.evaluateString(scope, formula, "formula", 1, null);
            if (result instanceof Wrapper) {
                result = ((Wrapper) result).unwrap();
            }
            if (result == null || result instanceof Undefined) {
                return null;
            }
            return Context.toString(result);
        } finally {
            Context.exit();
        }
    }

    /**
     * One global function per public method of ScriptSystemFun, passing its arguments on.
     */
    private static String systemFunctions() {
        StringBuilder script = new StringBuilder();
        for (Method method : ScriptSystemFun.class.getDeclaredMethods()) {
            if (!Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            StringBuilder args = new StringBuilder();
            for (int i = 0; i < method.getParameterCount(); i++) {
                if (i > 0) {
                    args.append(',');
                }
                args.append('a').append(i);
            }
            script.append("function ").append(method.getName()).append('(').append(args).append("){return ")
                    .append(SYS_VAR).append('.').append(method.getName()).append('(').append(args).append(");}\n");
        }
        // page functions of the widget's page: its 1-based number in the bill, and the total as a
        // delayed variable filled once the pages are counted
        script.append("function getPageNumber(){return widget.getPageIndex()+1;}\n");
        script.append("function getPageTotal(){return '&[pageTotal]';}\n");
        return script.toString();
    }
}
