package org.jbarcode.encode;

import com.google.zxing.oned.Code128Writer;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * Code 128 with automatic code set choice. Its modulo 103 check symbol is always encoded.
 */
public class Code128Encoder extends AbstractBarcodeEncoder {

    private static final Code128Encoder INSTANCE = new Code128Encoder();

    public static Code128Encoder getInstance() {
        return INSTANCE;
    }

    @Override
    public BarSet[] encode(String text, boolean checksum) throws InvalidAtributeException {
        return toBarSets(encodeWith(new Code128Writer(), text));
    }

    /**
     * The check symbol is a symbol value, not a character, and is never printed.
     */
    @Override
    public String computeCheckSum(String text) {
        return "";
    }
}
