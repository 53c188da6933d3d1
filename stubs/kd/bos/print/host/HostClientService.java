/*
 * Host stand-in: the platform's client-print service. Each job goes to a JSON file instead of a
 * client printer.
 */
package kd.bos.print.host;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.execute.qrender.CJob;
import kd.bos.print.core.execute.qrender.CPaper;
import kd.bos.print.core.service.IClientService;
import kd.bos.print.core.service.PrtAttach;

/**
 * Serialises every job it is given with Jackson into the output folder, as
 * "&lt;taskId&gt;-&lt;n&gt;.json" (the run's task id, numbered in arrival order), and keeps the result records.
 */
public class HostClientService implements IClientService {

    private final File outputDir;
    private final ObjectMapper mapper;
    private final List<File> jobFiles = Collections.synchronizedList(new ArrayList<>());
    private final List<PrtAttach> results = Collections.synchronizedList(new ArrayList<>());
    private int maxPageSize = 50;
    private int minPageSize = 10;
    private int maxIdeTime = 3000;
    private int copyNum = 1;

    public HostClientService(File outputDir) {
        this.outputDir = outputDir;
        this.mapper = new ObjectMapper();
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
    }

    @Override
    public int getMaxPageSize() {
        return maxPageSize;
    }

    public void setMaxPageSize(int maxPageSize) {
        this.maxPageSize = maxPageSize;
    }

    @Override
    public int getMinPageSize() {
        return minPageSize;
    }

    public void setMinPageSize(int minPageSize) {
        this.minPageSize = minPageSize;
    }

    /**
     * Milliseconds a partly filled batch may wait before it is sent.
     */
    @Override
    public int getMaxIdeTime() {
        return maxIdeTime;
    }

    public void setMaxIdeTime(int maxIdeTime) {
        this.maxIdeTime = maxIdeTime;
    }

    @Override
    public int getCopyNum() {
        return copyNum;
    }

    public void setCopyNum(int copyNum) {
        this.copyNum = copyNum;
    }

    @Override
    public void execute(CJob<CPaper> job) {
        synchronized (jobFiles) {
            outputDir.mkdirs();
            File file = new File(outputDir, ExecuteContext.get().getTaskId() + "-" + (jobFiles.size() + 1) + ".json");
            try {
                mapper.writeValue(file, job);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            jobFiles.add(file);
        }
    }

    @Override
    public void savePrtResult(PrtAttach prtAttach) {
        results.add(prtAttach);
    }

    /**
     * 已写出的作业文件
     */
    public List<File> getJobFiles() {
        return jobFiles;
    }
}
