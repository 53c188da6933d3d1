/*
 * Wraps one rich-text image address so a plugin can read it and set a replacement, which
 * getImageSrc then returns.
 */
package kd.bos.print.core.plugin.event;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * <div dir='rtl'>
 * 解析富文本图片事件，插件可替换图片地址
 * </div>
 */
@SdkPublic
public class ParseRichImgEvent {

	private String imageSrc;

	@ScriptDeprecated
	public ParseRichImgEvent(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}
}
