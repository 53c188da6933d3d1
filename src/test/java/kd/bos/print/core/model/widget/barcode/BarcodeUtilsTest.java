/*
 * Tests barcode drawing in two ways and reads every result back with ZXing's MultiFormatReader, so
 * each check is about what a scanner sees rather than how the bars were laid out. paint calls
 * BarcodeUtils.paintBarcode directly on a small white image. export runs the full print engine on
 * a page holding one BarcodeObject and writes PNG or PDF, and PDF pages are rasterised at 150 DPI
 * before decoding. The engine runs need the ExecuteContext and host services that services sets up
 * once, before any test.
 */
package kd.bos.print.core.model.widget.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.host.HostServices;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;

class BarcodeUtilsTest {

    @TempDir
    static File out;

    @BeforeAll
    static void services() {
        // the text painters take their font from the font service
        ExecuteContext.set(new ExecuteContext());
        // Installs the host services on the same sample bills file that export and the QR test
        // later pass to each engine run, with the shared temp directory as output.
        HostServices.install(new File("stubs/kd/bos/print/host/sample/bills.json"), null, out);
    }

    /**
     * Fills the 150 by 60 image white and then switches to black, so the decoder gets dark bars on
     * a light ground. showText asks for the readable text under the bars too, so decoding must
     * still succeed with that text present.
     */
    private static BufferedImage paint(String type, String code) {
        BufferedImage img = new BufferedImage(150, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 150, 60);
        g.setColor(Color.BLACK);
        Map<String, Object> config = new HashMap<>();
        config.put("barcodeType", type);
        config.put("barcode", code);
        config.put("showText", Boolean.TRUE);
        BarcodeUtils.paintBarcode(g, 150, 60, config);
        g.dispose();
        return img;
    }

