package kd.bos.print.core.service;

import java.io.InputStream;

/**
 * 打印附件服务：保存生成的打印文件，并记录打印结果
 */
public interface IAttachService {

    /**
     * 保存打印文件
     *
     * @param fileName 文件名
     * @param data 文件内容
     * @return 文件保存路径
     */
    String savePrtFile(String fileName, byte[] data);

    /**
     * 保存打印文件
     *
     * @param fileName 文件名
     * @param in 文件内容，由调用方关闭
     * @return 文件保存路径
     */
    String savePrtFile(String fileName, InputStream in);

    /**
     * 记录打印结果（任务与各文件）
     */
    void savePrtResult(PrtAttach prtAttach);
}
