package kd.bos.print.core.esc.writer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.esc.EscPos;
import kd.bos.print.core.esc.convert.EscPage;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.host.PrintHostExample;

class EscOutputTest {

    private static final File SAMPLE = new File("stubs/kd/bos/print/host/sample/bills.json");

    @TempDir
    File out;

    @AfterEach
    void tearDown() {
        System.clearProperty("PRINT_RESULT_TYPE");
    }

    private byte[] run(String expType) throws IOException {
        PrintHostExample.run(expType, SAMPLE, out);
        return Files.readAllBytes(new File(out, "demo.prn").toPath());
    }

    @Test
    void escPosStreamInitialisesPrintsTheBillsAndCuts() throws IOException {
        byte[] data = run("escpos");
        String text = new String(data, StandardCharsets.ISO_8859_1);
        assertArrayEquals(new byte[] {0x1B, '@'}, Arrays.copyOf(data, 2));
        assertTrue(text.contains("SO-1001") && text.contains("Acme Trading") && text.contains("SO-1002"), text);
        // the barcode and QR code as 24-dot bit images, one cut per bill page
        assertTrue(text.contains("\u001B*\u0021"));
        assertEquals(2, text.split("\u001DVB\u0000", -1).length - 1);
        // per bill the rule at 80 dots: one stripe 1519 dots across with its top 8 dots (1 mm) black; the
        // divider at 799 dots, 8 dots wide: six full stripes and 16 dots (20 mm)
        String rule = "\u001B$P\u0000\u001B*!\u00EF\u0005" + String.join("", Collections.nCopies(1519, "\u00FF\u0000\u0000"));
        String divider = "\u001B$\u001F\u0003\u001B*!\u0008\u0000";
        assertEquals(2, text.split(Pattern.quote(rule), -1).length - 1);
        assertEquals(12, text.split(Pattern.quote(divider + String.join("", Collections.nCopies(8, "\u00FF\u00FF\u00FF"))), -1).length - 1);
        assertEquals(2, text.split(Pattern.quote(divider + String.join("", Collections.nCopies(8, "\u00FF\u00FF\u0000"))), -1).length - 1);
    }

    @Test
    void escPStreamEndsEachPageWithAFormFeed() throws IOException {
        String text = new String(run("escp"), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("\u001B@") && text.contains("Blue River Ltd"), text);
        assertTrue(text.contains("\u001B*\u0027"));
        // a feed then a form feed after each bill's page
        assertEquals(2, text.split("(?s)\u001BJ.\u000C", -1).length - 1);
    }

    @Test
    void cpclProgramHasHeaderTextLinesAndPrint() throws IOException {
        String text = new String(run("cpcl"), StandardCharsets.US_ASCII);
        assertTrue(text.startsWith("! 0 200 200 "), text);
        // 10 mm margin at 8 dots/mm; the bill number 25 mm from the top
        assertTrue(text.contains("TEXT 24 0 80 200 SO-1001\r\n"), text);
        assertTrue(text.contains("\r\nEG "), text);
        assertEquals(2, text.split("\r\nPRINT\r\n", -1).length - 1);
    }

    @Test
    void clientResultTypeSendsTheStreamToTheClientService() throws IOException {
        System.setProperty("PRINT_RESULT_TYPE", "client");
        String taskId = PrintHostExample.run("escpos", SAMPLE, out);
        assertFalse(new File(out, "demo.prn").exists());
        String job = new String(Files.readAllBytes(new File(out, "client/" + taskId + "-1.json").toPath()),
                StandardCharsets.UTF_8);
        // the command type and the Base64 stream, starting with ESC @
        assertTrue(job.contains("\"escpos\"") && job.contains("\"G0Ac"), job);
    }

    @Test
    void textBesideAnImageJoinsItsStripeInsteadOfSplittingTheImage() {
        EscPage page = new EscPage(203, 800, 400, false);
        page.add(new EscPage.Image(400, 0, new BufferedImage(100, 72, BufferedImage.TYPE_BYTE_BINARY)));
        page.add(new EscPage.Text(0, 30, "beside", 1, 24, false, false));
        List<EscWriter.Line> lines = new PageEscWriter(new EscPos(new ByteArrayOutputStream())).toLines(page, 24);
        assertEquals(3, lines.size());
        assertEquals(24, lines.get(1).y);
        // left to right within the line: the text before the image stripe
        assertTrue(lines.get(1).entries.get(0).item instanceof EscPage.Text);
        assertEquals(48, lines.get(2).y);
    }

