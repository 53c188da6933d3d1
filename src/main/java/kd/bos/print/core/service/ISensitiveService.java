package kd.bos.print.core.service;

import kd.bos.print.core.data.field.Field;

/**
 * 敏感数据服务：字段查看权限过滤与数据脱敏
 */
public interface ISensitiveService {

    /**
     * 当前用户的主业务组织，仅用于传回 doFieldViewPermission
     */
    Object getMainOrg();

    /**
     * 按字段查看权限过滤字段值，无权限时返回替换后的字段
     *
     * @param formId 单据标识
     * @param mainOrg 主业务组织
     * @param field 字段标识
     * @param value 字段值
     * @return 过滤后的字段
     */
    Field doFieldViewPermission(String formId, Object mainOrg, String field, Field value);

    /**
     * 按脱敏规则对字段值脱敏，直接修改传入的字段
     *
     * @param formId 单据标识
     * @param entryKey 分录标识
     * @param field 字段标识
     * @param value 字段值
     */
    void deDesensitive(String formId, String entryKey, String field, Field value);
}
