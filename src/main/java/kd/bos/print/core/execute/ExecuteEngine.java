/*
 * Runs one print job. It picks a page-compute strategy from the export type and the thread's
 * ExecuteContext, runs it under a shared concurrency limit, ends the render captain's work and
 * returns the context's task id. createPageCompute is an ordered chain of checks, so the first
 * match wins: the total-page calculation flag and the isExecuteRes flag override every export
 * type. After those come the export-type branches, then per-bill file naming, then total
 * page-number modes. The ESC branches build anonymous subclasses that call back into
 * getPrintWidgetEscConvert and getEscWriter, so expType also picks ESC/P or ESC/POS classes. Any
 * failure marks both the compute side and the consume side of ExecuteLife as failed.
 */
package kd.bos.print.core.execute;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.exception.KDBizException;
import kd.bos.limiter.exception.AcquireFailedException;
import kd.bos.limiter.impl.ConcurrencyLimiter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.MainDataVisitor;
import kd.bos.print.core.esc.EscPos;
import kd.bos.print.core.esc.convert.PWPageEscConvert;
import kd.bos.print.core.esc.convert.PrintWidgetEscConvert;
import kd.bos.print.core.esc.convert.escp.PWPageEscpConvert;
import kd.bos.print.core.esc.writer.EscWriter;
import kd.bos.print.core.esc.writer.PageEscWriter;
import kd.bos.print.core.esc.writer.escp.PageEscpWriter;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.compute.ClientPageCompute;
import kd.bos.print.core.execute.compute.ClientPagePreviewCompute;
import kd.bos.print.core.execute.compute.CpclPageCompute;
import kd.bos.print.core.execute.compute.DiskPageCompute;
import kd.bos.print.core.execute.compute.ImagePageCompute;
import kd.bos.print.core.execute.compute.PrintPageCompute;
import kd.bos.print.core.execute.compute.TempTotalPageCompute;
import kd.bos.print.core.execute.compute.TotalPageCompute;
import kd.bos.print.core.execute.compute.XlsMultiBillPageCompute;
import kd.bos.print.core.execute.compute.XlsPageCompute;
import kd.bos.print.core.execute.render.ClientPreviewRenderCaptain;
import kd.bos.print.core.execute.render.EscPrtExport;
import kd.bos.print.core.execute.render.EscRenderCaptain;
import kd.bos.print.core.execute.render.ImageRenderCaptain;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PageNumUtil;
import kd.bos.print.core.execute.utils.PrtFileNameUtil;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * 报表引擎
 *
 */
public class ExecuteEngine {

    private Log log = LogFactory.getLog(ExecuteEngine.class);

    /**
     * Export type key, compared only against string literals; null or an unknown value falls
     * through to the per-bill or page-number branches, or to a plain PrintPageCompute.
     */
    private String expType;

    public ExecuteEngine(String expType) {
        this.expType = expType;
    }

