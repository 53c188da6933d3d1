package kd.bos.print.core.model.widget.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.host.HostServices;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

class BarcodeUtilsTest {

    @TempDir
    static File out;

    @BeforeAll
    static void services() {
        // the text painters take their font from the font service
        ExecuteContext.set(new ExecuteContext());
        HostServices.install(new File("stubs/kd/bos/print/host/sample/bills.json"), null, out);
    }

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

    private static Result decode(BufferedImage img) throws NotFoundException {
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        return new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px))));
    }

    /** Each type is drawn readable; a 12-digit EAN-13 gets its check digit. */
    @ParameterizedTest
    @CsvSource({"ean-13, 590123412345, EAN_13, 5901234123457", "ean-13, 5901234123457, EAN_13, 5901234123457",
            "code128, SO-1001, CODE_128, SO-1001", "QR_CODE, SO-1001, QR_CODE, SO-1001"})
    void paintedBarcodeDecodes(String type, String code, String format, String text) throws Exception {
        Result result = decode(paint(type, code));
        assertEquals(format, result.getBarcodeFormat().name());
        assertEquals(text, result.getText());
    }

    /** A 13-digit EAN with a wrong check digit is drawn as given, so no reader accepts it. */
    @Test
    void ean13WrongCheckDigitDrawnAsGiven() {
        BufferedImage img = paint("ean-13", "5901234123458");
        boolean dark = false;
        for (int x = 0; x < img.getWidth() && !dark; x++) {
            dark = (img.getRGB(x, 20) & 0xff) < 128;
        }
        assertTrue(dark, "bars drawn");
        assertThrows(NotFoundException.class, () -> decode(img));
    }
}
