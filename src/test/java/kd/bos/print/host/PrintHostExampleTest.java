/*
 * Runs PrintHostExample end to end and checks what it writes to a temporary folder. The checks
 * cover every export type, a bill id missing from the data, a bill without entries and a print
 * limiter with no free slot. Bill ids and the limiter are set through system properties, which
 * tearDown clears after each test.
 */
package kd.bos.print.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import kd.bos.print.core.exception.PrintException;

class PrintHostExampleTest {

    private static final File SAMPLE = new File("stubs/kd/bos/print/host/sample/bills.json");
    private static final File OTHER = new File("src/test/resources/kd/bos/print/host/other-bills.json");

    @TempDir
    File out;

    /**
     * Clearing both properties keeps one test's bill ids or zero-slot limit from leaking into the
     * next.
     */
    @AfterEach
    void tearDown() {
        System.clearProperty("print.billIds");
        System.clearProperty("limiter.BOS_PRINT_LIMIT.printEngineTask");
    }

    @ParameterizedTest
    @ValueSource(strings = {"pdf", "xls", "png", "client", "clientpreview", "mobilepreview", "escpos", "escp", "cpcl"})
    void everyExportTypeWritesItsOutput(String expType) {
        // Client export types write client/<taskId>-1.json; the other types write a single demo.*
        // file. The assertion accepts either, provided it is not empty.
        String taskId = PrintHostExample.run(expType, SAMPLE, out);
        File clientJob = new File(out, "client/" + taskId + "-1.json");
        File[] files = out.listFiles((dir, name) -> name.startsWith("demo."));
        assertTrue(clientJob.length() > 0 || files.length == 1 && files[0].length() > 0, expType);
    }

    @Test
    void unknownBillKeyPrintsAnEmptyBill() throws IOException {
        // No bill has this id, so the template still prints its fixed text but no bill data.
        System.setProperty("print.billIds", "9999");
        PrintHostExample.run("pdf", SAMPLE, out);
        String text = pdfText();
        assertTrue(text.contains("Total"), text);
        assertFalse(text.contains("SO-100"), text);
    }

    @Test
    void emptyEntryListGivesAnEmptyGrid() throws IOException {
        // Bill 2002 in the other file has no entry rows, so only the grid's header line appears.
        System.setProperty("print.billIds", "2002");
        PrintHostExample.run("pdf", OTHER, out);
        String text = pdfText();
        assertTrue(text.contains("PR-2002") && text.contains("Material Qty Price Amount"), text);
        assertFalse(text.contains("Cable tie") || text.contains("Steel sheet"), text);
    }

    @Test
    void noFreeSlotFailsWithTheEngineCode() {
        // A limit of 0 leaves no free print slot; the run is expected to fail with engine code
        // "5".
        System.setProperty("limiter.BOS_PRINT_LIMIT.printEngineTask", "0");
        PrintException e = assertThrows(PrintException.class, () -> PrintHostExample.run("pdf", SAMPLE, out));
        assertEquals("5", e.getCode());
    }

    private String pdfText() throws IOException {
        // Also asserts the PDF has exactly one page; try-with-resources closes the document once
        // its text is extracted.
        try (PDDocument doc = PDDocument.load(new File(out, "demo.pdf"))) {
            assertEquals(1, doc.getNumberOfPages());
            return new PDFTextStripper().getText(doc);
        }
    }
}