    /**
     * 执行产生结果，并返回taskId
     */
    public String execute(List<RuntimeModel> runModelList) {
        // The compute, its ExecuteLife and its captain are created before the limiter is acquired,
        // so the catch and finally blocks can always use them, even when acquiring the limiter
        // fails.
        PrintPageCompute pageCompute = createPageCompute(runModelList);
        ExecuteLife executeLife = pageCompute.getExecuteLife();
        RenderCaptain captain = pageCompute.getRenderCaptain();
        // The limiter slot is held for the whole computation and released by try-with-resources;
        // when no slot is free, AcquireFailedException becomes a PrintException with code "5" and
        // a user-facing throttling message.
        try (ConcurrencyLimiter _limiter = ConcurrencyLimiter.acquire("BOS_PRINT_LIMIT", "printEngineTask")) {
            // The computation runs on the calling thread. The heartbeat follows it, and endWork
            // then tells the captain that no more pages will come.
            pageCompute.call();
            executeLife.doHeartBeat();
            captain.endWork();
            log.info("计算线程执行完毕。");
            return ExecuteContext.get().getTaskId();
        } catch (AcquireFailedException e) {
            //请求超限，需提示
            throw new PrintException("5",
                    ResManager.loadKDString("当前打印操作频繁，系统对打印操作进行了限流，请您稍后再试。", "ExecuteEngine_0", "bos-print-core", new Object[0]));
        } catch (ExecutionException e) {
            // A KDBizException cause is rethrown unwrapped so its business message reaches the
            // caller; any other cause is wrapped as a PrintException with code "-1".
            log.error(e);
            executeLife.setComputeErr();
            executeLife.setConsumeErr();
            if (e.getCause() instanceof KDBizException) {
                throw (KDBizException) e.getCause();
            }
            throw new PrintException("-1", e.getMessage());
        } catch (RuntimeException e) {
            // Runtime exceptions, including a PrintException or KDBizException thrown directly,
            // are rethrown unchanged after the error state is set.
            log.error(e);
            executeLife.setComputeErr();
            executeLife.setConsumeErr();
            throw e;
        } catch (Throwable e) {
            // Everything else, such as an Error or a checked Throwable, is wrapped with code "-1"
            // and its message.
            log.error(e);
            executeLife.setComputeErr();
            executeLife.setConsumeErr();
            throw new PrintException("-1", e.getMessage());
        } finally {
            // Runs on every path, including a failed limiter acquire, so the captain is always
            // finished and the thread's ExecuteLife is released.
            captain.finish();
            ExecuteLife.release();
        }
    }

