package kd.bos.print.core.esc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

/**
 * The printer side of an ESC output: the stream the printer commands are written to, with the
 * character set the printer reads text in (GBK, the set of Chinese ESC/POS, ESC/P and CPCL
 * printers).
 */
public class EscPos {

    public static final Charset DEFAULT_CHARSET = Charset.forName("GBK");

    private final OutputStream out;
    private final Charset charset;

    public EscPos(OutputStream out) {
        this(out, DEFAULT_CHARSET);
    }

    public EscPos(OutputStream out, Charset charset) {
        this.out = out;
        this.charset = charset;
    }

    /**
     * Writes command bytes, each given as an int from 0 to 255.
     */
    public EscPos write(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return write(data);
    }

    public EscPos write(byte[] data) {
        try {
            out.write(data, 0, data.length);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /**
     * Writes text in the printer's character set.
     */
    public EscPos text(String text) {
        return write(text.getBytes(charset));
    }

    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
