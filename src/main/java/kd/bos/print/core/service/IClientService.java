package kd.bos.print.core.service;

import kd.bos.print.core.execute.qrender.CJob;
import kd.bos.print.core.execute.qrender.CPaper;

/**
 * 客户端打印服务：把分批的打印作业推送给客户端，并记录打印结果
 */
public interface IClientService {

    /**
     * 一批作业最多的页数
     */
    int getMaxPageSize();

    /**
     * 一批作业最少的页数
     */
    int getMinPageSize();

    /**
     * 未凑满一批时最长的等待时间
     */
    int getMaxIdeTime();

    /**
     * 打印份数
     */
    int getCopyNum();

    /**
     * 推送一批打印作业
     */
    void execute(CJob<CPaper> job);

    /**
     * 记录打印结果
     */
    void savePrtResult(PrtAttach prtAttach);
}
