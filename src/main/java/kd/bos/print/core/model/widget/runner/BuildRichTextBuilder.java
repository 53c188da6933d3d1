/*
 * Collects page geometry, a font and an HTML fragment through chained setters, then build() passes
 * the builder to the Result constructor. That constructor wraps the fragment in a full HTML page
 * with CSS page rules, renders it to an in-memory PDF with the xhtmlrenderer ITextRenderer, and
 * reads the PDF back with PDFBox. The Result keeps how many pages the rich text fills and the
 * vertical position where its last character lies, so the caller can place what follows. That
 * position is converted from points by StyleUtil.ptToLom and clamped to the printable height. A
 * failure anywhere in this chain is logged and leaves the page count at zero.
 */
package kd.bos.print.core.model.widget.runner;

import com.lowagie.text.DocumentException;

import java.awt.Font;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.html.page.RichTextOutputDevice;
import kd.bos.print.core.html.page.RichTextUserAgent;
import kd.bos.print.core.model.widget.runner.util.RichTextFontUtils;
import kd.bos.print.core.model.widget.runner.util.RichTextUtil;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.TextPosition;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * 富文本生成PDF - 建造者模式
 **/
public class BuildRichTextBuilder {
    private static Log log = LogFactory.getLog(BuildRichTextBuilder.class);
    private java.awt.Font richTextFont;

    /**
     * 第一页打印区域(报头 + 表头)的高度
     */
    private Integer headerHeight;
    /**
     * Width given to the custom paper of every rendered page; the rendered pages themselves get no
     * margins.
     */
    private Integer richTextWitdh;
    /**
     * Subtracted both from the rendered page height and from the limit that clamps the last-page
     * position.
     */
    private Integer footerHeight;
    private R1PrintInfo printInfo;
    /**
     * Height of the first-page CSS rule; when null that rule is omitted, but the value is also
     * read when the text fits on one page, so it must be set in that case.
     */
    private Integer firstPageHeight;
    /**
     * initHtmlString rewrites this field in place, so after build() it holds the image- and
     * font-transformed HTML.
     */
    private String htmlString;

    /**
     * 设置富文本字体
     * @param richTextFont
     */
    public BuildRichTextBuilder richTextFont(java.awt.Font richTextFont){
        this.richTextFont = richTextFont;
        return this;
    }
    /**
     * 设置富文本宽度
     * @param richTextWitdh
     */
    public BuildRichTextBuilder richTextWitdh(Integer richTextWitdh){
        this.richTextWitdh = richTextWitdh;
        return this;
    }

    /**
     * 设置报头 + 表头的打印区高度
     * @param headerHeight
     */
    public BuildRichTextBuilder headerHeight(Integer headerHeight){
        this.headerHeight = headerHeight;
        return this;
    }
    /**
     * 设置预留报尾的高度
     * @param footerHeight
     */
    public BuildRichTextBuilder footerHeight(Integer footerHeight){
        this.footerHeight = footerHeight;
        return this;
    }
    /**
     * 设置第一页可打印高度
     * @param firstPageHeight
     */
    public BuildRichTextBuilder firstPageHeight(Integer firstPageHeight){
        this.firstPageHeight = firstPageHeight;
        return this;
    }
    /**
     * 纸张信息
     * @param printInfo
     */
    public BuildRichTextBuilder pageSize(R1PrintInfo printInfo){
        this.printInfo = printInfo;
        return this;
    }

    /**
     * 富文本字符串
     */
    public BuildRichTextBuilder withString(String htmlString){
        this.htmlString = htmlString;
        return this;
    }

    /**
     * Renders synchronously. printInfo, headerHeight, footerHeight and richTextFont must be set
     * first; a missing one raises an exception inside the Result constructor, which catches it and
     * gives a page count of zero.
     */
    public Result build(){
        return new Result(this);
    }

    public static final class Result {

        /**
         * 渲染富文本需要占用的页数
         */
        private int richPageNum;
        /**
         * 最后一页占用的长度
         */
        private int lastPageHeight;
        /**
         * footerHeight
         */
        private int footerHeight;

        /**
         * 报头 + 表头高度
         */
        private int headerHeight;

        /**
         * 底部留白
         */
        private int bottom;

        public int getHeaderHeight() {
            return headerHeight;
        }

