/*
 * Builds the pieces of HTML that rich-text printing needs: an @page CSS rule from the paper
 * settings in R1PrintInfo, the XHTML doctype header, the list of usable font file paths, and
 * rewritten image addresses. Image handling takes two passes. getSrcList walks every img element
 * that has a src, in document order, and normalizes each address through getActualSrc.
 * parseHtmlImgSrc then writes a list back onto the same elements by position, first letting the
 * registered print plugins adjust each address through a ParseRichImgEvent.
 */
package kd.bos.print.core.model.widget.runner.util;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.plugin.support.util.ReflectionUtils;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.ParseRichImgEvent;
import kd.bos.print.core.service.PrtFont;
import kd.bos.session.EncreptSessionUtils;
import kd.bos.url.UrlService;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * 富文本工具类
 */
public class RichTextUtil {

    private static final Log logger = LogFactory.getLog(RichTextUtil.class);

    /**
     * 即时填充的打印模板纸张设置
     */
    public static StringBuilder getPageHtmlStringBuilder(R1PrintInfo printInfo, boolean isFirst) {
        // Every size and margin passes through getRealMM. Example: custom size 2100 by 2970 with
        // all margins 100 yields size:210mm 297mm and each margin at 10mm.
        String paperName = printInfo.getPaperName();
        String orientation = printInfo.getOrientation();
        int width = getRealMM(printInfo.getCustomWidth());
        int height = getRealMM(printInfo.getCustomHeight());

        StringBuilder sb = new StringBuilder("@page ");
        // The :first pseudo-class limits this rule to the first printed page, so it can be emitted
        // alongside a plain @page rule that covers the remaining pages.
        if (isFirst) {
            sb = new StringBuilder("@page :first ");
        }
        sb.append("{");
        sb.append(" size:").append(width).append("mm ").append(height).append("mm;");
        sb.append("margin-top:").append(getRealMM(printInfo.getMarginTop())).append("mm;");
        sb.append("margin-bottom:").append(getRealMM(printInfo.getMarginBottom())).append("mm;");
        sb.append("margin-left:").append(getRealMM(printInfo.getMarginLeft())).append("mm;");
        sb.append("margin-right:").append(getRealMM(printInfo.getMarginRight())).append("mm;");
        sb.append("}");
        return sb;
    }

    /**
     * 获取当前租户可用字库
     */
    public static String[] getFontsList() {
        // Preset fonts are looked up in the directory returned for true and tenant fonts in the
        // one returned for false; isPreset decides which directory each font's file name is joined
        // to.
        String presetFontDir = ExecuteService.getFontService().getFontFilesDir(true);
        String fontDir = ExecuteService.getFontService().getFontFilesDir(false);
        List<PrtFont> fonts = ExecuteService.getFontService().getFonts();
        List<String> fontList = new ArrayList<>(fonts.size());
        for (PrtFont prtFont : fonts) {
            String fontPath = (prtFont.isPreset() ? presetFontDir : fontDir) + File.separator + prtFont.getFontFileName();
            File file = new File(fontPath);
            // A font file missing from local disk is fetched through downloadFont. A font is
            // listed only when a file exists afterwards, so fonts that cannot be obtained are left
            // out of the result.
            if (!file.exists()) {
                file = ExecuteService.getFontService().downloadFont(prtFont);
            }
            if (file.exists()) {
                fontList.add(fontPath);
            }
        }
        return fontList.toArray(new String[fontList.size()]);
    }