    /**
     * A Code 128 whose last stripe is short, a QR code right below it and a text right below the
     * QR code's short last stripe: each prints at its own height and the QR code still reads. An
     * ESC/P position unit (1/60 inch) is 3 dots.
     */
    @ParameterizedTest
    @CsvSource({"escpos, 1, 368", "escp, 3, 326"})
    void entriesPrintAtTheirOwnHeight(String expType, int xDots, int textY) throws Exception {
        TextObject text = new TextObject();
        text.setId("note");
        text.setRectangle(new Rectangle(0, 360, 900, 60));
        text.setBindField("NOTE");
        String form = PrintHostExample.FORM_ID;
        ExecuteContext context = PrintTestSupport.startRun(expType, form, SAMPLE, out);
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        dsMap.put(form, new MainDataSource(form, DsType.MAIN, form));
        List<String> files = PrintTestSupport.execute(context, PrintTestSupport.report(2970, PrintTestSupport.page(
                barcode("code128", 400, 0, 100), barcode("QR_CODE", 0, 101, 250), text)), 1001L, "lines", dsMap);
        BufferedImage raster = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        // a new graphics paints white
        raster.createGraphics().fillRect(0, 0, 800, 600);
        Map<String, Integer> texts = replay(Files.readAllBytes(new File(files.get(0)).toPath()), xDots, raster);
        assertEquals(textY, texts.get("NOTE"));
        int[] pixels = raster.getRGB(0, 0, 400, textY, null, 0, 400);
        assertEquals("SO-1001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(400, textY, pixels)))).getText());
    }

    private static BarcodeObject barcode(String type, int x, int y, int h) {
        BarcodeObject barcode = new BarcodeObject();
        barcode.setId(type);
        barcode.setRectangle(new Rectangle(x, y, 250, h));
        barcode.setDatasource(PrintHostExample.FORM_ID);
        barcode.setBindField("billno");
        barcode.setBarcodeType(type);
        return barcode;
    }

    /**
     * Replays the commands of the writers on a raster: positions (in xDots per unit) and dot feeds
     * move the head, bit images are drawn; gives the dot row each text starts on.
     */
    private static Map<String, Integer> replay(byte[] data, int xDots, BufferedImage raster) {
        Map<String, Integer> texts = new HashMap<>();
        int x = 0;
        int y = 0;
        int i = 0;
        while (i < data.length) {
            int b = data[i];
            int c = i + 1 < data.length ? data[i + 1] : 0;
            if (b == 0x1B && c == '*') {
                int width = (data[i + 3] & 0xFF) | (data[i + 4] & 0xFF) << 8;
                for (int k = 0; k < width * 24; k++) {
                    if ((data[i + 5 + k / 8] & (0x80 >> k % 8)) != 0) {
                        raster.setRGB(x + k / 24, y + k % 24, 0);
                    }
                }
                i += 5 + width * 3;
            } else if (b == 0x1B || b == 0x1C || b == 0x1D) {
                if (c == 'J') {
                    y += data[i + 2] & 0xFF;
                } else if (c == '$') {
                    x = ((data[i + 2] & 0xFF) | (data[i + 3] & 0xFF) << 8) * xDots;
                }
                // ESC/P's ESC E and ESC F take no parameter, ESC/POS's ESC E takes one
                i += "@&MF".indexOf(c) >= 0 || c == 'E' && xDots > 1 ? 2 : "$PCV".indexOf(c) >= 0 ? 4 : 3;
            } else if (b >= 0x20) {
                int start = i;
                while (i < data.length && data[i] >= 0x20) {
                    i++;
                }
                texts.put(new String(data, start, i - start, EscPos.DEFAULT_CHARSET), y);
            } else {
                i++;
            }
        }
        return texts;
    }
}
