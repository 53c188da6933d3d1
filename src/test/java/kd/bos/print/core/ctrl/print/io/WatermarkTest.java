package kd.bos.print.core.ctrl.print.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.print.host.PrintHostExample;

class WatermarkTest {

    private static final File SAMPLE = new File("stubs/kd/bos/print/host/sample/bills.json");

    @TempDir
    File out;

    @AfterEach
    void tearDown() {
        System.clearProperty("print.watermark");
    }

    private String pageText(PDDocument doc, int page) throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        return stripper.getText(doc);
    }

    @Test
    void formWatermarkIsOnEveryPdfPageAndNoneWithout() throws IOException {
        System.setProperty("print.watermark", "CONFIDENTIAL");
        PrintHostExample.run("pdf", SAMPLE, new File(out, "wm"));
        try (PDDocument doc = PDDocument.load(new File(out, "wm/demo.pdf"))) {
            assertEquals(2, doc.getNumberOfPages());
            for (int page = 1; page <= 2; page++) {
                assertTrue(pageText(doc, page).contains("CONFIDENTIAL"), "page " + page);
            }
        }
        System.clearProperty("print.watermark");
        PrintHostExample.run("pdf", SAMPLE, new File(out, "none"));
        try (PDDocument doc = PDDocument.load(new File(out, "none/demo.pdf"))) {
            assertFalse(pageText(doc, 1).contains("CONFIDENTIAL"));
        }
    }

    @Test
    void pngPageCarriesTheWatermark() throws IOException {
        System.setProperty("print.watermark", "CONFIDENTIAL");
        PrintHostExample.run("png", SAMPLE, out);
        BufferedImage page = ImageIO.read(new File(out, "demo_2.png"));
        // between the grid and the footer only watermark tiles
        boolean grey = false;
        for (int y = 600; y < 1000 && !grey; y++) {
            for (int x = 0; x < page.getWidth() && !grey; x++) {
                grey = (page.getRGB(x, y) & 0xFF) < 250;
            }
        }
        assertTrue(grey);
    }
}
