// Stand-in for the host platform's file-service extension factory (the platform is not available here).
package kd.bos.fileservice.extension;

/**
 * Gives the image file-service extension.
 */
public class FileServiceExtFactory {
    private static final FileServiceExt IMAGE_EXT = new FileServiceExt();

    public static FileServiceExt getImageFileServiceExt() {
        return IMAGE_EXT;
    }
}
