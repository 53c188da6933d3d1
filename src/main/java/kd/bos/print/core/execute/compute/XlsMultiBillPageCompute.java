/*
 * Prepares each bill for Excel export when several bills are printed one file per bill. Before
 * each model runs, it compares the current bill's primary key with the previous one. When the key
 * changes, it resets the render captain so output starts a new file, using a plain or custom
 * file-name reset. It then names the sheet from the model's file-name expression.
 */
package kd.bos.print.core.execute.compute;

import java.util.List;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.MainDataVisitor;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.utils.PrtFileNameUtil;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * Excel多单据打印页面计算
 *
 */
public class XlsMultiBillPageCompute extends XlsPageCompute {
    /**
     * 当前pk id
     */
    private Object currentPkId = null;

    /**
     * 构造函数
     *
     * @param runModelList 运行时模型
     */
    public XlsMultiBillPageCompute(List<RuntimeModel> runModelList) {
        super(runModelList);
    }

    /**
     * 执行之前
     *
     * @param runtimeModel 运行时模型
     * @param paperInfo    纸张信息
     */
    @Override
    protected void beforeExecuteOne(RuntimeModel runtimeModel, PaintPaperInfo paperInfo) {
        super.beforeExecuteOne(runtimeModel, paperInfo);
        String formId = runtimeModel.getFormId();
        // Models without a form id skip the per-bill file handling.
        if (StringUtils.isEmpty(formId)) {
            return;
        }
        ExecuteContext cxt = ExecuteContext.get();
        // All later steps run only when each bill gets its own file.
        if (!cxt.isFileCreateBySingleBill()) {
            return;
        }
        MainDataVisitor dataVisitor = (MainDataVisitor) runtimeModel.getDataVisitor(formId);
        // The first bill never counts as new because currentPkId starts null. Keys 10 then 10 do
        // not reset, while 10 then 11 do.
        boolean newBillData = currentPkId != null && !ObjectUtils.nullSafeEquals(currentPkId, dataVisitor.getCurrentPkId());
        if (newBillData) {
            // An empty file-name list selects the plain reset; otherwise the custom-name reset is
            // used.
            if (CollectionUtils.isEmpty(runtimeModel.getFileName())) {
                renderCaptain.resetWithFileNameNormal();
            } else {
                // 按自定义文件名重置
                renderCaptain.resetWithFileNameCustom();
            }
        }
        // Remembered after the comparison so the next model compares against this bill.
        currentPkId = dataVisitor.getCurrentPkId();
        // 解析生成文件名
        String pdfName = PrtFileNameUtil.parseFieldAndString(runtimeModel.getFileName(), executeHelper.getDataHelper(), formId, false);
        // An empty parsed name leaves the existing template name on the paper info.
        if (StringUtils.isNotEmpty(pdfName)) {
            paperInfo.setTplName(pdfName);
        }
    }
}
