/*
 * Host stand-in: the platform's formula service, evaluating formulas with Rhino (JavaScript).
 */
package kd.bos.print.host;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.field.DateField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.service.IFormulaService;

/**
 * A formula is a list of items: String items are JavaScript source pieces (operators, literals,
 * function calls such as "SUM(" or ")"), Map items are variables whose "value" the engine fills
 * with a Field, a list of Fields (entry rows) or text. The items are joined into one expression
 * and evaluated; variables are bound by reference, never pasted as source. Functions: SUM, AVG,
 * MAX, MIN, COUNT, ROUND, ABS, IF, LEN, LEFT, RIGHT, SUBSTRING, YEAR, MONTH, DAY, in upper or lower
 * case; each takes single values or lists.
 */
public class HostFormulaService implements IFormulaService {

    private static final Log log = LogFactory.getLog(HostFormulaService.class);

    private static final String VARS = "__v";

    private static final String LIBRARY = ""
            + "function __flat(a){var r=[];for(var i=0;i<a.length;i++){var x=a[i];"
            + "if(x!=null&&typeof x==='object'&&typeof x.length==='number'&&typeof x!=='string'){r=r.concat(__flat(x));}else{r.push(x);}}return r;}\n"
            + "function __num(x){if(x===null||x===undefined||x==='')return 0;var n=Number(x);return isNaN(n)?0:n;}\n"
            + "function SUM(){var a=__flat(arguments),s=0;for(var i=0;i<a.length;i++)s+=__num(a[i]);return s;}\n"
            + "function COUNT(){var a=__flat(arguments),c=0;for(var i=0;i<a.length;i++)if(a[i]!==null&&a[i]!==undefined&&a[i]!=='')c++;return c;}\n"
            + "function AVG(){var c=COUNT.apply(null,arguments);return c==0?0:SUM.apply(null,arguments)/c;}\n"
            + "function MAX(){var a=__flat(arguments),m=null;for(var i=0;i<a.length;i++){if(a[i]===null||a[i]==='')continue;var n=__num(a[i]);if(m===null||n>m)m=n;}return m===null?0:m;}\n"
            + "function MIN(){var a=__flat(arguments),m=null;for(var i=0;i<a.length;i++){if(a[i]===null||a[i]==='')continue;var n=__num(a[i]);if(m===null||n<m)m=n;}return m===null?0:m;}\n"
            + "function __first(x){if(x!=null&&typeof x==='object'&&typeof x.length==='number'&&typeof x!=='string')return x.length?x[0]:null;return x;}\n"
            + "function __str(x){x=__first(x);return x===null||x===undefined?'':String(x);}\n"
            + "function ROUND(x,d){var p=Math.pow(10,d||0);var n=__num(__first(x));return Math.round(n*p)/p;}\n"
            + "function ABS(x){return Math.abs(__num(__first(x)));}\n"
            + "function IF(c,a,b){return c?a:b;}\n"
            + "function LEN(x){return __str(x).length;}\n"
            + "function LEFT(x,n){return __str(x).substring(0,n);}\n"
            + "function RIGHT(x,n){var s=__str(x);return s.substring(Math.max(0,s.length-n));}\n"
            + "function SUBSTRING(x,b,n){var s=__str(x);return n===undefined?s.substring(b):s.substring(b,b+n);}\n"
            + "function __date(x){x=__first(x);return x instanceof Date?x:new Date(x);}\n"
            + "function YEAR(x){return __date(x).getFullYear();}\n"
            + "function MONTH(x){return __date(x).getMonth()+1;}\n"
            + "function DAY(x){return __date(x).getDate();}\n"
            + "var sum=SUM,count=COUNT,avg=AVG,max=MAX,min=MIN,round=ROUND,abs=ABS,len=LEN,left=LEFT,right=RIGHT,"
            + "substring=SUBSTRING,year=YEAR,month=MONTH,day=DAY;\n";

    /**
     * Evaluates the items; the result is the value as text (numbers without a trailing ".0"), or
     * "" when the formula gives nothing or fails (the failure is logged).
     */
    @Override
    public String parseExp(List<Object> items) {
        StringBuilder source = new StringBuilder();
        Map<String, Object> variables = new HashMap<>();
        int index = 0;
        for (Object item : items) {
            if (item instanceof Map) {
                String key = "v" + index++;
                variables.put(key, ((Map<?, ?>) item).get("value"));
                source.append(VARS).append("['").append(key).append("']");
            } else if (item != null) {
                source.append(item);
            }
        }
        try {
            return evaluate(source.toString(), variables);
        } catch (RuntimeException e) {
            log.error("formula error: " + source, e);
            return "";
        }
    }

