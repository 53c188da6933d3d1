/*
 * Loads image bytes by URL key for the AWT render mode and wraps them so the shared ImageShare
 * cache can size each entry by its byte count.
 */
package kd.bos.print.core.execute.render.painter.share;

import java.awt.Image;

import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;

/**
 * awt渲染模式下加载和缓存图片字节
 */
public class AwtImageShare extends ImageShare<AwtImageShare.ImageExt> {

	@Override
	protected AwtImageShare.ImageExt loadImage(String imageKey) throws Exception {
		byte[] imageByte = ImageUtil.getImageByUrl(imageKey);
		return new AwtImageShare.ImageExt(imageByte);
	}

	@Override
	protected AwtImageShare.ImageExt loadCompImage(String imageKey, float compScale) throws Exception {
		byte[] imageByte = ImageUtil.getImageByUrl(imageKey);
		return new AwtImageShare.ImageExt(imageByte);
	}

	@Override
	protected long getSize(AwtImageShare.ImageExt image) {
		if (image == null) {
			return 0;
		}
		return image.size;
	}

	public static class ImageExt {
		/**
		 * 图片占用内存
		 */
		private final long size;

		private final byte[] imageByte;

		public ImageExt(byte[] imageByte) {
			this.imageByte = imageByte;
			this.size = imageByte.length;
		}

		public byte[] getImageByte() {
			return imageByte;
		}

		@Deprecated
		public Image getImage() {
			return null;
		}
	}
}
