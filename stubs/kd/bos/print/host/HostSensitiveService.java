/*
 * Host stand-in: the platform's sensitive-data service (field view permission and masking).
 */
package kd.bos.print.host;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.service.ISensitiveService;

/**
 * Rules are given per field as "formId.field" (view denied) or "formId.entryKey.field" (masked):
 * a denied field is replaced by the hidden text, a masked field keeps its value but shows the mask
 * text as its display value. Fields without a rule are left alone.
 */
public class HostSensitiveService implements ISensitiveService {

    private final String mainOrg;
    private final Set<String> deniedFields = new HashSet<>();
    private final Map<String, String> maskedFields = new HashMap<>();
    private String hiddenText = "***";

    public HostSensitiveService(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    /**
     * 设置无查看权限的字段
     */
    public void denyView(String formId, String field) {
        deniedFields.add(formId + "." + field);
    }

    /**
     * 设置需脱敏的字段及脱敏显示文本
     */
    public void mask(String formId, String entryKey, String field, String maskText) {
        maskedFields.put(formId + "." + entryKey + "." + field, maskText);
    }

    public void setHiddenText(String hiddenText) {
        this.hiddenText = hiddenText;
    }

    @Override
    public Object getMainOrg() {
        return mainOrg;
    }

    @Override
    public Field doFieldViewPermission(String formId, Object mainOrg, String field, Field value) {
        if (deniedFields.contains(formId + "." + field)) {
            return new TextField(hiddenText);
        }
        return value;
    }

    @Override
    public void deDesensitive(String formId, String entryKey, String field, Field value) {
        String maskText = maskedFields.get(formId + "." + entryKey + "." + field);
        if (maskText != null && value != null) {
            value.setDesensitive(true);
            value.setDisplayVal(maskText);
        }
    }
}