        public void setHeaderHeight(int headerHeight) {
            this.headerHeight = headerHeight;
        }

        public int getFooterHeight() {
            return footerHeight;
        }

        public void setFooterHeight(int footerHeight) {
            this.footerHeight = footerHeight;
        }

        public int getBottom() {
            return bottom;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }

        /**
         * y coordinate of the second page
         */
        private int secondStartY;

        /**
         * html to PDF file
         */
        private OutputStream htmlPDFos;

        /**
         * html PDF inputStream
         */
        private InputStream htmlPDFis;

        public int getSecondStartY() {
            return secondStartY;
        }

        public void setSecondStartY(int secondStartY) {
            this.secondStartY = secondStartY;
        }
        public OutputStream getHtmlPDFos() {
            return htmlPDFos;
        }

        public void setHtmlPDFos(OutputStream htmlPDFos) {
            this.htmlPDFos = htmlPDFos;
        }

        public InputStream getHtmlPDFis() {
            return htmlPDFis;
        }

        public void setHtmlPDFis(InputStream htmlPDFis) {
            this.htmlPDFis = htmlPDFis;
        }

        public Result(int richPageNum) {
            this.richPageNum = richPageNum;
        }

        /**
         * The steps must run in this order: initHtmlString copies header, footer and bottom into
         * this object, and createPDF stores the stream that parsePDF reads. Values set before an
         * exception stay set; only the page count is reset.
         */
        public Result(BuildRichTextBuilder builder) {
            try {
                StringBuilder htmlStringBuilder = initHtmlString(builder);
                createPDF(htmlStringBuilder);
                parsePDF(builder);
            } catch (Exception ex){
                // 解析失败不影响正常打印
                this.setRichPageNum(0);
                log.warn(ex);
            }
        }

        /**
         * The stream must be a ByteArrayOutputStream or the cast throws; its bytes are copied at
         * call time.
         */
        public ByteArrayInputStream parse(OutputStream out) {
            ByteArrayOutputStream baos = (ByteArrayOutputStream) out;
            //将ByteArrayOutputStream转为InputStream
            ByteArrayInputStream swapStream = new ByteArrayInputStream(baos.toByteArray());
            return swapStream;
        }

        private void parsePDF(BuildRichTextBuilder builder) throws IOException {
            //计算最后一页的y轴坐标
            try (PDDocument document = PDDocument.load(parse(this.htmlPDFos))) {
                // getLastText may lower this by one when the last page yields no characters.
                int pages = document.getNumberOfPages(); // 将富文本占几页保存一下
                this.setRichPageNum(pages);
                PrintPDFTextStripper printPDFTextStripper = new PrintPDFTextStripper();
                TextPosition textPosition = getLastText(pages, printPDFTextStripper, document);

                // On a multi-page result the last page starts below the header area, so the header
                // height is added to the last character's y position.
                Double lastH = StyleUtil.ptToLom(textPosition.getY()) + builder.headerHeight;
                //如果只占一页 则第一页开始直接加上
                if (this.getRichPageNum() == 1) {
                    // One-page branch, judged on the count after getLastText: the text starts
                    // where the first-page area ends. With customHeight 2970, margins 100 and 100,
                    // firstPageHeight 1500 and footerHeight 200, startY is 1070, and a character
                    // at 300 after conversion gives lastH 1370.
                    int startY = builder.printInfo.getCustomHeight()
                            - builder.printInfo.getMarginTop() - builder.printInfo.getMarginBottom()
                            - builder.firstPageHeight - builder.footerHeight;
                    lastH = StyleUtil.ptToLom(textPosition.getY());
                    lastH = lastH + startY;
                }

                //最后一项不能超出可打印高度
                int footHeight = builder.printInfo.getCustomHeight()- builder.printInfo.getMarginBottom() -builder.printInfo.getMarginTop() - builder.footerHeight;
                // The limit is the paper height minus both margins and the footer; with the
                // numbers above 2970 - 100 - 100 - 200 = 2570, so 1370 is kept and anything larger
                // becomes 2570. intValue then drops the fraction.
                if(footHeight < (lastH)){
                    lastH = Double.valueOf(footHeight);
                }
                this.setLastPageHeight(lastH.intValue());
            }
        }

