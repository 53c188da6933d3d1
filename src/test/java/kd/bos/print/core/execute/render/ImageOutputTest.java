package kd.bos.print.core.execute.render;

import static kd.bos.print.core.PrintTestSupport.anyPixel;
import static kd.bos.print.core.PrintTestSupport.darkBounds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.print.host.PrintHostExample;

class ImageOutputTest {

    @TempDir
    File out;

    @Test
    void pngPageHasThePaperSizeAndTheBillsText() throws IOException {
        PrintHostExample.run("png", new File("stubs/kd/bos/print/host/sample/bills.json"), out);
        BufferedImage page = ImageIO.read(new File(out, "demo.png"));
        assertTrue(new File(out, "demo_2.png").isFile());
        // A4 at 96 dpi
        assertEquals(793, page.getWidth());
        assertEquals(1122, page.getHeight());
        // the bill number at 10 mm, 25 mm; nothing between the grid and the footer
        assertTrue(anyPixel(page, 38, 94, 100, 118, 100));
        assertFalse(anyPixel(page, 0, 600, 793, 1000, 250));
        // the 1 mm lines: the rule 22 mm down from 10 to 200 mm, the divider 100 mm in from 25 to 45 mm down
        assertEquals(new Rectangle(38, 84, 717, 3), darkBounds(page, new Rectangle(0, 75, 793, 15), 100));
        assertEquals(new Rectangle(378, 95, 3, 75), darkBounds(page, new Rectangle(360, 88, 30, 90), 100));
    }

    /** A full page of grid rows ends above the footer: the page total is drawn below the foot of the grid (2790 lom). */
    @Test
    void footerStaysBelowTheGridOfAFullPage() throws IOException {
        System.setProperty("print.billIds", "3001");
        try {
            PrintHostExample.run("png", new File("src/test/resources/kd/bos/print/core/execute/compute/long-bills.json"), out);
        } finally {
            System.clearProperty("print.billIds");
        }
        BufferedImage page = ImageIO.read(new File(out, "demo.png"));
        assertFalse(anyPixel(page, 661, 300, 756, 1054, 100));
        assertTrue(anyPixel(page, 661, 1054, 756, 1122, 100));
    }
}
