/*
 * Resolves workflow print fields from the cached approval rows, choosing a path by substrings of
 * the field key. Result name keys always give the localized text for "agree", and signature keys
 * give an image from the first row. Listed history keys join each row's value with newlines, while
 * other keys return the first row's field when it is text. The joined or empty text is returned
 * only when ds names this visitor's data source; otherwise the result is a null field.
 */
package kd.bos.print.core.data;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;

/**
 * 流程打印数据访问者
 *
 */
public class WFDataVisitor extends R1PDataVisitor {

    private static String SIGN = "signature";

    /**
     * 构造方法
     *
     * @param ds 数据源对象
     */
    public WFDataVisitor(PrtDataSource ds) {
        super(ds);
    }

    @Override
    public Field getField(String ds, String fieldKey) {
        int size = this.getRowsCount();
        if (size == 0) {
            return NullField.get();
        }
        StringBuilder newValue = new StringBuilder();
        // The check is case-sensitive, so only the lowercase "resultname" gets the fixed text,
        // while "resultName" reaches the joined branch below.
        if (fieldKey.contains("resultname")) {
            return new TextField(ResManager.loadKDString("同意", "WorkflowDataProvider_1", "bos-print-service"));
        }
        if (fieldKey.contains(SIGN)) {
            return new ImageField(cacheRows.get(0).getField(fieldKey).toString());
        }

        // Matching is by substring, so any key containing "time" is joined; rows with messages "A"
        // and "B" give "A\nB".
        if(fieldKey.contains("assignee") || fieldKey.contains("message") || fieldKey.contains("usernameformatter") || fieldKey.contains("activityName") || fieldKey.contains("userNameFormatter") || fieldKey.contains("time") || fieldKey.contains("resultName")) {
            for(int i = 0; i < cacheRows.size(); ++i) {
                DataRowSet dataRowSet = cacheRows.get(i);
                Field oldField = dataRowSet.getField(fieldKey);
                if(i == 0) {
                    newValue.append((String)oldField.getValue());
                } else {
                    newValue.append("\n");
                    newValue.append(oldField.getValue());
                }
            }
        } else if(cacheRows.size() > 0) {
            Field oldField = cacheRows.get(0).getField(fieldKey);
            // A non-text field on the first row falls through with empty text, giving an empty
            // TextField when ds matches.
            if(oldField instanceof TextField) {
                return oldField;
            }
        }

        if (StringUtils.equals(ds, dataSource.getDsName())) {
            return new TextField(newValue.toString());
        } else {
            return NullField.get();
        }
    }
}
