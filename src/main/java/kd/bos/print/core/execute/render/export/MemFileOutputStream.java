/*
 * Every write first updates the running byte count. Once the count passes MAX_MEM_SIZE, the
 * buffered bytes are copied into a file at filePath and currentOs switches to that file for good.
 * currentOs always names the stream that holds the data. save2Attach uploads from whichever of the
 * two holds the data, and in the file case deletes the temp file afterwards.
 */
package kd.bos.print.core.execute.render.export;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.utils.PrintConst;

/**
 * Buffers output in memory and switches to a temp file once the size exceeds the configured limit.
 */
public class MemFileOutputStream extends OutputStream {
    /**
     * Counts every byte requested, including the write that causes the switch to disk.
     */
    private long length;
    private ByteArrayOutputStream byteOs;
    private FileOutputStream fileOs;
    private OutputStream currentOs;

    /**
     * The limit is read once, when the class loads.
     */
    private static final long MAX_MEM_SIZE = PrintConst.getTempFileMaxMemSize();

    private String filePath;
    private Log log = LogFactory.getLog(MemFileOutputStream.class);

    public MemFileOutputStream(String filePath) {
        this.filePath = filePath;
        byteOs = new ByteArrayOutputStream();
        currentOs = byteOs;
    }

    @Override
    public void write(int b) throws IOException {
        // The check runs before delegating, so a write that crosses the limit goes entirely to the
        // file. With a limit of 100 and 90 bytes buffered, writing 20 gives 110: the 90 bytes are
        // copied to the file, then the 20 follow.
        beforeWrite(1);
        currentOs.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        beforeWrite(b.length);
        currentOs.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        beforeWrite(len);
        currentOs.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        currentOs.flush();
    }

    @Override
    public void close() throws IOException {
        if (byteOs != null) {
            byteOs.close();
        }
        if (fileOs != null) {
            fileOs.close();
        }
        if (currentOs != null) {
            currentOs.close();
        }
    }

    private void beforeWrite(int writeLength) throws IOException {
        length += writeLength;
        if (currentOs instanceof ByteArrayOutputStream) {
            // The test is strict, so a total exactly at the limit stays in memory.
            if (length > MAX_MEM_SIZE) {
                log.info("文件超过{} byte,改用磁盘流", MAX_MEM_SIZE);
                fileOs = new FileOutputStream(filePath);
                fileOs.write(byteOs.toByteArray());
                currentOs = fileOs;
                // The buffer is dropped after the copy, and close checks it for null.
                if (byteOs != null) {
                    byteOs.close();
                    byteOs = null;
                }
            }
        }
    }

    public String save2Attach(String saveFileName) throws Exception {
        String filePath;
        // In-memory data is uploaded as a byte array. Otherwise the temp file is streamed up and
        // deleted in finally, even if the upload fails.
        if (currentOs instanceof ByteArrayOutputStream) {
            filePath = ExecuteService.getAttachService().savePrtFile(saveFileName, ((ByteArrayOutputStream) currentOs).toByteArray());
            return filePath;
        } else {
            try (FileInputStream inputStream = new FileInputStream(this.filePath);) {
                filePath = ExecuteService.getAttachService().savePrtFile(saveFileName, inputStream);
                return filePath;
            } finally {
                FileUtil.deleteFile(this.filePath);
            }
        }
    }
}
