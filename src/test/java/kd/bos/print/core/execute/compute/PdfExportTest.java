/*
 * Runs the sample host print to PDF and inspects it with PDFBox. It checks the page count, the
 * order of texts on page 1, and the barcode text appearing twice. It also checks for an image
 * among page 1's resources and the pixel bounds of the rule and divider on a 96 dpi render.
 * hasImage looks through form XObjects recursively, so a logo drawn inside a form still counts.
 */
package kd.bos.print.core.execute.compute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.host.PrintHostExample;

class PdfExportTest {

    private static final File BILLS = new File("stubs/kd/bos/print/host/sample/bills.json");

    /** The sample run gives one PDF, a page per bill, with texts, grid total, page texts and the logo. */
    @Test
    void samplePdfHasTextsPageNumbersAndLogo(@TempDir Path out) throws Exception {
        PrintHostExample.run("pdf", BILLS, out.toFile());
        try (PDDocument doc = PDDocument.load(out.resolve("demo.pdf").toFile())) {
            assertEquals(2, doc.getNumberOfPages());
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(1);
            stripper.setEndPage(1);
            String first = stripper.getText(doc);
            // "1 1" comes last, after the total. Each entry must be found after the one before it.
            String[] order = {"SO-1001", "Acme Trading", "1,234.50", "Bolt M6", "Bracket", "Total 1234.5", "1 1"};
            int at = -1;
            for (String text : order) {
                // Searching from at + 1 forces each text to start after the previous match, so an
                // out-of-order text gives -1 or an earlier index and fails.
                int next = first.indexOf(text, at + 1);
                assertTrue(next > at, text + " in order in:\n" + first);
                at = next;
            }
            String packed = first.replaceAll("\\s", "");
            // Removing whitespace lets a split barcode caption still match. Different first and
            // last indexes mean at least two occurrences.
            assertTrue(packed.indexOf("SO-1001") != packed.lastIndexOf("SO-1001"), "barcode text under the bars");
            assertTrue(hasImage(doc.getPage(0).getResources()), "logo image on page 1");
            // the 1 mm rule under the header and the divider beside the head texts, at 96 dpi
            BufferedImage page = new PDFRenderer(doc).renderImageWithDPI(0, 96);
            // Each search rectangle surrounds one mark. The rule spans 717 pixels and is 3 tall,
            // and the divider is 3 wide and 75 tall.
            assertEquals(new Rectangle(38, 84, 717, 3), PrintTestSupport.darkBounds(page, new Rectangle(0, 75, 793, 15), 100));
            assertEquals(new Rectangle(378, 95, 3, 75), PrintTestSupport.darkBounds(page, new Rectangle(360, 88, 30, 90), 100));
        }
    }

    private static boolean hasImage(PDResources resources) throws Exception {
        // Null resources give false, which also ends the recursion for a form without resources.
        if (resources == null) {
            return false;
        }
        for (COSName name : resources.getXObjectNames()) {
            PDXObject object = resources.getXObject(name);
            if (object instanceof PDImageXObject
                    || object instanceof PDFormXObject && hasImage(((PDFormXObject) object).getResources())) {
                return true;
            }
        }
        return false;
    }
}