    /**
     * 创建报表计算
     */
    private PrintPageCompute createPageCompute(List<RuntimeModel> runModelList) {
        // Read once here; "2" selects total-page behaviour in both the client preview branch and
        // the default branch.
        String pageNumType = ExecuteContext.get().getPageNumType();
        if (ExecuteContext.get().isCalculateTotalPage()) {
            return new TempTotalPageCompute(runModelList);
        }

        // The extension parameter must be exactly the string "true"; it then forces the client
        // compute whatever expType is.
        if ("true".equals(ExecuteContext.get().getExtParam().get("isExecuteRes"))) {
            return new ClientPageCompute(runModelList);
        }

        if ("client".equals(expType) || "scpt".equals(expType)) {
            return new ClientPageCompute(runModelList);
        }

        if ("escpos".equals(expType) || "escpos_o".equals(expType) || "escp".equals(expType)) {
            return new PrintPageCompute(runModelList) {
                @Override
                protected RenderCaptain createPainterCaptain() {
                    // Read from the cached custom parameters each time a captain is created. Only
                    // "client" sends raw printer commands through EscRenderCaptain; any other
                    // value, or a missing one, renders through ImageRenderCaptain with an
                    // EscPrtExport.
                    Map<String, String> customParam = SystemParamServiceHelper.loadCustomParameterFromCache(new CustomParam());
                    String resultType = customParam.get("PRINT_RESULT_TYPE");
                    if ("client".equals(resultType)) {
                        return new EscRenderCaptain(executeLife) {
                            @Override
                            protected PrintWidgetEscConvert createPageConvert() {
                                return ExecuteEngine.this.getPrintWidgetEscConvert();
                            }

                            @Override
                            protected EscWriter createPageWriter(EscPos printer) {
                                return ExecuteEngine.this.getEscWriter(printer);
                            }
                        };
                    } else {
                        return new ImageRenderCaptain(executeLife) {
                            @Override
                            protected AbstractPrtExport createPdfExport() {
                                return new EscPrtExport() {
                                    @Override
                                    protected PrintWidgetEscConvert createPageConvert() {
                                        return ExecuteEngine.this.getPrintWidgetEscConvert();
                                    }

                                    @Override
                                    protected EscWriter createPageWriter(EscPos printer) {
                                        return ExecuteEngine.this.getEscWriter(printer);
                                    }
                                };
                            }
                        };
                    }
                }
            };
        }

        if ("cpcl".equals(expType)) {
            return new CpclPageCompute(runModelList);
        }

        if ("xls".equals(expType)) {
            // For xls, one file per bill takes the multi-bill compute, which is checked before the
            // general per-bill branch further down.
            if (ExecuteContext.get().isFileCreateBySingleBill()) {
                return new XlsMultiBillPageCompute(runModelList);
            }
            return new XlsPageCompute(runModelList);
        }

        if ("png".equals(expType)){
            return new ImagePageCompute(runModelList);
        }

        if ("clientpreview".equals(expType)) {
            // The preview compute's flag is true only when pageNumType is "2" and the models
            // contain a total-page widget.
            if ("2".equals(pageNumType) && hasTotalWidget(runModelList)) {
                return new ClientPagePreviewCompute(runModelList,true);
            } else {
                return new ClientPagePreviewCompute(runModelList,false);
            }
        }

        if ("mobilepreview".equals(expType)) {
            return new ClientPagePreviewCompute(runModelList,false) {
                @Override
                protected RenderCaptain createPainterCaptain() {
                    // The captain is also stored in the inherited renderCaptain field, so code
                    // that reads the field sees this mobile preview captain.
                    renderCaptain = new ClientPreviewRenderCaptain(executeLife, ClientPreviewRenderCaptain.PREVIEW_MOBILE);
                    return renderCaptain;
                }
            };
        }

        // Reached only by types not matched above, with files created per bill; every page then
        // gets its file name from the current bill's data.
        if (ExecuteContext.get().isFileCreateBySingleBill()) {
            return new PrintPageCompute(runModelList) {
                // Primary key of the bill handled by the previous model; it stays null until the
                // first model runs.
                private Object currentPkId = null;

                @Override
                protected void beforeExecuteOne(RuntimeModel runtimeModel, PaintPaperInfo paperInfo) {
                    String formId = runtimeModel.getFormId();

                    if (!StringUtils.isEmpty(formId) && ExecuteContext.get().isFileCreateBySingleBill()) {
                        MainDataVisitor dataVisitor = (MainDataVisitor) runtimeModel.getDataVisitor(formId);

                        // A reset happens only when a previous key exists and differs, so the
                        // first bill never resets. Keys A, A, B give exactly one reset, before B.
                        boolean newBillData = currentPkId != null && !ObjectUtils.nullSafeEquals(currentPkId, dataVisitor.getCurrentPkId());
                        if (newBillData) {
                            // With no file-name configuration the captain restarts with normal
                            // naming; otherwise it uses custom naming.
                            if (CollectionUtils.isEmpty(runtimeModel.getFileName())) {
                                this.renderCaptain.resetWithFileNameNormal();
                            } else {
                                this.renderCaptain.resetWithFileNameCustom();
                            }
                        }
                        currentPkId = dataVisitor.getCurrentPkId();
                        // The name is built from the file-name configuration and the current data;
                        // an empty result leaves the paper's template name as it was.
                        String pdfName = PrtFileNameUtil.parseFieldAndString(runtimeModel.getFileName(), this.executeHelper.getDataHelper(), formId, false);
                        if (StringUtils.isNotEmpty(pdfName)) {
                            paperInfo.setTplName(pdfName);
                        }
                    }
                }
            };
        }

        // Total page numbering: templates where hasEconomize is true use TotalPageCompute, all
        // others DiskPageCompute.
        if ("2".equals(pageNumType) && hasTotalWidget(runModelList)) {
            if (hasEconomize(runModelList)) {
                return new TotalPageCompute(runModelList);
            } else {
                return new DiskPageCompute(runModelList);
            }
        }

        return new PrintPageCompute(runModelList);
    }

    private EscWriter getEscWriter(EscPos printer) {
        // Only "escp" gets the ESC/P writer; "escpos" and "escpos_o" get the ESC/POS page writer.
        if ("escp".equals(expType)) {
            return new PageEscpWriter(printer);
        }
        return new PageEscWriter(printer);
    }

    private PrintWidgetEscConvert getPrintWidgetEscConvert() {
        // Same split as getEscWriter, so the converter and the writer always belong to the same
        // command set.
        if ("escp".equals(expType)) {
            return new PWPageEscpConvert();
        }
        return new PWPageEscConvert();
    }

    private boolean hasEconomize(List<RuntimeModel> runtimeModels) {
       return PageNumUtil.hasEconomize(runtimeModels);
    }

    private boolean hasTotalWidget(List<RuntimeModel> runModelList) {
        return PageNumUtil.hasTotalWidget(runModelList);
    }

}