    /**
     * Copies the pixels into a row-major int array, with the scan width equal to the image width,
     * and feeds them to ZXing through a HybridBinarizer. The RETURN_CODABAR_START_END hint keeps
     * Codabar's start and stop letters in the text, which is why the Codabar test expects
     * A40156+B. NotFoundException means no code was found, and the tests use it to prove that an
     * image is unreadable.
     */
    private static Result decode(BufferedImage img) throws NotFoundException {
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        return new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.RETURN_CODABAR_START_END, true));
    }

    /** Exports a page holding the barcode of the given type, value and rotation through the engine. */
    private static File export(String expType, String type, String code, int rotate, int w, int h) throws Exception {
        // Each export gets a fresh directory so that the files of earlier runs cannot be picked
        // up.
        File dir = Files.createTempDirectory("barcode").toFile();
        ExecuteContext context = PrintTestSupport.startRun(expType, "demo_bill",
                new File("stubs/kd/bos/print/host/sample/bills.json"), dir);
        BarcodeObject barcode = new BarcodeObject();
        barcode.setId("barcode");
        barcode.setRectangle(new Rectangle(0, 0, w, h));
        // The tests pass the expected value as the bind field and expect the decoded bars to give
        // it back unchanged.
        barcode.setBindField(code);
        barcode.setBarcodeType(type);
        barcode.setShowText(true);
        barcode.setRotate(rotate);
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        dsMap.put("demo_bill", new MainDataSource("demo_bill", DsType.MAIN, "demo_bill"));
        // Executes the one-page report for bill 1001 and returns the first file produced.
        return new File(PrintTestSupport.execute(context, PrintTestSupport.report(2970, PrintTestSupport.page(barcode)),
                1001L, "barcode", dsMap).get(0));
    }

    /** The page image turned a quarter back, anticlockwise. */
    private static BufferedImage turnBack(BufferedImage img) {
        // The result is h wide and w tall, and pixel (x, y) moves to (y, w-1-x). In a 4 by 2 image
        // the top-right pixel (3,0) lands at (0,0), so the right edge becomes the top edge: a
        // quarter turn anticlockwise.
        BufferedImage back = new BufferedImage(img.getHeight(), img.getWidth(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                back.setRGB(y, img.getWidth() - 1 - x, img.getRGB(x, y));
            }
        }
        return back;
    }

    /** A Code 128 turned 90 degrees in a tall box is drawn turned on PNG and PDF: it reads only turned back. */
    @Test
    void rotatedBarcodeIsTurnedOnPngAndPdf() throws Exception {
        // The 300 by 1200 box is tall, and the rotation of 90 turns the code to run along its
        // length.
        BufferedImage png = ImageIO.read(export("png", "code128", "SO-1001", 90, 300, 1200));
        BufferedImage pdf;
        try (PDDocument doc = PDDocument.load(export("pdf", "code128", "SO-1001", 90, 300, 1200))) {
            pdf = new PDFRenderer(doc).renderImageWithDPI(0, 150);
        }
        for (BufferedImage page : new BufferedImage[] {png, pdf}) {
            // the box is in the page's top left quarter
            BufferedImage box = page.getSubimage(0, 0, page.getWidth() / 4, page.getHeight() / 2);
            // The crop must fail to read as it is but read once turned back. Together the two
            // checks show the code was really drawn rotated, not flat.
            assertThrows(NotFoundException.class, () -> decode(box));
            assertEquals("SO-1001", decode(turnBack(box)).getText());
        }
    }

    /** Codabar's readable text has the check character before the stop character, as the bars encode it. */
    @Test
    void codabarTextReadsAsEncoded() throws Exception {
        // A wide 1200 by 300 box with no rotation.
        File pdf = export("pdf", "codabar", "A40156B", 0, 1200, 300);
        // The PDF text layer is compared with all whitespace removed, so any spacing the painter
        // puts between characters does not matter.
        assertEquals("A40156+B", PrintTestSupport.pdfPages(pdf, true).get(0).replaceAll("\\s", ""));
        try (PDDocument doc = PDDocument.load(pdf)) {
            BufferedImage page = new PDFRenderer(doc).renderImageWithDPI(0, 150);
            // Cropping to three quarters of the width and the top sixth of the height keeps the
            // rest of the page away from the decoder.
            assertEquals("A40156+B", decode(page.getSubimage(0, 0, page.getWidth() * 3 / 4, page.getHeight() / 6)).getText());
        }
    }

    /** Each type is drawn readable; a 12-digit EAN-13 gets its check digit. */
    @ParameterizedTest
    @CsvSource({"ean-13, 590123412345, EAN_13, 5901234123457", "ean-13, 5901234123457, EAN_13, 5901234123457",
            "code128, SO-1001, CODE_128, SO-1001", "QR_CODE, SO-1001, QR_CODE, SO-1001"})
    void paintedBarcodeDecodes(String type, String code, String format, String text) throws Exception {
        // The first two rows show a 12-digit input gaining check digit 7 and the correct 13-digit
        // form passing through unchanged. The type names are passed exactly as spelled in the
        // rows.
        Result result = decode(paint(type, code));
        assertEquals(format, result.getBarcodeFormat().name());
        assertEquals(text, result.getText());
    }

    /** A 13-digit EAN with a wrong check digit is drawn as given, so no reader accepts it. */
    @Test
    void ean13WrongCheckDigitDrawnAsGiven() {
        // The same digits as the valid 5901234123457, except that the last digit is 8.
        BufferedImage img = paint("ean-13", "5901234123458");
        boolean dark = false;
        for (int x = 0; x < img.getWidth() && !dark; x++) {
            // Scans row 20 until the blue channel of a pixel falls below 128, which on this
            // black-and-white image marks a bar. This proves something was drawn even though it
            // does not decode.
            dark = (img.getRGB(x, 20) & 0xff) < 128;
        }
        assertTrue(dark, "bars drawn");
        assertThrows(NotFoundException.class, () -> decode(img));
    }

    /** Two QR codes of the same text and size, the second without ECI: each keeps its own ECI setting. */
    @Test
    void qrCodeWithoutEciNotTakenFromCache() throws Exception {
        // The two codes differ only in disableEci and position, so a painted image reused from one
        // for the other would give both the same symbology identifier.
        File dir = Files.createTempDirectory("barcode").toFile();
        ExecuteContext context = PrintTestSupport.startRun("pdf", "demo_bill",
                new File("stubs/kd/bos/print/host/sample/bills.json"), dir);
        BarcodeObject[] qr = new BarcodeObject[2];
        for (int i = 0; i < 2; i++) {
            qr[i] = new BarcodeObject();
            qr[i].setId("qr" + i);
            // The codes sit at x 0 and x 1000, which lets the left and right halves of the
            // rendered page be cropped apart.
            qr[i].setRectangle(new Rectangle(i * 1000, 0, 600, 600));
            qr[i].setBindField("so-1001");
            qr[i].setBarcodeType("QR_CODE");
            qr[i].setDisableEci(i == 1);
        }
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        dsMap.put("demo_bill", new MainDataSource("demo_bill", DsType.MAIN, "demo_bill"));
        File pdf = new File(PrintTestSupport.execute(context, PrintTestSupport.report(2970, PrintTestSupport.page(qr)),
                1001L, "qr", dsMap).get(0));
        try (PDDocument doc = PDDocument.load(pdf)) {
            BufferedImage page = new PDFRenderer(doc).renderImageWithDPI(0, 150);
            // The first code is read from the left half of the top quarter, the second from the
            // right half.
            int w = page.getWidth() / 2;
            int h = page.getHeight() / 4;
            // ]Q2 marks a QR code with an ECI segment, ]Q1 one without
            assertEquals("]Q2", decode(page.getSubimage(0, 0, w, h)).getResultMetadata()
                    .get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));
            assertEquals("]Q1", decode(page.getSubimage(w, 0, w, h)).getResultMetadata()
                    .get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));
        }
    }
}
