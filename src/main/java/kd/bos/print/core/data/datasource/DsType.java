/*
 * Lists the kinds of print data source and maps the text keys that name them onto these values.
 * The only logic is from(), which returns a value for any input: a blank, unknown or differently
 * cased key falls back to STASTIC.
 */
package kd.bos.print.core.data.datasource;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum DsType {
    /**
     * 静态数据源
     */
    STASTIC,
    /**
     * 主数据源
     */
    MAIN,
    /**
     * 报表主数据源
     */
    MAIN_REPORT,
    /**
     * 报表分录集合数据源
     */
    REPORT_ENTRY,
    /**
     * 引用数据源
     */
    REF,
    /**
     * 自定义数据源
     */
    CUSTOM,
    /**
     * 打印模板分录数据源
     */
    ENTRY,
    /**
     * 打印模板分录下分录数据源
     */
    SUBENTRY,
    /**
     * 系统数据源
     */
    SYS,
    /**
     * 流程审批环节
     */
    APPROVELINE,
    /**
     * 流程审批活动
     */
    APPROVEACTIVITY,
    /**
     * 附件数据源
     */
    ATTACH,
    /**
     * 公式字段数据源
     */
    FORMULA;

    /**
     * Matching is exact and case-sensitive, because a string switch compares with equals; for
     * example "Main" gives MAIN, but "main" or "MAIN" reach the default branch and give STASTIC.
     */
    public static DsType from(String dsType) {
        // A blank key returns STASTIC here, before the switch is reached.
        if (StringUtils.isBlank(dsType)) {
            return STASTIC;
        }

        DsType type;
        switch (dsType) {
            case "Main":
                type = MAIN;
                break;
            // The key for the report main source is "Report", which maps to MAIN_REPORT.
            case "Report":
                type = MAIN_REPORT;
                break;
            case "ReportEntry":
                type = REPORT_ENTRY;
                break;
            case "Ref":
                type = REF;
                break;
            case "Custom":
                type = CUSTOM;
                break;
            case "Entry":
                type = ENTRY;
                break;
            case "Subentry":
                type = SUBENTRY;
                break;
            case "Sys":
                type = SYS;
                break;
            case "Approveline":
                type = APPROVELINE;
                break;
            case "Approveactivity":
                type = APPROVEACTIVITY;
                break;
            case "Attach":
                type = ATTACH;
                break;
            case "Formula":
                type = FORMULA;
                break;
            default:
                type = STASTIC;
        }

        return type;
    }
}
