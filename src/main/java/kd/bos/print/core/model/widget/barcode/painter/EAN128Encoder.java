package kd.bos.print.core.model.widget.barcode.painter;

import com.google.zxing.oned.Code128Writer;

import org.jbarcode.encode.BarSet;
import org.jbarcode.encode.BarcodeEncoder;
import org.jbarcode.encode.InvalidAtributeException;

/**
 * GS1-128 (EAN-128): Code 128 started with FNC1, the element strings read by EAN128Utils. The
 * modulo 103 check symbol is always encoded and never printed.
 */
public class EAN128Encoder implements BarcodeEncoder {

    private static final EAN128Encoder INSTANCE = new EAN128Encoder();

    public static EAN128Encoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        try {
            return new BarSet[] {new BarSet(new Code128Writer().encode(EAN128Utils.toCode128Contents(text)))};
        } catch (IllegalArgumentException e) {
            throw new InvalidAtributeException(e.getMessage());
        }
    }

    @Override
    public String computeCheckSum(String text) {
        return "";
    }
}
