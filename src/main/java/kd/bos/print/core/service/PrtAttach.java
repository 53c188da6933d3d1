/*
 * Collects one print task's details and its output files as a serializable record: the task fields
 * are set one by one through setters, and each saved file is added as an AttachDetail to a list
 * that starts empty. IAttachService and IClientService both take this record in savePrtResult.
 */
package kd.bos.print.core.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次打印任务的结果记录：任务信息及生成的各个文件
 */
public class PrtAttach implements Serializable {

    private String taskId;

    private String taskName;

    private String orgId;

    private String appId;

    private String userId;

    private String formId;

    /**
     * 文件存储方式，取 PFileStorageType 的编码
     */
    private String diskType;

    /**
     * 输出类型，如pdf、xls
     */
    private String extType;

    /**
     * 任务状态
     */
    private String status;

    /**
     * Created with the record, so addAttachDetail can append without a null check; AttachDetail is
     * itself Serializable, so the list serializes with the record.
     */
    private List<AttachDetail> attachDetail = new ArrayList<>();

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    public void setExtType(String extType) {
        this.extType = extType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The live list, so details added here show in every holder of this record.
     */
    public List<AttachDetail> getAttachDetail() {
        return attachDetail;
    }

    /**
     * Appends to the end, keeping insertion order; the same detail added twice appears twice.
     */
    public void addAttachDetail(AttachDetail detail) {
        attachDetail.add(detail);
    }

    /**
     * 打印结果中的一个文件
     */
    public static class AttachDetail implements Serializable {

        private String fileName;

        /**
         * 文件来源
         */
        private String source;

        /**
         * 文件序号
         */
        private int seq;

        private String filePath;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public int getSeq() {
            return seq;
        }

        /**
         * Any int is accepted; the record does not check that numbers are unique or in order.
         */
        public void setSeq(int seq) {
            this.seq = seq;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
