/*
 * Describes a print data source for workflow data: the business form key, the business record key
 * and a map of workflow parameters. The caller chooses the type, and businessKey and
 * workFlowParams stay null until their setters are called.
 */
package kd.bos.print.core.data.datasource;

import java.util.Map;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class WorkflowDataSource extends PrtDataSource {
    // 业务表单标识
    private String formId;

    // 业务表单主键
    private String businessKey;

    // 流程参数
    private Map<String, Object> workFlowParams;

    @ScriptDeprecated
    public WorkflowDataSource(String dsName, DsType dsType, String formId) {
        // The type is taken from the caller here rather than fixed, unlike CustomDataSource and
        // RefDataSource.
        super(dsName, dsType);
        this.formId = formId;
    }

    public Map<String, Object> getWorkFlowParams() {
        return workFlowParams;
    }

    @ScriptDeprecated
    public void setWorkFlowParams(Map<String, Object> workFlowParams) {
        this.workFlowParams = workFlowParams;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    @ScriptDeprecated
    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getFormId() {
        return formId;
    }

    @ScriptDeprecated
    public void setFormId(String formId) {
        this.formId = formId;
    }
}
