// Stand-in for the host platform's file-service extension (the platform is not available here).
package kd.bos.fileservice.extension;

/**
 * Maps file-server paths to stored paths. Files here are stored under the path they are served
 * by, so the real path is the path itself.
 */
public class FileServiceExt {

    public String getRealPath(String path) {
        return path;
    }
}
