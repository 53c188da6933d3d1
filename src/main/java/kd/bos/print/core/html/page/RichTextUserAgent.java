package kd.bos.print.core.html.page;

import org.xhtmlrenderer.pdf.ITextUserAgent;
import org.xhtmlrenderer.resource.ImageResource;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.ParseRichImgEvent;

/**
 * Resolves the resources of rich text while it is rendered. Before an image is loaded the print
 * plugins may replace its address (ParseRichImgEvent); the image is then loaded from the address
 * they leave, which may also be an embedded base64 "data:" address.
 */
public class RichTextUserAgent extends ITextUserAgent {

    public RichTextUserAgent(RichTextOutputDevice outputDevice) {
        super(outputDevice);
    }

    @Override
    public ImageResource getImageResource(String uri) {
        String src = uri;
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            ParseRichImgEvent evt = new ParseRichImgEvent(src);
            pluginProxy.fireParseRichImg(evt);
            src = evt.getImageSrc();
        }
        return super.getImageResource(src);
    }
}
