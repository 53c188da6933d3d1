package kd.bos.print.core.model.widget.runner;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Text stripper that gives access to the positioned characters of the pages it has read, grouped
 * by article, so the position of the last character of rendered rich text can be measured.
 */
public class PrintPDFTextStripper extends PDFTextStripper {

    public PrintPDFTextStripper() throws IOException {
        super();
    }

    @Override
    public List<List<TextPosition>> getCharactersByArticle() {
        return super.getCharactersByArticle();
    }
}