    /**
     * Variables of the given data source become per-row variables keyed by their bind field, with
     * their context (data source, text format and the function they sit in); other items stay
     * source text. Without such a variable the map has no "variableMap".
     */
    @Override
    public Map<String, Object> parseStatExp(List<Object> items, String key) {
        Map<String, Object> result = new HashMap<>(4);
        Map<String, Map<String, String>> variableMap = new LinkedHashMap<>();
        List<String> functions = new ArrayList<>();
        String function = "";
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Map) {
                    Map<?, ?> var = (Map<?, ?>) item;
                    String ds = (String) var.get("dataSource");
                    String bindField = (String) var.get("bindField");
                    if (bindField != null && ds != null && ds.equals(key)) {
                        Map<String, String> context = new HashMap<>(4);
                        context.put("dataSource", ds);
                        context.put("textFormat", (String) var.get("textFormat"));
                        context.put("function", function);
                        variableMap.put(bindField, context);
                        functions.add(VARS + "['" + bindField.replace("\\", "\\\\").replace("'", "\\'") + "']");
                    } else {
                        // 非本数据源的变量按其文本参与计算
                        Object value = var.get("value");
                        functions.add(value == null ? "null" : "'" + String.valueOf(value).replace("'", "\\'") + "'");
                    }
                } else if (item != null) {
                    String text = String.valueOf(item);
                    if (text.contains("(")) {
                        function = text.substring(0, text.indexOf('(')).trim();
                    }
                    functions.add(text);
                }
            }
        }
        if (!variableMap.isEmpty()) {
            result.put("variableMap", variableMap);
        }
        result.put("functions", functions);
        return result;
    }

    @Override
    public StringBuilder commonFormulaCalculate(List<String> formulas, Map<String, Object> variables) {
        StringBuilder source = new StringBuilder();
        if (formulas != null) {
            for (String formula : formulas) {
                source.append(formula);
            }
        }
        try {
            return new StringBuilder(evaluate(source.toString(), variables));
        } catch (RuntimeException e) {
            log.error("formula error: " + source, e);
            return new StringBuilder();
        }
    }

    /**
     * Numbers (and fields with a "Number" or "Amount" text format) become BigDecimal, dates stay
     * Date, anything else becomes its shown text.
     */
    @Override
    public Object transferVariableValue(Object value, String variableKey, String dataType, String format) {
        Object plain = value instanceof Field ? plainValue((Field) value) : value;
        if (plain instanceof Number) {
            return new BigDecimal(plain.toString());
        }
        if (("Number".equalsIgnoreCase(dataType) || "Amount".equalsIgnoreCase(dataType)) && plain != null) {
            try {
                return new BigDecimal(plain.toString().replace(",", "").trim());
            } catch (NumberFormatException e) {
                return plain;
            }
        }
        return plain;
    }

    private static Object plainValue(Field field) {
        if (field instanceof NumberField || field instanceof DateField) {
            return field.getValue();
        }
        return field.getShowValue();
    }

    private static String evaluate(String source, Map<String, Object> variables) {
        if (source.trim().isEmpty()) {
            return "";
        }
        Context cx = Context.enter();
        try {
            cx.setLanguageVersion(Context.VERSION_ES6);
            Scriptable scope = cx.initSafeStandardObjects();
            Scriptable vars = cx.newObject(scope);
            if (variables != null) {
                for (Map.Entry<String, Object> entry : variables.entrySet()) {
                    ScriptableObject.putProperty(vars, entry.getKey(), toJs(cx, scope, entry.getValue()));
                }
            }
            ScriptableObject.putProperty(scope, VARS, vars);
            cx.evaluateString(scope, LIBRARY, "library", 1, null);
            Object result = cx.evaluateString(scope, source, "formula", 1, null);
            return toText(result);
        } finally {
            Context.exit();
        }
    }

    private static Object toJs(Context cx, Scriptable scope, Object value) {
        if (value instanceof Field) {
            value = plainValue((Field) value);
        }
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            Object[] items = new Object[list.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = toJs(cx, scope, list.get(i));
            }
            return cx.newArray(scope, items);
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            return cx.newObject(scope, "Date", new Object[]{(double) ((Date) value).getTime()});
        }
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    private static String toText(Object result) {
        if (result instanceof Wrapper) {
            result = ((Wrapper) result).unwrap();
        }
        if (result == null || result instanceof Undefined) {
            return "";
        }
        if (result instanceof Number) {
            double d = ((Number) result).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return "";
            }
            // 去掉二进制小数的误差，如 0.1+0.2 得 0.3
            return new BigDecimal(d).round(new MathContext(15)).stripTrailingZeros().toPlainString();
        }
        if (result instanceof NativeArray) {
            StringBuilder sb = new StringBuilder();
            for (Object item : (NativeArray) result) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(toText(item));
            }
            return sb.toString();
        }
        return Context.toString(result);
    }
}