        /**
         * Extracts one page's text and returns the last character of the first article. If that
         * page yields none, it steps back exactly one page, lowers richPageNum to match and
         * returns that page's last character.
         */
        private TextPosition getLastText(int pageNum, PrintPDFTextStripper printPDFTextStripper, PDDocument document) throws IOException {
            printPDFTextStripper.setStartPage(pageNum);
            printPDFTextStripper.setEndPage(pageNum);
            printPDFTextStripper.getText(document);
            List<List<TextPosition>> lists = printPDFTextStripper.getCharactersByArticle();
            List<TextPosition> textPositionList = lists.get(0);
            if (textPositionList.size() == 0){
                this.setRichPageNum(pageNum - 1);
                printPDFTextStripper.setStartPage(pageNum - 1);
                printPDFTextStripper.setEndPage(pageNum - 1);
                printPDFTextStripper.getText(document);
                List<List<TextPosition>> list = printPDFTextStripper.getCharactersByArticle();
                List<TextPosition> nextTextPositionList = list.get(0);
                return nextTextPositionList.get(nextTextPositionList.size() - 1);
            }
            return textPositionList.get(textPositionList.size() - 1);
        }

        private void createPDF(StringBuilder htmlString) throws DocumentException, IOException {
            try (OutputStream os = new ByteArrayOutputStream()) {
                float DEFAULT_DOTS_PER_POINT = 26.666666F;
                int DEFAULT_DOTS_PER_PIXEL = 20;
                RichTextOutputDevice richTextOutputDevice = new RichTextOutputDevice(DEFAULT_DOTS_PER_POINT);

                ITextRenderer renderer =
                        new ITextRenderer(DEFAULT_DOTS_PER_POINT, DEFAULT_DOTS_PER_PIXEL, richTextOutputDevice,
                                new RichTextUserAgent(richTextOutputDevice));
                renderer.setDocumentFromString(htmlString.toString());
                ITextFontResolver resolver = renderer.getFontResolver();

                // Each font is registered with Identity-H encoding and not embedded; null entries
                // are skipped, and a font that fails is logged so the rest still register before
                // layout() runs.
                String[] fontPaths = RichTextUtil.getFontsList();
                for (String fontPath : fontPaths) {
                    if (fontPath != null) {
                        try {
                            resolver.addFont(fontPath, "Identity-H", false);
                        } catch (Exception e) {
                            //忽略这里的报错，不影响后续的渲染，只是对应的字体显示不出来
                            log.error(e);
                        }
                    }
                }

                renderer.layout();

                renderer.createPDF(os);
                renderer.getListener();
                // The try-with-resources closes this stream, but closing a ByteArrayOutputStream
                // has no effect, so parse() can still read its bytes.
                this.htmlPDFos = os;

            }
        }

