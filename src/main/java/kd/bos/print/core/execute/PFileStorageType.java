/*
 * Two storage kinds for print result files, each tied to one fixed string code.
 */
package kd.bos.print.core.execute;

/**
 * 打印结果文件的存储方式，编码记录在打印结果中
 */
public enum PFileStorageType {
    /**
     * 文件服务器（附件服务）
     */
    FILE_SERVER("1"),
    /**
     * 本地磁盘
     */
    LOCAL_DISK("2");

    private final String code;

    PFileStorageType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
