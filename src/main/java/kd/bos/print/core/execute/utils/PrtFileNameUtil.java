/*
 * Builds a print file name from a designer list whose elements are either literal strings or maps
 * holding a field key under "key". parseField only collects those keys, while parseFieldAndString
 * resolves each key in order: two system keys become the printer's user name or the current time,
 * and any other key is read as a field from the form's MainDataVisitor. The joined text then has
 * the characters in defSpeSymbol removed and is cut to 100 characters. toBigDecimal turns numeric
 * field values into BigDecimal, and replaceSpeSymbol does the character stripping.
 */
package kd.bos.print.core.execute.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.MainDataVisitor;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.script.ScriptSystemFun;

/**
 * description: 打印文件命名工具类（kef->元素直接通过返回键拼接）
 *
 */
public class PrtFileNameUtil {

    /**
     * Map entry that carries the field key in each file-name element; both parse methods read it.
     */
    private static final String FILE_NAME_K = "key";

    //需要过滤的特殊符号
    private static String defSpeSymbol = "/\\*\"?:<>|";

    /**
     * design返回字段
     * @param fileNameData
     * @return
     */
    public static List<String> parseField(List<Object> fileNameData) {
        // Empty input gives an empty list, not null. Elements that are not maps, and maps whose
        // key entry is missing or null, are skipped, and the key value is cast to String.
        List<String> result = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(fileNameData)) {
            return result;
        }
        Iterator<Object> itr = fileNameData.iterator();
        while (itr.hasNext()) {
            Object next = itr.next();
            if (next instanceof Map) {
                Map map = (Map) next;
                if (map.containsKey(FILE_NAME_K) && (null != map.get(FILE_NAME_K))) {
                    result.add((String) map.get(FILE_NAME_K));
                }
            }
        }
        return result;
    }


    /**
     * 通过解析design返回的模板数据获取文件名称（kef版本,传入dataVisitor进行获取）
     * @param fileName
     * @param helper
     * @param formId
     * @param resetMainDs
     * @return
     */
    public static String parseFieldAndString(List<Object> fileName, IWidgetExecuteHelper.IDataHelper helper, String formId, boolean resetMainDs) {
        // Returns null, not an empty string, when the list is empty, the helper is null or formId
        // is empty.
        if (CollectionUtils.isEmpty(fileName) || null == helper || StringUtils.isEmpty(formId)) {
            return null;
        }
        // Held outside the loop so the last visitor fetched can have its entry pointer reset once
        // all elements are done. It stays null when only system keys or literals were used.
        MainDataVisitor dataVisitor = null;
        Iterator<Object> itr = fileName.iterator();
        StringBuilder sb = new StringBuilder();
        while (itr.hasNext()) {
            Object next = itr.next();
            if (next instanceof Map) {
                Map map = (Map) next;
                if (map.containsKey(FILE_NAME_K) && (null != map.get(FILE_NAME_K))) {
                    String k = (String) map.get(FILE_NAME_K);
                    //处理部分系统元素
                    if ("$sys.printer".equals(k)) {
                        // Printer key: appends the user name from ScriptSystemFun.
                        ScriptSystemFun fun = new ScriptSystemFun();
                        sb.append(fun.getUserName());
                    } else if ("$sys.printTime".equals(k)) {
                        // Print-time key: a 14-digit year-to-second stamp with no separators, so
                        // the stripping step never removes anything from it.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        sb.append(sdf.format(new Date()));
                    } else {
                        // The visitor is looked up again for each field key. If it is null, that
                        // element adds nothing and the loop goes on.
                        dataVisitor = (MainDataVisitor) helper.getDataVisitor(formId);
                        if (dataVisitor == null) {
                            continue;
                        }
                        Field fieldValue = dataVisitor.getField(k);
                        if (fieldValue instanceof NumberField) {
                            BigDecimal bigDecimal;
                            // A value equal to zero is dropped unless the field has isShowZero.
                            // toBigDecimal gives zero for null or unparseable values, so those
                            // values are dropped too when zero is hidden.
                            if ((bigDecimal = toBigDecimal(fieldValue.getValue())).compareTo(BigDecimal.ZERO) == 0 && !((NumberField) fieldValue).isShowZero()) {
                                continue;
                            }
                            if (fieldValue instanceof DecimalField) {
                                // Decimal fields are rounded HALF_UP to their scale, for example
                                // scale 2 turns 1.005 into "1.01". toPlainString avoids exponent
                                // form, so 1E+3 becomes "1000".
                                int scale = ((DecimalField) fieldValue).getScale();
                                bigDecimal = bigDecimal.setScale(scale, RoundingMode.HALF_UP);
                            }
                            sb.append(bigDecimal.toPlainString());
                            continue;
                        }
                        if (fieldValue != null) {
                            // Fields that are not numeric are appended through their toString. A
                            // null field appends nothing.
                            sb.append(fieldValue);
                        }
                    }
                }
            } else if (next instanceof String) {
                // Literal strings are added as they are, between the resolved values.
                sb.append(next);
            }
        }
        //重置分录指针index
        if (dataVisitor != null && resetMainDs) {
            // The reset runs once after the whole list, and only when asked. The three-argument
            // overload always asks.
            dataVisitor.resetPkIndex();
        }
        // 过滤特殊符号
        sb = replaceSpeSymbol(sb.toString(), defSpeSymbol);
        //限制文件名长度
        if (sb.length() > 100) {
            // The limit counts UTF-16 chars, not bytes or code points.
            sb.setLength(100);
        }
        return sb.toString();
    }

    /**
     * Same as the four-argument form with resetMainDs set to true.
     */
    public static String parseFieldAndString(List<Object> fileName, IWidgetExecuteHelper.IDataHelper helper, String formId) {
        return parseFieldAndString(fileName, helper, formId, true);
    }

    /**
     * Unrecognized types, null and unparseable strings all give ZERO, with no error. Other Number
     * types go through double, for example Float 0.1f becomes 0.10000000149011612.
     */
    private static BigDecimal toBigDecimal(Object value) {
        BigDecimal ret = BigDecimal.ZERO;
        if (value instanceof BigDecimal)
            ret = (BigDecimal) (value);
        else if (value instanceof String) {
            try {
                ret = new BigDecimal(((String) value).trim());
            } catch (Exception ex) {
            }
        } else if (value instanceof Integer)
            ret = new BigDecimal(((Integer) value).intValue());
        else if (value instanceof BigInteger)
            ret = new BigDecimal((BigInteger) value);
        else if (value instanceof Long)
            ret = new BigDecimal(((Long) value).longValue());
        else if (value instanceof Number)
            ret = BigDecimal.valueOf(((Number) value).doubleValue());
        return ret;
    }

    /**
     * 过滤特殊字符
     *
     * @param fileName
     * @param speSymbol
     * @return 过滤后的文件名
     */
    private static StringBuilder replaceSpeSymbol(String fileName, String speSymbol) {
        // Each symbol is removed wherever it occurs, for example "a/b:c?" becomes "abc".
        for (int i = 0; i < speSymbol.length(); i++) {
            char s = speSymbol.charAt(i);
            if (fileName.contains(String.valueOf(s))) {
                fileName = fileName.replace(String.valueOf(s), "");
            }
        }
        return new StringBuilder(fileName);
    }
}
