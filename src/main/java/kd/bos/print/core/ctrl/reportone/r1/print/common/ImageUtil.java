package kd.bos.print.core.ctrl.reportone.r1.print.common;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;

/**
 * Image helpers: fetch image bytes by key or URL, decode them, and fit an image to a box.
 */
public class ImageUtil {

    private static final Log log = LogFactory.getLog(ImageUtil.class);

    private static final int CONNECT_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 30000;

    private ImageUtil() {
    }

    /**
     * The bytes behind an image key: a data URI ("data:image/png;base64,..."), an absolute URL,
     * a local file, or a path relative to the application's base URL. Returns null for a blank
     * key or when the image cannot be read.
     */
    public static byte[] getImageByUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        String key = url.trim();
        try {
            if (key.startsWith("data:")) {
                int comma = key.indexOf(',');
                if (comma < 0 || !key.substring(0, comma).endsWith(";base64")) {
                    return null;
                }
                return Base64.getMimeDecoder().decode(key.substring(comma + 1));
            }
            if (key.indexOf("://") > 0 || key.startsWith("file:")) {
                return readUrl(key);
            }
            File file = new File(key);
            if (file.isFile()) {
                return Files.readAllBytes(file.toPath());
            }
            String base = UrlService.getDomainContextUrl();
            if (base == null || base.isEmpty()) {
                return null;
            }
            if (base.endsWith("/") && key.startsWith("/")) {
                key = key.substring(1);
            } else if (!base.endsWith("/") && !key.startsWith("/")) {
                key = "/" + key;
            }
            return readUrl(base + key);
        } catch (IOException | IllegalArgumentException e) {
            log.error("getImageByUrl error, url: " + url, e);
            return null;
        }
    }

    private static byte[] readUrl(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        try (InputStream is = connection.getInputStream()) {
            return IOUtils.toByteArray(is);
        }
    }

    /**
     * Decodes image bytes (PNG, JPEG, GIF, BMP). Returns null when they are not a readable
     * image.
     */
    public static Image makeImage(byte[] imageBytes) {
        if (imageBytes == null || imageBytes.length == 0) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(imageBytes));
        } catch (IOException e) {
            log.error("makeImage error", e);
            return null;
        }
    }

    /**
     * Size of an image fitted to the width of a box, keeping its aspect ratio: [0] is the box
     * width, [1] the image height scaled to it. An image without size takes the box size.
     */
    public static Number[] calcImageSize(float imageWidth, float imageHeight, int width, int height) {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return new Number[] { width, height };
        }
        int fitHeight = Math.round(imageHeight * width / imageWidth);
        return new Number[] { width, fitHeight };
    }
}
