package kd.bos.print.core.html.page;

import org.xhtmlrenderer.pdf.ITextOutputDevice;

/**
 * PDF output device of rich text rendering. The dots per point must be the same value the
 * renderer is created with.
 */
public class RichTextOutputDevice extends ITextOutputDevice {

    public RichTextOutputDevice(float dotsPerPoint) {
        super(dotsPerPoint);
    }
}
