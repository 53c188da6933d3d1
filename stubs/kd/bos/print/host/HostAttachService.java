/*
 * Host stand-in: the platform's attachment service, keeping print files in a local folder.
 */
package kd.bos.print.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.print.core.service.IAttachService;
import kd.bos.print.core.service.PrtAttach;

/**
 * Writes each print file into the output folder (an existing name gets a numbered suffix) and
 * returns its path; keeps every saved result record in order.
 */
public class HostAttachService implements IAttachService {

    private final File outputDir;
    private final List<PrtAttach> results = Collections.synchronizedList(new ArrayList<>());
    private final List<String> savedFiles = Collections.synchronizedList(new ArrayList<>());

    public HostAttachService(File outputDir) {
        this.outputDir = outputDir;
    }

    @Override
    public String savePrtFile(String fileName, byte[] data) {
        try {
            Path target = newTarget(fileName);
            Files.write(target, data);
            savedFiles.add(target.toString());
            return target.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String savePrtFile(String fileName, InputStream in) {
        try {
            Path target = newTarget(fileName);
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            savedFiles.add(target.toString());
            return target.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Files the engine wrote straight to its temp folder (total page numbers) are copied into the
     * output folder first, as the engine deletes that folder when the run ends.
     */
    @Override
    public void savePrtResult(PrtAttach prtAttach) {
        for (PrtAttach.AttachDetail detail : prtAttach.getAttachDetail()) {
            String path = detail.getFilePath();
            if (path != null && !savedFiles.contains(path) && new File(path).isFile()) {
                try (InputStream in = Files.newInputStream(new File(path).toPath())) {
                    detail.setFilePath(savePrtFile(detail.getFileName(), in));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        results.add(prtAttach);
    }

    /**
     * Paths of the files written, in the order they were saved.
     */
    public List<String> getSavedFiles() {
        return savedFiles;
    }

    private synchronized Path newTarget(String fileName) throws IOException {
        Files.createDirectories(outputDir.toPath());
        String name = new File(fileName).getName();
        File target = new File(outputDir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; target.exists(); i++) {
            target = new File(outputDir, base + "(" + i + ")" + ext);
        }
        // 先占位，避免并发保存同名文件时互相覆盖
        Files.createFile(target.toPath());
        return target.toPath();
    }
}
