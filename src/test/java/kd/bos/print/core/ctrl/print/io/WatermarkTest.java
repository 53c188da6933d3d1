/*
 * Sets the process-wide print.watermark property, runs the sample host print to PDF or PNG, and
 * checks the watermark on the rendered pages. The PDF test also clears the property and checks
 * that a second run has no watermark. Because the property belongs to the whole JVM, tearDown
 * clears it after every test so that later tests print without it.
 */
package kd.bos.print.core.ctrl.print.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.host.PrintHostExample;

class WatermarkTest {

    /**
     * The path is relative to the working directory. The PDF test's assertion shows that this
     * sample data gives two bill pages.
     */
    private static final File SAMPLE = new File("stubs/kd/bos/print/host/sample/bills.json");

    @TempDir
    File out;

    @AfterEach
    void tearDown() {
        // This runs even when an assertion fails part-way, which would skip the test's own
        // clearProperty call.
        System.clearProperty("print.watermark");
    }

    @Test
    void formWatermarkIsOnEveryPdfPageAndNoneWithout() throws Exception {
        System.setProperty("print.watermark", "CONFIDENTIAL");
        PrintHostExample.run("pdf", SAMPLE, new File(out, "wm"));
        List<String> pages = PrintTestSupport.pdfPages(new File(out, "wm/demo.pdf"), false);
        assertEquals(2, pages.size());
        // Pages are counted from 1 in the failure message and indexed from 0 in the list.
        for (int page = 1; page <= 2; page++) {
            assertTrue(pages.get(page - 1).contains("CONFIDENTIAL"), "page " + page);
        }
        // This must be cleared before the second run, which otherwise would print the watermark
        // again and fail the assertFalse below.
        System.clearProperty("print.watermark");
        PrintHostExample.run("pdf", SAMPLE, new File(out, "none"));
        assertFalse(PrintTestSupport.pdfPages(new File(out, "none/demo.pdf"), false).get(0).contains("CONFIDENTIAL"));
    }

    @Test
    void pngPageCarriesTheWatermark() throws IOException {
        System.setProperty("print.watermark", "CONFIDENTIAL");
        PrintHostExample.run("png", SAMPLE, out);
        // Reads the second page's image, demo_2.png, from the PNG output.
        BufferedImage page = ImageIO.read(new File(out, "demo_2.png"));
        // between the grid and the footer only watermark tiles
        assertTrue(PrintTestSupport.anyPixel(page, 0, 600, page.getWidth(), 1000, 249));
    }
}
