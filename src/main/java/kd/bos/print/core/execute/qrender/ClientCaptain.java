/*
 * Collects painted pages into batches and sends each batch to the client service as a numbered
 * job, then saves a record of the finished print result. Pages arrive one at a time through put,
 * and put, finishOne and finish flush the buffer by size, by idle time or at the end of work.
 * consumePainter turns the buffered pages into one paper built from the first page's paper info.
 * The shared job counter names each job, and once the third job is sent the batch limits grow
 * tenfold.
 */
package kd.bos.print.core.execute.qrender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import kd.bos.entity.param.CustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.service.IClientService;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.commons.lang.StringUtils;

public class  ClientCaptain extends RenderCaptain<PaperPainter> {

    private Log log = LogFactory.getLog(ClientCaptain.class);

    /**
     * Batch limits are in pages and the idle limit is in milliseconds; initCalParam always
     * replaces these starting values.
     */
    protected int maxPageSize = 50;
    private int minPageSize = 20;
    private int maxIdeTime = 30 * 1000;
    /**
     * Time of the last flush, or of the first put; put compares the time since then with
     * maxIdeTime.
     */
    private long lastConsumeTime = 0;
    protected String taskName;


    private List<PaperPainter> painterList = new ArrayList<>(10);

    protected CRenderUtil renderUtil = new CRenderUtil(CRenderUnit.UNIT_MM, CRenderUnit.UNIT_PT);

    /**
     * Number of jobs sent so far; only job 0 carries the task name and the template ids.
     */
    protected int seq = 0;
    protected Set<String> tplIds;

    public ClientCaptain(ExecuteLife executeLife){
        super(executeLife);
        initCalParam();
    }

    public ClientCaptain(ExecuteLife executeLife,Set<String> tplIds){
        super(executeLife);
        initCalParam();
        this.tplIds = tplIds;
    }

    /**
     * Service values are read first, and custom parameters win when they are not blank. A
     * non-numeric parameter makes Integer.parseInt throw NumberFormatException.
     */
    protected void initCalParam(){
        IClientService clientService  = ExecuteContext.get().getServiceProxy().getClientService();
        this.maxPageSize = clientService.getMaxPageSize();
        this.minPageSize = clientService.getMinPageSize();
        this.maxIdeTime = clientService.getMaxIdeTime();

        Map<String, String>  customParam = SystemParamServiceHelper.loadCustomParameterFromCache(new CustomParam());
        String minPageSizeP = customParam.get("ClientCaptain_MinPageSize");
        String maxPageSizeP = customParam.get("ClientCaptain_MaxPageSize");
        String maxIdeTimeP = customParam.get("ClientCaptain_MaxIdeTime");
        if(StringUtils.isNotBlank(minPageSizeP)){
            this.minPageSize = Integer.parseInt(minPageSizeP);
        }
        if(StringUtils.isNotBlank(maxPageSizeP)){
            this.maxPageSize = Integer.parseInt(maxPageSizeP);
        }
        if(StringUtils.isNotBlank(maxIdeTimeP)){
            this.maxIdeTime = Integer.parseInt(maxIdeTimeP);
        }
    }

    private int getMaxPageSize(){
        int copyNum = ExecuteContext.get().getServiceProxy().getClientService().getCopyNum();
        // With any copy count other than 1, the execute context's page limit replaces maxPageSize.
        if(copyNum != 1) return ExecuteContext.get().getPageLimit();
        return maxPageSize;
    }

    @Override
    public void put(PaperPainter paper) throws InterruptedException {
        if (StringUtils.isBlank(this.taskName)) {
            this.lastConsumeTime = System.currentTimeMillis();
            this.taskName = paper.getTplName();
        }
        // The buffer is flushed before the new page is added. With maxPageSize 50, the 51st put
        // sends the first 50 pages and starts the next batch with the new page.
        if (this.painterList.size() >= getMaxPageSize()) {
            this.consumePainter(false);
        } else if(System.currentTimeMillis() - this.lastConsumeTime >= this.maxIdeTime){
            log.debug("任务{}，超过最大等待时间，发送数据包，数据包大小为：{}",this.taskName,this.painterList.size());
            this.consumePainter(false);
        }
        this.painterList.add(paper);
    }

    @Override
    public void endWork() throws ExecutionException, InterruptedException {
    }


    public void finishOne(boolean isLast) {
        // Only the last unit in the last run mode sends the end job; otherwise a batch goes out
        // once at least minPageSize pages are waiting.
        if(isLast && ExecuteContext.get().isLastRunModel()){
            this.consumePainter(true);
        }else if (this.painterList.size() >= minPageSize) {
            this.consumePainter(false);
        }
    }
    @Deprecated
    public void finishOne() {
         finishOne(false);
    }

    @Override
    public void finish() {
        // Sends what remains as the end job, then saves a result record for the task with status
        // A.
        this.consumePainter(true);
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
        IClientService clientService = ExecuteContext.get().getServiceProxy().getClientService();
        clientService.savePrtResult(prtAttach);
    }


	protected void consumePainter(boolean isEnd) {
        // The time is reset even when the buffer is empty, which restarts the idle wait.
        lastConsumeTime = System.currentTimeMillis();
        List<PWPage> pages = new ArrayList<>(10);
        if (this.painterList.isEmpty()) {
            return;
        }
        for (PaperPainter paperPainter : this.painterList){
            pages.add(paperPainter.getPaintObj());
		}
        // Every page in the batch is drawn on the first painter's paper info.
        executePaper(this.painterList.get(0).getPaperInfo(), pages, isEnd);
        pages.clear();
        this.painterList.clear();
    }

    private void executePaper(PaintPaperInfo paperInfo, List<PWPage> pwPages, boolean isEnd) {
        CPaper cPaper = renderUtil.fromWidget(paperInfo, pwPages);
        CJob<CPaper> cJob = new CJob<>();
        cJob.setTaskId(ExecuteContext.get().getTaskId());
        // Later jobs are named after the template plus the sequence, e.g. name-1, name-2.
        if(this.seq == 0){
            cJob.setTaskName(this.taskName);
            cJob.setJobName(paperInfo.getTplName());
            cJob.setTplIds(this.tplIds);
        }else {
            cJob.setJobName(paperInfo.getTplName()+"-"+this.seq);
        }
        cJob.setInfo(cPaper);
        cJob.setSeq(this.seq);
        cJob.setEnd(isEnd);

        IClientService clientService = ExecuteContext.get().getServiceProxy().getClientService();
        clientService.execute(cJob);
        // After the job with sequence 2 is sent, both limits grow tenfold, e.g. minPageSize 20
        // becomes 200 and maxPageSize 50 becomes 500.
        if(this.seq == 2){
            this.minPageSize = this.minPageSize * 10 ;
            this.maxPageSize = this.maxPageSize * 10;
        }
        this.seq ++;
    }

}
