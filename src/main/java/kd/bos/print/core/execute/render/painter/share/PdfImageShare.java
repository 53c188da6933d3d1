package kd.bos.print.core.execute.render.painter.share;

import com.lowagie.text.Image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;

import net.coobird.thumbnailator.Thumbnails;

/**
 * Pdf渲染模式下加载和缓存 {@link Image}。
 */
public class PdfImageShare extends ImageShare<Image> {

    private final Log log = LogFactory.getLog(getClass());

    private static final int DEFAULT_SAMPLE_STEP = 2;
    private static final int DEFAULT_KERNEL_SIZE = 3;
    /**
     * The quality is compScale / 100, so compScale is a percentage. For example, 80 gives a JPEG
     * quality of 0.8.
     */
    private static final float COMP_SCALE_DIVISOR = 100F;
    private static final int MIN_IMAGE_DIMENSION = 1;

    @Override
    protected Image loadImage(String imageKey) throws Exception {
        /* 生成Image这步骤可以互斥，也可以不互斥。不互斥的话，无非就是多读几次图片，性能差一点。
         * 互斥的特点是延迟，意味着加锁获取图片的线程要等加锁生成image的线程完成（如果工作线程不够，还会耽误其他线程的执行）。
         * 如果不互斥，有可能所有工作线程都是因为同一个key打开了多个线程读取图片，导致所有线程都读取同一张图片生成image。造成阻塞
         */
        byte[] imageByte = ImageUtil.getImageByUrl(imageKey);
        // Returning null here leads getOrGenImage to cache null with size 0, so this key is not
        // fetched again.
        if (imageByte == null || imageByte.length == 0) {
            log.error("getImageByUrl error，imageKey: {}", imageKey);
            return null;
        }

        return Image.getInstance(imageByte);
    }

    @Override
    protected Image loadCompImage(String imageKey, float compScale) {

        // A null or empty key returns null instead of throwing, and the caller caches that null.
        if (imageKey == null || imageKey.isEmpty()) {
            log.error("loadCompImage error: imageKey is null or empty");
            return null;
        }

        Image instance = null;
        byte[] imageByte = ImageUtil.getImageByUrl(imageKey);
        if (imageByte == null || imageByte.length == 0) {
            log.error("getImageByUrl error，imageKey: {}", imageKey);
            return null;
        }

        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(imageByte);
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream(imageByte.length)) {
            // scale(1D) keeps the pixel dimensions. Only the JPEG re-encode at the chosen quality
            // shrinks the data, and JPEG has no alpha channel.
            Thumbnails.of(inputStream)
                    .scale(1D)
                    .outputQuality(compScale / COMP_SCALE_DIVISOR)
                    .outputFormat("jpg")
                    .toOutputStream(outputStream);

            imageByte = outputStream.toByteArray();
            instance = Image.getInstance(imageByte);
            // Sampling is applied once, with step 2, which keeps about a quarter of the pixels
            // (4000x3000 becomes 2000x1500). If the result is still over 20 MiB, ImageCache.put
            // does not cache it.
            if (getSize(instance) > maxItemSize) {
                // 如果容量大于某个值，就进一步采样进行缩小
                imageByte = fastSampleImage(imageByte, DEFAULT_SAMPLE_STEP, DEFAULT_KERNEL_SIZE);
                instance = Image.getInstance(imageByte);
            }

        } catch (IOException e) {
            log.error("loadCompImage IO error，imageKey: {}", imageKey, e);
        } catch (Exception e) {
            log.error("loadCompImage unexpected error，imageKey: {}", imageKey, e);
        }

