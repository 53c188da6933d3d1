package kd.bos.print.core.ctrl.common.util;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * File system helpers for the temporary output files of a print task.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * Normalises a path: removes "." and ".." segments and doubled separators. Returns null for
     * null, and also for a path whose ".." segments climb above its root.
     */
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }
        return FilenameUtils.normalize(path);
    }

    /**
     * Creates the folder and any missing parents.
     */
    public static void createFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing path is ignored.
     */
    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