    /**
     * 初始化打印html
     */
    public static StringBuilder initPageHtmlString() {
        // header
        return new StringBuilder("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">");
    }

    /**
     * 转换并且获取转换后的html
     */
    public static String parseHtmlImgSrc(String prtHtml, List<String> srcList) {
        if (srcList == null || srcList.isEmpty()) {
            return prtHtml;
        }
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        // 将src进行调整
        Document doc = Jsoup.parse(prtHtml, "", Parser.xmlParser());
        // The XML parser and the img[src] selector are the same as in getSrcList, so the i-th
        // element here lines up with the i-th entry getSrcList produced for the same HTML.
        Elements imgList = doc.select("img[src]");
        int i = 0;
        for (Element element : imgList) {
            String src = element.attr("src");
            String newSrc = srcList.get(i);
            // The proxy comes from the current ExecuteContext. When it is present, every plugin's
            // parseRichImg sees the address in turn, and whatever the event holds afterwards is
            // written into the element.
            if (pluginProxy != null) {
                // 过滤前触发图片解析事件，
                ParseRichImgEvent evt = new ParseRichImgEvent(newSrc);
                pluginProxy.fireParseRichImg(evt);
                newSrc = evt.getImageSrc();
            }
            element.attr("src", newSrc);
            i++;
        }
        return doc.toString();
    }

    /**
     * 提取所有图片地址
     */
    public static List<String> getSrcList(String prtHtml) {
        List<String> srcList = new ArrayList<>(10);
        // 将src进行调整
        Document doc = Jsoup.parse(prtHtml, "", Parser.xmlParser());
        Elements imgList = doc.select("img[src]");
        for (Element element : imgList) {
            String src = element.attr("src");
            // Entries keep document order and are not de-duplicated, so there is one entry per img
            // element even when two elements share an address.
            String newSrc = getActualSrc(src);
            srcList.add(newSrc);
        }
        return srcList;
    }

    /**
     * Returns a null or empty src unchanged. Otherwise it maps image-server addresses to their
     * real storage path, adds the encrypted session to attachment download addresses, and returns
     * any other address as given.
     */
    private static String getActualSrc(String src) {
        if(StringUtils.isEmpty(src)){
            return src;
        }

        if(src.contains("blob:")){
            src = src.replace("blob:","");
        }

        // The client image server from the request takes precedence over the image.fileserver
        // property, and the fileserver property is used when both are blank. The trailing slash
        // added below makes the prefix strip leave a relative path.
        String imageServerUrl = System.getProperty("image.fileserver");
        if(StringUtils.isNotEmpty(RequestContext.get().getClientImageServer())){
            imageServerUrl = RequestContext.get().getClientImageServer();
        }
        if (StringUtils.isBlank(imageServerUrl)){
            imageServerUrl=System.getProperty("fileserver");
        }
        if(StringUtils.isNotBlank(imageServerUrl) && !imageServerUrl.endsWith("/")){
            imageServerUrl = imageServerUrl + "/";
        }
        // Example: with server S/ and src S/t/x.png, the path is t/x.png. If getRealPath returns
        // /r/x.png, the leading slash is dropped and S/r/x.png is returned.
        if (StringUtils.isNotBlank(imageServerUrl) && src.contains(imageServerUrl)){
            String path = src.replace(imageServerUrl, "");
            path = FileServiceExtFactory.getImageFileServiceExt().getRealPath(path);
            if (path.startsWith("/")){
                path = path.substring(1);
            }
            //如果src是图片地址，则需要重新设置一下，否则头像获取不到
            return imageServerUrl + path;
        }else {
            String downloadPrefix = null;
            try {
                // The download prefix comes from invoking UrlService.getDownloadImageFullUrl
                // reflectively with an empty argument. Any failure is logged and leaves the prefix
                // null, which routes src to the unchanged branch.
                Method method = UrlService.class.getDeclaredMethod("getDownloadImageFullUrl", String.class);
                ReflectionUtils.makeAccessible(method);
                downloadPrefix = (String) method.invoke(UrlService.class, "");
            }catch (Exception e){
                logger.error("富文本图片控件地址修改时调用UrlService异常", e);
            }
            if(StringUtils.isNotEmpty(downloadPrefix) && src.contains(downloadPrefix)) {
                //如果src是附件地址，则需要重新设置一下
                return EncreptSessionUtils.encryptSession(src);
            }else {
                return src;
            }
        }
    }

    /**
     * Divides by ten and truncates toward zero, so 2975 becomes 297.
     */
    private static int getRealMM(double mmValue) {
        return (int) (mmValue / 10);
    }
}