        /**
         * Writes the bytes to filePath/fileName, creating missing directories. Errors are logged,
         * not thrown, so the returned File may name a missing or partial file.
         */
        public File byte2File(byte[] buf, String filePath, String fileName) {
            BufferedOutputStream bos = null;
            FileOutputStream fos = null;
            File file = null;
            try {
                File dir = new File(filePath);
                if (!dir.exists()) {// 判断文件目录是否存在
                    dir.mkdirs();
                }
                file = new File(filePath + File.separator + fileName);
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bos.write(buf);
            } catch (Exception e) {
                log.error(e);
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e1) {
                        log.error("buffered output stream close error", e1);
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        log.error("file output stream close error", e1);
                    }
                }
            }
            return file;
        }

        /**
         * Leaves all four margins of the copy at zero and sets its paper to richTextWitdh by the
         * usable height taken from builder.printInfo: customHeight minus both margins, footer and
         * header, e.g. 2970 - 100 - 100 - 200 - 300 = 2270.
         */
        private void resetPageSize(R1PrintInfo r1PrintInfo, BuildRichTextBuilder builder) {
            r1PrintInfo.setMarginTop(builder.headerHeight + r1PrintInfo.getMarginTop());
            r1PrintInfo.setMarginBottom(builder.footerHeight + r1PrintInfo.getMarginBottom());
            r1PrintInfo.setMarginLeft(0);
            r1PrintInfo.setMarginTop(0);
            r1PrintInfo.setMarginBottom(0);
            r1PrintInfo.setMarginRight(0);
            int height = builder.printInfo.getCustomHeight()- builder.printInfo.getMarginTop() -builder.printInfo.getMarginBottom() - builder.footerHeight - builder.headerHeight;
            r1PrintInfo.setCustomPaper(builder.richTextWitdh, height);
        }

        private StringBuilder initHtmlString(BuildRichTextBuilder builder) throws InvocationTargetException, IllegalAccessException {
            // If collecting image sources fails, the error is logged and the image rewrite runs
            // with an empty list.
            List<String> srcList = new ArrayList<>();
            try{
                //解析字符串中的图片获取到link
                srcList = RichTextUtil.getSrcList(builder.htmlString);
            }catch (Exception ex){
                log.error(ex.getMessage());
            }
            builder.htmlString = RichTextUtil.parseHtmlImgSrc(builder.htmlString, srcList);

            StringBuilder htmlStringBuilder = RichTextUtil.initPageHtmlString();
            builder.htmlString = RichTextFontUtils.htmlFontTransform(builder.htmlString, builder.richTextFont);

            setFooterHeight(builder.footerHeight);
            setHeaderHeight(builder.headerHeight);
            setBottom(builder.printInfo.getMarginBottom());
            // 获取到纸张信息
            R1PrintInfo pageSize = new R1PrintInfo();
            // BeanUtils copies from the builder's printInfo into the new object, so resetPageSize
            // changes only the copy and parsePDF still sees the original paper sizes.
            BeanUtils.copyProperties(pageSize, builder.printInfo);
            resetPageSize(pageSize, builder);

            //设置第一页大小
            R1PrintInfo fisrtPageSize = new R1PrintInfo();
            // Starts from the adjusted page size; getFisrtPrintInfo then changes this copy in
            // place, leaving pageSize as it is.
            BeanUtils.copyProperties(fisrtPageSize, pageSize);
            fisrtPageSize.setCustomPaper(pageSize.getCustomWidth(), pageSize.getCustomHeight());
            //获取到纸张打印信息
            if (builder.printInfo != null) {
                StringBuilder paperSzieString = RichTextUtil.getPageHtmlStringBuilder(pageSize, false);

                htmlStringBuilder.append("<head>\n")
                        .append("    <style>")
                        .append(paperSzieString);

                // The first-page rule is the zero-margin paper with its height replaced by
                // firstPageHeight.
                if(builder.firstPageHeight != null){
                    R1PrintInfo fisrtPageSizeInfo = getFisrtPrintInfo(builder.firstPageHeight, fisrtPageSize);
                    StringBuilder fisrtPageSizeString = RichTextUtil.getPageHtmlStringBuilder(fisrtPageSizeInfo, true);
                    htmlStringBuilder.append(fisrtPageSizeString);
                }
                // Keeps table rows and paragraphs whole on one page.
                htmlStringBuilder.append("tr { page-break-inside: avoid;} ")
                        .append("p { page-break-inside: avoid;} ")
                        .append("    </style>\n")
                        .append("</head>")
                        .append("<body style=\"font-family:")
                        .append(builder.richTextFont.getFamily(Locale.ENGLISH))
                        .append(";");
                // A right-to-left layout in the current execute context also flips the body's
                // direction and text alignment.
                if ("rtl".equals(ExecuteContext.get().getLayoutDirect())) {
                    htmlStringBuilder.append("direction:rtl;text-align:right;");
                }
                htmlStringBuilder.append("\">");
            }
            //最后加一个占位
            htmlStringBuilder.append(builder.htmlString).append("<p>&#12288;</p>").append("</body>").append("</html>");
            return htmlStringBuilder;
        }

        /**
         * Changes the given object in place and returns it.
         */
        private R1PrintInfo getFisrtPrintInfo(Integer height, R1PrintInfo r1PrintInfo) {
            r1PrintInfo.setMarginTop(0);
            r1PrintInfo.setCustomPaper(r1PrintInfo.getCustomWidth(), height);
            return r1PrintInfo;
        }

        public int getRichPageNum() {
            return richPageNum;
        }

        public void setRichPageNum(int richPageNum) {
            this.richPageNum = richPageNum;
        }

        public int getLastPageHeight() {
            return lastPageHeight;
        }

        public void setLastPageHeight(int lastPageHeight) {
            this.lastPageHeight = lastPageHeight;
        }
    }
}
