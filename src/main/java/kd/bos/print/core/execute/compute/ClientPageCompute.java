/*
 * Computes pages for client-side printing, choosing a render captain by page-number mode and
 * recording which record ids each form printed. The constructor groups primary keys by form id,
 * merging and de-duplicating them. createPainterCaptain picks a total-page captain when
 * page-number type is "2" and a total widget exists, and otherwise a plain ClientCaptain. In
 * total-page mode, compute may pass the total page count to the captain, and delayed variables are
 * not handled here. After each model, finishOne is called on the captain. endCompute stores the id
 * map as JSON in a distributed cache under a task-keyed entry.
 */
package kd.bos.print.core.execute.compute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.qrender.ClientCaptain;
import kd.bos.print.core.execute.qrender.ClientTotalPageCaptain;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PageNumUtil;
import kd.bos.svc.acl.AclAdapter;

/**
 * 客户端打印渲染页面计算
 */
public class ClientPageCompute extends PrintPageCompute {
    /**
     * Set only when the total-page captain is chosen; compute reads it to decide whether to hand
     * the captain the total page count.
     */
    private boolean hasEcomic;
    /**
     * Static and so shared by every instance; endCompute writes each task's id map to this cache
     * region.
     */
    private static final DistributeSessionlessCache DISTRIBUTE_CACHE = AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion");
    /**
     * 分布式缓存中打印信息的键前缀
     */
    public static final String CACHE_PREV = "cPrintInfo";
    /**
     * 表单对应的单据id列表
     */
    private final Map<String, List<Object>> formId2PkIds = new HashMap<>(8);

    /**
     * 构造函数
     *
     * @param runModelList 运行时模型
     */
    public ClientPageCompute(List<RuntimeModel> runModelList) {
        super(runModelList);
        // 初始化表单对应的单据id列表
        for (RuntimeModel runtimeModel : runModelList) {
            String formId = runtimeModel.getFormId();
            List<Object> pkIds;
            // Merges ids of models that share a form: form "A" with [1,2] then [2,3] gives
            // [1,2,2,3], then distinct gives [1,2,3], which replaces the earlier entry.
            if ((pkIds = formId2PkIds.get(formId)) != null) {
                // 去重处理
                if (runtimeModel.getPkIds() != null) {
                    pkIds.addAll(runtimeModel.getPkIds());
                }
                // distinct keeps first-occurrence order.
                pkIds = pkIds.stream().distinct().collect(Collectors.toList());
            } else {
                pkIds = runtimeModel.getPkIds();
            }
            // A form whose first model has null ids gets no entry until a later model brings ids.
            if (pkIds != null) {
                // Stored as a fresh list, so a later addAll for the same form changes this copy
                // and not the model's own list.
                formId2PkIds.put(formId, new ArrayList<>(pkIds));
            }
        }
    }

    /**
     * 创建绘制队长
     *
     * @return {@link RenderCaptain}
     */
    @Override
    protected RenderCaptain createPainterCaptain() {
        String pageNumType = ExecuteContext.get().getPageNumType();
        // Empty template ids are dropped, and the set collapses duplicates across models.
        Set<String> tplIdSet = runModelList.stream()
                .map(RuntimeModel::getTplId)
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.toSet());
        // Both conditions are needed; any other page-number type, or no total widget, falls
        // through to a ClientCaptain.
        if ("2".equals(pageNumType) && PageNumUtil.hasTotalWidget(runModelList)) {
            hasEcomic = PageNumUtil.hasEconomize(runModelList);
            // The page object is flagged before the captain is built.
            pageObject.setCountOverJob(true);
            return createTotalPageCaptain(tplIdSet);
        }
        return new ClientCaptain(executeLife, tplIdSet);
    }

    /**
     * The captain that holds every page until the total page number is known.
     */
    protected ClientTotalPageCaptain createTotalPageCaptain(Set<String> tplIds) {
        return new ClientTotalPageCaptain(executeLife, tplIds);
    }

    /**
     * 计算
     *
     * @throws Exception 例外
     */
    @Override
    protected void compute() throws Exception {
        // The total page count is read only after super.compute() returns.
        super.compute();
        if (hasEcomic && (renderCaptain instanceof ClientTotalPageCaptain)) {
            ((ClientTotalPageCaptain) renderCaptain).setPageSize(pageObject.getTotalPageNum());
        }
    }

    /**
     * 处理延迟变量
     */
    @Override
    protected void handDelayVar() {
        // 总页数模式下不在此处处理延迟变量
        if (renderCaptain instanceof ClientTotalPageCaptain) {
            // In total-page mode, delayed variables are left to the total-page captain's path
            // instead of the parent's handling.
            return;
        }
        super.handDelayVar();
    }

    /**
     * 执行一
     *
     * @param pageWidth    页面宽度
     * @param pageHeight   页高
     * @param runtimeModel 运行时模型
     * @param paperInfo    纸张信息
     * @throws Exception 例外
     */
    @Override
    protected void executeOne(int pageWidth, int pageHeight, RuntimeModel runtimeModel, PaintPaperInfo paperInfo) throws Exception {
        // Only delegates to the parent.
        super.executeOne(pageWidth, pageHeight, runtimeModel, paperInfo);
    }

    /**
     * 执行一个后
     *
     * @param runtimeModel 运行时模型
     * @param paperInfo    纸张信息
     * @param isLastOne    最后一个
     * @throws Exception 例外
     */
    @Override
    protected void afterExecuteOne(RuntimeModel runtimeModel, PaintPaperInfo paperInfo, boolean isLastOne) throws Exception {
        super.afterExecuteOne(runtimeModel, paperInfo, isLastOne);
        // 打印完成处理
        ClientCaptain renderCaptain = (ClientCaptain) getRenderCaptain();
        // isLastOne lets the captain tell the final model apart from the rest.
        renderCaptain.finishOne(isLastOne);
    }

    /**
     * 结束计算
     */
    @Override
    protected void endCompute() {
        super.endCompute();
        // 计算结束后，将表单对应的单据id列表缓存到分布式缓存中
        String taskId = ExecuteContext.get().getTaskId();
        // Key is "cPrintInfo" plus the task id, and the entry expires after 8 hours. Example:
        // {"A":[1,2,3]} is stored as its JSON string.
        DISTRIBUTE_CACHE.put(CACHE_PREV + taskId, SerializationUtils.toJsonString(formId2PkIds), 8, TimeUnit.HOURS);
    }
}
