// Stand-in for the host platform's URL service (the platform is not available here).
package kd.bos.url;

/**
 * Base URLs of the web application, from Java system properties: "domain.contextUrl" (the
 * application's base URL) and "image.download.url" (prefix of attachment image downloads).
 */
public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "");
    }

    /** Download URL of an attachment image path; empty when no download prefix is set. */
    private static String getDownloadImageFullUrl(String path) {
        String prefix = System.getProperty("image.download.url");
        if (prefix == null || prefix.isEmpty()) {
            return "";
        }
        return prefix + (path == null ? "" : path);
    }
}
