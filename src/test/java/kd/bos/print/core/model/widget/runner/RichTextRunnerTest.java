/*
 * Prints a RichTextObject bound to HTML in the bill through the engine with PrintTestSupport, then
 * reads back the PDF text layer or the client JSON. run builds the page, installs ImagePlugin
 * through a PrintPluginProxy on the context and executes for one bill. The tests check reading
 * order, page breaking of the long bill, how often the picture event fires, and that the client
 * output carries the rich text as images. ImagePlugin records into a static list shared by every
 * run, so the test that counts its entries empties it first.
 */
package kd.bos.print.core.model.widget.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.model.designer.RichTextObject;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.ParseRichImgEvent;

/**
 * A rich text element bound to HTML in the bill (richtext_bills.json: bill 1 has paragraphs, bold
 * words, a table and an image; bill 2 forty short paragraphs), printed to PDF and to the client.
 */
class RichTextRunnerTest {

    private static final String FORM = "demo_bill";
    private static final File BILLS = new File(
            "src/test/resources/kd/bos/print/core/model/widget/runner/richtext_bills.json");

    @Test
    void htmlPrintsInOrderInPdf() throws Exception {
        File out = run("pdf", 1L);
        List<String> pages = pdfPages(out);
        assertEquals(1, pages.size());
        String text = pages.get(0);
        // assertInOrder requires each fragment to follow the previous one, so paragraphs, bold
        // text and the table cells in row order all keep their HTML order.
        assertInOrder(text, "RT-1", "Alpha first paragraph", "Bold words", "CellA1", "CellB1", "CellA2", "CellB2",
                "Omega last paragraph");
    }

    /** The plugins are asked once for each picture of the rich text. */
    @Test
    void pictureEventFiresOncePerPicture() throws Exception {
        // SRCS is static and every run fills it, so it must be cleared before counting. Bill 1 has
        // one image, hence exactly one entry.
        ImagePlugin.SRCS.clear();
        run("pdf", 1L);
        assertEquals(1, ImagePlugin.SRCS.size(), ImagePlugin.SRCS.toString());
    }

    @Test
    void longHtmlGoesOverTwoPages() throws Exception {
        // Bill 2's forty paragraphs spread over two pages: the first lines are on page 1, and
        // Line40 appears only on page 2.
        List<String> pages = pdfPages(run("pdf", 2L));
        assertEquals(2, pages.size());
        assertInOrder(pages.get(0), "Line01", "Line02");
        assertTrue(pages.get(1).contains("Line40"), pages.get(1));
        assertTrue(!pages.get(0).contains("Line40"), pages.get(0));
    }

    @Test
    void clientGetsHtmlAsImages() throws Exception {
        File out = run("client", 2L);
        // Client output lands in a client subfolder, and one job file is expected there.
        File[] jobs = new File(out, "client").listFiles();
        assertEquals(1, jobs.length);
        // Pages are the children of info, and each page's children are its printed elements in
        // order.
        JsonNode pages = new ObjectMapper().readTree(jobs[0]).path("info").path("children");
        assertEquals(2, pages.size());
        JsonNode first = pages.get(0).path("children");
        assertEquals("RT-2", first.get(0).path("text").asText());
        assertEquals("CImage", first.get(1).path("type").asText());
        // The first image starts at y 100, the top of the rich text box below the bill number,
        // while the continuation image on page 2 starts at y 0.
        assertEquals(100, first.get(1).path("y").asInt());
        // A length over 100 only shows that the img text actually holds image data.
        assertTrue(first.get(1).path("img").asText().length() > 100);
        JsonNode rest = pages.get(1).path("children").get(0);
        assertEquals("CImage", rest.path("type").asText());
        assertEquals(0, rest.path("y").asInt());
    }

    /**
     * Each search starts just past the end of the previous match. For parts A and B in AxB, A is
     * found at 0, from becomes 1, and B is found at 2. A missing or out-of-order part fails with
     * the search position and the whole text in the message.
     */
    private static void assertInOrder(String text, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = text.indexOf(part, from);
            assertTrue(at >= 0, part + " after " + from + " in " + text);
            from = at + part.length();
        }
    }

    private static List<String> pdfPages(File out) throws Exception {
        // Takes the first PDF in the run's output directory; each run writes to its own new
        // directory.
        File[] pdfs = out.listFiles((dir, name) -> name.endsWith(".pdf"));
        return PrintTestSupport.pdfPages(pdfs[0], false);
    }

    /** A plugin noting the picture addresses it is asked about. */
    public static class ImagePlugin extends AbstractPrintPlugin {
        /**
         * Static so that the plugin instance, which the engine builds from the configured class
         * name, writes to a list the test can read.
         */
        static final List<String> SRCS = new ArrayList<>();

        @Override
        public void parseRichImg(ParseRichImgEvent evt) {
            SRCS.add(evt.getImageSrc());
        }
    }

    /**
     * A4 page with the bill number and, below it, the rich text over the width of the page; the
     * ImagePlugin runs.
     */
    private static File run(String expType, Object pkId) throws Exception {
        File out = Files.createTempDirectory("richtext").toFile();
        ExecuteContext context = PrintTestSupport.startRun(expType, FORM, BILLS, out);
        // The plugin entry gives Enabled, Type 0 and ImagePlugin's class name. The proxy goes on
        // the context before execute so that parseRichImg can be called during the run.
        Map<String, Object> plugin = new HashMap<>();
        plugin.put("Enabled", true);
        plugin.put("Type", 0);
        plugin.put("ClassName", ImagePlugin.class.getName());
        context.setPluginProxy(new PrintPluginProxy(Collections.singletonList(plugin)));
        TextObject billno = new TextObject();
        billno.setId("billno");
        billno.setRectangle(new Rectangle(0, 0, 900, 60));
        billno.setDatasource(FORM);
        billno.setBindField("billno");
        RichTextObject rich = new RichTextObject();
        rich.setId("remark");
        // The box starts at y 100, below the bill number box (0 to 60), and that y is what the
        // client test reads back for the first image.
        rich.setRectangle(new Rectangle(0, 100, 1900, 200));
        rich.setDatasource(FORM);
        rich.setBindField("remark");
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        dsMap.put(FORM, new MainDataSource(FORM, DsType.MAIN, FORM));
        PrintTestSupport.execute(context, PrintTestSupport.report(2970, PrintTestSupport.page(billno, rich)), pkId,
                "rich", dsMap);
        return out;
    }
}
