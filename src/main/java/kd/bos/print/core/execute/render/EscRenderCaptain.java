package kd.bos.print.core.execute.render;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.concurrent.ExecutionException;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.esc.EscPos;
import kd.bos.print.core.esc.convert.PrintWidgetEscConvert;
import kd.bos.print.core.esc.writer.EscWriter;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.qrender.CJob;
import kd.bos.print.core.execute.qrender.CPaper;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.service.IClientService;
import kd.bos.print.core.service.PrtAttach;

/**
 * Sends raw printer commands to the client printer. Pages are laid out and written as commands on
 * the computing thread as they come; when the work ends the whole command stream goes to the
 * client service as one job, and the print result is recorded. Subclasses choose the command set.
 */
public abstract class EscRenderCaptain extends RenderCaptain<PaperPainter> {

    private ByteArrayOutputStream commands;
    private PrintWidgetEscConvert pageConvert;
    private EscWriter pageWriter;
    private PaintPaperInfo paperInfo;
    private String taskName;

    public EscRenderCaptain(ExecuteLife executeLife) {
        super(executeLife);
    }

    protected abstract PrintWidgetEscConvert createPageConvert();

    protected abstract EscWriter createPageWriter(EscPos printer);

    @Override
    public void put(PaperPainter paper) throws InterruptedException {
        if (pageWriter == null) {
            // the first page names the task and gives the paper
            taskName = paper.getTplName();
            paperInfo = paper.getPaperInfo();
            commands = new ByteArrayOutputStream();
            pageConvert = createPageConvert();
            pageWriter = createPageWriter(new EscPos(commands));
            pageWriter.begin();
        }
        pageWriter.writePage(pageConvert.convert(paper.getPaintObj(), paper.getPaperInfo()));
        executeLife.doHeartBeat();
    }

    /**
     * Ends the command stream and sends it as the task's only job.
     */
    @Override
    public void endWork() throws ExecutionException, InterruptedException {
        if (pageWriter == null) {
            return;
        }
        pageWriter.end();
        CPaper cPaper = new CPaper(paperInfo.getR1PrintInfo());
        cPaper.setCmdType(ExecuteContext.get().getExpType());
        cPaper.setCmd(Base64.getEncoder().encodeToString(commands.toByteArray()));
        CJob<CPaper> cJob = new CJob<>();
        cJob.setTaskId(ExecuteContext.get().getTaskId());
        cJob.setTaskName(taskName);
        cJob.setJobName(paperInfo.getTplName());
        cJob.setInfo(cPaper);
        cJob.setSeq(0);
        cJob.setEnd(true);
        IClientService clientService = ExecuteContext.get().getServiceProxy().getClientService();
        clientService.execute(cJob);
        pageWriter = null;
        commands = null;
    }

    /**
     * Records the print result once the commands are sent.
     */
    @Override
    public void finish() {
        super.finish();
        if (taskName == null) {
            return;
        }
        PrtAttach prtAttach = new PrtAttach();
        prtAttach.setTaskId(ExecuteContext.get().getTaskId());
        prtAttach.setOrgId(ExecuteService.getUserService().getOrgId());
        prtAttach.setAppId(ExecuteContext.get().getAppId());
        prtAttach.setUserId(ExecuteService.getUserId());
        prtAttach.setFormId(ExecuteContext.get().getFormId());
        prtAttach.setDiskType(ExecuteContext.get().getpFileStorageType().getCode());
        prtAttach.setExtType(ExecuteContext.get().getExpType());
        prtAttach.setTaskName(taskName);
        prtAttach.setStatus("A");
        ExecuteContext.get().getServiceProxy().getClientService().savePrtResult(prtAttach);
    }
}
