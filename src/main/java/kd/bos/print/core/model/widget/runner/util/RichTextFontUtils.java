package kd.bos.print.core.model.widget.runner.util;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;

/**
 * Font handling of rich text before it is rendered. The HTML is made well formed XHTML, the
 * renderer only reading XML; legacy font tags become spans with the same CSS; every font family
 * named in the text gets the widget's font as a fallback, so characters a named font lacks or a
 * font the server does not have still print; the text takes the widget's font size.
 */
public class RichTextFontUtils {

    /**
     * CSS sizes of the HTML font sizes 1 to 7.
     */
    private static final String[] FONT_SIZES = { "x-small", "small", "medium", "large", "x-large", "xx-large",
            "xx-large" };

    private RichTextFontUtils() {
    }

    public static String htmlFontTransform(String html, Font font) {
        Document doc = Jsoup.parseBodyFragment(html == null ? "" : html);
        doc.outputSettings().syntax(Document.OutputSettings.Syntax.xml).escapeMode(Entities.EscapeMode.xhtml)
                .prettyPrint(false);
        String family = font.getFamily(Locale.ENGLISH);

        for (Element fontTag : doc.body().select("font")) {
            StringBuilder css = new StringBuilder();
            if (fontTag.hasAttr("face")) {
                css.append("font-family:").append(fontTag.attr("face")).append(';');
            }
            if (fontTag.hasAttr("color")) {
                css.append("color:").append(fontTag.attr("color")).append(';');
            }
            String size = toCssSize(fontTag.attr("size"));
            if (size != null) {
                css.append("font-size:").append(size).append(';');
            }
            String style = fontTag.attr("style");
            fontTag.tagName("span");
            fontTag.removeAttr("face");
            fontTag.removeAttr("color");
            fontTag.removeAttr("size");
            fontTag.attr("style", css.append(style).toString());
        }

        for (Element element : doc.body().select("[style*=font-family]")) {
            element.attr("style", addFallbackFamily(element.attr("style"), family));
        }

        // the wrapper stays in the document, so it is written with the document's XHTML settings
        List<Node> content = new ArrayList<>(doc.body().childNodes());
        Element wrapper = doc.body().appendElement("div");
        wrapper.attr("style", "font-size:" + font.getSize2D() + "px;");
        wrapper.insertChildren(0, content);
        return wrapper.outerHtml();
    }

    /**
     * Appends the fallback family to every font-family declaration of a style attribute.
     */
    private static String addFallbackFamily(String style, String family) {
        StringBuilder result = new StringBuilder(style.length() + family.length() + 4);
        for (String declaration : style.split(";")) {
            if (declaration.trim().isEmpty()) {
                continue;
            }
            result.append(declaration.trim());
            int colon = declaration.indexOf(':');
            if (colon > 0 && "font-family".equalsIgnoreCase(declaration.substring(0, colon).trim())
                    && !declaration.contains(family)) {
                result.append(",'").append(family).append('\'');
            }
            result.append(';');
        }
        return result.toString();
    }

    /**
     * The CSS size of an HTML font size ("1" to "7", or relative "+1", "-1" from 3).
     */
    private static String toCssSize(String size) {
        if (size == null || size.trim().isEmpty()) {
            return null;
        }
        String value = size.trim();
        try {
            int n;
            if (value.startsWith("+") || value.startsWith("-")) {
                n = 3 + Integer.parseInt(value.startsWith("+") ? value.substring(1) : value);
            } else {
                n = Integer.parseInt(value);
            }
            n = Math.max(1, Math.min(7, n));
            return FONT_SIZES[n - 1];
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