        // If sampling throws after the first Image is built, that first, larger instance is
        // returned. Any earlier failure returns null.
        return instance;
    }

    @Override
    protected long getSize(Image image) {
        if (image == null) {
            return 0;
        }

        return image.getRawData().length;
    }

    /**
     * 对图片进行性能优化的采样处理，主要采用均值平滑后进行采样的算法。
     * <p>
     * 该方法通过均值平滑降低图片噪声，然后以指定步长进行采样，
     * 以减小图片尺寸并提高性能，适合对图片进行轻量级降质处理。
     * <p>
     * 处理流程：
     * <ol>
     *   <li>将输入图片字节数组转换为 BufferedImage</li>
     *   <li>使用 kernelSize × kernelSize 的均值滤波器进行平滑</li>
     *   <li>在平滑图像上按 step 步长进行线性采样</li>
     *   <li>将采样结果转换回指定格式的字节数组</li>
     * </ol>
     * <p>
     * 参数说明：
     * <ul>
     *   <li>step 建议在 2～4 之间，步长越大图片越模糊、压缩率越高</li>
     *   <li>kernelSize 必须为正奇数，建议 3、5、7，越大则越模糊但耗时略高</li>
     * </ul>
     * <p>
     * 异常处理：
     * <ul>
     *   <li>如果输入参数无效，方法会返回原始字节数组而不是抛出异常</li>
     *   <li>该设计可确保调用逻辑在异常情况下仍可正常运行</li>
     * </ul>
     *
     * @param imageBytes  原始图片字节数组，为 null 或空时返回空数组
     * @param step        采样步长，应大于 0
     * @param kernelSize  均值滤波器大小，必须为正奇数
     * @return 采样后的图片字节数组；如果参数非法或无法解析，将返回原始字节数组
     * @throws IOException 在核心图像转换过程中发生 IO 异常时抛出
     */
    private byte[] fastSampleImage(byte[] imageBytes, int step, int kernelSize) throws IOException {
        // 1. 基本参数校验：无效数据直接返回原始内容，以保证主逻辑不会因为异常中断
        if (imageBytes == null || imageBytes.length == 0) {
            return new byte[0];
        }
        if (step <= 0) {
            return imageBytes;
        }
        // An even kernel has no centre pixel, so only positive odd sizes are smoothed.
        if (kernelSize <= 0 || (kernelSize % 2) == 0) {
            return imageBytes;
        }

        // 2. 将原始字节流解码为 BufferedImage
        BufferedImage originalImage = bytesToBufferedImage(imageBytes);
        if (originalImage == null) {
            // ImageIO.read gives null when no reader recognises the bytes.
            return imageBytes;
        }

        // 3. 统一转换为 TYPE_INT_RGB 后进行平滑和采样
        BufferedImage sampledImage = fastSmoothThenSample(originalImage, step, kernelSize);
        if (sampledImage == null) {
            return imageBytes;
        }

        // 4. 将采样后的 BufferedImage 转回二进制数组
        // 这里固定使用 JPEG 压缩，因为：
        // - JPEG 在不透明图片下可保留较优画质；
        // - 比 PNG 文件尺寸小；
        //   如业务对质量要求更高，可改为 "png"。
        return bufferedImageToBytes(sampledImage, "jpg");
    }

    /**
     * 先进行均值平滑，然后进行采样的功能。
     * 平滑使用 kernelSize × kernelSize 的均值滤波，采样按 step 步长线性采样。
     *
     * @param originalImage 原始图片
     * @param step           采样步长
     * @param kernelSize     均值滤波核大小（必须是奇数，如 3、5、7）
     * @return 采样后的图片，宽或高不大于0时为 null
     */
    private BufferedImage fastSmoothThenSample(BufferedImage originalImage, int step, int kernelSize) {
        // Converting first means getRGB always yields packed 0xRRGGBB values. Transparent areas
        // become black, because a new TYPE_INT_RGB image starts zero-filled.
        BufferedImage intImage = convertToIntRGB(originalImage);
        BufferedImage src = intImage;
        int width = src.getWidth();
        int height = src.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }

        int[] srcPixels = src.getRGB(0, 0, width, height, null, 0, width);
        int[] smoothedPixels = fastMeanSmoothing(srcPixels, width, height, kernelSize);

        // Integer division floors the size, with 1 as the floor. For example, a width of 4000 and
        // a step of 2 give 2000.
        int newWidth = Math.max(width / step, MIN_IMAGE_DIMENSION);
        int newHeight = Math.max(height / step, MIN_IMAGE_DIMENSION);
        int[] sampledPixels = new int[newWidth * newHeight];

        int dstIdx = 0;
        // The dstIdx bound stops writing once newWidth * newHeight samples are taken, so the array
        // is never overrun.
        for (int y = 0; y < height && dstIdx < sampledPixels.length; y += step) {
            int rowStart = y * width;
            for (int x = 0; x < newWidth * step && dstIdx < sampledPixels.length; x += step) {
                sampledPixels[dstIdx++] = smoothedPixels[rowStart + x];
            }
        }

        /*
         * 使用TYPE_INT_RGB，可以大幅优化内存使用，速度提升
         */
        BufferedImage result = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
        result.setRGB(0, 0, newWidth, newHeight, sampledPixels, 0, newWidth);
        return result;
    }

    /**
     * 基于像素数组的快速均值平滑方法，适用于对图片进行采样前的轻度模糊处理。
     * <p>
     * 实现说明：
     * - 使用“均值滤波”减少局部高频噪声；
     * - kernelSize 必须为奇数（3、5、7 等），分别代表 3×3、5×5、7×7 的邻域；
     * - 直接操作 RGB 像素数组，避免频繁的 BufferedImage 读写。
     * <p>
     * 注意：
     * 该方法主要支持 {@link BufferedImage#TYPE_INT_RGB} 和 {@link BufferedImage#TYPE_INT_ARGB} 两类结构，
     * 调用前应确保 srcPixels 数据与 width/height 一致。
     *
     * @param srcPixels 原始 RGB 像素数组，为 null 或空时返回空数组
     * @param width     图像宽度
     * @param height    图像高度
     * @param kernelSize 均值滤波器大小（建议 3、5、7，必须是奇数）
     * @return 平滑后的像素数组（与 srcPixels 长度一致）
     */
    private int[] fastMeanSmoothing(int[] srcPixels, int width, int height, int kernelSize) {
        if (srcPixels == null || srcPixels.length == 0) {
            return new int[0];
        }
        if (width <= 0 || height <= 0 || kernelSize <= 0) {
            return srcPixels;
        }

        // srcPixels must hold at least width * height values in row-major order.
        int[] dstPixels = new int[width * height];
        // For example, kernelSize 3 gives radius 1, a 3x3 window. Edges are clamped, so a corner
        // averages only 2x2 = 4 pixels.
        int radius = kernelSize / 2;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                int validCount = 0;

                int startY = Math.max(0, y - radius);
                int endY   = Math.min(height - 1, y + radius);
                int startX = Math.max(0, x - radius);
                int endX   = Math.min(width - 1, x + radius);

                for (int ny = startY; ny <= endY; ny++) {
                    int rowOffset = ny * width;
                    for (int nx = startX; nx <= endX; nx++) {
                        // Source alpha bits are ignored, and only the three colour channels are
                        // averaged.
                        int pixel = srcPixels[rowOffset + nx];
                        sumR += (pixel >> 16) & 0xFF;
                        sumG += (pixel >> 8)  & 0xFF;
                        sumB += (pixel)       & 0xFF;
                        validCount++;
                    }
                }

                if (validCount <= 0) {
                    // 为了安全直接保留原像素
                    dstPixels[y * width + x] = srcPixels[y * width + x];
                    continue;
                }

                // Integer division truncates. For example, a channel sum of 10 over 4 pixels gives
                // 2.
                int avgR = sumR / validCount;
                int avgG = sumG / validCount;
                int avgB = sumB / validCount;

                // 默认写成不透明颜色，alpha 通道设为 0xFF
                dstPixels[y * width + x] = (0xFF << 24) | (avgR << 16) | (avgG << 8) | avgB;
            }
        }

        return dstPixels;
    }

    /**
     * 将字节数组转换为 BufferedImage。
     *
     * @param imageBytes 原始图片字节数组
     * @return 转换后的 BufferedImage，如果图像无法解析则为 null
     * @throws IOException 读取字节数组或解码时发生异常
     */
    private BufferedImage bytesToBufferedImage(byte[] imageBytes) throws IOException {
        try (InputStream inputStream = new ByteArrayInputStream(imageBytes)) {
            // 使用 Java 标准图像 I/O 解码图片
            return ImageIO.read(inputStream);
        }
    }

    /**
     * 将 BufferedImage 对象转换为字节数组。
     *
     * @param image      待转换的图片对象
     * @param formatName 图片编码格式（例如 "png"、"jpg"，需被 ImageIO 支持）
     * @return 转换后的字节数组
     * @throws IOException 写出图片数据到输出流时发生异常
     */
    private byte[] bufferedImageToBytes(BufferedImage image, String formatName) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // If no writer exists for formatName, ImageIO.write returns false and an empty array
            // is returned.
            ImageIO.write(image, formatName, baos);
            baos.flush();
            return baos.toByteArray();
        }
    }
    /**
     * 将任意图片统一转换为 TYPE_INT_RGB 格式，
     * 适配部分类型（如 PNG）无法直接获取像素数组的问题。
     *
     * @param image 原始图片
     * @return TYPE_INT_RGB 格式的图片
     */
    private BufferedImage convertToIntRGB(BufferedImage image) {
        // An image that is already TYPE_INT_RGB is returned as is, not copied.
        if (image.getType() == BufferedImage.TYPE_INT_RGB) {
            return image;
        }
        // 创建一个标准的 RGB 图片
        BufferedImage intImage = new BufferedImage(
                image.getWidth(), image.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = intImage.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return intImage;
    }
}
