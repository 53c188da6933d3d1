package kd.bos.print.core.html.page;

import org.xhtmlrenderer.pdf.ITextUserAgent;

/**
 * Resolves the resources of rich text while it is rendered. The print plugins have already
 * replaced the image addresses (ParseRichImgEvent, in RichTextUtil.parseHtmlImgSrc); an image is
 * loaded from the address they left, which may also be an embedded base64 "data:" address.
 */
public class RichTextUserAgent extends ITextUserAgent {

    public RichTextUserAgent(RichTextOutputDevice outputDevice) {
        super(outputDevice);
    }
}
